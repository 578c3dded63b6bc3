/*
 * Stores the last trend sign in InsightPrefs under one key and reports whether a new sign differs
 * from it.
 */
package state;

import android.content.Context;

import insight.settings.InsightPrefs;

/**
 * Whether the trend card gets the "new" badge: the direction of the step trend (-1, 0 or 1) is
 * kept, and the badge shows when it differs from the direction shown last time.
 */
public final class InsightNewState {
    public static final InsightNewState INSTANCE = new InsightNewState();

    private static final String KEY_TREND_SIGN = "key_insight_trend_sign";

    private InsightNewState() {
    }

    public boolean shouldShowNew(Context context, Integer trendSign) {
        // 2 is no direction at all, so the first trend ever shown is new.
        int last = InsightPrefs.companion.getOrSaveInt(context, KEY_TREND_SIGN, null, 2);
        // Saving comes after the read, so last still holds the previous sign. Stored 1 with a new
        // -1 returns true and leaves -1 stored; a second call with -1 then returns false.
        InsightPrefs.companion.getOrSaveInt(context, KEY_TREND_SIGN, trendSign, 2);
        return last != trendSign;
    }
}
