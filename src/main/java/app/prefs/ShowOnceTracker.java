package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.lifecycle.TextDecoder;
import app.ui.PrefsWrapper;
import app.util.StepUtils;
import app.util.EventLogger;

import java.lang.ref.WeakReference;

/**
 * Utility to send one-time app events once for a given AdPlacement and AdSlot.
 *
 * This class manages SharedPreferences internally and provides simple helper
 * methods to:
 *  - mark and log an event only once
 *  - check whether an event was already shown/logged
 *
 * Keys are built from the placement ordinal and, optionally, the slot ordinal.
 */
public class ShowOnceTracker {

    /** SharedPreferences file name */
    private static final String PREFS_NAME = TextDecoder.decode("FGErYx1uD2ln", "testflag");

    /**
     * These three names are public for callers to use; nothing in this class reads them.
     */
    public static final String EVENT_KEY_PRIMARY = TextDecoder.decode("mpTP5_C8jK7i5u-QgJWw", "testflag");
    public static final String EVENT_KEY_SECONDARY = TextDecoder.decode("mpTP5_C8jbjj6NGFjr_oMoKIt-mgnw==", "testflag");
    public static final String EVENT_KEY_TERTIARY = TextDecoder.decode("lrz05dWLgJTV5-W8gJWw", "testflag");

    /** Weakly cached preferences instance */
    private static WeakReference<SharedPreferences> prefsRef = null;

