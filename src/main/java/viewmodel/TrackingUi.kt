/*
 * Reordering the constants changes the ordinals that uiState carries, so their order must match
 * the page list.
 */
package viewmodel

/** The pages of the workout screen; each ordinal is the page's index in TrackingActivity's list. */
enum class TrackingUi {
    UI_CountDown, UI_NoMap, UI_ShowMap
}
