/*
 * Chooses and renders a tip card in one of two modes. Mode 1 shows a fixed card built from string
 * resources, and mode 2 shows a tip picked by an index from InsightPrefs. resolveMode fixes the
 * mode once in the constructor, from a debug override, the premium flag, or the result of
 * markShown. The index is loaded lazily and cached; getTargetValue, getIconRes and getMessage each
 * clamp it to 0 when negative and use it to look up entries in the interface's lists.
 */
package app.insight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.lifecycle.TextDecoder;
import app.util.LocaleUtils;
import app.util.SpanText;
import app.util.StepUtils;

import insight.InsightTips;
import insight.settings.InsightPrefs;

import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;

public final class TipInsight extends InsightBase implements InsightTips {
    /**
     * A value of -1 means not yet loaded.
     */
    private int cachedIndex;

    private final Context getAppContext() {
        return MyApp.getAppContext();
    }

    /**
     * Reads nextIndex at most once per instance, so later calls keep the same tip; only a stored
     * -1 would cause a re-read on each call.
     */
    private final int getCachedIndex() {
        if (-1 == this.cachedIndex) {
            this.cachedIndex = InsightPrefs.companion.nextIndex(MyApp.getAppContext());
        }
        return this.cachedIndex;
    }

    /**
     * Returns 0 without an application context or in mode 1, and otherwise the backgrounds entry
     * at the cached index.
     */
    public int getTargetValue() {
        Context appContext = getAppContext();
        if (appContext == null) {
            return 0;
        }
        if (getMode() == 1) {
            return 0;
        }
        int cachedIndex2 = getCachedIndex();
        Object obj = backgroundPicker.getBackgrounds().get(cachedIndex2 >= 0 ? cachedIndex2 : 0);
        return ((Number) obj).intValue();
    }

    public int getIconRes() {
        if (getAppContext() == null) {
            return R.drawable.ic_insight_tip_unlock;
        }
        if (getMode() == 1) {
            return R.drawable.ic_insight_tip_unlock;
        }
        int cachedIndex2 = getCachedIndex();
        if (cachedIndex2 < 0) {
            cachedIndex2 = 0;
        }
        if (StepUtils.isDebugMode()) {
            Log.e(TextDecoder.decode("Gm4HaRVodA==", "testflag"), TextDecoder.decode("FGUARABhHmEMbAJJAjog", "testflag") + cachedIndex2);
        }
        Object obj = tipIcons.get(cachedIndex2);
        return ((Number) obj).intValue();
    }

    /**
     * Only mode 1 has a title; mode 2 or a null context gives an empty string. The non-premium
     * title appends a suffix and lets SpanText place the ic_smile_large drawable into the text.
     */
    public CharSequence getTitle(Context context) {
        if (context != null && getMode() == 1) {
            CharSequence obj;
            if (isPremium()) {
                obj = context.getString(R.string.str_insight_tip_title_premium, context.getString(R.string.app_name));
            } else {
                obj = SpanText.formatWithDrawables(context, context.getString(R.string.str_think_you_r_right) + TextDecoder.decode("VnM=", "testflag"), new Drawable[]{ContextCompat.getDrawable(context, R.drawable.ic_smile_large)}, 13);
            }
            return obj;
        }
        return "";
    }

    public String getMessage(Context context) {
        if (context == null) {
            return "";
        }
        if (getMode() == 1) {
            if (isPremium()) {
                String string = context.getString(R.string.str_insight_tip_summary_premium);
                return string;
            }
            String string2 = context.getString(R.string.str_tracking_insight_is_here, context.getString(R.string.str_insight));
            return string2;
        }
        // English locales take the message from tipIconsA and others from tipTitles; an index past
        // the end of either list is caught and gives an empty string.
        boolean isEnglish = LocaleUtils.isEnglish(MyApp.getAppContext());
        int cachedIndex2 = getCachedIndex();
        if (cachedIndex2 < 0) {
            cachedIndex2 = 0;
        }
        if (StepUtils.isLogEnabled()) {
            Log.e(TextDecoder.decode("Gm4HaRVodA==", "testflag"), TextDecoder.decode("FGUAVBt0BWVUIA==", "testflag") + cachedIndex2);
        }
        try {
            if (isEnglish) {
                Object obj = tipIconsA.get(cachedIndex2);
                String string3 = context.getString(((Number) obj).intValue());
                return string3;
            }
            Object obj2 = tipTitles.get(cachedIndex2);
            String string4 = context.getString(((Number) obj2).intValue());
            return string4;
        } catch (IndexOutOfBoundsException e2) {
            e2.printStackTrace();
            return "";
        }
    }

    public boolean getHasFullAccess() {
        return isPremium();
    }

    /**
     * The debug override maps tipMode 0 to mode 1 and tipMode 1 to mode 2, and any other value
     * falls through to the normal rules. markShown is reached only for non-premium instances with
     * a context.
     */
    public int resolveMode() {
        if (StepUtils.isDebugMode()) {
            // Debug override of the tip mode
            int i = DebugAddStepActivity.DebugStepConfig.tipMode;
            if (i >= 0) {
                if (i == 0) {
                    return 1;
                }
                if (i == 1) {
                    return 2;
                }
            }
        }
        if (isPremium()) {
            return 1;
        }
        Context appContext = getAppContext();
        if (appContext != null && InsightPrefs.companion.markShown(appContext)) {
            return 1;
        }
        return 2;
    }

    /**
     * cachedIndex starts at Java's default of 0, so it must be set to -1 here for getCachedIndex
     * to load it on first use.
     */
    public TipInsight() {
        setMode(resolveMode());
        this.cachedIndex = -1;
    }
}
