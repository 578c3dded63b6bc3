/*
 * Turns system and alarm broadcasts, as well as direct calls to handleIntent, into rescheduling
 * and service work. Boot, locked-boot and time-zone broadcasts rebuild all scheduled tasks on a
 * background thread. The app's alarm-job broadcast is dispatched by its integer type extra.
 * Afterwards the foreground service is ensured whenever SettingsHelper reports the app should stay
 * alive. Types that set fromAlarm re-arm themselves, in this order: handle the type, cancel it,
 * then schedule it again.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import app.util.AlarmScheduler;
import app.util.EventLogger;
import nh.SettingsHelper;

import app.featureflag.DateUtils;

import app.report.AnnualReportManager;

import app.web.NotificationHelper;

@SuppressWarnings("ALL")
public class PedometerReceiver extends BroadcastReceiver {
    public static void handleIntent(Context context, Intent intent) {
        String action = intent.getAction();
        // A null action becomes an empty string so that the equals checks and the logging below
        // never see null.
        if (action == null) {
            action = "";
        }
        EventLogger.logEvent(context, "PedometerReceiver " + action);
        boolean alive = SettingsHelper.shouldBeAlive(context);
        String source = "fromReceiver";
        if ("android.intent.action.BOOT_COMPLETED".equals(action)
                || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)
                || "android.intent.action.TIMEZONE_CHANGED".equals(action)) {
            Log.d("updateReminder", "from action " + action);
            final Context appContext = context.getApplicationContext();
            // Cancelling and then rescheduling every task runs off the calling thread, on the
            // application context rather than the receiver's context.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("updateReminder", "thread start " + SystemClock.elapsedRealtime());
                    AlarmScheduler.cancelAllTasks(appContext);
                    AlarmScheduler.scheduleAll(appContext);
                    Log.d("updateReminder", "thread end " + SystemClock.elapsedRealtime());
                }
            }).start();
            if (alive) {
                //保活
                SettingsHelper.restartService(context);
            }
            Log.d("updateReminder", "end action");
        }
        if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
        }

        // The switch fills in fromAlarm, repeat, delay and type, and the end of the method reads
        // them to decide whether and how the alarm re-arms.
        boolean fromAlarm = false;
        boolean repeat = false;
        long delay = 0;
        int type = 0;

        Log.d("PedometerReceiver", "onReceive " + action + ", should alive " + alive + ",pid: " + android.os.Process.myPid());
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_ALARM_JOB".equals(action)) {
            type = intent.getIntExtra("type", 0);
            Log.d("PedometerReceiver", "type " + type);
            switch (type) {
                case 10:
                    // Type 10 re-arms after the gap between DateUtils.getTomorrowMillis and now.
                    // It broadcasts the date-change action to this package only, restarts the
                    // service when not alive, and re-arms only while alive.
                    delay = DateUtils.getTomorrowMillis() - System.currentTimeMillis();
                    context.sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_DATE_CHANGED")
                            .setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"));
                    if (!alive) {
                        SettingsHelper.restartService(context);
                    }
                    fromAlarm = alive;
                    break;
                case 15:
                    SettingsHelper.handleStepsAlarm(context);
                    break;
                case 100:
                    SettingsHelper.handleMonitorAlarm(context);
                    break;
                case 27:
                    NotificationHelper.showStepNotification(context);
                    break;
                case 29:
                    EventLogger.logEventWithValue(context, "FixForeService_received", Build.FINGERPRINT);
                    SettingsHelper.ensureForegroundService(context, "fromReceiver");
                    break;
                case 11:
                    source = "bundle_value_alive_alarm";
                    fromAlarm = alive;
                    delay = SettingsHelper.getAliveAlarmInterval(context);
                    break;
                case 12:
                    fromAlarm = alive;
                    // Type 12 is the only type that sets repeat, so it re-arms through scheduleJob
                    // instead of scheduleAlarm.
                    repeat = true;
                    source = "bundle_value_alive_alarm_freq";
                    delay = SettingsHelper.getAliveAlarmFrequency(context);
                    break;
                case 101:
                    AnnualReportManager.INSTANCE.forceEnable(context);
                    break;
            }
            // Every received type is cancelled here, before the re-arm at the end. Type 16, which
            // has no case in the switch, also cancels all tasks.
            AlarmScheduler.cancelAlarm(context, type);
            if (type == 16) {
                AlarmScheduler.cancelAllTasks(context);
            }
        }


        // The source stays fromReceiver unless type 11 or 12 replaced it. For example, type 11
        // while alive gives source bundle_value_alive_alarm and a delay from
        // getAliveAlarmInterval, and ends with scheduleAlarm(context, 11, delay).
        if (alive) {
            SettingsHelper.ensureForegroundService(context, source);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_LOCKED_BOOT_COMPLETED.equals(action)) {
            //如果为开机自启动，并且用户不想保活，则改变唤醒状态
            SettingsHelper.setAlive(context, false);
        }

        if (fromAlarm) {
            if (repeat) {
                AlarmScheduler.scheduleJob(context, type, delay);
            } else {
                AlarmScheduler.scheduleAlarm(context, type, delay);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

}
