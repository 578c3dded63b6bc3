package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.zaldadex.pedometer.stepcounter.counter.type2.Type2;

import eb.StartupHelper;

import hh.FastCallLimiter;
import hh.SafeHandler;

import j4.ServiceBinder;
import app.workout2.ThemeUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Locale;
import java.util.Random;

import lh.ScreenOffData;
import app.steps2.DailySteps;
import app.steps2.TimedRecord;

import app.util.AlarmScheduler;
import app.util.FileLogger;
import app.util.StepUtils;
import nh.CalorieCalculator;
import nh.DeviceFeatures;
import app.util.EventLogger;
import nh.SettingsHelper;
import app.util.SpeedCalculator;

import debug.DebugLog;

import o3.SensorRegistrar;

import p3.SensitivityMapper;
import app.counter.StepCounterWarmUp;

import app.diagnostics.StepDiagnostics;

import app.steps.StepFilter;
import app.steps.StepFilter.StepEvent;

import randomness.RandomSource;

import store.ActivityUtils;
import app.featureflag.DateUtils;
import app.featureflag.StepRecordDao;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.TrainingPlayActivity;

/**
 * Is the sensor listener for registered sensors, the step listener for the Type2-based counter
 * (onStep, onLog) and the callback target of its own SafeHandler, so all three kinds of input end
 * up in this one object.
 */
