/*
 * Constant tables indexed by level, plus three static arrays left null here for other code to
 * assign. Arrays of one track must keep equal lengths, because a single level index picks the
 * matching entry from each. The final modifier fixes only the array references, so their elements
 * can still be written.
 */
package app.thresholds;

import app.achievement3.IconIds;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Level tables of the badge tracks (goals, icons, texts, event keys) and the per-level figures
 * that StepRepository and the level screens work out from the stored days.
 */
public final class GoalTables {

    /** Daily-steps track: goals, level icons, step icons (index 0 is the fallback) and levels per step icon. */
    public static final int[] stepGoals = {3000, 5000, 7000, 10000, 14000, 20000, 30000, 40000};
    /**
     * Has eight entries, one per stepGoals level, like labelIds, tierIndex and labelsThousand. For
     * example, level 3 pairs 10000 steps with the fourth icon, the fourth label, tier index 1 and
     * "10k".
     */
    public static final int[] iconIds = {IconIds.ICON_A, IconIds.ICON_B, IconIds.ICON_C, IconIds.ICON_D,
            IconIds.ICON_E, IconIds.ICON_F, IconIds.ICON_G, IconIds.ICON_H};
    public static final int[] levelStarts = {IconIds.ICON_A_ALT, IconIds.ICON_B_ALT, IconIds.ICON_C_ALT};
    public static final int levelStep = 4;
    /** Index into textIds for each daily-steps level. */
    public static final int[] tierIndex = {0, 0, 0, 1, 1, 1, 2, 2};
    public static final int[] labelIds = {R.string.ach_daily_level_1, R.string.ach_daily_level_2,
            R.string.ach_daily_level_3, R.string.ach_daily_level_4, R.string.ach_daily_level_5,
            R.string.ach_daily_level_6, R.string.ach_daily_level_7, R.string.ach_daily_level_8};
    /** Tier names shared by all tracks. */
    public static final int[] textIds = {R.string.ach_tier_beginner, R.string.ach_tier_advanced, R.string.ach_tier_master};

    /** Total-steps track: goals, the share of walkers who got there (percent) and the badge of each level. */
    public static final int[] calorieGoals = {0, 10000, 50000, 100000, 250000, 500000, 1000000, 2000000, 5000000, 10000000};
    /**
     * Has ten entries aligned with calorieGoals, titleIds and labelsLong. For example, index 4
     * pairs a total of 250000 with 50 percent, the fifth badge and "250k".
     */
    public static final float[] progress = {100f, 92f, 80f, 66f, 50f, 35f, 20f, 10f, 4f, 1f};
    /**
     * This is an alias, not a copy: both names point to one array, so writing an element through
     * either changes both.
     */
    public static final float[] percentValues = progress;
    public static final int[] titleIds = {IconIds.ICON_LC_A, IconIds.ICON_LC_B, IconIds.ICON_LC_C, IconIds.ICON_LC_D,
            IconIds.ICON_LC_E, IconIds.ICON_LC_F, IconIds.ICON_LC_G, IconIds.ICON_LC_H, IconIds.ICON_LC_I, IconIds.ICON_LC_J};

    /** Event names per level, reported when a level is reached. */
    public static final String[] labelsLong = {"0", "10k", "50k", "100k", "250k", "500k", "1m", "2m", "5m", "10m"};
    public static final String[] labelsThousand = {"3k", "5k", "7k", "10k", "14k", "20k", "30k", "40k"};
    /**
     * These arrays have nine entries each, unlike the eight daily-steps levels and ten total-steps
     * levels, so they cannot share an index with either track above.
     */
    public static final String[] labelsDays = {"3d", "7d", "14d", "21d", "30d", "60d", "100d", "180d", "365d"};
    public static final String[] labelsK = {"5", "21", "42", "100", "200", "500", "1000", "2000", "5000"};

    /** Days at or above each daily-steps level, counted by StepRepository. */
    public static long[] timestamps;
    /** Day on which the running total first reached each calorieGoals entry. */
    public static long[] cacheTimes;
    /** 1 for each daily-steps level reached, else 0. */
    public static long[] lastTimes;

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private GoalTables() {
    }
}
