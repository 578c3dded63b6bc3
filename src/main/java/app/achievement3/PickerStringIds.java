/*
 * Holds the string ids for the achievement level labels, the texts shown once the top level is
 * reached, and a percent format in two lengths; the class holds only constants and cannot be
 * instantiated.
 */
package app.achievement3;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * String resources of the level tracks' texts.
 */
public final class PickerStringIds {
    public static final int labelFormat = R.string.ach_label_format;
    public static final int labelSuffix = R.string.ach_label_suffix;
    public static final int maxLevelText = R.string.ach_max_level_text;
    public static final int maxLevelTitle = R.string.ach_max_level_title;
    public static final int maxLevelTitleAlt = R.string.ach_max_level_title_alt;
    public static final int percentFormat = R.string.ach_percent_format;
    public static final int percentFormatShort = R.string.ach_percent_format_short;

    private PickerStringIds() {
    }
}
