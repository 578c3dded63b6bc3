/*
 * Forwards named events with typed parameters to Firebase Analytics, but only while an integer
 * flag is set. The flag is read once through AdUtils and kept in a static cache. logEvent is the
 * common path: it copies the supported value types into a fresh Bundle, cutting names to 40
 * characters and strings to 100, then logs under a shortened event name. logKeyValueExtended
 * builds a one-entry Bundle and can log a second fixed event naming the key and value; the
 * deprecated logArrays and logPair do similar work from parallel arrays. Failures are printed and
 * swallowed, so callers never see an exception from logging.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import app.lifecycle.TextDecoder;
import com.google.firebase.analytics.FirebaseAnalytics;
import app.ads.AdUtils;

/**
 * Sends events to Firebase Analytics while the enable flag is set. Event and parameter names are cut to 40
 * characters, string values to 100.
 */
public class AnalyticsLogger {
    /**
     * -1 means the flag has not been read yet; after the first isEnabled call it holds the stored
     * value and is not reread for the life of the process.
     */
    private static int flagCache = -1;

    private static boolean isEnabled(Context context){
        if(flagCache == -1){
            // A missing setting defaults to 1, so logging is on unless the stored value differs
            // from 1; any other value, such as 0 or 2, disables it.
            flagCache = AdUtils.getInt(context, TextDecoder.decode("Fm4VYh5lNmEAYQt5EmkMcw==", "testflag"), 1);
        }
        return flagCache == 1;
    }

    public static void logEvent(Context context, String key, Bundle stringPairs) {
        if(context == null){
            return;
        }
        if(!isEnabled(context)){
            return;
        }

        // Catching Throwable keeps failures inside Firebase, errors included, from reaching the
        // caller.
        try {
            Bundle bundle = new Bundle();
            if (stringPairs != null) {
                for (String k : stringPairs.keySet()) {
                    Object v = stringPairs.get(k);
                    // Only String, Integer, Long, Float, Double and Boolean values are copied; any
                    // other type, such as a nested Bundle or a String array, is silently dropped.
                    if(v instanceof String)bundle.putString(truncateName(k), truncateValue((String)v));
                    else if(v instanceof Integer) bundle.putInt(truncateName(k), (Integer)v);
                    else if(v instanceof  Long) bundle.putLong(truncateName(k), (Long)v);
                    else if(v instanceof Float)bundle.putFloat(truncateName(k), (Float)v);
                    else if(v instanceof Double)bundle.putDouble(truncateName(k), (Double)v);
                    else if(v instanceof Boolean)bundle.putBoolean(truncateName(k), (Boolean)v);
                }
            }
            FirebaseAnalytics.getInstance(context).logEvent(truncateName(key), bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logKeyValue(Context context, String event, String key, String value) {
        logKeyValueExtended(context, event, key, value, false);
    }

    public static void logKeyValueExtended(Context context, String event, String key, String value, boolean log) {
        // A null or empty key sends the event with no parameters instead of a pair with an empty
        // name.
        if (TextUtils.isEmpty(key)) {
            logEvent(context, event, null);
            if (log) logEvent(context, TextDecoder.decode("AGUYZRF0NmMBbhNlCHQ=", "testflag"), null);
        } else {
            Bundle b = new Bundle();
            // The key and value are not shortened here; logEvent truncates them when it copies
            // this Bundle.
            b.putString(key, value);
            logEvent(context, event, b);
            // The optional second event carries the key and value as parameters under one fixed
            // event name, whatever the first event was called.
            if (log) {
                Bundle bl = new Bundle();
                bl.putString(TextDecoder.decode("EG8adBduHV8aeRdl", "testflag"), truncateValue(key));
                bl.putString(TextDecoder.decode("GnQRbS1pZA==", "testflag"), truncateValue(value));
                logEvent(context, TextDecoder.decode("AGUYZRF0NmMBbhNlCHQ=", "testflag"), bl);
            }
        }
    }

    @Deprecated
    public static void logArrays(Context context, String event, String[] keys, Object[] values) {
        if(context == null){
            return;
        }
        if(!isEnabled(context)){
            return;
        }

        try {
            Bundle bundle = new Bundle();
            if (keys != null && values != null) {
                // Iterates over keys and reads values at the same index; only String and Long
                // entries are kept, and other types are skipped.
                for (int i = 0; i < keys.length; i++) {
                    if (values[i] instanceof String) bundle.putString(truncateName(keys[i]), truncateValue((String) values[i]));
                    else if (values[i] instanceof Long) bundle.putLong(truncateName(keys[i]), (Long) values[i]);
                }
            }
            FirebaseAnalytics.getInstance(context).logEvent(truncateName(event), bundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public static void logPair(Context context, String key, String value){
        // Uses the same fixed event and parameter names as the log branch of logKeyValueExtended,
        // but sends them through the array path.
        logArrays(context,
                TextDecoder.decode("AGUYZRF0NmMBbhNlCHQ=", "testflag"),
                new String[]{
                        TextDecoder.decode("EG8adBduHV8aeRdl", "testflag"),
                        TextDecoder.decode("GnQRbS1pZA==", "testflag")
                },
                new String[]{
                        key,
                        value
                });
    }

    private static String truncateName(String name){
        // Example: a 55-character name becomes its first 40 characters, a 12-character name is
        // returned unchanged, and null stays null.
        return (name == null)? null : name.substring(0, Math.min(40, name.length()));
    }

    private static String truncateValue(String value){
        return (value == null)? null : value.substring(0, Math.min(100, value.length()));
    }
}
