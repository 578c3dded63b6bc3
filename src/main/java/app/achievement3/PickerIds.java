/*
 * Gathers the plural resource ids of the achievement level texts, so every user of them refers to
 * one place; each is formatted with a count that picks the plural form.
 */
package app.achievement3;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Plural resources of the level tracks' texts.
 */
public final class PickerIds {
    public static final int labelGoalFormat = R.plurals.ach_label_goal;
    public static final int levelDescriptionFormat = R.plurals.ach_level_description;
    public static final int levelValueFormat = R.plurals.ach_level_value;

    private PickerIds() {
    }
}
