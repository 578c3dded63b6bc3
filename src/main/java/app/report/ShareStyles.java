/*
 * Supplies the styling tables for the annual report share pages. Fixed tag, layout and color
 * arrays sit in static fields. The per-stats tables change size with stats.isExtendedMode() and
 * with whether dayOfYear is at least 2. The outer static methods forward to Companion, and
 * Companion's plain accessors read the outer static arrays back.
 */
package app.report;

import android.util.SparseArray;
import android.util.SparseLongArray;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.lifecycle.TextDecoder;

public final class ShareStyles {

    /**
     * Four tags: the first, second, fourth and last pages.
     */
    private static final String[] shareTags = {BestDayArrays.FIRST_PAGE.getTag(), BestDayArrays.SECOND_PAGE.getTag(), BestDayArrays.FOURTH_PAGE.getTag(), BestDayArrays.LAST_PAGE.getTag()};
    private static final ShareBitmapHelper primaryStyle = ShareBitmapHelper.PRIMARY;
    private static final ShareBitmapHelper secondaryStyle = ShareBitmapHelper.SECONDARY;
    private static final ShareBitmapHelper tertiaryStyle = ShareBitmapHelper.TERTIARY;

    /**
     * Five layouts, filled in the static block; the last two share the normal layout.
     */
    private static final Integer[] layoutIds;
    /**
     * Five colors; the last two reuse the first one's resource.
     */
    private static final Integer[] colorIds;

    /**
     * Created with a null marker through the synthetic constructor.
     */
    public static final ShareStyles.Companion Companion = new ShareStyles.Companion((DefaultConstructorMarker)null);

    static {
        Integer normalLayout = R.layout.layout_share_yr_normal;
        layoutIds = new Integer[]{R.layout.layout_share_yr_facebook, R.layout.layout_share_yr_twitter, R.layout.layout_share_yr_ins, normalLayout, normalLayout};
        Integer blueColor = R.color.color_1151f9;
        colorIds = new Integer[]{blueColor, R.color.color_00bc95, R.color.color_fe4f12, blueColor, blueColor};
    }

    public static final Integer[] getColorIds() {
        // Returns the static array itself, not a copy, and the same holds for the other two plain
        // getters.
        return colorIds;
    }

    public static final String[] getShareTags() {
        return shareTags;
    }

    public static final Integer[] getLayoutIds() {
        return layoutIds;
    }

    public static final SparseLongArray getTimeLimits(AnnualReportStats stats) {
        // Each stats-based static method delegates to the matching Companion method.
        return Companion.getTimeLimits(stats);
    }

    public static final Float[] getRatios(AnnualReportStats stats) {
        return Companion.getRatios(stats);
    }

    public static final SparseArray<Float[]> getRatioPairs(AnnualReportStats stats) {
        return Companion.getRatioPairs(stats);
    }

    public static final SparseLongArray getGoalTimes(AnnualReportStats stats) {
        return Companion.getGoalTimes(stats);
    }

    public static final Integer[] getColorIdsFor(AnnualReportStats stats) {
        return Companion.getColorIdsFor(stats);
    }

