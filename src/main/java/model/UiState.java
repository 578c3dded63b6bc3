/*
 * Names the pages of the plan workout screen.
 */
package model;

/**
 * The plan workout screen's pages; each ordinal is the page's index in WorkoutActivity's fragment
 * list and the value of WorkoutViewModel.uiStatus.
 */
public enum UiState {
    /**
     * The ordinal is used as a page index and as a stored status, so reordering these constants
     * changes which page a value opens.
     */
    UI_CountDown, UI_Ready, UI_NoMap, UI_Stretch, UI_StretchRest, UI_ShowMap
}
