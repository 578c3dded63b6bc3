/*
 * Keeps the step counter's notifications in step with the counting data, and relays status inside
 * the app. Step, calorie and training values arrive in two ways: through onStartCommand extras,
 * and through app-internal broadcasts that reach onReceive via ReceiverHolder. These values feed
 * refreshNotifications, which checks for a new record, the near-goal state, achievements and the
 * daily goal, then redraws the ongoing counter notification. Work is posted to a SafeHandler whose
 * message codes drive record reloads, log flushing and the status broadcasts, all running on the
 * handler's thread. The service clears isRunning through stopIfInactive before it stops itself; if
 * isRunning is still set in onDestroy, CounterService is told the stop was unexpected.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import hh.SafeHandler;

import java.util.Calendar;

import app.steps2.DailySteps;

import app.util.AlarmScheduler;
import app.util.FileLogger;
import nh.DeviceFeatures;
import nh.SettingsHelper;
import utils.DeviceUtils;
import app.util.EventLogger;
import app.util.LocaleUtils;
import app.util.StepUtils;
import app.util.SpeedCalculator;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SettingListActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.TrainingPlayActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.receiver.PedometerReceiver;

import randomness.RandomSource;

import config.DebugFlags;

import store.ActivityUtils;
import app.featureflag.DateUtils;
import app.featureflag.StepRepository;
import app.featureflag.StepRecordDao;

import app.util.DimenUtil;

import app.handler.ReceiverHolder;

import app.unlock.UnlockTrack;

import debug.DebugLog;

import app.font.FontProvider;

import app.workout2.WorkoutUtils;

import app.report.AnnualReportManager;

import tracking.IapDispatcher;
import tracking.IapSource;
import tracking.IapTrigger;

public class NotificationService extends Service implements SafeHandler.MessageCallback, ReceiverHolder.ReceiverCallback {
    private static final String TAG = "MyNotificationService";

    /**
     * Set in onCreate and cleared only by stopIfInactive; while it is false, onStartCommand
     * returns without work and onDestroy skips the unexpected-close broadcast.
     */
    boolean isRunning;

    NotificationManager notificationManager = null;

    ReceiverHolder<NotificationService> statusReceiver = null;
    pedometer.stepcounter.calorieburner.pedometerforwalking.receiver.PedometerReceiver pedometerReceiver = null;

    /**
     * Built once, on the first counter notification, and then reused; it is a broadcast with
     * request code 2 that comes back to onReceive as the guide-close action.
     */
    PendingIntent guideCloseIntent = null;

    /**
     * Last values drawn into the notifications; onStartCommand and onReceive compare incoming
     * values against them to skip redundant refreshes.
     */
    int lastSteps = 0;
    double lastCalorie = 0.0;
    /**
     * elapsedRealtime of the last refreshNotifications call; a gap above 500 ms forces a refresh
     * even when the numbers have not changed.
     */
    long lastUpdateTime = 0;

    SafeHandler<NotificationService> handler = null;

    AppWidgetManager appWidgetManager = null;

    /**
     * Channel objects cached per service instance, so each channel is registered with the system
     * at most once unless showAllNotifications clears the field.
     */
    NotificationChannel counterChannel = null;
    NotificationChannel notifyChannel = null;
    NotificationChannel recordChannel = null;
    NotificationChannel alarmChannel = null;
    NotificationChannel silentAlarmChannel = null;

    /**
     * Pending log text shared by the handler's message 301 and by onDestroy; flushLog guards it
     * with the service monitor.
     */
    StringBuilder logBuilder = new StringBuilder(4096);
    long lastLogTime = 0;

    /**
     * True once a positive near-goal notification has been shown; refreshNotifications uses it to
     * cancel that notification exactly once when the step difference later becomes null.
     */
    private boolean positiveState;

    /**
     * Prefixes the text with the logger's stamp and queues it as message 301, so every append and
     * flush happens on the handler's thread; handler must already exist, which onCreate ensures
     * before its first call. Null or empty text is dropped.
     */
    public void logMessage(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        text = FileLogger.getInstance().uniqueStamp() + "->" + text;
        Message.obtain(handler, 301, text).sendToTarget();
    }

    /**
     * Writes the buffer out when forced, when it holds more than 4096 chars, or when more than
     * 5000 ms have passed since the last write. Otherwise it ends the buffer with a newline and
     * arms a delayed 301 message, so the text is written within about 5 s. Example: after a flush
     * at t=0, a line logged at t=2 s is kept and a 301 is queued for t=7 s; that message finds 7 >
     * 0 + 5 and writes the buffer.
     */
    private void flushLog(boolean force, StringBuilder builder) {
        synchronized (NotificationService.this) {
            long now = SystemClock.elapsedRealtime();
            int length = builder.length();
            // lastLogTime is reset even when the buffer is empty, so the 5 s window always counts
            // from the last check that passed.
            if (force || length > 4096 || lastLogTime + 5000 < now) {
                lastLogTime = now;
                if (length > 0) {
                    FileLogger.getInstance().appendSecondary(this, builder.toString());
                }
                builder.setLength(0);
            } else if (length > 0) {
                int length1 = length - 1;
                char endChar = builder.charAt(length1);
                if (endChar != '\n') {
                    builder.append('\n');
                }
                // A pending 301 (a text message from logMessage or an earlier delayed one) will
                // call flushLog again anyway, so a second timer would be redundant.
                if (!handler.hasMessages(301)) {
                    /* if not has pending send log message, send a new one */
                    handler.sendEmptyMessageDelayed(301, 5000);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pushes the new configuration into the resources, so strings fetched for later
        // notifications match it.
        getResources().updateConfiguration(newConfig, null);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale, so every getString call in this
        // service uses that locale.
        super.attachBaseContext(LocaleUtils.wrapWithLocale(newBase));
    }

    /**
     * Order matters here: the handler must exist before logMessage and the message 300 loop, and
     * the receivers are registered before isRunning is set and the first status broadcast goes
     * out.
     */
    @Override
    public void onCreate() {
        EventLogger.configure(false, true);
        EventLogger.logEvent(this, "NotificationService onCreate");
        super.onCreate();
        handler = new SafeHandler<>(this);
        Log.d(TAG, "onCreate");
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        statusReceiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_STATUS");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_START_PAUSE");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_UNEXPECTED_CLOSE");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_CONFIG");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_LANGUAGE_CHANGED");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CLICK_ALARM_TYPE1");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CLICK_ALARM_TYPE2");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CLICK_REMINDER");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CLICK_GOAL");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CLICK_NEW_RECORD");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SHOW_ALL_NOTIFY");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_DEBUG_SHOW_CONSECUTIVE_DAYS");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_DEBUG_NEAR_GOAL");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_DEBUG_EXERCISE_DONE");
        // From API 33 the receiver is registered as not exported, and below it needs the app's own
        // signature permission, so these app-internal actions are not delivered from other apps.
        StepUtils.registerNotExportedReceiver(this, statusReceiver, filter);

        // Only from API 26 are the system screen, power and battery actions registered at run time
        // and routed to PedometerReceiver for as long as this service lives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // dynamic register broadcast receiver,  execute onReceiver method after receive broadcast
            pedometerReceiver = new PedometerReceiver();
            IntentFilter intentFilter  = new IntentFilter();

            intentFilter.addAction(Intent.ACTION_USER_PRESENT);

            intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
            intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);

            registerReceiver(pedometerReceiver, intentFilter);
        }

        isRunning = true;

        // Starts the repeating status broadcast; case 300 re-posts itself every 60 s until
        // onDestroy removes all messages.
        handler.sendEmptyMessage(300);
        logMessage("NotificationService onCreate");
    }

    /**
     * Removes pending handler messages first, so no queued refresh or broadcast runs after
     * teardown, then forces out any buffered log text. After that it unregisters both receivers
     * and removes the counter notification (id 1).
     */
    @Override
    public void onDestroy() {
        EventLogger.logEvent(this, "NotificationService onDestroy");
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        flushLog(true, logBuilder);

        Log.d(TAG, "onDestroy");
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
            statusReceiver = null;
        }
        if (pedometerReceiver != null) {
            // unregister broadcast receiver
            unregisterReceiver(pedometerReceiver);
            pedometerReceiver = null;
        }
        cancelStepNotification();
        notificationManager = null;
        // isRunning is still true only if stopIfInactive did not cause this stop, so
        // CounterService receives an explicit unexpected-close broadcast and can react.
        if (isRunning) {
            Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_UNEXPECTED_CLOSE");
            intent.setClass(NotificationService.this, CounterService.class);
            sendBroadcast(intent);
        }
        EventLogger.configure(false, false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EventLogger.logEvent(this, "NotificationService onStartCommand");
        int ret = super.onStartCommand(intent, flags, startId);
        if (!isRunning) {
            return ret;
        }
        Log.d(TAG, "onStartCommand");
        boolean showReminder = false;
        if (intent != null) {
            String action = intent.getAction();
            // Both extras must be present; a missing quit flag leaves counterAlive false, and that
            // alone forces a refresh.
            if (intent.hasExtra("bundle_key_steps") && intent.hasExtra("bundle_key_calorie")) {
                int steps = intent.getIntExtra("bundle_key_steps", 0);
                double calorie = intent.getDoubleExtra("bundle_key_calorie", 0.0);
                boolean counterAlive = false;
                if (intent.hasExtra("bundle_key_counter_is_quit")) {
                    counterAlive = !intent.getBooleanExtra("bundle_key_counter_is_quit", true);
                }
                // Refreshes when a value changed, when more than 500 ms passed since the last
                // refresh, or when the counter has quit. Passing counterAlive as the third
                // argument suppresses the counter notification while the counter runs, and lets
                // this service post it once the counter has quit.
                if (steps != lastSteps
                        || calorie != lastCalorie
                        || SystemClock.elapsedRealtime() > lastUpdateTime + 500
                        || !counterAlive) {
                    refreshNotifications(steps, calorie, counterAlive);
                }
            } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_START_PAUSE".equals(action)) {
                // Loads today's totals into StepUtils before toggling, so that if counting starts,
                // the notification redrawn inside toggleStartPause shows current numbers instead
                // of stale ones.
                StepUtils.tryInitTodaySteps(this);
                lastSteps = StepUtils.sTodaySteps;
                lastCalorie = StepUtils.sTodayCalorie;
                toggleStartPause(true);
            } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SHOW_REMINDER".equals(action)) {
                // show day reminder notification
                showReminderNotification();
                showReminder = true;
            } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SHOW_ACHIEVEMENT".equals(action)) {
                // show achievement notification
                int type = intent.getIntExtra("type", -1);
                int value = intent.getIntExtra("value", -1);
                // A negative type or value means the extra was missing (default -1), and then
                // nothing is shown; an unknown type also yields no track and no notification.
                if (type >= 0 && value >= 0) {
                    UnlockTrack achievement = UnlockTrack.getTrack(this, type);
                    if (achievement != null) {
                        showAchievementNotification(achievement, value);
                    }
                }
            } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SHOW_YR_NOTIFY".equals(action)) {
                // show year report notification
                showYearReportNotification();
            }
        }
        // A reminder request never stops the service in the same call; every other path checks
        // whether counting should still be alive.
        if (!showReminder) {
            stopIfInactive();
        }
        if (isRunning) {
            // execute message about 1s
            handler.removeMessages(302);
            // Removing before sending collapses repeated requests into one broadcast, sent 1 s
            // after the latest of them.
            handler.sendEmptyMessageDelayed(302, 1000);
        }
        return ret;
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive " + action);
        // The status broadcast carries the live totals. They are copied into the static StepUtils
        // and SettingsHelper fields that other screens and this service read, then persisted and
        // passed on to the notifications.
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_STATUS".equals(action)) {
            if (bundle != null) {
                int steps = bundle.getInt("bundle_key_steps", 0);
                int seconds = bundle.getInt("bundle_key_seconds", 0);
                double calorie = bundle.getDouble("bundle_key_calorie", 0.0);
                double now_speed = bundle.getDouble("bundle_key_now_speed", 0.0);
                StepUtils.sTodaySteps = steps;
                StepUtils.sTodaySeconds = seconds;
                StepUtils.sTodayCalorie = calorie;
                StepUtils.sNowSpeed = now_speed;
                StepUtils.sTodayDistance = SpeedCalculator.getInstance(context).ticksToDistance(steps);
                StepUtils.sGoalReached = steps >= StepUtils.getGoal(context) ? 1 : 0;

                // A training step count of 0 or more marks a training session as active; that flag
                // later routes notification clicks to TrainingPlayActivity and holds back
                // achievement notifications.
                int ts = bundle.getInt("bundle_key_training_steps", -1);
                if (ts >= 0) {
                    SettingsHelper.trainingSteps = ts;
                    SettingsHelper.trainingSeconds = bundle.getInt("bundle_key_training_seconds", 0);
                    SettingsHelper.trainingCalorie = bundle.getDouble("bundle_key_training_calorie", 0.0);
                    SettingsHelper.trainingActive = true;
                } else {
                    SettingsHelper.trainingActive = false;
                }

                boolean forceUpdate = false;
                // A day change since the last load, or an empty record cache, forces the records
                // to reload below even when the bundle reports no database change.
                long currentDay = DateUtils.getTodayDateNumber();
                if (StepUtils.sLoadDate != currentDay) {
                    StepUtils.sLoadDate = currentDay;
                    forceUpdate = true;
                } else if (StepRepository.getCachedRecords().size() == 0) {
                    forceUpdate = true;
                }

                if (ActivityUtils.isAchievementEnabled(context)) {
                    UnlockTrack.updateUnlocks(context);
                }

                // lastSteps and lastCalorie are stored before message 201 is posted, because case
                // 201 redraws from these fields; the remove-then-send pair collapses a burst of
                // status broadcasts into one redraw.
                if (steps != lastSteps
                        || calorie != lastCalorie
                        || SystemClock.elapsedRealtime() > lastUpdateTime + 500) {
                    lastSteps = steps;
                    lastCalorie = calorie;
                    handler.removeMessages(201);
                    handler.obtainMessage(201).sendToTarget();
                }

                boolean dateChanged = bundle.getBoolean("bundle_key_date_changed", false);
                if (dateChanged) {
                    StepUtils.refreshTodayData(context);
                }

                boolean isDbChanged = bundle.getBoolean("bundle_key_db_changed", false);
                // recordToday returns false while data is left unsaved; a forced reload overwrites
                // that result, and false from either call arms message 200 to retry in 1 s.
                boolean updated = StepRepository.getInstance(context).recordToday(context, steps, seconds, now_speed, calorie, isDbChanged, handler);
                if (dateChanged || forceUpdate || isDbChanged) {/* force update */
                    updated = StepRepository.getInstance(context).loadRecordsAsync(context, handler);
                }
                if (!updated) {/* if have unsaved data, update after 1s later */
                    handler.removeMessages(200);
                    handler.sendEmptyMessageDelayed(200, 1000);
                }
                // execute message about 1s
                handler.removeMessages(302);
                handler.sendEmptyMessageDelayed(302, 1000);

                Intent localIntent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
                localIntent.putExtra("bundle_key_db_changed", isDbChanged);
                // Tells in-process listeners that new status is available, including whether the
                // database changed.
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

                if (appWidgetManager == null) {
                    appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
                }
            }
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_START_PAUSE".equals(action)) {
            toggleStartPause(false);
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION".equals(action)) {
            openNotificationSettings();
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_UNEXPECTED_CLOSE".equals(action)) {
            startSensorListener();
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_CONFIG".equals(action)) {
            // A settings change can move the goal, so the goal-reached flag is recomputed from the
            // last known steps, and the counter notification is redrawn (third argument false)
            // with the new goal.
            StepUtils.sGoalReached = lastSteps >= StepUtils.getGoal(context) ? 1 : 0;
            if (ActivityUtils.isAchievementEnabled(context)) {
                UnlockTrack.updateUnlocks(context);
            }
            refreshNotifications(lastSteps, lastCalorie, false);
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_LANGUAGE_CHANGED".equals(action)) {
            onLanguageChanged();
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CHECK_CLOSE_NOTIFY".equals(action)) {
            stopIfInactive();
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CLICK_ALARM_TYPE1".equals(action)) {
            openAlarmActivity(1);
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_CLICK_ALARM_TYPE2".equals(action)) {
            openAlarmActivity(2);
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SHOW_ALL_NOTIFY".equals(action)) {
            showAllNotifications();
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_DEBUG_SHOW_CONSECUTIVE_DAYS".equals(action)) {
            if (DebugFlags.enabled) {
                showGoalNotification();
            }
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_DEBUG_NEAR_GOAL".equals(action)) {
            if (DebugFlags.enabled) {
                // Debug-only triggers that show fixed sample notifications; nothing runs unless
                // DebugFlags.enabled is set.
                showNearGoalNotification(123, 1);
            }
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_DEBUG_EXERCISE_DONE".equals(action)) {
            if (DebugFlags.enabled) {
                if (notificationManager != null) {
                    NotificationChannel channel = WorkoutUtils.channelDone;
                    long[] vibrate = WorkoutUtils.VIBRATION_PATTERN;
                    // The debug workout notification is built for the record channel id and posted
                    // under id 2, replacing whichever notification of that shared slot is showing.
                    WorkoutUtils.channelDone = WorkoutUtils.getOrCreateVibrateChannel(this, channel, record_channel, vibrate);
                    Notification notification = WorkoutUtils.buildDoneNotification(this, record_channel, vibrate);
                    notificationManager.notify(2, notification);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                // Reloads only when nothing has been loaded yet, when the cache has grown past the
                // size seen at the last reload, or when the last load is more than 5 s old;
                // otherwise the retry is dropped.
                if (lastListenerCount == 0
                        || lastListenerCount < StepRepository.getCachedRecords().size()
                        || StepRepository.getLoadElapsed() > 5 * 1000) {
                    lastListenerCount = StepRepository.getCachedRecords().size();
                    boolean updated = StepRepository.getInstance(this).loadRecordsAsync(this, handler);
                    if (!updated) { /* if update failed, update after 1s later */
                        handler.removeMessages(200);
                        handler.sendEmptyMessageDelayed(200, 1000);
                    }
                }
                break;
            case 201:
                refreshNotifications(lastSteps, lastCalorie, true);
                break;
            case 300:
                Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_NOTIFY_STATUS");
                // Restricting the broadcast to the app's own package keeps the status request
                // inside the app; a failed send is recorded as a crash, and case 300 still re-arms
                // the timer.
                intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
                try {
                    sendBroadcast(intent);
                } catch (Throwable t) {
                    EventLogger.recordCrash(t);
                }
                handler.sendEmptyMessageDelayed(300, 60 * 1000);
                break;
            case 301:
                Object text = msg.obj;
                if (text instanceof String) {
                    // A delayed 301 from flushLog carries no object, so it only flushes; a message
                    // from logMessage carries the line to append first.
                    CounterService.appendLogLine(logBuilder, String.valueOf(text));
                }
                flushLog(false, logBuilder);
                break;
            case 302:
                Intent intent1 = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_NOTIFY_STATUS");
                intent1.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
                try {
                    sendBroadcast(intent1);
                } catch (Throwable t) {
                    EventLogger.recordCrash(t);
                }
                break;
            case 1000:
                Intent intentStatus = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_STATUS");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intentStatus);
                break;
            default:
                break;
        }
    }

    /**
     * Stops counting if the counter service runs; otherwise it starts counting, opens the main or
     * training screen, and redraws the notifications at once without waiting for a status
     * broadcast.
     */
    private void toggleStartPause(boolean fromIntent) {
        if (StepUtils.isCounterServiceRunning(this)) {
            StepUtils.stopCount(this);
        } else {
            StepUtils.startCount(this);
            startMainActivity(null);
            refreshNotifications(lastSteps, lastCalorie, true);
        }
    }

    /**
     * Restarts counting after an unexpected close, but only when StepUtils says the counter should
     * be alive.
     */
    private void startSensorListener() {
        Log.d(TAG, "startSensorListenerService");
        if (StepUtils.shouldAlive(this)) {
            StepUtils.startCount(this);
        }
    }

    /**
     * Any failure to post drops that notification and fetches the manager again, so the next post
     * can succeed; this also covers a manager that onDestroy has set to null.
     */
    private void notifySafely(int id, Notification notification) {
        try {
            notificationManager.notify(id, notification);
        } catch (Throwable t) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Record-cache size seen at the last reload in message 200; a larger cache or a 0 value allows
     * the next reload.
     */
    private int lastListenerCount = 0;

    /**
     * Runs every notification check in a fixed order: new record, near goal, achievements, goal
     * reached, then badge and daily totals, and last the counter notification. When noNotification
     * is true the checks still run, but the counter notification is neither redrawn nor cancelled,
     * unless notifications are turned off.
     */
    private void refreshNotifications(int steps, double calorie, boolean noNotification) {
        lastUpdateTime = SystemClock.elapsedRealtime();

        if (StepUtils.checkMaxRecord(this, steps, "_source_notification")) {
            logMessage("reach new record at " + steps);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NEW_RECORD"));
            showNewRecordNotification();
        }

        // checkNearlyGoal yields null when there is nothing to show, a positive number for the
        // alarm-level near-goal message, a negative one for the quiet variant, and zero to cancel.
        // Example: 300 shows "300 steps" on the alarm channel, and -300 shows "300 steps" on the
        // counter channel.
        Integer stepDiff = StepUtils.checkNearlyGoal(this, steps, 0);

        if (ActivityUtils.isNearGoalEnabled(this)) {
            if (stepDiff != null) {
                if (stepDiff > 0) {
                    positiveState = true;
                    showNearGoalNotification((Integer) stepDiff, 1);
                } else if (stepDiff < 0) {
                    showNearGoalNotification(-stepDiff, 0);
                } else {/* cancel */
                    showNearGoalNotification(0, -1);
                }
            } else if (positiveState) {
                positiveState = false;
                showNearGoalNotification(0, -1);
            }
        } else if (stepDiff != null && stepDiff > 0) {
            showNearGoalNotification((Integer) stepDiff, 1);
        }

        // Achievement notifications are held back during training; each track unlocked for the
        // notification source is shown in turn, and each one replaces the previous in slot 2.
        if (!SettingsHelper.trainingActive && ActivityUtils.isAchievementEnabled(this)) {
            for (UnlockTrack achievement : UnlockTrack.getAllTracks(this)) {
                if (achievement.isSourceUnlocked("_source_notification")) {
                    logMessage("reach new achievement " + achievement.getTypeId());
                    showAchievementNotification(achievement, achievement.currentLevel);
                }
            }
        }

        if (StepUtils.refreshGoalDate(this, steps, "_source_notification") > 0) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_GOAL_ACHIEVED"));
            showGoalNotification();
        }
        StepUtils.updateBadge(this, steps, calorie);
        // Updated before updateDailyStepRecord, because that method saves lastSteps as today's
        // count.
        lastSteps = steps;
        lastCalorie = calorie;
        updateDailyStepRecord();

        if (!StepUtils.isNotificationEnabled(this)) {
            cancelStepNotification();
        } else if (!noNotification) {
            /* update counter notification */
            PendingIntent click;
            if (SettingsHelper.trainingActive) {
                // A random request code gives each refresh its own PendingIntent instead of
                // updating one shared one.
                click = PendingIntent.getActivity(this, RandomSource.getRandom().nextInt(),
                        new Intent(this, TrainingPlayActivity.class)
                                .setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"),
                        StepUtils.getImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            } else {
                click = PendingIntent.getActivity(this, RandomSource.getRandom().nextInt(),
                        new Intent(this, SplashActivity.class)
                                .setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"),
                        StepUtils.getImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            }
            if (guideCloseIntent == null) {// guide close notification
                guideCloseIntent = PendingIntent.getBroadcast(this, 2,
                        new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION")
                                .setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"),
                        StepUtils.getImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            }
            showCounterNotification(false, steps, calorie, click);
        }
    }

    private void cancelStepNotification() {
        if (notificationManager != null) {
            try {
                notificationManager.cancel(1);
            } catch (Throwable ignore) {}
        }
    }

    /**
     * Called for the language-changed broadcast; it performs no work.
     */
    private void onLanguageChanged() {
    }

    /**
     * Shows the step icon only if, after the measured text, the row still has more than 26 dp of
     * space. The row is the screen width minus noIconLimit dp. Example at density 3 on a 1080 px
     * screen with limit 88 dp: 1080 - 264 = 816 px; a 700 px text leaves 116 px, which is more
     * than 78 px, so the icon stays visible.
     */
    private void adjustTextIconVisibility(RemoteViews views, float textSize,
                                          CharSequence text, int noIconLimit) {
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setTypeface(Typeface.SANS_SERIF);
        textView.setText(text);
        float textWidth = DeviceUtils.measureTextWidth(textView);
        int infoIconWidth = DimenUtil.dpToPx(this, 26);
        int widthLimit = getResources().getDisplayMetrics().widthPixels - DimenUtil.dpToPx(this, noIconLimit);
        widthLimit = (int) (widthLimit - textWidth);
        Log.i(TAG, "calcTxtWidthSwitchIconShowHide: " + widthLimit + "   " + infoIconWidth);
        if (widthLimit > infoIconWidth) {
            views.setViewVisibility(R.id.iv_step_icon, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.iv_step_icon, View.GONE);
        }
    }

    /**
     * Channel ids: counter and quiet near-goal go on the low-importance channel, reminders and
     * alarm-level near-goal on the sounding alarm channel, achievements on the silent alarm
     * channel, new records on the notify channel, and goal reached on the record channel.
     */
    private static final String CHANNEL_1 = "step_counter_channel";
    private static final String alarm_channel = "step_alarm_channel";
    private static final String alarm_channel_silent = "step_alarm_silent_channel";
    private static final String notify_channel = "step_notify_channel";
    private static final String record_channel = "step_record_channel";

    /**
     * Needs notificationManager to be non-null; on API 26 and above it creates the high-importance
     * channel with the default notification sound and the given vibration pattern.
     */
    private void createAlarmChannel(long[] mVibratePattern) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (alarmChannel == null) {
                String name = getString(R.string.step_alarm_channel);
                int importance = NotificationManager.IMPORTANCE_HIGH;

                alarmChannel = new NotificationChannel(alarm_channel, name, importance);
                alarmChannel.enableVibration(true);
                alarmChannel.setVibrationPattern(mVibratePattern);
                alarmChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                        Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(alarmChannel);
            }
        }
    }

    /**
     * Same importance as the alarm channel, but vibration only with no sound; achievement
     * notifications use it.
     */
    private void createSilentAlarmChannel(long[] vibratePattern) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (silentAlarmChannel == null) {
                String name = getString(R.string.step_alarm_silent_channel);
                int importance = NotificationManager.IMPORTANCE_HIGH;

                silentAlarmChannel = new NotificationChannel(alarm_channel_silent, name, importance);
                silentAlarmChannel.enableVibration(true);
                silentAlarmChannel.setVibrationPattern(vibratePattern);
                silentAlarmChannel.setSound(null, null);
                notificationManager.createNotificationChannel(silentAlarmChannel);
            }
        }
    }

    private void createNotifyChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            if (notifyChannel == null) {
                String name = getString(R.string.step_notify_channel);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                notifyChannel = new NotificationChannel(notify_channel, name, importance);
                notifyChannel.enableVibration(false);// Do not vibrate
                notifyChannel.setSound(null, null);// Do not play sound
                notificationManager.createNotificationChannel(notifyChannel);
            }
        }
    }

    /**
     * Default importance with vibration but no sound; goal-reached notifications use it.
     */
    private void createRecordChannel(long[] vibratePattern) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (recordChannel == null) {
                String name = getString(R.string.step_record_channel);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                recordChannel = new NotificationChannel(record_channel, name, importance);
                recordChannel.enableVibration(true);
                recordChannel.setSound(null, null);// Do not play sound
                recordChannel.setVibrationPattern(vibratePattern);
                notificationManager.createNotificationChannel(recordChannel);
            }
        }
    }

    /**
     * Copies the day's step count into preferences at most once per 300 s, measured in
     * elapsedRealtime seconds. A current value below the saved stamp means the clock restarted,
     * and that also allows a save. The stamp is written only when something was saved, so an
     * unchanged state is checked again on the next call.
     */
    private void updateDailyStepRecord() {
        int now = (int) (SystemClock.elapsedRealtime() / 1000);
        int ts = StepUtils.accessIntPref(this, "key_day_step_ts", null, 0);
        if (now < ts || now > ts + 300) {
            boolean needSave = false;
            int today = (int) DateUtils.getTodayDateNumber();
            int todayDate = StepUtils.accessIntPref(this, "key_today_date", null, 0);
            int todaySteps = StepUtils.accessIntPref(this, "key_today_step", null, 0);
            int yesterdayDate = StepUtils.accessIntPref(this, "key_yesterday_date", null, 0);
            // Rolls over when a new day has begun and the stored day is newer than the stored
            // yesterday. Example: stored today D with 5000 steps and yesterday D-1; on day D+1,
            // yesterday becomes D with 5000, and today's count starts again from lastSteps.
            if (today > todayDate && todayDate > yesterdayDate) {
                StepUtils.accessIntPref(this, "key_yesterday_date", todayDate, 0);
                StepUtils.accessIntPref(this, "key_yesterday_step", todaySteps, 0);
                todayDate = 0;
                todaySteps = 0;
                needSave = true;
            }
            // Today's entry is written whenever the step count grew or the stored day is not
            // today, so the saved count never moves backwards within one day.
            if (lastSteps > todaySteps || today != todayDate) {
                StepUtils.accessIntPref(this, "key_today_date", today, 0);
                StepUtils.accessIntPref(this, "key_today_step", lastSteps, 0);
                needSave = true;
            }
            if (needSave) {
                StepUtils.accessIntPref(this, "key_day_step_ts", now, 0);
            }
        }
    }

    private void createCounterChannel() {
        if (Build.VERSION.SDK_INT >= 26) {
            if (counterChannel == null) {
                String name = getString(R.string.step_counter_channel);
                // Low importance with no sound and no vibration, so the frequent redraws of the
                // ongoing counter notification stay quiet.
                int importance = NotificationManager.IMPORTANCE_LOW;

                counterChannel = new NotificationChannel(CHANNEL_1, name, importance);
                counterChannel.enableVibration(false);// Do not vibrate
                counterChannel.setSound(null, null);// Do not play sound
                notificationManager.createNotificationChannel(counterChannel);
            }
        }
    }

    /**
     * Logs the reminder click, then builds the launch intent: the training screen during an active
     * session, otherwise the splash screen marked as coming from the reminder. NEW_TASK is needed
     * because it starts from a non-activity context.
     */
    public static Intent getReminderIntent(Context context) {
        EventLogger.logEventWithTag(context,
                "点击", "通知服务", "点击每日提醒", null);
        Intent intent;
        if (SettingsHelper.trainingActive) {
            intent = new Intent(context, TrainingPlayActivity.class);
        } else {
            intent = new Intent(context, SplashActivity.class);
            intent.putExtra("key_from_reminder", true);
        }
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent getClickIntent(Context context, String action) {
        EventLogger.logEventWithTag(context,
                "点击", "通知服务", action, null);
        Intent intent;
        if (SettingsHelper.trainingActive) {
            intent = new Intent(context, TrainingPlayActivity.class);
        } else {
            intent = new Intent(context, SplashActivity.class);
        }
        // Only the labels passed by the goal and new-record notifications add the click-goal
        // extra; any other label, or null, opens the same screen without it.
        if (action != null && ("点击达标".equals(action) || "点击新纪录".equals(action))) {
            intent.putExtra("bundle_key_click_goal", true);
        }
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Opens the settings screen in its notification section; the guide-close action of the counter
     * notification leads here.
     */
    private void openNotificationSettings() {
        Intent intent = new Intent(this, SettingListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_is_profile", false);
        intent.setAction("ACTION_SHOW_NOTIFICATION");
        StepUtils.startActivitySafe(this, intent);
    }

    /**
     * Builds the achievement notification from custom layouts, shrinking text to fit, and posts it
     * in slot 2 on the silent alarm channel. It is not posted if the badge images fail to load.
     */
    private void showAchievementNotification(UnlockTrack achievement, int achieveValue) {
        int type = achievement.getTypeId();
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        // The reason extra carries the track's type id combined with 0x200 by bitwise OR.
        intent.putExtra("bundle_key_reason", type | 0x200);
        // Shares request code 2 and target activity with the near-goal notification, so
        // FLAG_UPDATE_CURRENT lets the later call replace the earlier extras.
        PendingIntent pi = PendingIntent.getActivity(this, 2, intent,
                StepUtils.getImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        int iconId = R.drawable.a_ic_notification;
        if (Build.VERSION.SDK_INT >= 21) {
            iconId = R.drawable.a_ic_notification_v21;
        }
        RemoteViews collapsedView;
        boolean miui12 = DeviceFeatures.isMiui(this);
        int collapsed_layout = miui12 ? R.layout.notification_get_achievement_miui12 : R.layout.notification_get_achievement;
        collapsedView = new RemoteViews(getPackageName(), collapsed_layout);

        RemoteViews expandedView = null;
        // Custom expanded layouts are used only under the expanded-style flag or when
        // DeviceFeatures.isMiui is true; every other device gets only the collapsed view.
        if (DebugLog.isExpandedStyle() || miui12) {
            int expand_layout = miui12 ? R.layout.notification_get_achievement_miui12_big
                    : R.layout.notification_get_achievement_31big;
            expandedView = new RemoteViews(getPackageName(), expand_layout);
        }
        CharSequence text = achievement.getDescription(this, achieveValue);
        collapsedView.setTextViewText(R.id.tv_content, text);
        if (expandedView != null) {
            expandedView.setTextViewText(R.id.tv_content, text);
        }

        // density * 160 gives pixels per inch. Text measured at 16 sp that is wider than two
        // inches is scaled down in proportion, but never below 8 sp. Example at density 3: the
        // limit is 960 px, so a 1200 px text gets 16 * 960 / 1200 = 12.8 sp.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float ppi = dm.density * 160;
        int maxTextSize = 16;
        TextPaint paint = new TextPaint();
        paint.setTypeface(FontProvider.getInstance().getTypeface());
        paint.setTextSize(maxTextSize * dm.scaledDensity);
        float textWidth = paint.measureText(String.valueOf(text));
        if (textWidth > ppi * 2) {
            float textSize = maxTextSize * ppi * 2 / textWidth;
            if (textSize < 8) {//reduce at least 8sp
                textSize = 8;
            }
            collapsedView.setTextViewTextSize(R.id.tv_content, TypedValue.COMPLEX_UNIT_SP, textSize);
            if (expandedView != null) {
                expandedView.setTextViewTextSize(R.id.tv_content, TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
        String tips = getString(R.string.new_badge);
        collapsedView.setTextViewText(R.id.tv_time, tips);
        if (expandedView != null) {
            expandedView.setTextViewText(R.id.tv_time, tips);
        }

        // The caption follows the same rule at 14 sp with a one-inch limit. Example: a 600 px
        // caption at density 3 becomes 14 * 480 / 600 = 11.2 sp.
        paint.setTextSize(14 * dm.scaledDensity);
        textWidth = paint.measureText(tips);
        if (textWidth > ppi) {
            float textSize = ppi * 14 / textWidth;
            if (textSize < 8) {//reduce at least 8sp
                textSize = 8;
            }
            collapsedView.setTextViewTextSize(R.id.tv_time, TypedValue.COMPLEX_UNIT_SP, textSize);
            if (expandedView != null) {
                expandedView.setTextViewTextSize(R.id.tv_time, TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }

        // Only the collapsed view's load result decides whether the notification is shown; the
        // expanded view's result is not checked.
        boolean loaded = achievement.updateRemoteViews(this, collapsedView,
                R.id.iv_bg, R.id.iv_fg, achieveValue, false);
        if (expandedView != null) {
            achievement.updateRemoteViews(this, expandedView,
                R.id.iv_bg, R.id.iv_fg, achieveValue, false);
        }

        if (!loaded) {
            /* skip showing the notification when the icon failed to load */
            return;
        }
        long[] vibrate = new long[]{0, 500, 1000};
        if (Build.VERSION.SDK_INT >= 26) {
            createSilentAlarmChannel(vibrate);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, alarm_channel_silent)
                .setSmallIcon(iconId)
                .setContentTitle(text)
                .setCustomContentView(collapsedView)/*customContentView*/
                .setAutoCancel(true)/* auto canceled */
                .setPriority(2)
                .setVibrate(vibrate)
                .setContentIntent(pi);
        if (expandedView != null) {
            builder
                    .setCustomBigContentView(expandedView)/*customBigContentView*/
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        Notification notification = builder.build();
        notifySafely(2, notification);

        EventLogger.logEventWithTag(this, "点击", "通知服务", "显示成就" + type + "," + achievement.currentLevel, null);
    }

    /**
     * Posts every kind of notification at once with sample values. The four channel fields are
     * cleared first so those channels are registered again. Each notification in slot 2 replaces
     * the one before, so only the goal notification remains there next to the counter
     * notification.
     */
    private void showAllNotifications() {
        alarmChannel = null;
        notifyChannel = null;
        recordChannel = null;
        counterChannel = null;

        showNearGoalNotification(100, 1);
        showNewRecordNotification();
        showGoalNotification();

        PendingIntent click = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashActivity.class)
                        .setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"),
                StepUtils.getImmutableFlag(0));

        showCounterNotification(true, lastSteps, lastCalorie, click);
    }

    /**
     * Shared vibration pattern: no delay, vibrate 500 ms, pause 1000 ms.
     */
    private static final long[] vibrates = new long[]{0, 500, 1000};

    /**
     * A negative alarmLevel only cancels slot 2, whichever notification occupies it. Otherwise
     * level 1 posts on the alarm channel with sound, vibration and top priority, and level 0 posts
     * quietly on the counter channel.
     */
    private void showNearGoalNotification(int diff, int alarmLevel) {
        if (alarmLevel < 0) {/* just cancel */
            notificationManager.cancel(2);
            return;
        }
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        intent.putExtra("bundle_key_reason", 256);
        PendingIntent pi = PendingIntent.getActivity(this, 2, intent,
                StepUtils.getImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        int iconId = R.drawable.a_ic_notification;
        if (Build.VERSION.SDK_INT >= 21) {
            iconId = R.drawable.a_ic_notification_v21;
        }

        String curTime = DateUtils.getClockFormat(this).format(Calendar.getInstance().getTime());
        String number = String.valueOf(diff);
        CharSequence text = getString(R.string.x_steps_to_reach_goal, number);
        // Only the first occurrence of the number in the localized text is bolded in white; if a
        // translation writes the number another way, the text is shown without the span.
        int index = text.toString().indexOf(number);
        if (index >= 0) {
            SpannableString title = new SpannableString(text);
            TextAppearanceSpan span = new TextAppearanceSpan(
                    getString(R.string.roboto_regular),
                    Typeface.BOLD, 0xffffffff, null, null);
            title.setSpan(span, index, index + number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text = title;
        }

        RemoteViews collapsedView;
        boolean miui12 = DeviceFeatures.isMiui(this);
        int collapsed_layout = miui12 ? R.layout.notification_nearly_goal_miui12 : R.layout.notification_nearly_goal;
        collapsedView = new RemoteViews(getPackageName(), collapsed_layout);

        collapsedView.setTextViewText(R.id.tv_time, curTime);
        collapsedView.setTextViewText(R.id.tv_content, text);
        // When no custom expanded layout is used, the collapsed row must fit on one line, so the
        // icon is hidden if the text leaves too little room.
        boolean multipleExpanded = DebugLog.isExpandedStyle() || miui12;
        if (!multipleExpanded) {
            int noIconLimit = 88;
            adjustTextIconVisibility(collapsedView, 14, text, noIconLimit);
        }
        /* set expand content */
        RemoteViews expandedView = null;
        if (multipleExpanded) {
            int expand_layout = miui12 ? R.layout.notification_nearly_goal_miui12_big
                    : R.layout.notification_nearly_goal_v31big;
            expandedView = new RemoteViews(getPackageName(), expand_layout);
            expandedView.setTextViewText(R.id.tv_time, curTime);
            expandedView.setTextViewText(R.id.tv_content, text);
        }

        String channelId;
        long[] vibrate = vibrates;
        if (alarmLevel > 0) {
            channelId = alarm_channel;
            if (Build.VERSION.SDK_INT >= 26) {
                createAlarmChannel(vibrate);
            }
        } else {
            channelId = CHANNEL_1;
            if (Build.VERSION.SDK_INT >= 26) {
                createCounterChannel();
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(iconId)
                .setCustomContentView(collapsedView)/*customContentView*/
                .setContentTitle(text)
                .setAutoCancel(true)/* auto canceled */
                .setPriority(1)
                .setContentIntent(pi);
        if (alarmLevel > 0) {
            builder
                    .setDefaults(1)
                    .setPriority(2)
                    .setVibrate(vibrate);
        }
        if (expandedView != null) {
            builder.setCustomBigContentView(expandedView);
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        Notification notification = builder.build();
        notifySafely(2, notification);
        EventLogger.logEventWithTag(this, "点击", "通知服务", "显示即将达标", null);
    }

    /**
     * Posts the plain new-record notification in slot 2. Request code 4 with flags 0 means an
     * existing matching PendingIntent is reused unchanged.
     */
    private void showNewRecordNotification() {
        PendingIntent pi = PendingIntent.getActivity(this, 4,
                getClickIntent(this, "点击新纪录"),
                StepUtils.getImmutableFlag(0));
        if (Build.VERSION.SDK_INT >= 26) {
            createNotifyChannel();
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notify_channel)
                .setSmallIcon(R.drawable.notification_new_record)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_new_record))
                .setAutoCancel(true)/* auto canceled */
                .setContentIntent(pi);

        Notification notification = builder.build();
        notifySafely(2, notification);

        EventLogger.logEventWithTag(this, "点击", "通知服务", "显示新纪录", null);
    }

    /**
     * Posts the goal-reached notification in slot 2 on the record channel; first it dispatches the
     * in-app purchase trigger, whose source depends on whether the combo feature is on.
     */
    private void showGoalNotification() {
        PendingIntent pi = PendingIntent.getActivity(this, 3,
                getClickIntent(this, "点击达标"),
                StepUtils.getImmutableFlag(0));
        long[] vibrate = vibrates;
        CharSequence text = getString(R.string.notification_goal_reached);
        IapTrigger trigger;
        IapSource source;
        // With combo on, a streak value above 1 replaces the plain text with a plural string and
        // an adjective: 2-7 good, 8-10 great, above 10 excellent. Example: a value of 9 picks
        // great. A missing track counts as 1, which keeps the plain text.
        if (ActivityUtils.isComboEnabled(this)) {
            UnlockTrack repository = UnlockTrack.getTrack(this, 2);
            int value = repository != null ? (int) repository.getValue() : 1;

            if (value > 1) {
                int combo_text = R.string.good;
                if (value > 10) {
                    combo_text = R.string.excellent;
                } else if (value > 7) {
                    combo_text = R.string.great;
                }
                text = getResources().getQuantityString(R.plurals.p_reach_combo,
                        value, getString(combo_text), String.valueOf(value));
            }
            trigger = IapTrigger.Uv_NewGoalNotify;
            source = IapSource.Uv_NewGoalNotify_ShowNew;
        } else {
            trigger = IapTrigger.Uv_NewGoalNotify;
            source = IapSource.Uv_NewGoalNotify_ShowOld;
        }
        IapDispatcher.dispatch(this, trigger, source);

        int iconId = R.drawable.a_ic_notification;
        if (Build.VERSION.SDK_INT >= 21) {
            iconId = R.drawable.a_ic_notification_v21;
        }

        RemoteViews collapsedView;
        boolean miui12 = DeviceFeatures.isMiui(this);
        int collapsed_layout = miui12 ? R.layout.widget_notification_goal_miui12 : R.layout.widget_notification_goal;
        collapsedView = new RemoteViews(getPackageName(), collapsed_layout);

        RemoteViews expandedView = null;
        if (DebugLog.isExpandedStyle() || miui12) {
            int expand_layout = miui12 ? R.layout.widget_notification_goal_miui12_big
                    : R.layout.widget_notification_goal_31big;
            expandedView = new RemoteViews(getPackageName(), expand_layout);
        }
        collapsedView.setTextViewText(R.id.tv_title, text);
        collapsedView.setTextViewText(R.id.tv_description, getString(R.string.app_name));
        if (expandedView != null) {
            expandedView.setTextViewText(R.id.tv_title, text);
        }
        if (expandedView != null) {
            expandedView.setTextViewText(R.id.tv_description, getString(R.string.app_name));
        }

        if (Build.VERSION.SDK_INT >= 26) {
            createRecordChannel(vibrate);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, record_channel)
                .setContentTitle(text)
                .setSmallIcon(iconId)
                .setCustomContentView(collapsedView)/*customContentView*/
                .setAutoCancel(true)/* auto canceled */
                .setVibrate(vibrate)
                .setContentIntent(pi);
        if (expandedView != null) {
            builder
                    .setCustomBigContentView(expandedView)/*customBigContentView*/
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        Notification notification = builder.build();
        notifySafely(2, notification);

        EventLogger.logEventWithTag(this, "点击", "通知服务", "显示达标", null);
    }

    /**
     * Shows the daily reminder only when the reminder switch is on (default true), the day setting
     * is not 0, and StepUtils.isDayEnabled accepts today's day of the week.
     */
    private void showReminderNotification() {
        if (!StepUtils.getBooleanSafe(this, "key_reminder_switch", true)) {
            return;
        }
        long lastDayOfWeek = StepUtils.getLongSafe(this, "key_reminder_day", 127);
        if (lastDayOfWeek == 0) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        boolean has = StepUtils.isDayEnabled(this, dayOfWeek, lastDayOfWeek);
        if (!has) {
            return;
        }
        Intent intent = getReminderIntent(this);

        PendingIntent pi = PendingIntent.getActivity(this, 8, intent, StepUtils.getImmutableFlag(0));
        long[] vibrate = vibrates;
        int iconId = R.drawable.a_ic_notification;
        if (Build.VERSION.SDK_INT >= 21) {
            iconId = R.drawable.a_ic_notification_v21;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            createAlarmChannel(vibrate);
        }

        RemoteViews collapsedView;
        boolean miui12 = DeviceFeatures.isMiui(this);
        int collapsed_layout = miui12 ? R.layout.notification_report_layout_miui : R.layout.notification_report_layout;
        collapsedView = new RemoteViews(getPackageName(), collapsed_layout);

        RemoteViews expandedView = null;
        boolean multipleExpanded = DebugLog.isExpandedStyle() || miui12;
        if (multipleExpanded) {
            int expand_layout = miui12 ? R.layout.notification_report_layout_miui_big
                    : R.layout.notification_report_layout_v31big;
            expandedView = new RemoteViews(getPackageName(), expand_layout);
        }

        Calendar lastDay = Calendar.getInstance();
        lastDay.add(Calendar.DAY_OF_YEAR, -1);
        // Yesterday's total comes from the stored step record, and a missing record counts as 0
        // steps.
        DailySteps stepData = StepRecordDao.getStepRecord(this, DateUtils.toDateNumber(lastDay));
        int step = stepData == null ? 0 : stepData.getTotalSteps();
        String sSteps = StepUtils.formatStepCount(this, step).toString();
        StringBuilder ssb = new StringBuilder(getString(R.string.yesterday_steps));
        ssb.append(' ');
        // start and end bracket only the formatted count after the label and a space, so only the
        // number is drawn 1.2 times larger.
        int start = ssb.length();
        ssb.append(sSteps);
        int end = ssb.length();
        SpannableString wordToSpan = new SpannableString(ssb.toString());
        wordToSpan.setSpan(new RelativeSizeSpan(1.2f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String title = getString(R.string.check_report);
        collapsedView.setTextViewText(R.id.report_noti_title_tv, title);
        collapsedView.setTextViewText(R.id.report_noti_content_tv, wordToSpan);
        if (!multipleExpanded) {
            int noIconLimit = 92;
            adjustTextIconVisibility(collapsedView, 14, wordToSpan, noIconLimit);
        }
        if (expandedView != null) {
            expandedView.setTextViewText(R.id.report_noti_title_tv, title);
        }
        if (expandedView != null) {
            expandedView.setTextViewText(R.id.report_noti_content_tv, wordToSpan);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, alarm_channel)
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setCustomContentView(collapsedView)/*customContentView*/
                .setDefaults(1)
                .setAutoCancel(true)/* auto canceled */
                .setPriority(2)
                .setVibrate(vibrate)
                .setContentIntent(pi);
        if (expandedView != null) {
            builder.setCustomBigContentView(expandedView);/*customBigContentView*/
            builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
        }
        Notification notification = builder.build();
        notifySafely(2, notification);

        EventLogger.logEventWithTag(this, "点击", "通知服务", "显示提醒", null);
    }

    /**
     * canceled is true only for showAllNotifications; otherwise, on API 26 and above, an uncached
     * channel field is first filled from the system's existing channel, so createCounterChannel
     * creates one only when none exists. Nothing is posted when CounterService.createNotification
     * returns null.
     */
    private void showCounterNotification(boolean canceled,
                                         int steps, double calorie, PendingIntent clickIntent
    ) {
        if (Build.VERSION.SDK_INT >= 26) {
            if (counterChannel == null && !canceled) {
                counterChannel = notificationManager.getNotificationChannel(CHANNEL_1);
            }
            createCounterChannel();
        }
        int stepGoal = StepUtils.getGoal(this);
        Notification notification = CounterService.createNotification(this,
                CHANNEL_1, steps, stepGoal, calorie, clickIntent, guideCloseIntent);
        if (notification != null) {
            notifySafely(1, notification);
        }
    }

    private void showYearReportNotification() {
        // Shows the year report when the debug flag is set, or when the report is ready and
        // setNotifyFlagC called with null returns false. The debug flag is cleared on use, so it
        // triggers one notification.
        if (DebugAddStepActivity.yearReportNotified || (
                AnnualReportManager.INSTANCE.isReportReady(this)
                        && !AnnualReportManager.INSTANCE.setNotifyFlagC(this, null))) {
            DebugAddStepActivity.yearReportNotified = false;
            long[] vibrate = new long[]{0, 500, 1000};
            if (Build.VERSION.SDK_INT >= 26) {
                createAlarmChannel(vibrate);
            }
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
            intent.putExtra("bundle_key_reason", 1536);
            PendingIntent pi = PendingIntent.getActivity(NotificationService.this, 28, intent,
                    StepUtils.getImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
            int iconId = R.drawable.a_ic_notification;
            if (Build.VERSION.SDK_INT >= 21) {
                iconId = R.drawable.a_ic_notification_v21;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, alarm_channel);
            // The large-icon style uses a standard title, text and bitmap; the other branch uses
            // the fixed year-report layouts in both sizes.
            if (DebugLog.useLargeIconStyle()) {
                String text = getString(R.string.step2_achievements_review).replace("\n", " ");
                String tips = getString(R.string.step2_view_report_tips);
                Bitmap bigIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notice_letter);
                builder
                        .setSmallIcon(iconId)
                        .setContentTitle(text)
                        .setContentText(tips)
                        .setLargeIcon(bigIcon)
                        .setDefaults(1)
                        .setAutoCancel(true)/* auto canceled */
                        .setPriority(2)
                        .setVibrate(vibrate)
                        .setContentIntent(pi);
            } else {
                RemoteViews collapsedView;
                int collapsed_layout = R.layout.notification_yearreport;
                collapsedView = new RemoteViews(getPackageName(), collapsed_layout);

                int expand_layout = R.layout.notification_yearreport_big;
                RemoteViews expandedView = new RemoteViews(getPackageName(), expand_layout);

                String text = getString(R.string.step2_achievements_review).replace("\n", " ");
                collapsedView.setTextViewText(R.id.tv_content, text);
                collapsedView.setTextViewText(R.id.tv_time, getString(R.string.step2_view_report_tips));
                if (expandedView != null) {
                    expandedView.setTextViewText(R.id.tv_content, text);
                }
                if (expandedView != null) {
                    expandedView.setTextViewText(R.id.tv_time, getString(R.string.step2_view_report_tips));
                }

                builder
                        .setSmallIcon(iconId)
                        .setCustomContentView(collapsedView)/*customContentView*/
                        .setCustomBigContentView(expandedView)/*customBigContentView*/
                        .setContentTitle(text)
                        .setDefaults(1)
                        .setAutoCancel(true)/* auto canceled */
                        .setPriority(2)
                        .setVibrate(vibrate)
                        .setContentIntent(pi);
                builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            }
            Notification notification = builder.build();
            notifySafely(28, notification);

            EventLogger.logEventWithTag(this, "点击", "通知服务", "显示年报", null);

            // After posting, the notify flag is set to true and the count is incremented;
            // AlarmScheduler.scheduleAll then runs again.
            AnnualReportManager.INSTANCE.setNotifyFlagC(this, true);
            AnnualReportManager.INSTANCE.incrementCount(this);
            AlarmScheduler.scheduleAll(this);
        }
    }

    /**
     * type does not change the result: both alarm-click actions log the same event and open the
     * training screen during a session, otherwise the splash screen.
     */
    private void openAlarmActivity(int type) {
        EventLogger.logEventWithTag(this, "点击", "通知服务", "点击次日拉活", null);
        Intent intent;
        if (SettingsHelper.trainingActive) {
            intent = new Intent(this, TrainingPlayActivity.class);
        } else {
            intent = new Intent(this, SplashActivity.class);
        }
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StepUtils.startActivitySafe(this, intent);
    }

    private void startMainActivity(String action) {
        Intent intent;
        if (SettingsHelper.trainingActive) {
            intent = new Intent(this, TrainingPlayActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        if (action != null) {
            intent.setAction(action);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StepUtils.startActivitySafe(this, intent);
    }

    /**
     * Clears isRunning before stopSelf, so onDestroy sends no unexpected-close broadcast and later
     * onStartCommand calls return at once; returns whether it stopped.
     */
    private boolean stopIfInactive() {
        boolean stop = !StepUtils.shouldAlive(this);
        if (stop) {
            isRunning = false;
            stopSelf();
        }
        return stop;
    }
}
