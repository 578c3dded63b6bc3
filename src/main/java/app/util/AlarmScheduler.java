/*
 * Arms and cancels delayed wake-ups for the step counter, each named by an integer request id that
 * keys an AlarmManager broadcast to PedometerReceiver and, on API 21 and later, a JobScheduler job
 * for CheckJobService with job id jobIdBase plus the request id. scheduleAlarm is the shared path:
 * it clears any earlier alarm and job for the id, then arms both, so the wake-up comes from
 * whichever fires first. The weekly, year-report, daily and reminder methods derive a delay from
 * feature flags, stored values or the calendar, then pass it to scheduleAlarm or arm id 29
 * directly. cancelTask and cancelAllTasks undo this per id.
 */
package app.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.util.Calendar;

import app.featureflag.DateUtils;
import flags.FeatureFlags;
import app.lifecycle.TextDecoder;
import app.logging.Logger;
import app.report.AnnualReportManager;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.receiver.PedometerReceiver;
import pedometer.stepcounter.calorieburner.pedometerforwalking.service.CheckJobService;

public class AlarmScheduler {

    /**
     * Offset from request id to job id, so request 10 becomes job 120. If it changes, cancelJob no
     * longer reaches jobs scheduled under the old ids.
     */
    public static int jobIdBase = 110;

