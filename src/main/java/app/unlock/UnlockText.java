/*
 * Static helpers that turn localized resource strings into styled text and compact number strings
 * for the unlock tracks. The formatting methods fill a string or plural resource with values, then
 * search the result for those values. The first match of each gets spans that switch to the
 * achievement typeface, and some also enlarge or recolor it. The other helpers scan the cached
 * array from UnlockTrack.getAllTracks, either to pick a track by progress or by reach time, or to
 * run and save the source-test checks.
 */
package app.unlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import java.math.BigDecimal;

import app.achievement4.AchievementHolder;
import app.achievement3.ProgressTracker;
import app.achievement3.PickerStringIds;
import picker.BestCacheBundle;

public class UnlockText {

    /**
     * An out-of-range idx means search: the first track whose _source_test check passes supplies
     * its type id. An in-range idx is kept only if that track's check passes. In both cases -1
     * means no match.
     */
    public static int resolveSourceLevel(Context context, int idx) {
        UnlockTrack[] bundles = UnlockTrack.getAllTracks(context);
        String source = "_source_test";
        if (idx < 0 || idx >= bundles.length) {
            idx = -1;
            for (UnlockTrack bundle : bundles) {
                if (bundle.isSourceTested(source)) {
                    idx = bundle.getTypeId();
                    break;
                }
            }
        } else {
            UnlockTrack bundle = bundles[idx];
            if (!bundle.isSourceTested(source)) {
                idx = -1;
            }
        }
        if (idx >= 0) {
            for (UnlockTrack bundle : bundles) {
                bundle.isSourceTested(source);
            }
        }
        return idx;
    }

    public static CharSequence formatResourceText(Context context, int resourceId, String value, String bold) {
        String text = context.getString(resourceId, value, bold);
        // Only the bold argument is styled; the empty second needle is skipped by the length check
        // in applyBoldSpans.
        return applyBoldSpans(context, text, bold, "");
    }