    /**
     * Returns the wrapped SharedPreferences, creating them when the cached instance is gone.
     */
    public static SharedPreferences getPrefs(Context c) {
        // The cache is weak, so the wrapper may be collected between calls. A missing cache or a
        // cleared referent both cause a rebuild.
        SharedPreferences p = prefsRef != null ? prefsRef.get() : null;
        if (p == null) {
            // The file is opened through the context StepUtils returns for this name, not through
            // c directly.
            Context ctx = StepUtils.getDeviceProtectedContext(c, PREFS_NAME);
            p = new PrefsWrapper(ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
            prefsRef = new WeakReference<>(p);
        }
        return p;
    }

    /**
     * Build a key from placement and slot.
     * With a slot: placement ordinal, separator and slot ordinal.
     * Without a slot (or if useSlot is false): placement ordinal only.
     */
    private static String buildKey(AdPlacement placement, AdSlot slot, boolean useSlot) {
        // Keys use enum ordinals. Reordering or inserting AdPlacement or AdSlot constants changes
        // every key, and stored flags then belong to other pairs.
        String base = String.valueOf(placement.ordinal());
        // A null slot gives the same key as useSlot == false. So (p, null) and (p, s) with useSlot
        // false share one flag.
        if (!useSlot || slot == null) return base;
        // For example, placement ordinal 3 and slot ordinal 1 give "3", then the separator, then
        // "1".
        return base + TextDecoder.decode("Xw==", "testflag") + slot.ordinal();
    }

    /**
     * Mark an event as "logged once" for the given placement and slot, and log the EventLogger event.
     *
     * Behavior:
     *  - If the pair (placement, slot) was already marked, this is a no-op.
     *  - Otherwise it marks the key to prevent future duplicate logs, writes log via EventLogger
     *    and logs via Android Log when enabled.
     *
     * Keys are stored in SharedPreferences per (placement, slot) tuple.
     *
     * @param c         context
     * @param placement AdPlacement value (placement.eventName used in EventLogger)
     * @param slot      AdSlot value; if null, slot name is sent as empty string
     * @return true if it was already marked previously,
     *         false if this call performed the first-time mark
     */
    public static boolean markOnce(Context c, AdPlacement placement, AdSlot slot) {
        // Always keys by slot too, marks the key, and logs.
        return checkAndMark(c, placement, slot, true, true, true);
    }

    /**
     * Check if an event was shown earlier. If not shown, optionally mark it and log it.
     *
     * If useSlot==false then only placement is used for key.
     *
     * @param c            context
     * @param placement    AdPlacement
     * @param slot         AdSlot (can be null)
     * @param useSlot      whether to include slot in key
     * @param markIfMissing if true, will set the key to true when it was missing
     * @param logEvent     if true, and the event was missing, will call EventLogger.logEventWithValues(...)
     * @return true if already existed (and not re-marked), false if it was missing (and we have possibly marked)
     */
    public static boolean checkAndMark(Context c,
                                       AdPlacement placement,
                                       AdSlot slot,
                                       boolean useSlot,
                                       boolean markIfMissing,
                                       boolean logEvent) {
        SharedPreferences prefs = getPrefs(c);
        String key = buildKey(placement, slot, useSlot);
        // A missing key reads as false, so on a fresh install every pair is unseen.
        boolean seen = prefs.getBoolean(key, false);
        if (!seen) {
            if (markIfMissing) {
                // apply() updates the in-memory value at once and writes to disk later, so the
                // next getBoolean already sees true.
                prefs.edit().putBoolean(key, true).apply();
            }
            // Logging does not depend on marking. With markIfMissing false, every call logs again
            // until something marks the key.
            if (logEvent) {
                // EventLogger expects strings; use placement.eventName and slot.eventName (missing slot -> empty string)
                String slotName = slot != null ? slot.eventName : "";
                EventLogger.logEventWithValues(c, placement.eventName, slotName, "");
                if (StepUtils.isLogEnabled()) {
                    Log.d(TextDecoder.decode("JnYhdBtscw==", "testflag"), placement.eventName + TextDecoder.decode("XyA=", "testflag") + slotName);
                }
            }
        }
        // This is the value read before marking, so the first call returns false even though it
        // just marked the key.
        return seen;
    }

    /**
     * Check existence of a flag for (placement, slot) without modifying it.
     *
     * @param c         context
     * @param placement AdPlacement
     * @param slot      AdSlot (can be null)
     * @return true if it was shown/marked previously
     */
    public static boolean isShown(Context c, AdPlacement placement, AdSlot slot) {
        return peekShown(c, placement, slot, true);
    }

    /**
     * Peek helper with explicit key control.
     *
     * @param c         context
     * @param placement AdPlacement
     * @param slot      AdSlot (can be null)
     * @param useSlot   whether to include slot in key
     * @return true if the key exists and is true
     */
    public static boolean peekShown(Context c, AdPlacement placement, AdSlot slot, boolean useSlot) {
        SharedPreferences prefs = getPrefs(c);
        String key = buildKey(placement, slot, useSlot);
        return prefs.getBoolean(key, false);
    }

    /**
     * Small convenience to log an event immediately (without marking/tracking).
     * Use when you explicitly want the event but don't want "once-only" semantics.
     */
    public static void logEvent(Context c, AdPlacement placement, AdSlot slot) {
        // slot must be non-null here. There is no empty-string fallback as in checkAndMark.
        EventLogger.logEventWithValues(c, placement.eventName, slot.eventName, "");
    }

    /**
     * Marks and logs an event once, keyed by category and action joined with a separator.
     */
    public static void markOnceStrings(Context c, String category, String action) {
        SharedPreferences prefs = getPrefs(c);
        String key = category + TextDecoder.decode("Xw==", "testflag") + action;
        if (!prefs.getBoolean(key, false)) {
            prefs.edit().putBoolean(key, true).apply();
            EventLogger.logEventWithValues(c, category, action, "");
            if (StepUtils.isLogEnabled()) {
                Log.d(TextDecoder.decode("JnYhdBtscw==", "testflag"), category + TextDecoder.decode("XyA=", "testflag") + action);
            }
        }
    }

    /**
     * Marks and logs an event once, keyed by the given key alone; the extra value is sent with the event.
     */
    public static void markOnceWithExtra(Context c, String category, String key, String extra) {
        SharedPreferences prefs = getPrefs(c);
        // The flag is the key alone. The same key sent with a different category or extra counts
        // as already logged.
        if (!prefs.getBoolean(key, false)) {
            prefs.edit().putBoolean(key, true).apply();
            EventLogger.logEventWithValues(c, category, key, extra);
            if (StepUtils.isLogEnabled()) {
                Log.d(TextDecoder.decode("JnYhdBtscw==", "testflag"), category + TextDecoder.decode("XyA=", "testflag") + key + TextDecoder.decode("Xw==", "testflag") + extra);
            }
        }
    }
}
