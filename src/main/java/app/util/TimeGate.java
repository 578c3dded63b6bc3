/*
 * Reads the primary config from SyncConfigRepository and keeps a last-shown time and a shown count
 * in prefs through StepUtils. resetCounter compares now with the stored time and zeroes the count.
 * Running it before the count is read for the day therefore drops an earlier day's total.
 */
package app.util;

import android.content.Context;

import java.util.Locale;

import app.config.SyncConfigRepository;
import app.util3.DateTimeUtils;

/**
 * Interval and daily count of the interstitial that the primary config chooses (source 2 of
 * InterstitialAdManager); the counterpart of ActionThrottle, which serves the secondary config.
 * The stored time and count are keyed by lowercase country code.
 */
public class TimeGate {

    public static boolean isEnabledConfig(Context context) {
        return SyncConfigRepository.INSTANCE.getPrimaryConfig(context).isEnabled();
    }

    /**
     * How long a loaded ad of this source may wait before it is shown.
     */
    public static long getMinInterval(Context context) {
        return SyncConfigRepository.INSTANCE.getPrimaryConfig(context).getLongDelay();
    }

    /**
     * Resets the count only when the stored time falls on another day.
     */
    public static void resetCounter(Context context) {
        // The null argument makes getLastTimestamp only read, and a time that was never written
        // comes back as the default 0.
        if (!DateTimeUtils.isSameDay(System.currentTimeMillis(), getLastTimestamp(context, null))) {
            updateCount(context, 0);
        }
    }

    /**
     * A null time only reads; any other value is stored.
     */
    public static long getLastTimestamp(Context context, Long time) {
        return StepUtils.accessLongPref(context, countryKey(context) + "_primary_ad_time", time, 0L);
    }

    /**
     * null reads, 0 resets, any other value is added; returns the count before a reset.
     */
    public static int updateCount(Context context, Integer count) {
        String key = countryKey(context) + "_primary_ad_count";
        // With a stored count of 3, updateCount(null) returns 3 and writes nothing, updateCount(2)
        // stores and returns 5, and updateCount(0) stores 0 but returns 3.
        int current = StepUtils.accessIntPref(context, key, null, 0);
        if (count != null) {
            if (count != 0) {
                current += count;
            }
            StepUtils.accessIntPref(context, key, count == 0 ? 0 : current, 0);
        }
        return current;
    }

    private static String countryKey(Context context) {
        // For country "US", the keys become "us_primary_ad_time" and "us_primary_ad_count".
        // Locale.ENGLISH keeps the case mapping the same in every device language, and each
        // country keeps its own time and count.
        return CountryProvider.getCountry(context).toLowerCase(Locale.ENGLISH);
    }
}