    /**
     * Rebuilds the same PendingIntent that scheduling used, with the same request code and an
     * intent from createReceiverIntent, so AlarmManager can match and remove it. Any failure is
     * printed and swallowed.
     */
    public static void cancelAlarm(Context context, int requestId) {
        try {
            Intent intent = createReceiverIntent(requestId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId, intent, StepUtils.getImmutableFlag(0));
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(TextDecoder.decode("EmwVcm0=", "testflag"));
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both halves are cancelled because scheduleAlarm arms an alarm and a job under the same id.
     */
    public static void cancelTask(Context context, int requestId) {
        cancelAlarm(context, requestId);
        cancelJob(context, requestId);
    }

    /**
     * Writes an error-level log entry first, then clears the fixed ids 10, 11, 12, 15, 16, 27, 29,
     * 100 and 101.
     */
    public static void cancelAllTasks(Context context) {
        FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"), TextDecoder.decode("EGwRYQBBBWEcbSZuAkoAYg==", "testflag"));
        cancelTask(context, 11);
        cancelTask(context, 10);
        cancelTask(context, 12);
        cancelTask(context, 15);
        cancelTask(context, 16);
        cancelTask(context, 27);
        cancelTask(context, 29);
        cancelTask(context, 100);
        cancelTask(context, 101);
    }

    /**
     * Below API 21 only the alarm half exists. The job id must match the jobIdBase + requestId sum
     * used when scheduling.
     */
    public static void cancelJob(Context context, int requestId) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(TextDecoder.decode("GW8WcxFoDGQbbAJy", "testflag"));
                jobScheduler.cancel(jobIdBase + requestId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Extras play no part in PendingIntent matching, so separate tasks are kept apart by the
     * request code given to getBroadcast. Every caller passes the same id there as in the extra.
     */
    public static Intent createReceiverIntent(int requestId) {
        Intent intent = new Intent();
        intent.setPackage(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag"));
        intent.setAction(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMUErQTRNMEooQg==", "testflag"));
        ComponentName componentName = new ComponentName(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag"), PedometerReceiver.class.getName());
        intent.setComponent(componentName);
        intent.putExtra(TextDecoder.decode("B3kEZQ==", "testflag"), requestId);
        return intent;
    }

    /**
     * The delay is in milliseconds from now. Cancelling first makes a second call replace the
     * earlier wake-up instead of adding one. For example, delayMillis 60000 gives an alarm at now
     * + 60 s and a job with a 60 s minimum latency and a 90 s deadline.
     */
    public static void scheduleAlarm(Context context, int requestId, long delayMillis) {
        Intent intent = createReceiverIntent(requestId);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId, intent, StepUtils.getImmutableFlag(0));
        // Wall-clock time, matching the RTC_WAKEUP type used below.
        long triggerTime = System.currentTimeMillis() + delayMillis;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(TextDecoder.decode("EmwVcm0=", "testflag"));
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        cancelJob(context, requestId);
        try {
            // An exact alarm that may fire in idle is used only on API 23+ when Logger reports
            // that exact alarms are allowed. Otherwise the inexact set is used, which the system
            // may defer.
            if (Build.VERSION.SDK_INT >= 23 && Logger.canScheduleExactAlarms(context)) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            ComponentName componentName = new ComponentName(context, CheckJobService.class);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(TextDecoder.decode("GW8WcxFoDGQbbAJy", "testflag"));
            int networkType = JobInfo.NETWORK_TYPE_NONE;
            // The job needs no network. The override deadline of delay + 30 s forces it to run by
            // then even if it would otherwise wait.
            JobInfo.Builder builder = new JobInfo.Builder(jobIdBase + requestId, componentName).setRequiredNetworkType(networkType).setMinimumLatency(delayMillis).setOverrideDeadline(delayMillis + 30 * 1000L);
            JobInfo jobInfo = builder.build();
            try {
                // A failed job schedule is reported through EventLogger and does not undo the
                // alarm set above.
                jobScheduler.schedule(jobInfo);
            } catch (Exception e) {
                EventLogger.logException(context, TextDecoder.decode("IWUZaRxkDHI7dA5sFS0x", "testflag"), e, false);
                e.printStackTrace();
            }
        }
    }

    public static void scheduleReminderDefault(Context context) {
        scheduleReminder(context, false);
    }

    /**
     * Uses fixed id 29. The delay in seconds comes from one of two feature flags, and zero or a
     * negative value turns the reminder off without cancelling an alarm that is already set.
     * Example: 600 seconds gives a trigger 600000 ms ahead.
     */
    public static void scheduleReminder(Context context, boolean anotherReminderFlag) {
        int seconds;
        if (anotherReminderFlag) {
            seconds = FeatureFlags.getAlternateReminderSeconds(context);
        } else {
            seconds = FeatureFlags.getReminderSeconds(context);
        }
        if (seconds <= 0) return;
        Intent intent = createReceiverIntent(29);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 29, intent, StepUtils.getImmutableFlag(0));
        // The 1000L literal makes the product a long, so large second counts do not overflow int.
        long triggerTime = System.currentTimeMillis() + seconds * 1000L;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(TextDecoder.decode("EmwVcm0=", "testflag"));
        try {
            alarmManager.cancel(pendingIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears a job left under id 29 by scheduleAlarm or scheduleJob, because this method arms
        // only an alarm.
        cancelJob(context, 29);
        try {
            // On API 23+ without exact-alarm permission, the default reminder arms nothing and
            // only the alternate one falls back to an inexact alarm. Below API 23 both use set.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Logger.canScheduleExactAlarms(context)) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                } else {
                    if (anotherReminderFlag) {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                    }
                }
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
            // Only the event name differs between the two variants; both carry Build.FINGERPRINT.
            // The event is logged even when no alarm was armed in the case above.
            String event;
            String value;
            if (anotherReminderFlag) {
                event = TextDecoder.decode("NWkMRh1yDFMLchFpBWUwUBVvUmVBcxZzNmFk", "testflag");
                value = Build.FINGERPRINT;
            } else {
                event = TextDecoder.decode("NWkMRh1yDFMLchFpBWUwcwJ0cGxTcm0=", "testflag");
                value = Build.FINGERPRINT;
            }
            EventLogger.logEventWithValue(context, event, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arms only a job on API 21+, with its window widened 5 s each side. Delay 60000 gives latency
     * 55000 and deadline 65000. Delay 4000 is not reduced, because it is not above 5000, so it
     * keeps latency 4000 with deadline 9000.
     */
    public static void scheduleJob(Context context, int requestId, long delayMillis) {
        if (Build.VERSION.SDK_INT >= 21) {
            cancelJob(context, requestId);
            long minimumLatency = delayMillis;
            if (minimumLatency > 5000) minimumLatency -= 5000;
            long overrideDeadline = delayMillis + 5000;
            ComponentName componentName = new ComponentName(context, CheckJobService.class);
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(TextDecoder.decode("GW8WcxFoDGQbbAJy", "testflag"));
            int networkType = JobInfo.NETWORK_TYPE_NONE;
            JobInfo.Builder builder = new JobInfo.Builder(jobIdBase + requestId, componentName).setRequiredNetworkType(networkType).setMinimumLatency(minimumLatency).setOverrideDeadline(overrideDeadline);
            JobInfo jobInfo = builder.build();
            try {
                jobScheduler.schedule(jobInfo);
            } catch (Exception e) {
                EventLogger.logException(context, TextDecoder.decode("IWUZaRxkDHI7dA5sFS0y", "testflag"), e, false);
                e.printStackTrace();
            }
        } else {
            // Without JobScheduler a plain RTC alarm is used. It does not wake the device and is
            // delivered once the device is next awake.
            long triggerTime = System.currentTimeMillis() + delayMillis;
            Intent intent = createReceiverIntent(requestId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestId, intent, StepUtils.getImmutableFlag(0));
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(TextDecoder.decode("EmwVcm0=", "testflag"));
            try {
                alarmManager.cancel(pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                alarmManager.set(AlarmManager.RTC, triggerTime, pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears ids 15, 27 and 16, then rearms the two year-report alarms and the first weekly alarm.
     * The first weekly alarm is on by default, with days value 0x7f and time 15 * 60 = 900, read
     * as HHMM, so 09:00, under id 15. The second weekly alarm is added only when its flag allows,
     * with default 1830 (18:30) under id 27. Last comes alarm 16, one day out.
     */
    public static void scheduleAll(Context context) {
        cancelTask(context, 15);
        cancelTask(context, 27);
        cancelTask(context, 16);
        scheduleSleepAlarm(context);
        scheduleSavedAlarm(context);
        scheduleWeeklyAlarm(context,
                TextDecoder.decode("GGUNXwBlBGkAZAJyOXMYaRNjaA==", "testflag"), true,
                TextDecoder.decode("GGUNXwBlBGkAZAJyOWQOeQ==", "testflag"), 0x7f,
                TextDecoder.decode("GGUNXwBlBGkAZAJyOXQGbWU=", "testflag"), 15 * 60, 15);
        if (FeatureFlags.isSecondWeeklyAlarmEnabled(context)) {
            scheduleWeeklyAlarm(context,
                    TextDecoder.decode("GGUNXwBlBGkAZAJyOXcAcgxvRHRtcyhpAGNo", "testflag"), false,
                    TextDecoder.decode("GGUNXwBlBGkAZAJyOXcAcgxvRHRtZD55", "testflag"), 0x7f,
                    TextDecoder.decode("GGUNXwBlBGkAZAJyOXcAcgxvRHRtdDZtZQ==", "testflag"), 1830, 27);
        }
        // 24 * 60 * 60 * 1000L = 86,400,000 ms, one day.
        long time = 24 * 60 * 60 * 1000L;
        scheduleAlarm(context, 16, time);
    }


    /**
     * Acts only when a year report is available and setFlag for the previous year returns false.
     * It then replaces alarm 101 with one at the next check time computed for that year, compared
     * against currentTimeMillis.
     */
    public static void scheduleSavedAlarm(Context context) {
        if (AnnualReportManager.INSTANCE.isReportAvailable(context)
                && !AnnualReportManager.INSTANCE.setFlag(context, null,
                AnnualReportManager.getPreviousYear())) {
            cancelTask(context, 101);
            long next = AnnualReportManager.INSTANCE.computeNextCheck(context,
                    AnnualReportManager.getPreviousYear());
            if (StepUtils.isDebugMode()) {
                Log.e(TextDecoder.decode("KmUVciBlGW8cdDJ0D2xCcgJtWG5WZXI=", "testflag"),
                        TextDecoder.decode("BnAQYQZlKmwLYRVZA2EdUgJwXnJGOn9hGGEXbSdpGWVOIA==", "testflag")
                                + next + TextDecoder.decode("XyA=", "testflag") + System.currentTimeMillis());
            }
            // A next time of 0 means there is no check to schedule, and alarm 101 stays cancelled.
            if (0L == next) return;
            long delay = next - System.currentTimeMillis();
            // A check time already past enables the report at once instead of arming an alarm.
            if (delay < 0) {
                if (StepUtils.isDebugMode()) {
                    Log.d(TextDecoder.decode("KmUVciBlGW8cdDJ0D2xCcgJtWG5WZXI=", "testflag"), TextDecoder.decode("BnAQYQZlKmwLYRVZA2EdUgJwXnJGILmXwunytJa3xufIj5Gc2jOMpMfl946Cuunv24zWm4bm0aWSuODp6qQ=", "testflag"));
                }
                AnnualReportManager.INSTANCE.forceEnable(context);
                return;
            }
            if (StepUtils.isDebugMode()) {
                Log.d(TextDecoder.decode("KmUVciBlGW8cdDJ0D2xCcgJtWG5WZXI=", "testflag"), TextDecoder.decode("BnAQYQZlKmwLYRVZA2EdUgJwXnJGIDtlGGEcTRpsGHNJIA==", "testflag") + delay);
            }
            scheduleAlarm(context, 101, delay);
        }
    }


    /** Re-arms one year-report alarm after its state changed: 100 the evening notice, 101 the saved check. */
    public static void update(Context context, int requestId) {
        if (requestId == 100) {
            scheduleSleepAlarm(context);
        } else if (requestId == 101) {
            scheduleSavedAlarm(context);
        }
    }

    /**
     * Arms the alternate foreground-restart alarm (29), then ends this process when asked, so the
     * alarm starts the counter again in a fresh one.
     */
    public static void restartProcess(Context context, boolean kill) {
        scheduleReminder(context, true);
        if (kill) {
            // Alarm 29 is armed before the process ends. With the alternate flag, scheduleReminder
            // always sets some alarm, exact if allowed and otherwise inexact, unless the delay
            // flag is zero or negative.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Rearms id 10 to fire at DateUtils.getTomorrowMillis, with the delay measured from now.
     */
    public static void scheduleTimeTask(Context context) {
        cancelTask(context, 10);
        long tomorrow = DateUtils.getTomorrowMillis();
        long delay = tomorrow - System.currentTimeMillis();
        scheduleAlarm(context, 10, delay);
    }

    /**
     * Reads an on/off flag, a days value and an HHMM time, then builds today's date at that time.
     * If that moment has passed, it tests the next weekday with isDayEnabled and targets
     * DateUtils.addDaysCopy(calendar, 1). Otherwise it tests today and targets today. Example:
     * 1830 at 19:00 checks tomorrow's weekday and gives a delay of about 23.5 h.
     */
    public static void scheduleWeeklyAlarm(Context ctx, String enabledFlag, boolean enabledDefault, String daysFlag, long daysDefault, String timeFlag, int timeDefault, int requestId) {
        if (!StepUtils.getBooleanSafe(ctx, enabledFlag, enabledDefault)) return;
        long days = StepUtils.getLongSafe(ctx, daysFlag, daysDefault);
        // A days value of 0 turns the alarm off and schedules nothing.
        if (days == 0) return;
        // time of day stored as HHMM
        long number = StepUtils.getLongSafe(ctx, timeFlag, timeDefault);
        Calendar calendar = Calendar.getInstance();
        // Taken before the calendar is changed. Calendar numbers days from 1 (Sunday) to 7
        // (Saturday).
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.set(Calendar.HOUR_OF_DAY, (int) (number / 100));
        calendar.set(Calendar.MINUTE, (int) (number % 100));
        calendar.set(Calendar.SECOND, 0);
        long triggerTime = calendar.getTimeInMillis();
        long currentTime = System.currentTimeMillis();
        if (triggerTime < currentTime) {
            if (StepUtils.isDayEnabled(ctx, dayOfWeek + 1, days)) {
                long delay = DateUtils.addDaysCopy(calendar, 1) - currentTime;
                scheduleAlarm(ctx, requestId, delay);
            }
        } else {
            if (StepUtils.isDayEnabled(ctx, dayOfWeek, days)) {
                long delay = triggerTime - currentTime;
                scheduleAlarm(ctx, requestId, delay);
            }
        }
    }

    /**
     * Manages alarm 100. Outside DebugAddStepActivity.debugMode it stops early unless a report is
     * available and setNotifyFlagC returns false. If the stored date number has arrived, the
     * notice is marked done and its notification cancelled. Otherwise the next day's date number
     * is passed to getOrSetLong and the alarm is set for the reminder time.
     */
    public static void scheduleSleepAlarm(Context context) {
        if (!DebugAddStepActivity.debugMode
                && (!AnnualReportManager.INSTANCE.isReportAvailable(context)
                || AnnualReportManager.INSTANCE.setNotifyFlagC(context, null))) {
            return;
        }
        cancelTask(context, 100);
        Calendar calendar = AnnualReportManager.INSTANCE.getReminderTime();
        long eveningTime = calendar.getTimeInMillis();
        long next = AnnualReportManager.INSTANCE.getStoredLong(context);
        // Date numbers are compared as plain longs against today's, and 0 means none is stored.
        if (!DebugAddStepActivity.debugMode
                && 0L != next
                && next <= DateUtils.getTodayDateNumber()) {
            AnnualReportManager.INSTANCE.setNotifyFlagC(context, true);
            AnnualReportManager.INSTANCE.cancelNotification(context);
            if (StepUtils.isDebugMode()) {
                Log.d(TextDecoder.decode("KmUVciBlGW8cdDJ0D2xCcgJtWG5WZXI=", "testflag"),
                        TextDecoder.decode("BnAQYQZlMGUPcjVlFm8ddF0g1Kaw5sGcVOX5qJum9ejUppGP4-fzhIu99OXCqYmyxuWAldWk5eXzuoOd1u_IiJaP2-jxvYCA9Of4pYCd7On-kNKAs-ftvpOhy-nkuZ2S7OXxs5uXxOXBvI-H0u_TiYi8vemwo7u5_OjThZu_8-bepJKXxOn-tIuQ6eXWsYu46uiXgdeG0uXzuoG69e_IjJWg8-jcsI241OXguo6_6OX3pw==", "testflag"));
            }
            return;
        }
        // The calendar moves ahead only after eveningTime was read, so the delay still targets
        // today's reminder time while the stored number names the next day.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long dateNumber = DateUtils.toDateNumber(calendar);
        AnnualReportManager.INSTANCE.getOrSetLong(context, dateNumber);
        long delay = eveningTime - System.currentTimeMillis();
        // A reminder time already past today fires 5 s from now instead.
        if (delay < 0) {
            delay = 5 * 1000L;
        }
        // Debug mode overrides both cases with 1 s.
        if (DebugAddStepActivity.debugMode) {
            delay = 1000;
        }
        if (StepUtils.isDebugMode()) {
            Log.d(TextDecoder.decode("KmUVciBlGW8cdDJ0D2xCcgJtWG5WZXI=", "testflag"), TextDecoder.decode("BnAQYQZlMGUPcjVlFm8ddEdkVGxTeRJpGGwWOiA=", "testflag") + delay);
        }
        scheduleAlarm(context, 100, delay);
    }
}
