/*
 * Decides whether a prompt may be shown and whether a sync interval has passed, using a
 * per-country stored timestamp and a per-country counter kept in preferences through StepUtils.
 * shouldPrompt, isPastThreshold and resetCounter compare now with the stored timestamp through
 * DateTimeUtils.isSameDay. On a different day, shouldPrompt and resetCounter zero the counter, and
 * shouldPrompt and isPastThreshold answer true. Limits come from the secondary config of
 * SyncConfigRepository. TimeoutGuard keeps its own timestamp with no country prefix and reports
 * expiry once the absolute gap from now exceeds an interval from FeatureFlags.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

import app.config.SyncConfigRepository;
import flags.FeatureFlags;
import app.lifecycle.TextDecoder;
import app.util3.DateTimeUtils;

public class ActionThrottle {

    /**
     * Returns true when the day has changed since the stored time, or when today's count is below
     * the configured maximum. A maximum of -1 means no limit and returns before the final log.
     * Example: count 2 with max 3 gives true, and count 3 with max 3 gives false. It reads the
     * stored time but never updates it.
     */
    public static boolean shouldPrompt(Context context) {
        long currentTime = System.currentTimeMillis();
        long savedTime = getStoredTime(context, null);
        boolean sameDay = DateTimeUtils.isSameDay(currentTime, savedTime);
        boolean result;
        if (sameDay) {
            int currentCount = accumulateCount(context, null);
            int maxCount = SyncConfigRepository.INSTANCE.getSecondaryConfig(context).getPriority();
            FileLogger.getInstance().error(TextDecoder.decode("EmQHPiFwBWEdaCZE", "testflag"), TextDecoder.decode("loXc5cOPjLfc5daVgaTV5suh15WC7-Oa", "testflag") + currentCount + TextDecoder.decode("U-_IjJSc6eXKmo-D2-XelYCki-aeobmVxO_Zmg==", "testflag") + maxCount);
            if (-1 == maxCount) {
                return true;
            } else {
                result = currentCount < maxCount;
            }
        } else {
            result = true;
            FileLogger.getInstance().error(TextDecoder.decode("EmQHPiFwBWEdaCZE", "testflag"), TextDecoder.decode("lZbE5-iEjbju5cOpibzj5eKo1LG95eiykbHw59e6kqzS5uGwm4fk59Oug7jcMIC8mg==", "testflag"));
            accumulateCount(context, 0);
        }
        FileLogger.getInstance().error(TextDecoder.decode("EmQHPiFwBWEdaCZE", "testflag"), TextDecoder.decode("lrHh59a6j6zP5vKwg4_A5Nyl1LGn5_u6m7ya", "testflag") + result);

        return result;
    }

    /**
     * On the same day, returns true once more than maxTime ms have passed since the stored time:
     * saved at 10:00 with maxTime 3,600,000 and now 11:30 gives true. On a different day it always
     * returns true.
     */
    public static boolean isPastThreshold(Context context) {

        long maxTime = SyncConfigRepository.INSTANCE.getSecondaryConfig(context).getSyncMillis();
        long savedTime = getStoredTime(context, null);
        if (DateTimeUtils.isSameDay(System.currentTimeMillis(), savedTime)) {
            long currentTime = System.currentTimeMillis();
            FileLogger.getInstance().error(TextDecoder.decode("EmQHPiFwBWEdaCZE", "testflag"), TextDecoder.decode("HW8DOiA=", "testflag") + currentTime + TextDecoder.decode("Uy0YYQF0JGkCbBQ6IA==", "testflag") + savedTime + TextDecoder.decode("UyCTm8rl7o-LkOkg", "testflag") + (currentTime - savedTime) + TextDecoder.decode("U-njtJua_Tog", "testflag") + maxTime);
            // A stored time later than now plus maxTime, as after the clock was moved back, is
            // replaced by now, so this call returns false for any non-negative maxTime.
            if (savedTime > currentTime + maxTime) {
                savedTime = currentTime;
                getStoredTime(context, currentTime);
            }
            return (currentTime > savedTime + maxTime);
        } else {
            return true;
        }


    }


    /**
     * Clears the counter only when the stored time is from another day; on the same day it only
     * logs.
     */
    public static void resetCounter(Context context) {
        if (DateTimeUtils.isSameDay(System.currentTimeMillis(), getStoredTime(context, null))) {
            FileLogger.getInstance().error(TextDecoder.decode("EmQHPiFwBWEdaCZE", "testflag"), TextDecoder.decode("l7j-5t6hjLH758O6g5Lj5-mw1Jya5sevVOX1jJe49OXXqQ==", "testflag"));
        } else {
            FileLogger.getInstance().error(TextDecoder.decode("EmQHPiFwBWEdaCZE", "testflag"), TextDecoder.decode("l7j-5t6hjLH758O6g5Lj5-mw1JyaILad6uX1jJe49OXXqZu8_unujYm9yebKoYmV1--Nmg==", "testflag"));
            accumulateCount(context, 0);
        }

    }


    /**
     * A null date reads and a non-null date writes, under a key built from the lowercased country
     * code and a decoded suffix, so each country keeps its own value; 0 is the default when
     * nothing is stored.
     */
    public static long getStoredTime(Context context, Long date) {
        String countryCode = CountryProvider.getCountry(context).toLowerCase(Locale.ENGLISH);
        if (date == null) {
            return StepUtils.accessLongPref(context, countryCode + TextDecoder.decode("LHMEbBNzAV8PZDh0D20KTQ5sXXM=", "testflag"), null, 0L);
        } else {
            return StepUtils.accessLongPref(context, countryCode + TextDecoder.decode("LHMEbBNzAV8PZDh0D20KTQ5sXXM=", "testflag"), date, 0L);
        }
    }


    /**
     * Uses the same country prefix as getStoredTime. Null only reads. 0 stores zero but returns
     * the count read before the reset. Any other value is added and stored: stored 2 with count 1
     * stores and returns 3.
     */
    public static int accumulateCount(Context context, Integer count) {
        String countryCode = CountryProvider.getCountry(context).toLowerCase(Locale.ENGLISH);
        String key = countryCode + TextDecoder.decode("LHMEbBNzAV8PZDh0D20Kcw==", "testflag");

        int currentCount = StepUtils.accessIntPref(context, key, null, 0);

        if (count != null) {
            Integer newCount;
            if (count == 0) {
                newCount = 0;
            } else {
                currentCount += count;
                newCount = currentCount;
            }
            StepUtils.accessIntPref(context, key, newCount, 0);
        }

        return currentCount;
    }

    public static long getSavedValue(Context context) {
        return SyncConfigRepository.INSTANCE.getSecondaryConfig(context).getShortDelay();
    }


    public static boolean isEnabled(Context context) {
        return SyncConfigRepository.INSTANCE.getSecondaryConfig(context).isEnabled();
    }

    public static class TimeoutGuard {
        private static final String TAG = TextDecoder.decode("EmQHPiFwBWEdaCZE", "testflag");
        /**
         * True only when the caller's flag is set and StepUtils does not report ads as removed.
         */
        public static boolean shouldRun(Context context, boolean enabled) {
            return enabled && !StepUtils.isAdsRemoved(context);
        }

        /**
         * Reads when newTime is null and stores newTime otherwise, under one fixed key with no
         * country prefix, unlike getStoredTime.
         */
        private static long getLastTime(Context context, Long newTime) {
            if (newTime == null) {
                return StepUtils.accessLongPref(context, TextDecoder.decode("FWkGcwZfGnACYRRoOWELXwppXWxz", "testflag"), null, 0L);
            } else {
                return StepUtils.accessLongPref(context, TextDecoder.decode("FWkGcwZfGnACYRRoOWELXwppXWxz", "testflag"), newTime, 0L);
            }
        }

        /**
         * Math.abs makes a last time in the future count as elapsed too. With nothing stored, the
         * last time is 0, so the gap is the whole current epoch time and is expired for any
         * realistic interval.
         */
        public static boolean isExpired(Context context) {
            long lastTime = getLastTime(context, null);
            long currentTime = System.currentTimeMillis();

            if (StepUtils.isLogEnabled()) {
                Log.e(TAG, TextDecoder.decode("lr3n5fuNgbfz58G7j6b55e-31LGn5_u6k5rh6eS0nZrnbQc6IA==", "testflag") + Math.abs(currentTime - lastTime) + TextDecoder.decode("XyAdbgZlG3YPbD0=", "testflag") + getInterval(context));
            }
            return Math.abs(currentTime - lastTime) > getInterval(context);
        }

        public static long getInterval(Context context) {
            return FeatureFlags.getIntervalMillis(context);
        }

        /**
         * Ignores the context and always returns 20,000 ms.
         */
        public static long getDefaultTimeout(Context context) {
            return 20000L;
        }

        /**
         * A null context is ignored; otherwise now is stored, which restarts the interval that
         * isExpired checks.
         */
        public static void recordTime(Context context) {
            if (context == null) return;
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(TAG, TextDecoder.decode("m67E5c-VgKb45e-3gI_95daP1LGn5_u6kpfT6eS0", "testflag"));
            }
            getLastTime(context, System.currentTimeMillis());
        }
    }

}
