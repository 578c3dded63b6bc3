/*
 * Wraps one private preferences file with typed accessors. It holds a four-number session cache
 * stored as comma-separated text, three boolean states behind a shared read-or-write helper, a
 * format version, and the last finished day and workout. All writes use apply, so they are written
 * to disk asynchronously, while later reads in the same process already see the new values.
 */
package app.workout2;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What a plan workout keeps between runs of the app: the running session's step counts (so a
 * killed service can pick the workout up again), the paused and locked state of its screen, the
 * day of the last finished workout and the last workout done.
 */
public class WorkoutPrefs {
    private static final String CACHE = "session_cache";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("workout_prefs", Context.MODE_PRIVATE);
    }

    /** The session's four counters as saved by saveCache, or null when no session is cached. */
    public static long[] getCachedSession(Context context) {
        String saved = prefs(context).getString(CACHE, null);
        if (saved == null) return null;
        String[] parts = saved.split(",");
        // Any other part count reads as no cached session. A non-numeric part makes parseLong
        // throw NumberFormatException.
        if (parts.length != 4) return null;
        long[] values = new long[4];
        for (int i = 0; i < 4; i++) values[i] = Long.parseLong(parts[i]);
        return values;
    }

    public static void saveCache(Context context, long[] counts, StringBuilder log) {
        // Only the first four entries are stored, and a shorter array throws
        // ArrayIndexOutOfBoundsException. Example: {120, 30, 5, 900} is saved as "120,30,5,900".
        String saved = counts[0] + "," + counts[1] + "," + counts[2] + "," + counts[3];
        prefs(context).edit().putString(CACHE, saved).apply();
        // When a log buffer is given, the saved text is appended to it.
        if (log != null) log.append(" cache:").append(saved);
    }

    public static void clearCache(Context context) {
        prefs(context).edit().remove(CACHE).apply();
    }

    /** A null value only reads; another value is stored and handed back. */
    public static boolean accessPaused(Context context, Boolean value) {
        return access(context, "paused", value);
    }

    public static boolean accessLocked(Context context, Boolean value) {
        return access(context, "locked", value);
    }

    /** Whether a GPS workout is running (the tracking screen sets it off when the workout ends). */
    public static boolean accessRunning(Context context, Boolean value) {
        return access(context, "running", value);
    }

    /** The format version of the workout state saved here. */
    public static void setVersion(Context context, int version) {
        prefs(context).edit().putInt("version", version).apply();
    }

    private static boolean access(Context context, String key, Boolean value) {
        // A key that was never written reads as false. Example: accessPaused(ctx, true) stores and
        // returns true, and a later accessPaused(ctx, null) returns true.
        if (value == null) return prefs(context).getBoolean(key, false);
        prefs(context).edit().putBoolean(key, value).apply();
        return value;
    }

    /** The date number (yyyyMMdd) of the day a workout was last finished. */
    public static long getLastWalkDate(Context context) {
        // Reads 0 when no finish day has been stored.
        return prefs(context).getLong("last_done_date", 0);
    }

    public static void setLastDoneDate(Context context, long dateNumber) {
        prefs(context).edit().putLong("last_done_date", dateNumber).apply();
    }

    public static void markWorkoutDone(Context context, int target, int type, int goalMillis, long timestamp) {
        // Stored as "target,type,goalMillis,timestamp" text in a single string.
        prefs(context).edit().putString("last_done_workout", target + "," + type + "," + goalMillis + "," + timestamp).apply();
    }
}