    /**
     * Styles the first occurrence of each non-empty needle with the achievement typeface. A needle
     * that is empty or not found in text gets no span. The length checks matter because indexOf on
     * an empty string returns 0.
     */
    public static CharSequence applyBoldSpans(Context context, String text, String first, String second) {
        Spannable spannable = new SpannableString(text);
        int start1 = text.indexOf(first);
        int start2 = text.indexOf(second);

        if (first.length() > 0 && start1 >= 0) {
            int end = start1 + first.length();
            spannable.setSpan(new StyleTypefaceSpan(AchievementHolder.getAchievement().getTypeface(context)),
                    start1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (second.length() > 0 && start2 >= 0) {
            int end = start2 + second.length();
            spannable.setSpan(new StyleTypefaceSpan(AchievementHolder.getAchievement().getTypeface(context)),
                    start2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Values under 1000, negatives included, keep one decimal rounded half-up, so 12.34 gives
     * "12.3". Values of 1000 and above are rounded to a whole number, so 1234.5 gives "1235".
     */
    public static String formatFloat(float value) {
        try {
            if (value < 1000) {
                BigDecimal dec = new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP);
                float result = dec.floatValue();
                // A small positive value must not read as zero: 0.04 rounds to 0.0 and is shown as
                // 0.1 instead.
                if (result == 0 && value > 0) result = 0.1f;
                return String.valueOf(result);
            } else {
                BigDecimal dec = new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP);
                return String.valueOf(dec.intValue());
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static CharSequence percentText(Context context, float percent) {
        return percentSpan(context, percent, false);
    }

    /**
     * The percent text is enlarged by 15% and set in the achievement typeface. If the format
     * result does not contain it verbatim, the text is returned unstyled.
     */
    public static CharSequence percentSpan(Context context, float percent, boolean shortText) {
        String percentStr = String.valueOf(percent) + "%";
        String text = context.getString(PickerStringIds.percentFormat, percentStr);
        // shortText replaces the full format, and the first getString result is discarded.
        if (shortText) {
            text = context.getString(PickerStringIds.percentFormatShort, percentStr);
        }
        Spannable spannable = new SpannableString(text);
        int start = text.indexOf(percentStr);
        if (start >= 0) {
            int end = start + percentStr.length();
            spannable.setSpan(new RelativeSizeSpan(1.15f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleTypefaceSpan(AchievementHolder.getAchievement().getTypeface(context)),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Returns the track with the highest positive progress; on a tie the earlier slot is kept.
     * With no positive progress, slot 1 is chosen when every progress is exactly zero, otherwise
     * slot 0, so at least two tracks must be cached.
     */
    public static UnlockTrack findLeadingTrack(Context context) {
        UnlockTrack[] bundles = UnlockTrack.getAllTracks(context);
        UnlockTrack leading = null;
        boolean allZero = true;
        for (UnlockTrack bundle : bundles) {
            float prog = bundle.getProgress();
            if (prog != 0) allZero = false;
            if (prog <= 0) continue;
            if (leading == null) {
                leading = bundle;
            } else if (prog > leading.getProgress()) {
                leading = bundle;
            }
        }
        if (leading == null) {
            leading = allZero ? bundles[1] : bundles[0];
        }
        return leading;
    }

    /**
     * Among tracks whose _source_test source is unlocked, picks the one reached most recently. A
     * timestamp of 0 or less never wins, and on a tie the earlier slot is kept. Returns that
     * track's type id, or -1 when none qualifies.
     */
    public static int findTopSourceLevel(Context context) {
        UnlockTrack[] bundles = UnlockTrack.getAllTracks(context);
        ProgressTracker leading = null;
        long maxTime = 0;
        for (UnlockTrack bundle : bundles) {
            if (bundle.isSourceUnlocked("_source_test")) {
                long time = bundle.getReachTimestamp();
                if (time > maxTime) {
                    maxTime = time;
                    leading = bundle;
                }
            }
        }
        return leading != null ? leading.getTypeId() : -1;
    }

    /**
     * quantity selects the plural form, value and bold fill the format, and only bold is restyled.
     */
    public static CharSequence formatQuantityText(Context context, int pluralResId, String value,
                                                  int quantity, String bold) {
        String text = context.getResources().getQuantityString(pluralResId, quantity, value, bold);
        return applyBoldSpans(context, text, bold, "");
    }

    public static CharSequence formatQuantityBold(Context context, int pluralResId, int quantity,
                                                 String value, String bold) {
        String text = context.getResources().getQuantityString(pluralResId, quantity, value, bold);
        // maxCount 2 lets both value and bold be enlarged and set in the typeface.
        return applyHighlightSpans(context, text, value, bold, 2);
    }

    public static CharSequence formatQuantityHighlight(Context context, int pluralResId, int quantity,
                                                      String value, String bold) {
        String text = context.getResources().getQuantityString(pluralResId, quantity, value, bold);
        // Only value is highlighted, with the achievement text color and a 25% larger size.
        return applyColorHighlight(context, text, value);
    }

    public static CharSequence formatBoldText(Context context, int resourceId, String value, String bold) {
        String text = context.getString(resourceId, value, bold);
        return applyHighlightSpans(context, text, value, bold, 2);
    }

    /**
     * maxIndex limits how many of the two arguments are styled: 0 styles none, 1 only value, 2 or
     * more both.
     */
    public static CharSequence formatBoldTextAt(Context context, int resourceId, String value,
                                               String bold, int maxIndex) {
        String text = context.getString(resourceId, value, bold);
        return applyHighlightSpans(context, text, value, bold, maxIndex);
    }

    private static CharSequence applyHighlightSpans(Context context, String text, String first,
                                                   String second, int maxCount) {
        Spannable spannable = new SpannableString(text);
        int start1 = text.indexOf(first);
        int start2 = text.indexOf(second);
        // When both needles first match at the same index, for example equal strings, the second
        // span moves to the last occurrence of second, so two copies of the same text each get a
        // span.
        if (start2 == start1 && start2 >= 0) {
            start2 = text.lastIndexOf(second);
        }
        // maxCount gates each span: the first needs at least 1, the second at least 2.
        if (first.length() > 0 && start1 >= 0 && maxCount > 0) {
            int end = start1 + first.length();
            spannable.setSpan(new RelativeSizeSpan(1.15f), start1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleTypefaceSpan(AchievementHolder.getAchievement().getTypeface(context)),
                    start1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (second.length() > 0 && start2 >= 0 && maxCount > 1) {
            int end = start2 + second.length();
            spannable.setSpan(new RelativeSizeSpan(1.15f), start2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleTypefaceSpan(AchievementHolder.getAchievement().getTypeface(context)),
                    start2, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static CharSequence formatHighlight(Context context, int resourceId, String value, String highlight) {
        String text = context.getString(resourceId, value, highlight);
        return applyColorHighlight(context, text, value);
    }

    /**
     * Only the first occurrence of target is styled. A text color of 0 from the achievement means
     * no color list, so the span keeps the paint's own color.
     */
    private static CharSequence applyColorHighlight(Context context, String text, String target) {
        Spannable spannable = new SpannableString(text);
        int start = text.indexOf(target);
        if (target.length() > 0 && start >= 0) {
            int end = start + target.length();
            int colorValue = AchievementHolder.getAchievement().getTextColor(context, "");
            ColorStateList colorList = colorValue != 0 ? ColorStateList.valueOf(colorValue) : null;
            spannable.setSpan(new StyleTypefaceSpan(AchievementHolder.getAchievement().getTypeface(context), colorList),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new RelativeSizeSpan(1.25f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Below 10000 the exact count is shown. From there on it is thousands rounded half-up with a k
     * suffix, so 12345 gives "12k" and 10500 gives "11k".
     */
    public static String formatCount(int count) {
        if (count < 10000) return String.valueOf(count);
        int kCount = new BigDecimal(count / 1000.0f).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        return String.valueOf(kCount) + "k";
    }

    public static String formatThousands(int[] values, int index) {
        // Integer division truncates rather than rounds, so 2999 gives "2K"; index must lie inside
        // values.
        int kCount = values[index] / 1000;
        return String.valueOf(kCount) + "K";
    }

    /**
     * getAllTracks only ever puts the BestCacheBundle in slot 0, which the cast relies on. Its
     * current level and level count are written for all three source keys through the caller's
     * editor.
     */
    public static void saveLevelSettings(Context context, SharedPreferences.Editor editor) {
        UnlockTrack[] bundles = UnlockTrack.getAllTracks(context);
        BestCacheBundle bundle = (BestCacheBundle) bundles[0];
        bundle.saveSources(bundle.currentLevel, bundle.levelCount(), editor);
    }

    /**
     * Runs the source check on every cached track and discards the results.
     */
    public static void testAllSources(Context context, String source) {
        for (UnlockTrack bundle : UnlockTrack.getAllTracks(context)) {
            bundle.isSourceTested(source);
        }
    }

}