    public static final String[] getShareTagsFor(AnnualReportStats stats) {
        return Companion.getShareTagsFor(stats);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final Integer[] getColorIds() {
            return ShareStyles.getColorIds();
        }

        public final String[] getShareTags() {
            return ShareStyles.getShareTags();
        }

        public final Integer[] getLayoutIds() {
            return ShareStyles.getLayoutIds();
        }

        public final SparseLongArray getTimeLimits(AnnualReportStats stats) {
            Intrinsics.checkNotNullParameter(stats, TextDecoder.decode("F2EAYQ==", "testflag"));
            SparseLongArray limits;
            int key;
            long value;
            // Extended mode with dayOfYear ≥ 2 gives keys 0–6. With dayOfYear below 2 it gives
            // keys 0–5: the 1080 entry is left out and the later values move down one key.
            // Non-extended mode gives only keys 0, 1, 3 and 6.
            if (stats.isExtendedMode()) {
                limits = new SparseLongArray();
                int dayOfYear = stats.getDayOfYear();
                limits.append(0, 760L);
                limits.append(1, 1200L);
                if (dayOfYear >= 2) {
                    limits.append(2, 840L);
                    limits.append(3, 1080L);
                    limits.append(4, 680L);
                    limits.append(5, 560L);
                    value = 960L;
                    key = 6;
                } else {
                    limits.append(2, 840L);
                    limits.append(3, 680L);
                    limits.append(4, 560L);
                    value = 960L;
                    key = 5;
                }
            } else {
                limits = new SparseLongArray();
                limits.append(0, 760L);
                limits.append(1, 1200L);
                limits.append(3, 1080L);
                value = 960L;
                key = 6;
            }

            // The shared last entry, 960 under key 5 or 6, is appended after the others, so keys
            // stay in increasing order, the cheap case for append.
            limits.append(key, value);
            return limits;
        }

        public final Float[] getRatios(AnnualReportStats stats) {
            Intrinsics.checkNotNullParameter(stats, TextDecoder.decode("F2EAYQ==", "testflag"));
            Float[] ratios;
            if (stats.isExtendedMode()) {
                if (stats.getDayOfYear() >= 2) {
                    // Extended mode gives 7 or 6 ratios and non-extended mode gives 4. The single
                    // 0.8 entry sits at index 4 or 3.
                    ratios = new Float[]{0.7287F, 0.9230769F, 0.9230769F, 0.9230769F, 0.8F, 0.9230769F, 0.9230769F};
                } else {
                    ratios = new Float[]{0.7287F, 0.9230769F, 0.9230769F, 0.8F, 0.9230769F, 0.9230769F};
                }
            } else {
                ratios = new Float[]{0.7287F, 0.9230769F, 0.9230769F, 0.9230769F};
            }

            return ratios;
        }

        public final SparseArray<Float[]> getRatioPairs(AnnualReportStats stats) {
            Intrinsics.checkNotNullParameter(stats, TextDecoder.decode("F2EAYQ==", "testflag"));
            SparseArray<Float[]> pairs;
            // Each key holds a two-float pair. With dayOfYear below 2 the extended list drops the
            // 0.34313726 / 0.7352941 pair and renumbers the later keys. Non-extended mode keeps
            // four pairs under keys 0–3.
            if (stats.isExtendedMode()) {
                pairs = new SparseArray<>();
                if (stats.getDayOfYear() >= 2) {
                    pairs.append(0, new Float[]{Float.valueOf(0.49275362F), Float.valueOf(0.7246377F)});
                    pairs.append(1, new Float[]{Float.valueOf(0.43820226F), Float.valueOf(0.66292137F)});
                    pairs.append(2, new Float[]{0.44117647F, 0.7941176F});
                    pairs.append(3, new Float[]{Float.valueOf(0.34313726F), Float.valueOf(0.7352941F)});
                    pairs.append(4, new Float[]{0.3375F, 0.7875F});
                    pairs.append(5, new Float[]{0.29896906F, 0.8556701F});
                    pairs.append(6, new Float[]{Float.valueOf(0.29357797F), Float.valueOf(0.7798165F)});
                } else {
                    pairs.append(0, new Float[]{Float.valueOf(0.49275362F), Float.valueOf(0.7246377F)});
                    pairs.append(1, new Float[]{Float.valueOf(0.43820226F), Float.valueOf(0.66292137F)});
                    pairs.append(2, new Float[]{0.44117647F, 0.7941176F});
                    pairs.append(3, new Float[]{Float.valueOf(0.3375F), Float.valueOf(0.7875F)});
                    pairs.append(4, new Float[]{0.29896906F, 0.8556701F});
                    pairs.append(5, new Float[]{Float.valueOf(0.29357797F), Float.valueOf(0.7798165F)});
                }
            } else {
                pairs = new SparseArray<>();
                pairs.append(0, new Float[]{Float.valueOf(0.49275362F), Float.valueOf(0.7246377F)});
                pairs.append(1, new Float[]{Float.valueOf(0.43820226F), Float.valueOf(0.66292137F)});
                pairs.append(2, new Float[]{Float.valueOf(0.34313726F), Float.valueOf(0.7352941F)});
                pairs.append(3, new Float[]{Float.valueOf(0.29357797F), Float.valueOf(0.7798165F)});
            }

            return pairs;
        }

        public final SparseLongArray getGoalTimes(AnnualReportStats stats) {
            Intrinsics.checkNotNullParameter(stats, TextDecoder.decode("F2EAYQ==", "testflag"));
            SparseLongArray times;
            int key;
            long value;
            // Follows the same key layout as getTimeLimits. With dayOfYear below 2 the 3000 entry
            // is left out and later values shift down, and non-extended mode uses keys 0, 1, 3 and
            // 6 with 3400 last.
            if (stats.isExtendedMode()) {
                times = new SparseLongArray();
                int dayOfYear = stats.getDayOfYear();
                times.append(0, 2000L);
                times.append(1, 2360L);
                if (dayOfYear >= 2) {
                    times.append(2, 3240L);
                    times.append(3, 3000L);
                    times.append(4, 2520L);
                    times.append(5, 3320L);
                    value = 3400L;
                    key = 6;
                } else {
                    times.append(2, 3240L);
                    times.append(3, 2520L);
                    times.append(4, 3320L);
                    value = 3400L;
                    key = 5;
                }
            } else {
                times = new SparseLongArray();
                times.append(0, 2000L);
                times.append(1, 2360L);
                times.append(3, 3000L);
                value = 3400L;
                key = 6;
            }

            times.append(key, value);
            return times;
        }

        public final Integer[] getColorIdsFor(AnnualReportStats stats) {
            Intrinsics.checkNotNullParameter(stats, TextDecoder.decode("CnInaB13LWEaYQ==", "testflag"));
            Integer[] colors;
            // Depends only on dayOfYear, not on extended mode. It gives 8 colors, or 7 without
            // color_fe4f12.
            if (stats.getDayOfYear() >= 2) {
                colors = new Integer[]{R.color.color_1151f9, R.color.color_00bc95, R.color.color_ffa700, R.color.color_fe4f12, R.color.color_ff1940, R.color.color_6c00ff, R.color.color_1151f9, R.color.color_1151f9};
            } else {
                colors = new Integer[]{R.color.color_1151f9, R.color.color_00bc95, R.color.color_ffa700, R.color.color_ff1940, R.color.color_6c00ff, R.color.color_1151f9, R.color.color_1151f9};
            }

            return colors;
        }

        public final String[] getShareTagsFor(AnnualReportStats stats) {
            Intrinsics.checkNotNullParameter(stats, TextDecoder.decode("CnInaB13LWEaYQ==", "testflag"));
            String[] tags;
            // Also ignores extended mode. It gives 7 tags, or 6 without FOURTH_PAGE when dayOfYear
            // is below 2.
            if (stats.getDayOfYear() >= 2) {
                tags = new String[]{BestDayArrays.FIRST_PAGE.getTag(), BestDayArrays.SECOND_PAGE.getTag(), BestDayArrays.THIRD_PAGE.getTag(), BestDayArrays.FOURTH_PAGE.getTag(), BestDayArrays.FIFTH_PAGE.getTag(), BestDayArrays.SIXTH_PAGE.getTag(), BestDayArrays.LAST_PAGE.getTag()};
            } else {
                tags = new String[]{BestDayArrays.FIRST_PAGE.getTag(), BestDayArrays.SECOND_PAGE.getTag(), BestDayArrays.THIRD_PAGE.getTag(), BestDayArrays.FIFTH_PAGE.getTag(), BestDayArrays.SIXTH_PAGE.getTag(), BestDayArrays.LAST_PAGE.getTag()};
            }

            return tags;
        }
    }
}
