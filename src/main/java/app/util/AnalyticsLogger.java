/*
 * Records analytics events through EventLogger and uses the preferences from
 * ShowOnceTracker.getPrefs to suppress repeats. recordOnceWithKey logs a category/content pair
 * only when its marker key holds no positive value, then stores the current time under that key.
 * recordDailyUnique stores the last log time under a "dau_" key and logs again only on a later
 * day. The pair variants build both the logged content and the marker key from two values. The
 * static WithDefault methods fill omitted arguments from a bit mask before forwarding. All state
 * lives in those preferences, so markers persist across process restarts.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

import app.prefs.ShowOnceTracker;
import app.util3.DateTimeUtils;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Logs analytics events and keeps once-only and once-per-day markers in shared preferences.
 */
public final class AnalyticsLogger {
    /**
     * Single shared instance; the private constructor prevents others from being created, and the
     * instance methods call back into it for the key helpers.
     */
    public static final AnalyticsLogger instance = new AnalyticsLogger();

    private AnalyticsLogger() {
    }

    public final String dauKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return "dau_" + key;
    }

    public final String joinParts(String category, String content) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(content, "content");
        return category + "_" + content;
    }

    /**
     * Default-argument bridge: bit value 2 in the mask replaces content with "". unused is ignored.
     */
    public static String joinPartsWithDefault(AnalyticsLogger analyticsLogger, String category, String content, int mask, Object unused) {
        // Example: mask 2 with content "x" gives category + "_", so the result ends in the
        // separator.
        if ((mask & 2) != 0) {
            content = "";
        }
        return analyticsLogger.joinParts(category, content);
    }

    /**
     * Returns the long stored under "uv_" + category + "_" + content. recordOnceWithKey writes a
     * wall-clock time under that key, so the value is 0 until the pair is first recorded and
     * afterwards the time of that first record, not a tally. A null context also yields 0.
     */
    public final long getCount(Context context, String category, String content) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(content, "content");
        if (context == null) {
            return 0L;
        }
        return ShowOnceTracker.getPrefs(context).getLong(instance.uvKey(category + "_" + content), 0L);
    }

    public static long getCountWithDefault(AnalyticsLogger analyticsLogger, Context context, String category, String content, int mask, Object unused) {
        // Bit 4 blanks content; other bits are ignored.
        if ((mask & 4) != 0) {
            content = "";
        }
        return analyticsLogger.getCount(context, category, content);
    }

    public final String uvKey(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return "uv_" + key;
    }

    /**
     * The preferences key is "dau_" + uvKey, so category and content do not enter the marker; only
     * uvKey decides which calls share a daily limit.
     */
    public final boolean recordDailyUnique(Context context, String category, String content, String uvKey) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(uvKey, "uvKey");
        if (context == null) {
            return false;
        }
        SharedPreferences sp2 = ShowOnceTracker.getPrefs(context);
        String dauKey = instance.dauKey(uvKey);
        long last = sp2.getLong(dauKey, 0L);
        long now = Calendar.getInstance().getTimeInMillis();
        // A stored 0 means the pair was never logged. Otherwise a log earlier on the same day, as
        // DateTimeUtils.isSameDay judges it, suppresses this call and returns false.
        if (last != 0L && DateTimeUtils.isSameDay(last, now)) {
            return false;
        }
        // The time is saved before the event is logged. apply updates the in-memory preferences at
        // once, so an immediate second call already sees the new value.
        sp2.edit().putLong(dauKey, now).apply();
        EventLogger.logEventWithValue(context, category, content);
        return true;
    }

    public final boolean recordDailyUniquePair(Context context, String category, String value1, String value2) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(value1, "value1");
        Intrinsics.checkNotNullParameter(value2, "value2");
        // Content rule: ("a","b") gives "a_b", ("a"," ") gives "a", and a blank value1 gives ""
        // even if value2 is set. The marker key is always joinParts(value1, value2), e.g. "a_b"
        // and so "dau_a_b", which is shared by every category that passes the same values.
        return recordDailyUnique(context, category,
                !StringsKt.isBlank(value1) && !StringsKt.isBlank(value2) ? value1 + "_" + value2 : !StringsKt.isBlank(value1) ? value1 : "",
                joinParts(value1, value2));
    }

    public static boolean recordDailyUniquePairWithDefault(AnalyticsLogger analyticsLogger, Context context, String category, String value1, String value2, int mask, Object unused) {
        // Bit 4 blanks value1 and bit 8 blanks value2, each independently.
        if ((mask & 4) != 0) {
            value1 = "";
        }
        if ((mask & 8) != 0) {
            value2 = "";
        }
        return analyticsLogger.recordDailyUniquePair(context, category, value1, value2);
    }

    /**
     * Only forwards to EventLogger; nothing is counted or stored here. A null context skips
     * logging.
     */
    public final void incrementCount(Context context, String category, String content) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(content, "content");
        if (context == null) {
            return;
        }
        EventLogger.logEventWithValue(context, category, content);
    }

    public final void incrementCountPair(Context context, String category, String value1, String value2) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(value1, "value1");
        Intrinsics.checkNotNullParameter(value2, "value2");
        // Same content rule as the pair recorders: two non-blank values are joined with "_", a
        // blank value1 becomes "", and a non-blank value1 with a blank value2 passes through
        // unchanged.
        if (!StringsKt.isBlank(value1) && !StringsKt.isBlank(value2)) {
            value1 = value1 + "_" + value2;
        } else if (StringsKt.isBlank(value1)) {
            value1 = "";
        }
        incrementCount(context, category, value1);
    }

    public final boolean recordOnce(Context context, String category, String content) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(content, "content");
        // An empty uvKey tells recordOnceWithKey to derive the key from category and content.
        return recordOnceWithKey(context, category, content, "");
    }

    public final boolean recordOnceWithKey(Context context, String category, String content, String uvKey) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(uvKey, "uvKey");
        if (context == null) {
            return false;
        }
        SharedPreferences sp2 = ShowOnceTracker.getPrefs(context);
        // Example: category "tab" and content "home" give the key "uv_tab_home", the same key
        // getCount reads.
        if (uvKey.length() == 0) {
            uvKey = instance.uvKey(category + "_" + content);
        }
        // Any positive stored value means the pair was already recorded, so the method returns
        // false without logging.
        if (sp2.getLong(uvKey, 0L) > 0L) {
            return false;
        }
        sp2.edit().putLong(uvKey, System.currentTimeMillis()).apply();
        EventLogger.logEventWithValue(context, category, content);
        return true;
    }

    public final boolean recordOncePair(Context context, String category, String value1, String value2) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(value1, "value1");
        Intrinsics.checkNotNullParameter(value2, "value2");
        // The marker key is "uv_" + value1 + "_" + value2, unlike recordDailyUniquePair, which
        // uses no prefix; ("a","") yields "uv_a_".
        return recordOnceWithKey(context, category,
                !StringsKt.isBlank(value1) && !StringsKt.isBlank(value2) ? value1 + "_" + value2 : !StringsKt.isBlank(value1) ? value1 : "",
                uvKey(value1 + "_" + value2));
    }

    public static boolean recordOncePairWithDefault(AnalyticsLogger analyticsLogger, Context context, String category, String value1, String value2, int mask, Object unused) {
        // Only bit 8 is honoured; value1 is always taken as passed.
        if ((mask & 8) != 0) {
            value2 = "";
        }
        return analyticsLogger.recordOncePair(context, category, value1, value2);
    }

    public final boolean recordOnceHashed(Context context, String category, String value1, String value2) {
        Intrinsics.checkNotNullParameter(category, "category");
        Intrinsics.checkNotNullParameter(value1, "value1");
        Intrinsics.checkNotNullParameter(value2, "value2");
        // The key comes from joinPartsWithDefault with mask 2, which blanks the null content.
        // ("a","b") therefore gives "a_b_" with no "uv_" prefix, so it never matches
        // recordOncePair's "uv_a_b".
        return recordOnceWithKey(context, category,
                !StringsKt.isBlank(value1) && !StringsKt.isBlank(value2) ? value1 + "_" + value2 : !StringsKt.isBlank(value1) ? value1 : "",
                joinPartsWithDefault(this, value1 + "_" + value2, null, 2, null));
    }
}