public class CounterService extends Service implements SensorEventListener, Type2.StepListener, SafeHandler.MessageCallback {
    /**
     * Static, so the untimed lock taken while the screen is off is shared across service
     * instances; it is released when acquireWakeLock decides not to keep it or in onDestroy.
     */
    private static PowerManager.WakeLock longWakeLock;
    /**
     * Static timed lock taken when the long lock is not kept; it expires by itself after the time
     * given by ActivityUtils.getWakeLockMillis.
     */
    private static PowerManager.WakeLock shortWakeLock;
    /**
     * Static because the static createNotification reads it; set from the theme in onCreate and
     * flipped by the toggle broadcast.
     */
    private static boolean darkMode;
    /**
     * Weakly cached preferences shared by all instances; getPrefs fetches them again once the
     * reference has been cleared.
     */
    private static WeakReference<SharedPreferences> prefsRef;
    /**
     * Set true in onCreate and cleared only by pauseStepCounter; onDestroy uses it to choose
     * between announcing an unexpected close and cancelling the alarms.
     */
    private boolean shouldLive;
    /**
     * Elapsed time of the last status broadcast from a listener; 0 means none yet, which makes the
     * next step broadcast count as one that may not be skipped.
     */
    long lastStatusTime;
    long startElapsed;
    SafeHandler<CounterService> handler = null;
    /**
     * savedSteps is the day total after the last saveStepInfo; checkSteps is the total at the last
     * forced database write, and a gap between them starts the delayed recheck.
     */
    int savedSteps = -1;
    int checkSteps = -1;
    /**
     * Replaced, not edited in place, when the day rolls over or screen-off soft steps are applied,
     * so code that holds an earlier reference keeps the old record.
     */
    DailySteps stepData = null;
    ScreenOffData screenOffData = null;
    /**
     * Set at the end of loadStepData; before that refreshForeground only reschedules and onDestroy
     * does not cache or save.
     */
    private boolean initialized = false;
    boolean notificationEnabled = true;
    boolean googleFitAuthed = false;
    boolean forceSoft = false;
    /**
     * Wall time of the last completed database write; the worker thread updates it after each
     * save.
     */
    long lastSaveWall = System.currentTimeMillis();
    /**
     * Elapsed time of the last database write request; 0 makes saveStepInfo treat a write as due.
     */
    long lastSaveElapsed = SystemClock.elapsedRealtime();
    /**
     * Set when a database write reports back; passed in the next step broadcast and then cleared.
     */
    boolean savedToDb = false;
    private boolean firstStart = true;
    public boolean softMode = false;
    private boolean useSoftCounter = false;
    /**
     * Tri-state values where null means not yet known; acquireWakeLock queries the PowerManager to
     * fill them, and the screen broadcasts overwrite the screen flags.
     */
    private Boolean screenOffState = null;
    private Boolean idleState = null;
    private Boolean previousScreenOff = null;
    /**
     * Long wake locks taken in the current screen-off period; reset to zero whenever the screen is
     * on.
     */
    private int wakeCount = 0;
    protected boolean screenOffDone = false;
    private long lastStartTime = 0L;
    private long lastSensorTime = 0L;
    private long lastCacheTime = System.currentTimeMillis();
    private int goalSteps = 6000;
    KillerServiceConnection killerConnection = null;
    PendingIntent stepPendingIntent = null;
    NotificationChannel notificationChannel = null;
    float sensitivity = 2.96F;
    int sensorWindow = 3;
    private boolean sensorEnabled = true;
    private int sensorType = 0;
    private int registeredType = -1;
    /**
     * Serializes the database writer threads so merges and saves of one day never interleave.
     */
    private final byte[] saveLock = new byte[0];
    /**
     * Volatile because the writer threads read it; once set, pending writes return without saving.
     */
    private volatile boolean destroyed = false;
    /**
     * Hardware counter baseline: elapsed time, wall time and counter value of the last accepted
     * reading, with -1 meaning not loaded yet, which makes loadStepCalcFactor read them from
     * preferences.
     */
    long hardSaveTime = -1L;
    long hardSaveDateTime = -1L;
    long lastTrySaveDate = -1L;
    int hardSaveStep = -1;
    int hardInitStep = -1;
    /**
     * Running average of milliseconds per step used to rebuild implausible durations; -1 means not
     * loaded, and the stored default is 550.
     */
    float cacheSaveSpeed = -1.0F;
    /**
     * The too-fast and minus states hold a burst or backward jump of the hardware counter back
     * until a later reading confirms or clears it; the step values hold the counter reading when
     * each state began.
     */
    boolean minusState = false;
    boolean tooFastState = false;
    int tooFastStep = 0;
    int minusStep = 0;
    /**
     * Idle time seen in zero-step hardware events, which validateSteps can add to a later batch so
     * steps counted over a long idle gap are not rejected as too fast.
     */
    int zeroTimeTotal = 0;
    int lastZeroTime = 0;
    int zeroStepCount = 0;
    boolean hadSteps = false;
    private StepFilter stepCounterSensor = null;
    private SoftStepCalculator softStepCalculator = null;
    StepCounterWarmUp type1Counter = null;
    /**
     * Receives the app's own control broadcasts and the system screen, unlock and idle broadcasts
     * registered in registerActions.
     */
    BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("CounterService", "onReceive " + action);
            if (action != null) {
                if ("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_CONFIG".equals(action)) {
                    applyConfigIntent(intent);
                } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_DATA".equals(action)) {
                    // Clearing the status time makes the next broadcast one that may not be
                    // skipped, so the requester gets fresh data.
                    lastStatusTime = 0L;
                    scheduleStepCheck(50L);
                    scheduleReRegister();
                } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_RESET_DATA".equals(action)) {
                    Message msg = Message.obtain();
                    msg.what = 263;
                    // The long date extra is narrowed to an int to fit in arg1; resetStepData
                    // ignores a zero value, which is also what a missing extra gives.
                    msg.arg1 = (int) intent.getLongExtra("bundle_key_date", 0L);
                    sendMessageLater(msg, 0L);
                } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_PAUSE_STEP_COUNTER".equals(action)) {
                    pauseStepCounter();
                } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_UNEXPECTED_CLOSE".equals(action)) {
                    sendDelayedMessage(264, 0L);
                } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SET_STEPS".equals(action)) {
                    setStepsFromIntent(intent);
                } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_DATE_CHANGED".equals(action)) {
                    sendDelayedMessage(265, 0L);
                } else {
                    // Only the screen on and off branches fall through to the wake lock and sensor
                    // time update after this inner chain; every other branch returns.
                    if ("android.intent.action.SCREEN_OFF".equals(action)) {
                        scheduleReRegister();
                        onScreenOff();
                    } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                        onScreenOn();
                    } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_SERVICE_UPDATE".equals(action)) {
                        Log.d("SYNC_INFO", "receive update req");
                        updateStepData(0, 0L, true);
                        return;
                    } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_TRIGGER_TRAINING".equals(action)) {
                        triggerTraining(intent.getIntExtra("bundle_key_training_status", -1));
                        return;
                    } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_TRAINING_STATUS".equals(action)) {
                        notifyTrainingStatus();
                        return;
                    } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_NOTIFY_STATUS".equals(action)) {
                        lastStatusTime = SystemClock.elapsedRealtime();
                        return;
                    } else if ("android.intent.action.USER_PRESENT".equals(action)) {
                        checkReRegisterListeners();
                        return;
                    } else if ("android.os.action.DEVICE_IDLE_MODE_CHANGED".equals(action)) {
                        updateIdleStatus();
                        return;
                    } else if ("DEBUG_STEP_DATA".equals(action) || "com.zaldadex.debug.test".equals(action)) {
                        return;
                    } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_TOGGLE_DARK_MODE".equals(action)) {
                        darkMode = !darkMode;
                        refreshForeground(false);
                        return;
                    } else {
                        return;
                    }
                    // Screen changes alter whether a long wake lock may be held, so the decision
                    // is made again at once.
                    acquireWakeLock();
                    // Counts the screen change as recent sensor activity, which keeps
                    // checkReRegisterListeners from restarting sensors right after it.
                    lastSensorTime = SystemClock.elapsedRealtime();
                }
            }
        }
    };
    private boolean detectorRegistered = false;
    private int registerRetryDelay = 5000;
    private boolean configLoaded = false;
    int lastSteps = 0;
    int screenOffSteps = 0;
    int skippedRequests = 0;
    int uiMode = -1;
    private NotificationManager notificationManager = null;
    private boolean foregroundStarted = false;
    private long broadcastDelay = 100L;
    FastCallLimiter fastCallLimiter = new FastCallLimiter(50, 300, 0);
    int fastCallCount = 0;
    long lastBroadcastTime = 0L;
    long lastScreenOffSave = 0L;
    StringBuilder statusLog = new StringBuilder(4096);
    StringBuilder broadcastLog = new StringBuilder(4096);
    long lastStatusLogTime = 0L;
    long lastBroadcastLogTime = 0L;
    long lastFlushTime = 0L;
    Random random = new Random();

    private void acquireWakeLock() {
        // sensorType is 0 until registerSensors has run and again after releaseCounters, so no
        // lock is taken or released in that state.
        if (sensorType == 0) {
            return;
        }
        PowerManager powerManager = null;
        Boolean idle = this.idleState;
        boolean deviceIdle;
        // Idle mode is read once and cached until updateIdleStatus clears it; before API 23 it is
        // always false.
        if (idle == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                deviceIdle = false;
            } else {
                this.idleState = Build.VERSION.SDK_INT >= 23 ? Boolean.valueOf(powerManager.isDeviceIdleMode()) : Boolean.FALSE;
                deviceIdle = this.idleState;
            }
        } else {
            deviceIdle = idle;
        }
        if (this.screenOffState == null) {
            if (powerManager == null) {
                powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            }
            if (powerManager != null) {
                // The screen counts as off when the device is not interactive, using isScreenOn
                // before API 20.
                this.screenOffState = !(Build.VERSION.SDK_INT >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn());
            }
            if (this.screenOffState == null) {
                // With no PowerManager the screen is assumed off.
                this.screenOffState = Boolean.TRUE;
            }
            if (this.previousScreenOff == null) {
                // On first use the previous state is set to the opposite of the current one.
                this.previousScreenOff = !this.screenOffState;
            }
        }
        if (!this.screenOffState) {
            this.wakeCount = 0;
        }
        boolean keep;
        // The hardware-counter policy applies when a type 19 counter is registered, unless
        // screen-off soft mode is on and the screen is off; otherwise the soft policy decides.
        if (this.sensorType == 19 && (!this.softMode || !this.screenOffState)) {
            keep = SettingsHelper.canHoldHardLock(this);
            Log.d("CounterService", "acquireWakeLock hard " + keep);
        } else {
            keep = SettingsHelper.canHoldSoftLock(this);
            Log.d("CounterService", "acquireWakeLock soft " + keep);
        }
        // Even when policy allows it, the long lock is never held while the screen is on or the
        // device is idle.
        if (keep && !this.screenOffState) {
            Log.d("CounterService", "drop WakeLock for Interactive");
            keep = false;
        }
        if (keep && deviceIdle) {
            Log.d("CounterService", "drop WakeLock for IDLE");
            keep = false;
        }
        // When the long lock is not kept, it is released and, unless idle, a timed short lock is
        // taken if none is held; a zero or negative time skips it.
        if (!keep) {
            try {
                PowerManager.WakeLock lock = longWakeLock;
                if (lock != null && lock.isHeld()) {
                    longWakeLock.release();
                }
            } catch (Exception e) {
                EventLogger.logException(this, "acquireWakeLock-1", e, false);
            }
            if (!deviceIdle) {
                try {
                    PowerManager.WakeLock lock = shortWakeLock;
                    if (lock == null || !lock.isHeld()) {
                        long millis = ActivityUtils.getWakeLockMillis(this);
                        if (millis > 0L) {
                            if (powerManager == null) {
                                powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            }
                            if (powerManager != null) {
                                shortWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CounterService:WakeShort");
                                shortWakeLock.acquire(millis);
                            }
                        }
                    }
                } catch (Exception e) {
                    EventLogger.logException(this, "acquireWakeLock-3", e, false);
                }
            }
            return;
        }
        try {
            PowerManager.WakeLock lock = longWakeLock;
            if (lock == null || !lock.isHeld()) {
                // Only logs the stored wake count on the first attempt after a screen change;
                // previousScreenOff then catches up with the current state.
                if (this.previousScreenOff) {
                    Log.d("CounterService", "idle try wake count " + SettingsHelper.getWakeCount(this, getPrefs()));
                }
                this.previousScreenOff = this.screenOffState;
                int maxCount = ActivityUtils.getMaxWakeCount(this);
                Log.d("CounterService", "try screen off wakelock for wakeCount " + this.wakeCount + ", max " + maxCount);
                // Caps untimed locks per screen-off period: with a maximum of 3, locks are taken
                // at counts 0 to 3, giving four, and the fifth attempt returns here.
                if (this.wakeCount > maxCount) {
                    return;
                }
                if (powerManager == null) {
                    powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                }
                if (powerManager != null) {
                    longWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CounterService:WakeLong");
                    // Acquired without a timeout, so it stays held until a later call here decides
                    // not to keep it or onDestroy releases it.
                    longWakeLock.acquire();
                    if (this.screenOffState) {
                        this.wakeCount++;
                    }
                }
            }
        } catch (Exception e) {
            EventLogger.logException(this, "acquireWakeLock-2", e, false);
        }
    }

    /**
     * Storing Long.MAX_VALUE means a later loadStepCalcFactor reads a save time that elapsed time
     * never passes, so processHardStep treats the next reading as a new baseline and counts no
     * steps from it.
     */
    private void resetHardSaveTime() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("hard_save_time", Long.MAX_VALUE);
        editor.apply();
    }

    private void sendStepsDefault(int totalSteps, int totalSeconds, double calories, double distance) {
        sendStepBroadcast(totalSteps, totalSeconds, calories, distance, -1, -1, -1.0, false);
    }

    /**
     * Synchronized with the other step-mutating methods; steps, seconds and calories sent are day
     * totals, while the distance sent is only for this increment.
     */
    private synchronized void applySteps(int steps, long duration, boolean force) {
        if (!initialized && steps != 0) {
            Log.d("CounterService", "lost " + steps + " steps when init");
            // Steps that arrive before loadStepData finishes are still added to the placeholder
            // record, which loadStepData then replaces, so this log marks steps that can be lost.
            log("lost " + steps + " steps when init");
        }
        updateStepData(steps, duration, force);
        int totalSteps = stepData.getTotalSteps();
        int totalSeconds = stepData.getTotalSeconds();
        double calories = stepData.getTotalCalories();
        double distance = CalorieCalculator.calculateDistance(this, steps, duration);
        Log.d("TEST", "now steps " + totalSteps + ", seconds " + totalSeconds);
        TimedRecord trainingSession = stepData.getActiveSegment();
        // When a training segment is active its steps, seconds and calories go in the same
        // broadcast; the segment's accumulated milliseconds are sent as whole seconds.
        if (trainingSession == null) {
            sendStepsDefault(totalSteps, totalSeconds, calories, distance);
        } else {
            sendStepBroadcast(totalSteps, totalSeconds, calories, distance, trainingSession.stepCount,
                    (int) (trainingSession.accumulated / 1000L), trainingSession.calories, false);
        }
    }

    private void sendStepBroadcast(int totalSteps, int totalSeconds, double calories, double distance, int trainingSteps,
            int trainingSeconds, double trainingCalories, boolean force) {
        boolean dateChanged;
        // The persisted date-change flag set at a day rollover is read and cleared here so
        // listeners learn of the new day once.
        if (isStepDateChanged()) {
            setStepDateChanged(false);
            dateChanged = true;
        } else {
            dateChanged = false;
        }
        long now = SystemClock.elapsedRealtime();
        // Calls the limiter refuses are collapsed into one follow-up message after 500 ms, which
        // commits zero steps and calls back in here with fresh totals.
        if (!fastCallLimiter.allow(500L)) {
            sendDelayedOnce(306, 500L);
            fastCallCount++;
            return;
        }
        if (fastCallCount > 0) {
            log("MyTest skip fast call times " + fastCallCount + " in ms " + (now - lastBroadcastTime));
            fastCallCount = 0;
        }
        lastBroadcastTime = now;
        refreshForeground(force);
        long lastStatus = this.lastStatusTime;
        long timePassed = SystemClock.elapsedRealtime() - lastStatus;
        // A listener status within the last five minutes lets the receiver skip the update;
        // otherwise, once more than 5 s have passed since onCreate, the step checks back off.
        boolean couldSkip = timePassed < 300000L && lastStatus != 0L;
        boolean backOff = !couldSkip && SystemClock.elapsedRealtime() > startElapsed + 5000L;
        Log.d("CounterService", "time passed " + timePassed + ", could Skip " + couldSkip);
        log("MyTest send broadcast " + timePassed);
        SettingsHelper.broadcastStepState(this, totalSteps, totalSeconds, calories, distance, trainingSteps, trainingSeconds,
                trainingCalories, force, dateChanged, this.savedToDb, couldSkip);
        updateBroadcastDelay(backOff);
        // The write confirmation is reported in only one broadcast.
        this.savedToDb = false;
    }

    public static void appendLogLine(StringBuilder builder, String line) {
        // Adds a newline separator only when the text does not already end with one; an empty
        // builder gets a leading newline.
        if (builder.length() == 0 || builder.charAt(builder.length() - 1) != '\n') {
            builder.append('\n');
        }
        builder.append(line);
    }

    private void notifyTrainingStatus() {
        TimedRecord trainingSession = stepData.getActiveSegment();
        Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_NOTIFY_TRAINING_STATUS");
        intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
        // Status -1 means no training segment, 0 a running one and 1 a paused one; only the latter
        // two carry the segment values.
        if (trainingSession == null) {
            intent.putExtra("bundle_key_training_status", -1);
            Log.d("TEST_TRAINING", "notifyTrainingStatus -1");
        } else {
            int status = !trainingSession.isRunning() ? 1 : 0;
            Log.d("TEST_TRAINING", "notifyTrainingStatus " + status);
            intent.putExtra("bundle_key_training_status", status);
            intent.putExtra("bundle_key_training_steps", trainingSession.stepCount);
            intent.putExtra("bundle_key_training_seconds", (int) (trainingSession.accumulated / 1000L));
            intent.putExtra("bundle_key_training_calorie", trainingSession.calories);
            intent.putExtra("bundle_key_training_relative_start", trainingSession.getElapsed());
        }
        sendBroadcast(intent);
    }

    public static void appendStatusLog(StringBuilder builder, String line) {
        appendLogLine(builder, FileLogger.getInstance().uniqueStamp() + "->" + line);
    }

    private void applyConfigIntent(Intent intent) {
        boolean prevSoft = forceSoft;
        updateConfig(intent, true, true);
        // The wake lock and alive-frequency policy depend on the soft mode, so they are
        // re-evaluated only when forceSoft actually changed.
        if (prevSoft != forceSoft) {
            scheduleFreqCheck();
            acquireWakeLock();
        }
        scheduleStepCheck(50L);
    }

    private void saveConfigBundle(Bundle bundle) {
        // Keys missing from the bundle read as 0 or false and are written if that differs from the
        // stored value.
        if (bundle == null) {
            return;
        }
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        putFloatPref(prefs, editor, bundle, "key_step_stride");
        putFloatPref(prefs, editor, bundle, "key_step_duration");
        putFloatPref(prefs, editor, bundle, "key_weight");
        putBooleanPref(prefs, editor, bundle, "key_notification");
        putIntPref(prefs, editor, bundle, "key_sensitivity_new_2");
        putIntPref(prefs, editor, bundle, "key_save_power");
        putIntPref(prefs, editor, bundle, "key_goal");
        putBooleanPref(prefs, editor, bundle, "key_google_fit_authed");
        editor.apply();
    }

    /**
     * Turns the hardware counter reading into new steps since the last saved reading.
     * Returns -2 when the steps were rejected as too fast, -1 when the counter went backwards.
     */
    private int processHardStep(StepEvent hardEvent) {
        // Elapsed time orders readings within one boot, while the wall time decides which day they
        // belong to.
        long now = SystemClock.elapsedRealtime();
        long currentTimeMillis = System.currentTimeMillis();
        long today = DateUtils.toDateNumberFromMillis(currentTimeMillis);
        long lastHardTime = hardSaveTime;
        long lastHardDateTime = hardSaveDateTime;
        int lastHardStep = hardSaveStep;
        long hardSaveDayStart = DateUtils.toDateNumberFromMillis(lastHardDateTime);
        // With equal elapsed times a reading still counts as new if it reports its own interval.
        boolean timeAdvanced = now > lastHardTime || (now == lastHardTime && hardEvent.intervalMs > 0);
        int newSteps;
        // Only a rise of the cumulative counter above the baseline yields steps; e.g. baseline
        // 1000 and reading 1030 give 30 steps.
        if (timeAdvanced && hardEvent.rawValue > lastHardStep) {
            int steps = hardEvent.rawValue - lastHardStep;
            long ms = hardEvent.intervalMs;
            // Without an interval from the event, the time since the last accepted reading is
            // used.
            if (ms <= 0L) {
                log("ms <= 0 ,elapsedRealtime: " + now + " ,mHardSaveTime: " + hardSaveDayStart);
                ms = now - lastHardTime;
            }
            StepSample sample = new StepSample(steps, ms, hardEvent);
            if (!validateSteps(sample, "硬件计步")) {
                // Returning here skips the baseline update below, so the rejected steps stay above
                // the saved value until processHardCounter decides what to do with them.
                return -2;
            }
            newSteps = (int) sample.steps;
            long sampleMs = sample.durationMs;
            // In screen-off soft mode with an open session, processScreenOffSteps may apply the
            // soft count instead; when it reports applying it the hardware increment is not
            // committed.
            if (!softMode || screenOffDone || !processScreenOffSteps(newSteps, (int) sampleMs)) {
                log("step " + newSteps + ", ms " + sampleMs + ", hard ms " + hardEvent.intervalMs);
                // Handles a reading whose previous baseline was saved on another day that the
                // current record does not hold, once per day via lastTrySaveDate.
                if (today != hardSaveDayStart && stepData.dayStart != hardSaveDayStart && today != lastTrySaveDate) {
                    if (!googleFitAuthed) {
                        int diffDate = DateUtils.daysBetween(hardSaveDayStart, today);
                        log("diffDate:" + diffDate);
                        // A one-day gap puts the increment into a record for the earlier day,
                        // which is merged into the database; a gap of minus one day counts it into
                        // the current day; other gaps, or googleFitAuthed, add nothing.
                        if (diffDate == 1) {
                            DailySteps data = new DailySteps(this, lastHardDateTime);
                            data.addStepsForDay(this, lastHardDateTime, newSteps, sampleMs);
                            saveStepInfoToDb(data, true);
                        } else if (diffDate == -1) {
                            commitSteps(newSteps, sampleMs);
                        }
                    }
                } else {
                    commitSteps(newSteps, sampleMs);
                }
            }
        } else {
            // Reached when the counter did not rise or time did not advance; a negative step value
            // from the filter is reported as a backward counter without moving the baseline.
            if (hardEvent.steps < 0) {
                log("drop " + hardEvent.steps);
                return -1;
            }
            // A non-negative reading that adds nothing still refreshes totals and then becomes the
            // new baseline below.
            commitSteps(0, 0L);
            newSteps = 0;
        }
        // Every reading that was not rejected becomes the baseline for the next one.
        hardSaveTime = now;
        hardSaveDateTime = currentTimeMillis;
        hardSaveStep = hardEvent.rawValue;
        return newSteps;
    }

    /**
     * Writes the too-fast and minus states so a restarted service resumes them; callers apply the
     * editor.
     */
    private void cacheFlags(SharedPreferences.Editor editor) {
        Log.d("CounterService", "cacheStepInfo:mLastTooFastStep存 " + tooFastStep);
        editor.putInt("last_too_fast_step", tooFastStep);
        editor.putBoolean("last_too_fast", tooFastState);
        editor.putInt("last_minus_step", minusStep);
        editor.putBoolean("last_minus", minusState);
    }

    private void processHardCounter(StepEvent hardEvent) {
        int duration = hardEvent.intervalMs;
        // Zero-time tracking only runs while neither hold state is active, and is cleared
        // otherwise.
        if (!tooFastState && !minusState) {
            int steps = hardEvent.steps;
            // A zero-step event with an unchanged counter right after walking starts a new idle
            // period at this duration instead of adding to the old one.
            if (steps != 0 || hardEvent.rawValue != hardSaveStep || !hadSteps) {
                if (steps == 0) {
                    hadSteps = false;
                    zeroTimeTotal += duration;
                    zeroStepCount = 0;
                    Log.d("NOW_TEST", "now total zero time " + zeroTimeTotal + " with this " + duration);
                } else if (steps > 0) {
                    hadSteps = true;
                    // After more than five consecutive step events the idle total is dropped, so
                    // only idle time just before walking can widen a batch.
                    if (++zeroStepCount > 5) {
                        zeroTimeTotal = 0;
                    }
                    if (zeroTimeTotal != 0) {
                        zeroTimeTotal += duration;
                        Log.d("NOW_TEST", "step total zero time " + zeroTimeTotal);
                    }
                }
            } else {
                Log.d("NOW_TEST", "reset total to " + duration + " time from " + zeroTimeTotal);
                zeroTimeTotal = duration;
                zeroStepCount = 0;
            }
        } else {
            zeroTimeTotal = 0;
            zeroStepCount = 0;
        }
        // These event fields carry the last zero-step interval and the idle total into
        // validateSteps; e.g. zero events of 2000 and 3000 ms then one step event of 1000 ms give
        // flags 3000 and peakCount 6000.
        hardEvent.flags = lastZeroTime;
        hardEvent.peakCount = zeroTimeTotal;
        Log.d("CounterService", "processHardCounterWithStatusInMain: " + hardEvent.rawValue + "  - " + tooFastStep);
        boolean stateChanged;
        // Once the counter reaches the reading that was rejected as too fast, the baseline jumps
        // to that reading, so the burst is discarded and only later steps count; e.g. saved 1000,
        // rejected at 1500, now 1520 counts 20.
        if (tooFastState && hardEvent.rawValue >= tooFastStep) {
            log("drop too fast saved " + hardSaveStep + " last " + tooFastStep + " now " + hardEvent.rawValue);
            hardSaveStep = tooFastStep;
            tooFastState = false;
            stateChanged = true;
        } else {
            stateChanged = false;
        }
        // While the counter stays exactly at the lower reading that began the minus state, the
        // event is given the negative difference; any other reading ends the state.
        if (minusState) {
            int hardCount = hardEvent.rawValue;
            if (hardCount < hardSaveStep && hardCount == minusStep) {
                hardEvent.steps = minusStep - hardSaveStep;
                log("keep to minus, saved " + hardSaveStep + " now " + minusStep);
            } else {
                log("step changed, drop minus state, saved:" + hardSaveStep + " last " + minusStep + " now " + hardEvent.rawValue);
                minusState = false;
                stateChanged = true;
            }
        }
        int state;
        if (useSoftCounter) {
            // With the soft policy, the SoftStepCalculator turns the event into a state instead of
            // the baseline arithmetic in processHardStep.
            state = getSoftCalculator().calculate(hardEvent, this);
        } else {
            state = processHardStep(hardEvent);
        }
        if (hardEvent.steps == 0) {
            lastZeroTime = duration;
        } else {
            lastZeroTime = 0;
        }
        boolean needSave;
        // A first rejection records the counter reading; repeated ones only need saving if a hold
        // state changed above.
        if (state == -2) {
            if (!tooFastState) {
                tooFastState = true;
                tooFastStep = hardEvent.rawValue;
                Log.d("CounterService", "processHardCounterWithStatusInMain: too fast");
                needSave = true;
            } else {
                needSave = stateChanged;
            }
        } else if (state == -1) {
            if (!minusState) {
                minusState = true;
                minusStep = hardEvent.rawValue;
                needSave = true;
            } else {
                needSave = stateChanged;
            }
        } else if (state > 0) {
            // Accepted steps end both hold states, and the flags are saved if either had been set.
            needSave = tooFastState || minusState || stateChanged;
            tooFastState = false;
            minusState = false;
        } else {
            needSave = stateChanged;
        }
        // Mirrors the baseline into the value cached as the initial step for the filter.
        hardInitStep = hardSaveStep;
        if (needSave) {
            // Debounces flag writes: each change restarts the 5 s delay before they are persisted.
            if (handler.hasMessages(305)) {
                handler.removeMessages(305);
            }
            handler.sendEmptyMessageDelayed(305, 5000L);
        }
    }

    private void cacheStepData(DailySteps data) {
        // Any delayed cache request is dropped because this write covers it.
        handler.removeMessages(294);
        Log.d("CounterService", "cache step " + data.getTotalSteps() + " at " + System.currentTimeMillis());
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong("step_date", data.dayStart);
        editor.putString("step_info_base", data.encodeToString());
        // Clears the second stored field so a reload only sees the full encoding written just
        // above.
        editor.putString("step_info", "");
        // The hardware baseline is cached only once all of its parts are known, so the -1 markers
        // never reach preferences.
        if (hardSaveTime >= 0L && hardSaveDateTime >= 0L && hardSaveStep >= 0) {
            editor.putLong("hard_save_time", hardSaveTime);
            editor.putLong("hard_save_date_time", hardSaveDateTime);
            editor.putInt("hard_save_step", hardSaveStep);
            editor.putInt("hard_init_step", hardInitStep);
        }
        if (lastTrySaveDate >= 0L) {
            editor.putLong("last_try_save_date", lastTrySaveDate);
        }
        cacheFlags(editor);
        if (cacheSaveSpeed > 0.0F) {
            editor.putFloat("cache_save_speed", cacheSaveSpeed);
        }
        editor.apply();
        // The cache time limits how often saveStepInfo caches again.
        lastCacheTime = System.currentTimeMillis();
        log("cacheStepInfo: " + data.getTotalSteps());
    }

    private void processKillerConnected(IBinder binder) {
        try {
            Notification notification = buildNotification();
            // The service is put in the foreground with notification id 1; when notifications are
            // off, the bound helper service also starts in the foreground with id 1 and then stops
            // with removal, before the connection is unbound.
            if (notification != null) {
                startForeground(1, notification);
                this.foregroundStarted = true;
            }
            if (!this.notificationEnabled) {
                Service service = (NotificationKillerService) ((ServiceBinder) binder).getService();
                if (service != null) {
                    Notification wrapper = buildNotification();
                    if (wrapper != null) {
                        service.startForeground(1, wrapper);
                    }
                    service.stopForeground(true);
                }
            }
            unbindService(this.killerConnection);
            this.killerConnection = null;
        } catch (Exception e) {
            EventLogger.logException(this, "processKillerServiceConnected", e, false);
        }
    }

    private void cancelAliveAlarm() {
        // Each alive mechanism is both a handler message and an alarm id, so both are cancelled
        // together.
        handler.removeMessages(280);
        AlarmScheduler.cancelAlarm(this, 11);
    }

    private void cancelFreqAlarm() {
        handler.removeMessages(281);
        AlarmScheduler.cancelAlarm(this, 12);
    }

    private void registerSensors(boolean init) {
        SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        log("Start register init " + init);
        boolean detectorEnabled;
        // Hardware sensors are tried only on API 19 or later and when soft counting is not forced;
        // SensorRegistrar returns the registered type, a negative value on failure and 0 when it
        // registered nothing.
        if (Build.VERSION.SDK_INT >= 19 && !this.forceSoft) {
            Boolean sensorRegistered = null;
            int sensorStatus = SensorRegistrar.registerSensor(this, this);
            log("Register type: " + sensorStatus);
            if (sensorStatus > 0) {
                this.sensorType = sensorStatus;
                sensorRegistered = Boolean.TRUE;
            } else if (sensorStatus < 0) {
                sensorRegistered = Boolean.FALSE;
            }
            if (sensorStatus == 18) {
                log("Register DETECTOR");
            } else if (sensorStatus == 19) {
                log("Register COUNTER");
            }
            log("Sensor type " + this.sensorType + ", registered " + sensorRegistered);
            if (sensorRegistered != null) {
                if (!sensorRegistered) {
                    // A failed registration is recorded as the negated sensor type.
                    this.registeredType = -this.sensorType;
                    if (DebugLog.hasPermission(this)) {
                        // With permission, registration is retried with a delay that grows by 5 s
                        // per failure and starts again at 5 s on reaching 300 s; the posted delay
                        // is the value before the increase.
                        if (this.handler != null && ActivityUtils.canRetryRegister(this)) {
                            if (this.handler.hasMessages(278)) {
                                this.handler.removeMessages(278);
                            }
                            Message retryMsg = Message.obtain(this.handler, 278, Boolean.FALSE);
                            this.handler.sendMessageDelayed(retryMsg, this.registerRetryDelay);
                            this.registerRetryDelay += 5000;
                            if (this.registerRetryDelay >= 300000) {
                                this.registerRetryDelay = 5000;
                            }
                            log("Register retry " + this.registerRetryDelay);
                            EventLogger.logEventWithValue(this, "Register retry", "" + this.registerRetryDelay);
                        }
                        if (init) {
                            log("Register fail, has perm");
                        }
                    } else {
                        if (init) {
                            log("Register fail, no perm");
                        }
                        // Without permission the app is told by broadcast instead of retrying.
                        Intent noPermIntent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_NOTIFY_REG_FAIL");
                        noPermIntent.setPackage(getPackageName());
                        sendBroadcast(noPermIntent);
                    }
                    detectorEnabled = false;
                } else {
                    this.registeredType = this.sensorType;
                    this.registerRetryDelay = 5000;
                    // A step detector is also registered for a type 19 counter when enabled and
                    // present, so filterEvent can check counter readings against it.
                    if (SettingsHelper.isStepDetectorEnabled(this) && this.sensorType == 19 && getApplicationContext()
                            .getPackageManager().hasSystemFeature("android.hardware.sensor.stepdetector")) {
                        detectorEnabled = sensorManager.registerListener(this, sensorManager.getDefaultSensor(18), 0, 0);
                        log("Register DETECTOR for filter " + detectorEnabled);
                    } else {
                        detectorEnabled = false;
                    }
                }
            } else {
                // A status of 0 is recorded as registered type 1 and leaves sensorType unchanged.
                this.registeredType = 1;
                detectorEnabled = false;
            }
        } else {
            detectorEnabled = false;
        }
        // Soft mode is decided again on every registration.
        this.softMode = false;
        // With no hardware sensor, the warm-up counter is started when enabled, or else the
        // default sensor is registered, and sensorType becomes 1 so later code sees a registered
        // source.
        if (this.sensorType == 0) {
            if (SettingsHelper.isType1Enabled(this) && this.type1Counter == null && Type2.enabled()) {
                this.type1Counter = new StepCounterWarmUp();
                this.type1Counter.start(this, this);
                log("Register Type1");
            }
            if (this.type1Counter == null) {
                SensorRegistrar.registerDefaultSensor(this, this);
                log("Register Type0");
            }
            this.sensorType = 1;
        } else if (DeviceFeatures.isScreenOffSoft(this, getPrefs())) {
            this.softMode = true;
        } else if (DeviceFeatures.isPolicySoft(this, getPrefs())) {
            this.useSoftCounter = true;
        }
        this.detectorRegistered = detectorEnabled;
        // Tells the filter which kind of source is active, so onSensorChanged picks peak detection
        // or hardware filtering.
        getStepCounterSensor().setTypeEnabled(this.sensorType);
    }

    // Backs off the status re-broadcast while nobody is listening, up to 5 s.
    private void updateBroadcastDelay(boolean backOff) {
        if (backOff) {
            // Starting from 100 ms the delay runs 200, 400, 800, 1600, 3200 and then stays at
            // 5000.
            this.broadcastDelay *= 2L;
            if (this.broadcastDelay > 5000L) {
                this.broadcastDelay = 5000L;
            }
            scheduleStepCheck(this.broadcastDelay);
        } else {
            // A recent listener status resets the delay, so the next back-off starts small again.
            this.broadcastDelay = 100L;
        }
    }

    private void resetStepData(int bundleDate) {
        // Zero means no date was sent, and the request is ignored.
        if (bundleDate != 0) {
            // The current day is cleared whatever date was requested; a differing request date is
            // only logged.
            this.stepData.clearHours();
            this.stepData.setResetTime(System.currentTimeMillis());
            // Written without merging, so the stored hours are replaced rather than combined with
            // the cleared record.
            saveStepInfoToDb(this.stepData, false);
            CalorieCalculator.reset();
            TimedRecord session = stepData.getActiveSegment();
            // Listeners get zero day totals while an active training segment keeps its own values.
            if (session == null) {
                sendStepsDefault(0, 0, 0.0, 0.0);
            } else {
                sendStepBroadcast(0, 0, 0.0, 0.0, session.stepCount, (int) (session.accumulated / 1000L), session.calories, false);
            }
            log(bundleDate != this.stepData.dayStart
                    ? "reset Data req: " + bundleDate + ", working: " + this.stepData.dayStart
                    : "reset Step");
        }
    }

    private void logDeviceInfo() {
        String info = Build.MANUFACTURER + " " + Build.DEVICE + " " + Build.MODEL + " " + Build.VERSION.RELEASE;
        EventLogger.logEventWithValue(this, "sensor:" + registeredType, info);
    }

    private synchronized void updateStepData(int steps, long duration, boolean force) {
        // Holding the previous record lets the log show both sides when saveStepInfo swapped in a
        // new day or the total went down.
        DailySteps previous = this.stepData;
        DailySteps updated = saveStepInfo(force, previous, steps, duration);
        this.stepData = updated;
        if (previous != updated || updated.getTotalSteps() < previous.getTotalSteps()) {
            log("step " + steps + ", time " + duration + "\nfrom " + previous.toDebugString() + "\n  to " + this.stepData.toDebugString());
        }
    }

    private void createNotificationChannel() {
        // Channels exist only from API 26, and one is created per service instance, with low
        // importance and no sound or vibration.
        if (Build.VERSION.SDK_INT >= 26 && notificationChannel == null) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel("step_counter_channel",
                        getString(R.string.step_counter_channel), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * Adds the steps to the given day's data, rolling over to a new day record when the date changed,
     * and decides whether to write to the database now or only cache to preferences.
     */
    private DailySteps saveStepInfo(boolean force, DailySteps data, int steps, long duration) {
        DailySteps current = data;
        long now = System.currentTimeMillis();
        long elapsed = SystemClock.elapsedRealtime();
        // Reports whether the current time still falls on the record's day; false means a rollover
        // is handled below.
        boolean sameDay = data.addStepsForDay(this, now, steps, duration);
        log("saveStepInfo:\n" + data.toJsonString());
        // An unforced call becomes a database write when ten minutes have passed since the last
        // write, the hour changed, or lastSaveElapsed was zeroed; e.g. last write at 12:55 and now
        // 13:01 qualifies because the hour differs.
        if (!force && (lastSaveWall + 600000L < now || DateUtils.getHourFromMillis(now) != DateUtils.getHourFromMillis(lastSaveWall) || lastSaveElapsed == 0L)) {
            // Due writes are still spaced at least 6 s apart by elapsed time.
            if (elapsed > lastSaveElapsed + 6000L) {
                lastSaveElapsed = elapsed;
                force = true;
            } else {
                skippedRequests++;
                // A drift of more than 100 steps from the last written total zeroes the save time
                // and posts a step check in 6 s, so that pass forces the write.
                if (Math.abs(checkSteps - data.getTotalSteps()) > 100) {
                    lastSaveElapsed = 0L;
                    sendDelayedOnce(306, 6000L);
                }
            }
        }
        if (force) {
            lastSaveElapsed = elapsed;
        }
        // On a new day, the stored record for today is loaded or created, takes over the active
        // training segment and gets the steps; the old day is merged into the database and the
        // date change is flagged for the next broadcast.
        if (!sameDay) {
            DailySteps stored = StepRecordDao.getStepRecord(this, DateUtils.toDateNumberFromMillis(now));
            current = stored == null ? new DailySteps(this, now) : stored;
            current.copyActiveSegment(data);
            checkSteps = current.getTotalSteps();
            current.addStepsForDay(this, now, steps, duration);
            current.fillActiveHours(now);
            saveStepInfoToDb(data, true);
            log("save to db for diff day " + data.getTotalSteps());
            setStepDateChanged(true);
            // The new day's record is written at once only when this call was forced.
            if (force) {
                saveStepInfoToDb(current, true);
                log("save to db forced after diff day " + current.getTotalSteps());
                checkSteps = current.getTotalSteps();
            }
            handler.removeMessages(261);
        } else if (force) {
            saveStepInfoToDb(data, true);
            log("save to db forced " + data.getTotalSteps());
            checkSteps = data.getTotalSteps();
            handler.removeMessages(261);
        }
        // Can be negative when the wall clock moved back.
        long sinceCache = now - lastCacheTime;
        if (sameDay) {
            // Same-day caching is deferred when nothing was added or the last cache is under 5 s
            // old, unless forced; zero-step calls cache nothing.
            if ((steps == 0 || Math.abs(sinceCache) <= 5000L) && !force) {
                if (steps != 0) {
                    boolean hasMessages = handler.hasMessages(294);
                    Log.d("CounterService", "delay cache step " + current.getTotalSteps() + " at "
                            + System.currentTimeMillis() + " has Message " + hasMessages);
                    if (!hasMessages) {
                        // The delay covers the rest of the 5 s window: 2 s after the last cache it
                        // is 3000 ms, and a negative gap gives the full 5000 ms.
                        long delay = sinceCache > 0L && sinceCache < 5000L ? 5000L - sinceCache : 5000L;
                        handler.sendEmptyMessageDelayed(294, delay);
                    }
                }
            } else {
                cacheStepData(current);
            }
        } else {
            cacheStepData(current);
        }
        savedSteps = current.getTotalSteps();
        // When the total differs from the last written one, a recheck in 10 s calls updateStepData
        // again, which can then pass the write throttle.
        if (!handler.hasMessages(261) && checkSteps != savedSteps) {
            Message message = Message.obtain();
            message.what = 261;
            message.arg1 = savedSteps;
            handler.sendMessageDelayed(message, 10000L);
            Log.d("CounterService", "start delay check at " + savedSteps);
        }
        return current;
    }

    private void checkReRegisterListeners() {
        long now = SystemClock.elapsedRealtime();
        long lastSensor = this.lastSensorTime;
        // A silence of over five minutes since the last sensor event restarts the detectors; 0
        // means no event yet, which never triggers this.
        if (lastSensor != 0L && now - lastSensor > 300000L && !handler.hasMessages(293)) {
            if (useSoftCounter) {
                // The soft calculator is told how long the sensor was silent.
                getSoftCalculator().onIdle(now - this.lastSensorTime);
            }
            log("checkReRegisterListeners at " + stepData.getTotalSteps());
            handler.sendEmptyMessageDelayed(293, 0L);
        }
    }

    private void saveStepInfoToDb(DailySteps data, boolean merge) {
        saveStepInfoToDb(data, merge, false);
    }

    private void putBooleanPref(SharedPreferences prefs, SharedPreferences.Editor editor, Bundle bundle, String key) {
        boolean now = bundle.getBoolean(key);
        // Only changed values are written; a key missing from the bundle reads as false.
        if (now != prefs.getBoolean(key, false)) {
            editor.putBoolean(key, now);
        }
    }

    // Writes a copy of the data on a worker thread, merging with what is already stored when requested.
    private void saveStepInfoToDb(DailySteps data, final boolean merge, final boolean notify) {
        final WeakReference<CounterService> serviceRef = new WeakReference<>(this);
        final StringBuffer info = new StringBuffer("saveStepInfoToDb save origin:\n");
        info.append(data.toDebugString());
        final long requestTime = SystemClock.elapsedRealtime();
        // The copy is built on the calling thread, so the worker never touches the live record
        // that the handler keeps changing.
        final DailySteps copy = new DailySteps(this, -1L, data.dayStart, null);
        copy.mergeHourRecords(data, -1L);
        copy.mergeSegments(data);
        if (skippedRequests > 0) {
            info.append("after skipped request count ");
            info.append(skippedRequests);
            skippedRequests = 0;
        }
        // Counting the request as the last save keeps saveStepInfo from queuing another write
        // within 6 s.
        lastSaveElapsed = SystemClock.elapsedRealtime();
        new Thread(new Runnable() {
            @Override
            public void run() {
                CounterService service = serviceRef.get();
                if (service != null) {
                    synchronized (service.saveLock) {
                        // Writes still waiting for the lock when the service is destroyed are
                        // dropped.
                        if (destroyed) {
                            return;
                        }
                        boolean changed = false;
                        long elapsed = SystemClock.elapsedRealtime();
                        info.append(" from:\n").append(copy.toDebugString());
                        if (merge) {
                            DailySteps old = StepRecordDao.getStepRecord(service, copy.dayStart);
                            if (old != null) {
                                info.append(" merge old:\n").append(old.toDebugString());
                                long stamp = DateUtils.getTodayDateNumber();
                                // Both merges always run, since non-short-circuit | is used, and
                                // either reporting a change marks the copy as changed.
                                changed = copy.mergeHourRecords(old, stamp) | copy.mergeSegments(old);
                                info.append(" got:\n").append(copy.toDebugString());
                            } else {
                                info.append(" no old");
                            }
                        } else {
                            info.append(" force write");
                        }
                        info.append(" wait time ").append(elapsed - requestTime);
                        StepRecordDao.saveStepRecord(service, copy);
                        FileLogger.getInstance().appendSecondary(service, info.toString());
                        Log.d("SYNC_INFO", "thread save db");
                        service.lastSaveWall = System.currentTimeMillis();
                        SafeHandler<CounterService> serviceHandler = service.handler;
                        if (serviceHandler != null) {
                            // The merged copy goes back to the handler only when merging changed
                            // it or a notify was requested; message 295 then merges it into the
                            // live record and broadcasts.
                            Message.obtain(serviceHandler, 295, changed || notify ? copy : null).sendToTarget();
                        }
                    }
                }
            }
        }).start();
    }

    private void putFloatPref(SharedPreferences prefs, SharedPreferences.Editor editor, Bundle bundle, String key) {
        float now = bundle.getFloat(key);
        // Float comparison of the bundle value against the stored value, with 0 for missing
        // entries on both sides.
        if (now != prefs.getFloat(key, 0.0F)) {
            editor.putFloat(key, now);
        }
    }

    private void sendDelayedMessage(int what, long delay) {
        handler.sendEmptyMessageDelayed(what, delay);
    }

    private void putIntPref(SharedPreferences prefs, SharedPreferences.Editor editor, Bundle bundle, String key) {
        int now = bundle.getInt(key);
        // Int counterpart of the float and boolean helpers; missing entries read as 0.
        if (now != prefs.getInt(key, 0)) {
            editor.putInt(key, now);
        }
    }

    private void sendDelayedOnce(int what, long delay) {
        // Keeps at most one pending message of a code, so repeated requests do not push the time
        // back.
        if (!handler.hasMessages(what)) {
            handler.sendEmptyMessageDelayed(what, delay);
        }
    }

    private void updateExpectedStatus(boolean expected) {}

    private void sendMessageLater(Message message, long delay) {
        handler.sendMessageDelayed(message, delay);
    }

    private void logDroppedStep(String source, String reason, long durationMs, long steps) {}

    private void handleUiModeChange(Configuration configuration) {
        // Only the night bits are compared, so other configuration changes do not trigger a
        // refresh.
        int newMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (newMode != uiMode) {
            // A delayed step check commits zero steps, which rebuilds the notification and
            // broadcasts the totals after the change.
            scheduleStepCheck(500L);
            uiMode = newMode;
        }
    }

    private void sendStepEvent(StepEvent stepEvent) {
        // An event is dropped only when it has no positive steps and no counter reading.
        if (stepEvent.steps > 0 || stepEvent.rawValue >= 0) {
            Message.obtain(handler, 257, stepEvent).sendToTarget();
        }
    }

    private void pauseStepCounter() {
        // Marks the stop as intended, so onDestroy resets the baseline and cancels alarms instead
        // of announcing an unexpected close.
        shouldLive = false;
        // The record is cleared from now on and cached before stopping.
        stepData.clearFrom(System.currentTimeMillis());
        cacheStepData(stepData);
        stopSelf();
    }

    private void setStepDateChanged(boolean changed) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Consumed and cleared by the next sendStepBroadcast.
        editor.putBoolean("step_date_changed", changed);
        editor.apply();
    }

    private void scheduleAliveCheck() {
        // The alarm is scheduled 100 ms later on the handler, and only once while a request is
        // pending.
        if (!handler.hasMessages(280)) {
            Message msg = Message.obtain();
            msg.what = 280;
            handler.sendMessageDelayed(msg, 100L);
        }
    }

    private void setStepsFromIntent(Intent intent) {
        long date = intent.getLongExtra("DATE", -1L);
        long hour = intent.getLongExtra("HOUR", -1L);
        long steps = intent.getLongExtra("STEP", -1L);
        long stamp = intent.getLongExtra("STAMP", -1L);
        // DATE, HOUR and STEP must all be present and non-negative; a non-negative STAMP adds the
        // steps as a timed segment instead of to the hour.
        if (date >= 0L && hour >= 0L && steps >= 0L) {
            DailySteps current = this.stepData;
            // The live record is edited for the current day; any other day is loaded or created,
            // changed and written without merging, so it replaces the stored one.
            if (date == current.dayStart) {
                if (stamp < 0L) {
                    current.addHourSteps(this, (int) hour, (int) steps);
                } else {
                    current.addSegment(this, stamp, (int) steps);
                }
                saveStepInfoToDb(this.stepData, false);
            } else {
                DailySteps data = StepRecordDao.getStepRecord(this, date);
                if (data == null) {
                    data = new DailySteps(this, -1L, date, null);
                }
                if (stamp < 0L) {
                    data.addHourSteps(this, (int) hour, (int) steps);
                } else {
                    data.addSegment(this, stamp, (int) steps);
                }
                saveStepInfoToDb(data, false);
            }
            // A zero duration is Toast.LENGTH_SHORT.
            Toast.makeText(this, String.format(Locale.ENGLISH, "set step %d at %d on %d", Long.valueOf(steps),
                    Long.valueOf(hour), Long.valueOf(date)), 0).show();
        }
    }

    private void scheduleFreqCheck() {
        // Runs checkAliveFrequency 200 ms later, once while pending.
        if (!handler.hasMessages(281)) {
            Message msg = Message.obtain();
            msg.what = 281;
            handler.sendMessageDelayed(msg, 200L);
        }
    }

    private void updateWidget() {
        SettingsHelper.updateWidgetState(this, getSteps(), getCalories(), Boolean.TRUE);
    }

    private void scheduleReRegister() {
        // Restarting the delay means a burst of screen or request events restarts the detectors
        // once, 500 ms after the last of them.
        handler.removeMessages(293);
        handler.sendEmptyMessageDelayed(293, 500L);
    }

    private synchronized void triggerTraining(int training) {
        TimedRecord trainingSession = stepData.getActiveSegment();
        Log.d("TEST_TRAINING", "triggerTraining " + training);
        // 0 starts a segment or pauses a running one, 1 resumes without committing, 2 ends the
        // segment and merges the day into the database, and anything else is ignored.
        switch (training) {
            case 0: {
                if (trainingSession == null) {
                    stepData.startSegment(0L);
                } else {
                    trainingSession.setPaused(true);
                }
                break;
            }
            case 1: {
                if (trainingSession != null) {
                    trainingSession.setPaused(false);
                }
                return;
            }
            case 2: {
                if (trainingSession != null) {
                    stepData.endSegment();
                    saveStepInfoToDb(stepData, true);
                }
                break;
            }
            default:
                return;
        }
        // Committing zero steps broadcasts the new training state and totals.
        commitSteps(0, 0L);
    }

    private void onScreenOff() {
        Log.d("CounterService", "delayCheckScreenOffSoft  " + softMode);
        this.previousScreenOff = screenOffState;
        screenOffState = Boolean.TRUE;
        // In soft mode a screen-off session starts at once.
        if (softMode) {
            handler.sendEmptyMessage(289);
        }
    }

    private void releaseCounters() {
        // The warm-up counter is destroyed before sensors are unregistered.
        StepCounterWarmUp counter = this.type1Counter;
        if (counter != null) {
            counter.destroy();
            this.type1Counter = null;
        }
        SensorRegistrar.unregisterSensor(this, this);
        // Resetting the type to 0 stops acquireWakeLock from acting until registerSensors runs
        // again.
        this.sensorType = 0;
        this.registeredType = -1;
        this.detectorRegistered = false;
    }

    private void onScreenOn() {
        Log.d("CounterService", "delayCheckScreenOnSoft  " + softMode);
        this.previousScreenOff = screenOffState;
        screenOffState = Boolean.FALSE;
        if (softMode) {
            // The session is settled 500 ms after the screen comes on.
            handler.sendEmptyMessageDelayed(290, 500L);
        }
    }

    private boolean updateConfig(Intent intent, boolean saveToPrefs, boolean fromBroadcast) {
        // Returns false when there is no intent or no extras, so onStartCommand falls back to the
        // stored settings.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                float stride = bundle.getFloat("key_step_stride");
                float duration = bundle.getFloat("key_step_duration");
                float weight = bundle.getFloat("key_weight");
                // A missing, zero or negative goal falls back to 6000.
                this.goalSteps = bundle.getInt("key_goal", 6000);
                if (this.goalSteps <= 0) {
                    this.goalSteps = 6000;
                }
                SpeedCalculator.getInstance(this).setScales(stride, duration, weight);
                DailySteps current = this.stepData;
                if (current != null) {
                    // The loaded day is recomputed with the new stride, duration and weight
                    // scales.
                    current.refreshAll(this);
                }
                boolean prev = this.notificationEnabled;
                this.notificationEnabled = bundle.getBoolean("key_notification");
                // From API 25 the notification is always on, whatever the setting says.
                if (!this.notificationEnabled && Build.VERSION.SDK_INT >= 25) {
                    this.notificationEnabled = true;
                }
                if (this.notificationEnabled != prev) {
                    refreshForeground(true);
                }
                this.googleFitAuthed = bundle.getBoolean("key_google_fit_authed");
                int sensitivity = bundle.getInt("key_sensitivity_new_2");
                Log.e("testt", "updateConfig: " + sensitivity);
                // Only a sensitivity SensorRegistrar accepts is applied: the warm-up counter
                // reloads its own settings, otherwise the mapped value is kept when positive.
                if (SensorRegistrar.isValidSensitivity(this, sensitivity)) {
                    StepCounterWarmUp counter = this.type1Counter;
                    if (counter != null) {
                        counter.refreshSettings(this);
                    } else {
                        float mapped = SensitivityMapper.toSensitivity(sensitivity);
                        if (mapped > 0.0F) {
                            this.sensitivity = mapped;
                        }
                    }
                }
                getStepCounterSensor().setPeakThreshold(this.sensitivity);
                bundle.getInt("key_save_power");
                boolean forceSoft = bundle.getBoolean("key_force_use_soft", false);
                // Switching counting mode drops all sensors and re-registers them through message
                // 278 without init, after resetting the hardware baseline when moving off a
                // hardware sensor.
                if (forceSoft != this.forceSoft) {
                    this.forceSoft = forceSoft;
                    if (this.sensorType > 0 && forceSoft) {
                        resetHardSaveTime();
                    }
                    releaseCounters();
                    Toast.makeText(this, this.forceSoft ? "使用软计步" : "使用默认计步", 0).show();
                    Message.obtain(this.handler, 278, Boolean.FALSE).sendToTarget();
                }
                // The bundle is persisted later on the handler by saveConfigBundle.
                if (saveToPrefs) {
                    Message.obtain(this.handler, 288, bundle).sendToTarget();
                }
                return true;
            }
        }
        return false;
    }

    private void scheduleSoftCheck() {
        // Starts the alive work 20 ms after creation, once while pending.
        if (!handler.hasMessages(279)) {
            Message msg = Message.obtain();
            msg.what = 279;
            handler.sendMessageDelayed(msg, 20L);
        }
    }

    private void updateIdleStatus() {
        // Cleared so acquireWakeLock reads idle mode again; if sensorType is 0 that call returns
        // before filling it.
        this.idleState = null;
        acquireWakeLock();
        appendStatusLog(this.statusLog, "updateIdleStatus " + this.idleState);
        flushLog(true, this.statusLog);
        // When the device leaves idle, stalled sensors are checked and the totals refreshed.
        if (!this.idleState) {
            checkReRegisterListeners();
            scheduleStepCheck(100L);
        }
    }

    private void scheduleStepCheck(long delay) {
        // Message 256 commits zero steps, which re-broadcasts the totals and refreshes the
        // notification; only one such check is pending at a time.
        if (!handler.hasMessages(256)) {
            handler.sendEmptyMessageDelayed(256, delay);
        }
    }

    // Updates the foreground notification once the step data is loaded.
    private void refreshForeground(boolean force) {
        if (!this.initialized) {
            // Before the stored day is loaded, the refresh is retried through a step check after 1
            // s.
            scheduleStepCheck(1000L);
            return;
        }
        startForegroundNotification(force);
    }

    private void sendStatusLog(String data) {
        String msg = FileLogger.getInstance().uniqueStamp() + "->" + data;
        // Goes to the batched broadcast log handled by message 274.
        Message.obtain(this.handler, 274, msg).sendToTarget();
    }

    private void startForegroundNotification(boolean force) {
        // Before API 26 with notifications off, foreground is set up through the helper service
        // connection; this is skipped once done unless forced.
        if (!notificationEnabled && Build.VERSION.SDK_INT < 26) {
            if (foregroundStarted && !force) {
                return;
            }
            if (this.killerConnection == null) {
                this.killerConnection = new KillerServiceConnection();
            }
            try {
                // Any earlier binding is dropped first; the failure when nothing is bound is
                // caught and printed.
                unbindService(this.killerConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                bindService(new Intent(this, NotificationKillerService.class), this.killerConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT >= 31) {
            // From API 31 starting the foreground can be refused; the refusal is logged and a
            // reminder alarm is scheduled instead.
            try {
                startForeground(1, buildNotification());
                foregroundStarted = true;
            } catch (ForegroundServiceStartNotAllowedException e) {
                EventLogger.logEventWithValue(this, "startForeground", Build.FINGERPRINT);
                AlarmScheduler.scheduleReminderDefault(this);
            }
        } else {
            startForeground(1, buildNotification());
            foregroundStarted = true;
        }
    }

    private void scheduleAliveAlarm() {
        // Cancelling first keeps only one alive alarm scheduled.
        cancelAliveAlarm();
        AlarmScheduler.scheduleAlarm(this, 11, SettingsHelper.getAliveDelay(this));
    }

    private void checkAliveFrequency() {
        cancelFreqAlarm();
        // Uses the same hardware-or-soft choice as acquireWakeLock; the job is scheduled only when
        // the chosen policy says it is due.
        if (sensorType == 19 && (!softMode || !screenOffState)) {
            boolean usesHard = SettingsHelper.isHardAliveDue(this);
            Log.d("CounterService", "delayCheckAliveFreq hard " + usesHard);
            if (!usesHard) {
                return;
            }
        } else {
            boolean usesSoft = SettingsHelper.isSoftAliveDue(this);
            Log.d("CounterService", "delayCheckAliveFreq soft " + usesSoft);
            if (!usesSoft) {
                return;
            }
        }
        AlarmScheduler.scheduleJob(this, 12, SettingsHelper.getFreqCheckDelay(this));
    }

    private void checkScreenOffSoft() {
        if (softMode) {
            // A session that was never settled is closed with zero hardware steps before a new one
            // starts.
            if (this.screenOffData != null && !this.screenOffDone) {
                processScreenOffSteps(0, 0);
            }
            Log.d("CounterService", "doCheckScreenOffSoft at " + this.stepData.getTotalSteps());
            this.screenOffData = new ScreenOffData(this, System.currentTimeMillis());
            // The warm-up counter supplies the soft steps while the screen is off.
            if (this.type1Counter == null && Type2.enabled()) {
                this.type1Counter = new StepCounterWarmUp();
                this.type1Counter.start(this, this);
                log("Screen Soft Start");
            }
            this.screenOffDone = false;
        }
    }

    private void checkScreenOffSoftRetry() {
        // Settles the session when the screen comes on, unless a hardware reading already did.
        if (softMode && !screenOffDone) {
            processScreenOffSteps(0, 0);
        }
    }

    private void startAliveWork() {
        AlarmScheduler.scheduleTimeTask(this);
    }

    private void restartDetectors() {
        // Hardware detectors are only re-registered when neither the warm-up counter nor
        // screen-off soft mode is in use.
        if (type1Counter == null && !softMode) {
            releaseCounters();
            registerSensors(false);
        }
    }

    private void registerActions(boolean init) {
        registerSensors(init);
        // init is true only for the registration posted by onCreate; retries and mode switches
        // only re-register sensors.
        if (init) {
            logDeviceInfo();
            // Restores a screen-off session persisted by addScreenOffSteps, so soft steps survive
            // a restart.
            if (softMode && (screenOffData = ScreenOffData.restore(this, getPrefs().getString("step_info_container", ""))) != null) {
                screenOffDone = false;
            }
            IntentFilter filters = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_CONFIG");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_DATA");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_RESET_DATA");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_PAUSE_STEP_COUNTER");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_UNEXPECTED_CLOSE");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_SET_STEPS");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_DATE_CHANGED");
            filters.addAction("android.intent.action.SCREEN_OFF");
            filters.addAction("android.intent.action.SCREEN_ON");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_SERVICE_UPDATE");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_TRIGGER_TRAINING");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_REQ_TRAINING_STATUS");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_TOGGLE_DARK_MODE");
            filters.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_NOTIFY_STATUS");
            if (Build.VERSION.SDK_INT >= 23) {
                filters.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
            }
            filters.addAction("android.intent.action.USER_PRESENT");
            // The receiver is registered once here and unregistered in onDestroy.
            StepUtils.registerNotExportedReceiver(this, this.configReceiver, filters);
        }
    }

    // Batches log lines and writes them at most every 5 s, or immediately when forced or the buffer is full.
    private synchronized void flushLog(boolean force, StringBuilder builder) {
        long now = SystemClock.elapsedRealtime();
        int length = builder.length();
        // Lines are held while the buffer is at most 4096 characters and the last write was under
        // 5 s ago; then one message 273 is queued to write them.
        if (!force && length <= 4096 && lastStatusLogTime + 5000L >= now) {
            if (length > 0) {
                if (builder.charAt(length - 1) != '\n') {
                    builder.append('\n');
                }
                if (!handler.hasMessages(273)) {
                    handler.sendEmptyMessageDelayed(273, 5000L);
                }
            }
        } else {
            // The write time starts a new 5 s window.
            lastStatusLogTime = now;
            if (length > 0) {
                FileLogger.getInstance().appendSecondary(this, builder.toString());
            }
            builder.setLength(0);
        }
    }

    private double getCalories() {
        return stepData.getTotalCalories();
    }

    private Notification buildNotification() {
        int requestCode;
        Intent intent;
        // The content intent opens the training screen during a training segment and the launch
        // screen otherwise; a random request code gives each build its own PendingIntent.
        if (stepData.getActiveSegment() != null) {
            requestCode = RandomSource.getRandom().nextInt();
            intent = new Intent(this, TrainingPlayActivity.class);
        } else {
            requestCode = RandomSource.getRandom().nextInt();
            intent = new Intent(this, SplashActivity.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode,
                intent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"),
                SettingsHelper.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        // The close-button broadcast intent is built once, with request code 2.
        if (this.stepPendingIntent == null) {
            this.stepPendingIntent = PendingIntent.getBroadcast(this, 2,
                    new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_GUIDE_CLOSE_NOTIFICATION")
                            .setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking"),
                    SettingsHelper.withImmutableFlag(PendingIntent.FLAG_UPDATE_CURRENT));
        }
        createNotificationChannel();
        return createNotification(this, "step_counter_channel", getSteps(), this.goalSteps, getCalories(), pendingIntent,
                this.stepPendingIntent);
    }

    /**
     * Static so onCreate can post a placeholder before any data is loaded, with zero values and
     * null intents.
     */
    public static Notification createNotification(Context context, String channelId, int steps, int goalSteps,
            double calories, PendingIntent pendingIntent, PendingIntent closePendingIntent) {
        boolean isMiui12 = DeviceFeatures.isMiui(context);
        int layout = R.layout.aa_widget_notification_2;
        int smallLayout;
        // The layout depends on the isMiui result, the dark-mode flag and the isHwDevice result,
        // in that order.
        if (isMiui12) {
            smallLayout = R.layout.aa_widget_notification_2_miui12;
        } else if (darkMode) {
            smallLayout = R.layout.aa_widget_notification_2_dark_mode;
            if (DeviceFeatures.isHwDevice()) {
                smallLayout = R.layout.aa_widget_notification_2_dark_mode_hw;
            }
        } else if (DeviceFeatures.isHwDevice()) {
            smallLayout = R.layout.aa_widget_notification_2_hw;
        } else {
            smallLayout = R.layout.aa_widget_notification_2;
        }
        // Infinite or NaN calories are shown as 0.
        double safeCalories = !Double.isInfinite(calories) && !Double.isNaN(calories) ? calories : 0.0;
        RemoteViews bigViews;
        // An expanded view is built on large screens or on the isMiui path; there the collapsed
        // view also uses the small layout.
        if (DebugLog.isLargeScreen() || isMiui12) {
            bigViews = new RemoteViews(context.getPackageName(),
                    isMiui12 ? R.layout.aa_widget_notification_2_miui12_big : R.layout.aa_widget_notification_2_31big);
            if (isMiui12) {
                layout = smallLayout;
            }
        } else {
            layout = smallLayout;
            bigViews = null;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), layout);
        // White icons are used only for the light, collapsed-only, non-isMiui layout.
        if (!darkMode && bigViews == null && !isMiui12) {
            views.setImageViewResource(R.id.a_iv_steps, R.drawable.a_notification_step_counter_white);
            views.setImageViewResource(R.id.a_iv_calories, R.drawable.a_calorie_counter_white);
            views.setImageViewResource(R.id.a_iv_detail, R.drawable.a_ic_notify_detail_white);
        } else {
            views.setImageViewResource(R.id.a_iv_steps, R.drawable.a_notification_step_counter);
            views.setImageViewResource(R.id.a_iv_calories, R.drawable.a_calorie_counter);
            views.setImageViewResource(R.id.a_iv_detail, R.drawable.a_ic_notify_detail);
        }
        views.setProgressBar(R.id.a_pb_progress, goalSteps, steps, false);
        int sdkVersion = Build.VERSION.SDK_INT;
        // The close button is shown only below API 25, the same levels where the notification
        // setting can be off.
        if (sdkVersion < 25) {
            views.setImageViewResource(R.id.a_iv_close, R.drawable.a_notification_close);
            views.setOnClickPendingIntent(R.id.a_iv_close, closePendingIntent);
            views.setViewVisibility(R.id.a_iv_close, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.a_iv_close, View.GONE);
        }
        int iconRes = sdkVersion >= 21 ? R.drawable.a_ic_notification_v21 : R.drawable.a_ic_notification;
        views.setTextViewText(R.id.a_tv_steps, String.valueOf(steps));
        // Calories are rounded half up to one decimal, e.g. 12.35 shows as 12.4.
        String caloriesText = String.valueOf(BigDecimal.valueOf(safeCalories).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue());
        views.setTextViewText(R.id.a_tv_calories, caloriesText);
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(iconRes)
                    .setContent(views)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(false)
                    .setPriority(2)
                    .setGroup("pedometer.stepcounter.calorieburner.pedometerforwalking")
                    .setOngoing(true);
            if (bigViews != null) {
                bigViews.setImageViewResource(R.id.a_iv_steps, R.drawable.a_notification_step_counter);
                bigViews.setImageViewResource(R.id.a_iv_calories, R.drawable.a_calorie_counter);
                bigViews.setImageViewResource(R.id.a_iv_detail, R.drawable.a_ic_notify_detail);
                bigViews.setProgressBar(R.id.a_pb_progress, goalSteps, steps, false);
                bigViews.setViewVisibility(R.id.a_iv_close, View.GONE);
                bigViews.setTextViewText(R.id.a_tv_steps, String.valueOf(steps));
                bigViews.setTextViewText(R.id.a_tv_calories, caloriesText);
                builder.setCustomBigContentView(bigViews).setStyle(new NotificationCompat.DecoratedCustomViewStyle());
            }
            // Returns null if building throws, after logging it.
            return builder.build();
        } catch (Exception e) {
            EventLogger.logException(context, "getNotification", e, false);
            return null;
        }
    }

    private double getDistance() {
        // Reads the static distance kept by CalorieCalculator, which onCreate and resetStepData
        // reset.
        return CalorieCalculator.distance;
    }

    private int getSeconds() {
        return stepData.getTotalSeconds();
    }

    private int getSteps() {
        return stepData.getTotalSteps();
    }

    private void loadStepData() {
        // Launch info is fetched again only if onCreate could not get it.
        if (!configLoaded) {
            StartupHelper.getLaunchInfo(this);
        }
        SettingsHelper.clearCache();
        long now = System.currentTimeMillis();
        long todayStamp = DateUtils.toDateNumberFromMillis(now);
        StringBuilder detail = new StringBuilder("loadMoreStep");
        DailySteps loaded = SettingsHelper.loadStepsForDate(this, todayStamp, detail);
        String loadMsg;
        // With nothing stored a new record is started; when one is found, the save times are set
        // to now so saveStepInfo does not write it straight back.
        if (loaded == null) {
            loaded = new DailySteps(this, now);
            loadMsg = detail.toString();
        } else {
            this.lastSaveWall = now;
            this.lastSaveElapsed = SystemClock.elapsedRealtime();
            loadMsg = loaded.toDebugString();
        }
        this.stepData = loaded;
        loaded.markHourActive(now);
        this.savedSteps = this.stepData.getTotalSteps();
        log("init steps " + this.savedSteps + ", " + loadMsg);
        this.lastSteps = this.savedSteps;
        // Starts the periodic state log and loads the baselines and hold flags before steps are
        // accepted.
        checkStepState();
        loadStepCalcFactor();
        this.initialized = true;
        // Message 296 merges the loaded day with the database and reports back, so the totals
        // reflect both.
        this.handler.sendEmptyMessageDelayed(296, 100L);
    }

    private boolean isStepDateChanged() {
        return getPrefs().getBoolean("step_date_changed", false);
    }

    private Intent buildConfigIntent() {
        Intent intent = new Intent();
        SharedPreferences prefs = getPrefs();
        // Defaults for an empty store: stride 68, duration 1, weight 70, notification on,
        // sensitivity 2.
        intent.putExtra("key_step_stride", prefs.getFloat("key_step_stride", 68.0F));
        intent.putExtra("key_step_duration", prefs.getFloat("key_step_duration", 1.0F));
        intent.putExtra("key_weight", prefs.getFloat("key_weight", 70.0F));
        intent.putExtra("key_notification", prefs.getBoolean("key_notification", true));
        intent.putExtra("key_sensitivity_new_2", prefs.getInt("key_sensitivity_new_2", 2));
        intent.putExtra("key_save_power", prefs.getInt("key_save_power", SettingsHelper.getDefaultPowerSave(this)));
        intent.putExtra("key_google_fit_authed", prefs.getBoolean("key_google_fit_authed", false));
        return intent;
    }

    private void loadStepCalcFactor() {
        SharedPreferences prefs = getPrefs();
        // Stored values are read only while some in-memory value is still unset, so the running
        // baseline is never overwritten by older cached values.
        if (this.hardSaveTime < 0L || this.hardSaveDateTime < 0L || this.hardSaveStep < 0 || this.cacheSaveSpeed < 0.0F) {
            this.hardSaveTime = prefs.getLong("hard_save_time", Long.MAX_VALUE);
            this.hardSaveDateTime = prefs.getLong("hard_save_date_time", 0L);
            this.hardSaveStep = prefs.getInt("hard_save_step", 0);
            this.hardInitStep = prefs.getInt("hard_init_step", this.hardSaveStep);
            this.cacheSaveSpeed = prefs.getFloat("cache_save_speed", 550.0F);
        }
        if (this.lastTrySaveDate < 0L) {
            this.lastTrySaveDate = prefs.getLong("last_try_save_date", 0L);
        }
        // A pending message 305 means the in-memory flags are newer than the stored ones, so they
        // are not reloaded.
        if (!this.handler.hasMessages(305)) {
            boolean tooFast = prefs.getBoolean("last_too_fast", false);
            if (tooFast != this.tooFastState) {
                int tooFastStep = prefs.getInt("last_too_fast_step", 0);
                this.tooFastState = tooFast;
                this.tooFastStep = tooFastStep;
            }
            boolean minus = prefs.getBoolean("last_minus", false);
            if (minus != this.minusState) {
                int minusStep = prefs.getInt("last_minus_step", 0);
                this.minusState = minus;
                this.minusStep = minusStep;
            }
        }
        Log.d("CounterService", "loadStepCalcFactor: " + this.tooFastStep);
    }

    private void checkStepState() {
        // Runs every ten minutes, logging the totals only when they changed.
        if (!this.handler.hasMessages(276)) {
            if (this.lastSteps != this.savedSteps) {
                log("now steps " + this.savedSteps + ", " + this.stepData.toDebugString());
                this.lastSteps = this.savedSteps;
            }
            if (this.softMode) {
                ScreenOffData data = this.screenOffData;
                if (data != null) {
                    int screenOffTotal = data.getSteps();
                    if (this.screenOffSteps != screenOffTotal) {
                        log("now screen off soft steps " + screenOffTotal);
                        this.screenOffSteps = screenOffTotal;
                    }
                }
            }
            this.handler.sendEmptyMessageDelayed(276, 600000L);
        }
    }

    public void commitSteps(int step, long ms) {
        synchronized (this) {
            // This call broadcasts anyway, so pending step checks and throttled re-broadcasts are
            // dropped.
            this.handler.removeMessages(256);
            this.handler.removeMessages(306);
            applySteps(step, ms, false);
        }
    }

    protected boolean processScreenOffSteps(int hardSteps, int ms) {
        if (hardSteps > 0) {
            Log.d("CounterService", "processScreenOffSteps hard step " + hardSteps);
        }
        ScreenOffData data = this.screenOffData;
        boolean hasSteps = false;
        if (data != null) {
            int softSteps = data.getSteps();
            String logMsg = "processScreenOffSteps soft step " + softSteps + ", hard " + hardSteps + ", now " + this.stepData.getTotalSteps();
            Log.d("CounterService", logMsg);
            log(logMsg);
            // The soft count replaces the record when it is larger than the hardware increment;
            // e.g. hardware 40 and soft 55 apply the soft data and return true, while hardware 60
            // and soft 55 return false.
            if (hardSteps < softSteps) {
                this.stepData = this.screenOffData.applyTo(this, this.stepData);
                scheduleStepCheck(50L);
                hasSteps = true;
            }
            // The stored session is removed and the session ended whatever the outcome.
            getPrefs().edit().remove("step_info_container").apply();
        }
        this.screenOffDone = true;
        this.screenOffData = null;
        return hasSteps;
    }

    /**
     * Checks a batch of steps against plausible walking speed, folding in idle time reported
     * with zero-step events, and drops or corrects batches that are too fast.
     */
    protected boolean validateSteps(StepSample sample, String source) {
        SharedPreferences prefs = getPrefs();
        StepEvent hardEvent = sample.hardEvent;
        int zeroDuration;
        int zeroTotal;
        if (hardEvent != null) {
            zeroDuration = hardEvent.flags;
            zeroTotal = hardEvent.peakCount;
        } else {
            zeroTotal = 0;
            zeroDuration = 0;
        }
        if (cacheSaveSpeed < 0.0F) {
            cacheSaveSpeed = prefs.getFloat("cache_save_speed", 550.0F);
            log("load cached speed " + cacheSaveSpeed);
        }
        float speed = cacheSaveSpeed;
        // The average used for rebuilding durations is capped at 1500 ms per step.
        if (speed > 1500.0F) {
            speed = 1500.0F;
        }
        boolean valid = true;
        // The last idle interval is added up front and taken out of the remaining idle total so it
        // is not counted twice.
        if (zeroDuration > 0) {
            Log.d("NOW_TEST", "0 step " + sample.steps + " fallback from " + sample.durationMs + " with " + zeroDuration);
            sample.durationMs += (long) zeroDuration;
            zeroTotal -= zeroDuration;
        }
        while (true) {
            long ms = sample.durationMs;
            long steps = sample.steps;
            // Batches slower than one step per 1.5 s get a duration rebuilt from the average; e.g.
            // 10 steps over 60000 ms with an average of 550 become 5500 ms.
            if (ms > 1500L * steps) {
                sample.durationMs = (int) (steps * speed);
                break;
            }
            String prefix;
            // More than 20 steps at 50 ms per step or less are dropped unless idle time is left,
            // which is added once before checking again.
            if (ms <= steps * 50L && steps > 20L) {
                if (zeroTotal <= 0) {
                    logDroppedStep(source, "每秒大于20步", ms, steps);
                    log(source + " Drop step " + sample.steps + " ms " + sample.durationMs);
                    sample.steps = 0L;
                    sample.durationMs = 0L;
                    valid = false;
                    break;
                }
                sample.durationMs = ms + zeroTotal;
                prefix = "1 step ";
            } else {
                // Over 1000 steps at under 200 ms per step are dropped unless idle time is left;
                // all other batches are accepted here.
                if (ms >= 200L * steps || steps <= 1000L) {
                    // Small batches update the average, weighted as 100 earlier steps; e.g. 550
                    // and 5 steps over 3000 ms give (55000 + 3000) / 105, about 552.4.
                    if (steps < 10L && ms > 50L * steps) {
                        speed = (speed * 100.0F + ms) / (steps + 100L);
                        cacheSaveSpeed = speed;
                    }
                    break;
                }
                if (zeroTotal <= 0) {
                    logDroppedStep(source, "大步数每秒大于5步", ms, steps);
                    log(source + " Drop one time steps " + sample.steps + " ms " + sample.durationMs);
                    sample.steps = 0L;
                    sample.durationMs = 0L;
                    valid = false;
                    // After a drop the zeroed sample passes the next check and the loop ends.
                    continue;
                }
                sample.durationMs = ms + zeroTotal;
                prefix = "2 step ";
            }
            Log.d("NOW_TEST", prefix + sample.steps + " fallback to total as " + sample.durationMs);
            // Idle time is used at most once per batch.
            zeroTotal = 0;
        }
        Log.d("NOW_TEST", "cache_save_speed " + speed);
        return valid;
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        // The delayed recheck re-runs saveStepInfo with no steps, which can then pass the write
        // throttle.
        if (what == 261) {
            updateStepData(0, 0L, false);
            return;
        }
        // Codes 256, 295 and 306 fall through the switch to commitSteps(0, 0) at the end, which
        // broadcasts the totals.
        switch (what) {
            case 256:
                break;
            case 257: {
                Object obj = msg.obj;
                if (obj instanceof StepEvent) {
                    StepEvent event = (StepEvent) obj;
                    // Baselines and hold flags are loaded before each sensor event.
                    loadStepCalcFactor();
                    // Events without a counter reading come from peak detection and are committed
                    // directly.
                    if (event.rawValue < 0) {
                        commitSteps(event.steps, event.intervalMs);
                        return;
                    }
                    processHardCounter(event);
                }
                return;
            }
            case 258: {
                Object obj = msg.obj;
                if (obj instanceof StepEvent) {
                    StepEvent event = (StepEvent) obj;
                    // In screen-off soft mode the Type2 steps go to the session instead of the day
                    // record.
                    if (softMode) {
                        addScreenOffSteps(event.steps, event.intervalMs);
                        return;
                    }
                    commitSteps(event.steps, event.intervalMs);
                }
                return;
            }
            case 263:
                resetStepData(msg.arg1);
                return;
            case 264:
                updateWidget();
                return;
            // On a date change the totals are committed, the alive work is rescheduled and the
            // stored state is dumped.
            case 265:
                commitSteps(0, 0L);
                startAliveWork();
                Log.d("FA", "被杀统计切换日期: ");
                SettingsHelper.dumpStepState(this, getPrefs(), false);
                return;
            case 272:
                loadStepData();
                return;
            case 273: {
                Object obj = msg.obj;
                if (obj instanceof String) {
                    appendLogLine(this.statusLog, String.valueOf(obj));
                }
                flushLog(false, this.statusLog);
                return;
            }
            case 274: {
                Object obj = msg.obj;
                if (obj != null) {
                    this.broadcastLog.append(String.valueOf(obj));
                }
                long now = SystemClock.elapsedRealtime();
                int length = this.broadcastLog.length();
                // Broadcast log lines are held while the buffer is at most 4096 characters and the
                // last write was under 5 s ago; otherwise the buffer is written and cleared.
                if (length <= 4096 && lastBroadcastLogTime + 5000L >= now
                        && (length <= 2 || this.broadcastLog.charAt(length - 2) != '\n')) {
                    if (length > 0) {
                        this.broadcastLog.append('\n');
                        if (!this.handler.hasMessages(274)) {
                            this.handler.sendEmptyMessageDelayed(274, 5000L);
                        }
                    }
                    return;
                }
                lastBroadcastLogTime = now;
                FileLogger.getInstance().appendSecondary(this, this.broadcastLog.toString());
                this.broadcastLog.setLength(0);
                return;
            }
            case 275:
                updateExpectedStatus(false);
                return;
            case 276:
                checkStepState();
                return;
            case 277:
                updateExpectedStatus(true);
                return;
            case 278: {
                Object obj = msg.obj;
                // true marks the first registration from onCreate, which also sets up the
                // receiver.
                registerActions(obj instanceof Boolean ? ((Boolean) obj).booleanValue() : false);
                return;
            }
            case 279:
                startAliveWork();
                return;
            case 280:
                scheduleAliveAlarm();
                return;
            case 281:
                checkAliveFrequency();
                return;
            case 288: {
                Object obj = msg.obj;
                if (obj instanceof Bundle) {
                    saveConfigBundle((Bundle) obj);
                }
                return;
            }
            case 289:
                checkScreenOffSoft();
                return;
            case 290:
                checkScreenOffSoftRetry();
                return;
            case 291:
                addScreenOffSteps(0, 0L);
                return;
            case 293:
                restartDetectors();
                return;
            case 294:
                cacheStepData(this.stepData);
                return;
            case 295: {
                // A returned copy is merged into the live record, and the database date is
                // remembered before the totals are broadcast.
                if (msg.obj instanceof DailySteps) {
                    long stamp = DateUtils.getTodayDateNumber();
                    this.stepData.mergeHourRecords((DailySteps) msg.obj, stamp);
                    this.stepData.mergeSegments((DailySteps) msg.obj);
                    this.stepData.fillActiveHours(System.currentTimeMillis());
                }
                this.savedToDb = true;
                log("last " + lastTrySaveDate + ", to Db:" + this.stepData.toDebugString());
                long lastDate = lastTrySaveDate;
                long date = this.stepData.dayStart;
                if (lastDate != date) {
                    lastTrySaveDate = date;
                }
                break;
            }
            case 296:
                // Merges the freshly loaded day with the database and always asks for the copy
                // back.
                saveStepInfoToDb(this.stepData, true, true);
                return;
            case 304: {
                // Posted 4 s after a start that was not marked as not-alive, telling the app the
                // service had been killed.
                Intent killedIntent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_ONCE_KILLED");
                killedIntent.setPackage("pedometer.stepcounter.calorieburner.pedometerforwalking");
                sendBroadcast(killedIntent);
                DebugLog.log("KillCheck", "delay sent killed");
                return;
            }
            case 305: {
                // The debounced write of the hold flags scheduled by processHardCounter.
                SharedPreferences.Editor editor = getPrefs().edit();
                cacheFlags(editor);
                editor.apply();
                return;
            }
            case 306:
                break;
            default:
                return;
        }
        commitSteps(0, 0L);
    }

    @Override
    public void onStep(StepEvent stepEvent) {
        // Moves Type2 steps onto the handler thread, where case 258 handles them.
        Message.obtain(this.handler, 258, stepEvent).sendToTarget();
    }

    @Override
    public void onLog(String msg) {
        log(msg);
    }

    /**
     * Log lines are stamped now but appended on the handler thread via message 273; null and empty
     * messages are dropped.
     */
    public void log(String msg) {
        if (msg != null && msg.length() != 0) {
            String line = FileLogger.getInstance().uniqueStamp() + "->" + msg;
            Message.obtain(this.handler, 273, line).sendToTarget();
        }
    }

    public synchronized void addScreenOffSteps(int step, long ms) {
        if (screenOffData != null) {
            long now = System.currentTimeMillis();
            // Each step restarts a 3 s timer whose zero-step call persists the session once
            // stepping stops.
            if (step != 0) {
                screenOffData.addSteps(this, now, step, ms);
                handler.removeMessages(291);
                handler.sendEmptyMessageDelayed(291, 3000L);
            }
            // Persist at most every 3 s in case the process is killed.
            if (now >= lastScreenOffSave + 3000L) {
                lastScreenOffSave = now;
                getPrefs().edit().putString("step_info_container", screenOffData.serialize()).apply();
            }
        }
    }

    public StepFilter getStepCounterSensor() {
        if (this.stepCounterSensor == null) {
            // Built lazily with the cached initial counter value and the current threshold,
            // inclusion flag and source type.
            this.stepCounterSensor = new StepFilter(this.hardInitStep);
            this.stepCounterSensor.setPeakThreshold(this.sensitivity);
            this.stepCounterSensor.setIncludeRawValue(this.sensorEnabled);
            this.stepCounterSensor.setTypeEnabled(this.sensorType);
        }
        return this.stepCounterSensor;
    }

    public SoftStepCalculator getSoftCalculator() {
        // Created on first use by the soft counting policy.
        if (this.softStepCalculator == null) {
            this.softStepCalculator = new SoftStepCalculator();
        }
        return this.softStepCalculator;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        log("onAccuracyChanged " + sensor.getType() + ", " + accuracy);
        Log.d("TEST", "onAccuracyChanged " + sensor.getType() + ", " + accuracy);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Updating resources keeps later string and layout lookups in the new configuration.
        getResources().updateConfiguration(newConfig, null);
        handleUiModeChange(newConfig);
    }

    @Override
    public void onCreate() {
        EventLogger.configure(false, true);
        EventLogger.logEvent(this, "CounterService onCreate" + Build.FINGERPRINT);
        super.onCreate();
        this.configLoaded = StartupHelper.getLaunchInfo(this) != null;
        Log.d("CounterService", "onCreate");
        SettingsHelper.lastResetTime = 0L;
        // From API 26 a placeholder foreground notification with zero values is posted right away.
        if (Build.VERSION.SDK_INT >= 26) {
            createNotificationChannel();
            startForeground(1, createNotification(this, "step_counter_channel", 0, 0, 0.0, null, null));
        }
        startElapsed = SystemClock.elapsedRealtime();
        // The handler and a placeholder record must exist before any message or sensor event
        // arrives.
        this.handler = new SafeHandler<>(this);
        this.stepData = new DailySteps(this, System.currentTimeMillis());
        // Posted in order: load the stored day, register sensors and the receiver, then start the
        // alive work.
        handler.sendEmptyMessage(272);
        CalorieCalculator.reset();
        Message.obtain(this.handler, 278, Boolean.TRUE).sendToTarget();
        scheduleSoftCheck();
        this.shouldLive = true;
        this.firstStart = true;
        ThemeUtils.Companion themeUtils = ThemeUtils.Companion;
        darkMode = themeUtils.isDarkMode(this);
    }

    @Override
    public void onDestroy() {
        EventLogger.logEvent(this, "CounterService onDestroy");
        super.onDestroy();
        // Set before the handler is cleared, so pending database writes drop out as soon as they
        // get the lock.
        this.destroyed = true;
        PowerManager.WakeLock lock = longWakeLock;
        if (lock != null && lock.isHeld()) {
            longWakeLock.release();
            longWakeLock = null;
        }
        PowerManager.WakeLock shortLock = shortWakeLock;
        if (shortLock != null && shortLock.isHeld()) {
            shortWakeLock.release();
            shortWakeLock = null;
        }
        // Pending messages are dropped before the final save and broadcast.
        this.handler.removeCallbacksAndMessages(null);
        appendStatusLog(this.statusLog, "onDestroy should live " + this.shouldLive + ", init " + this.initialized
                + ", with data " + this.stepData.toDebugString());
        flushLog(true, this.statusLog);
        this.broadcastLog.setLength(0);
        releaseCounters();
        try {
            BroadcastReceiver receiver = this.configReceiver;
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.configReceiver = null;
        if (this.initialized) {
            // hardInitStep is cached as -1 here, and the day is saved synchronously, without the
            // worker thread.
            this.hardInitStep = -1;
            cacheStepData(this.stepData);
            StepRecordDao.saveStepRecord(this, this.stepData);
        }
        // A forced final broadcast gives listeners the closing totals without training values.
        sendStepBroadcast(getSteps(), getSeconds(), getCalories(), getDistance(), -1, -1, -1.0, true);
        // An unplanned stop is announced to NotificationService; a paused stop resets the baseline
        // and cancels both alarms.
        if (this.shouldLive) {
            Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_UNEXPECTED_CLOSE");
            intent.setClass(this, NotificationService.class);
            sendBroadcast(intent);
        } else {
            resetHardSaveTime();
            cancelAliveAlarm();
            cancelFreqAlarm();
        }
        // Cleared again because teardown posted new log and step messages.
        handler.removeCallbacksAndMessages(null);
        EventLogger.configure(false, false);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        StepEvent stepEvent;
        StepFilter counterSensor = getStepCounterSensor();
        // An enabled filter means software counting, so events go to peak detection; otherwise
        // they are filtered as hardware readings, checked against the detector when one is
        // registered.
        if (counterSensor.isEnabled()) {
            stepEvent = counterSensor.detectPeak(sensor, event);
            if (stepEvent != null) {
                log("Soft Step:" + stepEvent.steps);
                sendStatusLog(counterSensor.dumpPeaks(this));
            }
            if (StepDiagnostics.isEnabled()) {
                log(StepDiagnostics.format(StepDiagnostics.data()));
            }
        } else {
            stepEvent = counterSensor.filterEvent(sensor, event, detectorRegistered);
            if (stepEvent != null) {
                int realSteps = counterSensor.extractStepValue(event);
                log("Hard Step:" + stepEvent.steps + " real:" + realSteps + " stamp " + event.timestamp / 1000000L);
                Log.d("TEST", "Hard Step:" + stepEvent.steps + " real:" + realSteps);
                log("MyTest sensor return step " + stepEvent.steps + ", real " + realSteps + ", at "
                        + SystemClock.elapsedRealtime() + ", from " + event.timestamp / 1000000L);
                String trace = counterSensor.drainLog();
                if (trace.length() > 0) {
                    log(trace);
                }
            }
        }
        if (stepEvent != null) {
            sendStepEvent(stepEvent);
            // Only events that yielded steps count as sensor activity for
            // checkReRegisterListeners.
            lastSensorTime = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EventLogger.logEvent(this, "CounterService onStartCommand" + Build.FINGERPRINT);
        int result = super.onStartCommand(intent, flags, startId);
        Log.d("CounterService", "onStartCommand");
        log("onStart CounterService " + firstStart);
        // A restart with a null intent after the first start re-posts the notification from API
        // 26, forcing it on.
        if (!firstStart && intent == null && Build.VERSION.SDK_INT >= 26) {
            notificationEnabled = true;
            startForegroundNotification(true);
        }
        // Settings are read on the first start and on restarts: from the intent, or from
        // preferences when it has no extras.
        if (firstStart || intent == null) {
            if (!updateConfig(intent, true, false)) {
                updateConfig(buildConfigIntent(), false, false);
            }
            if (intent != null) {
                DebugLog.log("KillCheck", "intent has " + intent.hasExtra("key_should_alive") + ", is alive "
                        + intent.getBooleanExtra("key_should_alive", false));
                // A start without the key, or with it set to true, schedules the killed broadcast
                // after 4 s.
                if (!intent.hasExtra("key_should_alive") || intent.getBooleanExtra("key_should_alive", false)) {
                    handler.sendEmptyMessageDelayed(304, 4000L);
                    log(SettingsHelper.dumpStepState(this, getPrefs(), true));
                }
            }
        }
        String customAction = null;
        if (intent != null) {
            customAction = intent.getStringExtra("bundle_key_custom_action");
        }
        boolean aliveAlarm = "bundle_value_alive_alarm".equals(customAction);
        boolean freqAlarm = "bundle_value_alive_alarm_freq".equals(customAction);
        // Alarm starts and the first start each reschedule the matching alive check.
        if (aliveAlarm || firstStart) {
            scheduleAliveCheck();
        }
        if (freqAlarm || firstStart) {
            scheduleFreqCheck();
        }
        firstStart = false;
        // Every start re-evaluates the wake lock, refreshes the totals and checks for stalled
        // sensors.
        acquireWakeLock();
        scheduleStepCheck(50L);
        checkReRegisterListeners();
        lastStartTime = SystemClock.elapsedRealtime();
        return result;
    }

    protected SharedPreferences getPrefs() {
        WeakReference<SharedPreferences> ref = prefsRef;
        SharedPreferences prefs;
        if (ref != null) {
            prefs = ref.get();
        } else {
            prefs = null;
        }
        if (prefs == null) {
            // The preferences come from SettingsHelper's storage context and are cached weakly for
            // all instances.
            prefs = SettingsHelper.getStorageContext(this, "service").getSharedPreferences("service", MODE_PRIVATE);
            prefsRef = new WeakReference<>(prefs);
        }
        return prefs;
    }

    /**
     * Mutable so validateSteps can rewrite the steps and duration in place; hardEvent is null for
     * samples with no hardware event.
     */
    public static class StepSample {
        public long steps;
        public long durationMs;
        public StepEvent hardEvent;

        public StepSample(long steps, long durationMs, StepEvent hardEvent) {
            this.steps = steps;
            this.durationMs = durationMs;
            this.hardEvent = hardEvent;
        }
    }

    /**
     * Used only on pre-26 devices with notifications off; disconnects need no handling because the
     * connection is dropped once it has connected.
     */
    class KillerServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            processKillerConnected(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    }
}
