/*
 * Runs an active workout as a foreground service. Each tick advances whichever timer the session's
 * mode selects, merges sensor and location data into the shared WorkoutSession singleton, rebuilds
 * the ongoing notification and decides on spoken prompts, then schedules the next tick. Location
 * fixes arrive from the platform LocationManager and, with Play services present, from the fused
 * provider through ServiceCallback; both paths end in handleLocation. A snapshot is cached every
 * five seconds and written to the database on a background thread. Log lines are buffered and
 * flushed at most every five seconds, and finishWorkout saves or deletes the record before
 * stopping the service.
 */
package com.zaldadex.stepcounter.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import altitude.AltitudeFilter;

import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;

import app.web.VolumeHelper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import app.config3.FeatureFlags;

import format.DistanceFormatter;

import gps.LocationFilter;

import app.handler.ReceiverHolder;
import app.handler.WeakHandler;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.ui.ScrollLimiter;

import app.logging.Logger;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.util3.AbTestConfig;
import app.util3.DateTimeUtils;

import app.timing.ExerciseList;
import app.timing.BaseTimer;
import app.track.GeoPoint;
import app.timing.MinuteTimer;
import app.timing.PlanItem;
import app.timing.HoldTimer;
import app.track.Workout;
import app.track.Workout2;

import prefs.TtsLogger;

import app.util.EventLogger;
import app.util.FileLogger;
import app.util.LocaleUtils;
import app.util.SpeedCalculator;
import app.util.StepUtils;

import je.UtteranceListener;

import j4.ServiceBinder;
import workout.PathSimplifier;
import app.workout2.TipProvider;
import app.workout2.WorkoutDbUtils;
import app.workout2.WorkoutPrefs;
import app.workout2.WorkoutSession;
import app.workout2.WorkoutUtils;

/**
 * Serves as its own GPS LocationListener, as the callback for both WeakHandler instances
 * (handleMessage handles messages from the main handler and from bgHandler alike), and as the
 * callback for the broadcasts registered in onCreate.
 */
public class WorkOutService extends Service implements LocationListener,
        WeakHandler.HandlerCallback,
        ReceiverHolder.ReceiverCallback2 {
    ServiceBinder<WorkOutService> binder = null;
    /**
     * Carries ticks (0), signal rechecks (1), session restore (2), the location watchdog (3),
     * location rechecks (4), speech (5) and log flush and append (100, 101). All of them are
     * dispatched through handleMessage.
     */
    WeakHandler<WorkOutService> handler = null;
    HandlerThread bgThread = null;
    /**
     * Built on bgThread's looper and used only for message 50, the delayed database write, so
     * saveDbRecord runs off the handler thread.
     */
    WeakHandler<WorkOutService> bgHandler = null;
    ReceiverHolder<WorkOutService> receiver = null;
    private LocationManager locationManager;
    private FusedLocationProviderClient fusedClient;
    private LocationCallback fusedCallback;
    /**
     * Number of stored workouts up to this session's start, plus one. updateStepSession fills it
     * once the session has started, and 0 means not yet counted. checkProgress uses it to choose
     * prompt 3 (more than one) or prompt 7.
     */
    private int workoutCount;
    /**
     * Copies of the plan item and minute timer from the previous tick, used to detect bucket and
     * boundary changes between ticks.
     */
    private PlanItem prevTimeSession = null;
    private MinuteTimer timeRecord = null;
    private AudioManager audioManager = null;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Pending log lines joined by newlines. appendLog adds to it, and flushLog writes it out and
     * empties it.
     */
    private StringBuilder logBuffer = new StringBuilder(4096);
    /**
     * Last voice time interval, distance interval and unit type seen by updateTrackingState. The
     * -1 starting values make the first call treat the settings as changed.
     */
    private int alarmMinutes = -1;
    private int alarmUnits = -1;
    private int flagState = -1;
    /**
     * Metres per distance unit for distance alerts: 1000 for metric, about 1609 when units are
     * miles.
     */
    private float stepLength = 1000.0F;
    boolean stopped = false;
    boolean googleLocationOn = false;
    boolean gpsLocationOn = false;
    /**
     * Number of whole time and distance intervals already announced. Integer.MAX_VALUE keeps an
     * alert kind silent until updateTrackingState recomputes it.
     */
    int alertMinutes = 0;
    int alertUnitsDone = 0;
    /**
     * Realtime of the last spoken summary (announceSignal mode 4), read by isRecentlyAnnounced.
     */
    long lastSpeakTime = 0;
    /**
     * Static, so its state is shared by every instance in the process. handleLocation compares
     * time gaps with its getOffset() in seconds and feeds the gaps to applyScroll.
     */
    private static final ScrollLimiter filterParams = new ScrollLimiter(5, 1, 30, 0);
    private float soundVolume = 0.7F;
    private int soundId = 0;
    /**
     * Delay in milliseconds before the next tick message 0. Each per-mode update method sets it.
     */
    private int nextTickDelay = 1000;
    private boolean isPaused = false;
    /**
     * Reset at the start of each updateWorkout. checkProgress sets it to 3 or 7 when a time target
     * forces completion; that suppresses the immediate announcement, and updateWorkout returns the
     * value to its caller.
     */
    int pendingSignal = 0;
    /**
     * Number of extra 200 ms ticks still allowed after an update asks to stop ticking.
     */
    int retryTicks = 0;
    /**
     * Holds !WorkoutUtils.isTreadmill(this), refreshed by checkLocation. While it is false,
     * updateStepSession adds step-derived distance and the calorie estimate.
     */
    boolean locationDisabled = false;
    /**
     * Fix time at which classifyJump first returned a negative result; 0 when no such run is in
     * progress.
     */
    long lostSince = 0;
    /**
     * Altitude filter reused across consecutive recorded fixes. It is set to null whenever the
     * chain of fixes breaks, so a fresh instance is obtained.
     */
    AltitudeFilter altitudeFilter = null;
    /**
     * Count of consecutive positive classifyJump results, plus whether the previous fix carried
     * altitude.
     */
    int altitudeStreak = 0;
    boolean lastHadAltitude = false;
    private ExerciseList session = null;
    private ExerciseList prevSession = null;
    private HoldTimer stepRecord = null;
    private NotificationManager notificationManager = null;
    private SoundPool soundPool = null;
    private String[] stepTitles = null;
    private Vibrator vibrator = null;
    /**
     * Timeline captured by updateRecordAsync, so saveDbRecord can still log it after finishWorkout
     * has cleared session.
     */
    long[] cachedStats = null;
    /**
     * Today's sensor step and calorie counters as of the previous tick. A value of -1 means a new
     * baseline is taken on the next tick; pauseResume sets this on resume.
     */
    private int baseSteps = -1;
    private double baseDistance = -1.0;
    /**
     * Last calorie estimate from updateStepSession. Only rises from this value are added to the
     * bucket; -1 means no estimate yet.
     */
    private double lastDistance = -1.0;
    /**
     * Fix time of the previous recorded fix in the motion chain; 0 when the chain is broken.
     */
    private long lastLocationTime = 0;
    /**
     * Current signal level (-1 unknown, 0 none, 1 to 3 rising quality) and the level speakStatus
     * last acted on.
     */
    private int lastSignal = -1;
    private int lastSayState = -1;
    /**
     * Realtimes of the last lost-signal and regained-signal tips, each throttled to once a minute.
     */
    private long lastSignalTime = 0;
    private long lastPromptTime = 0;
    private long lastSaveTime = 0;
    /**
     * Wall-clock time of the last BROADCAST_STATUS. updateStepSession uses it to choose between
     * notify and startForeground.
     */
    private long statusReceivedTime = 0;
    /**
     * Start of the window in which a drop to no signal is held back for 10 s, and the flag that
     * starts that window.
     */
    private long lowSignalStart = 0;
    private boolean signalLost;
    private long foregroundStartTime = 0;
    private boolean useGoogleLocation = false;

    /**
     * Runs through message 2 when the system restarts the service with a null intent. The cached
     * value array holds the start time and three counters; its first entry is also the key used to
     * load the Workout row. If either the array or the row is missing, nothing is restored and the
     * service has no session.
     */
    private void restoreSession() {
        StringBuilder builder = WorkoutUtils.createLogBuilder("");
        builder.append("service load data:");
        long[] snapshot = WorkoutPrefs.getCachedSession(this);
        builder.append(Arrays.toString(snapshot));

        if (snapshot != null) {
            Workout record = WorkoutDbUtils.loadWorkoutByDate(this, snapshot[0]);
            if (record != null) {
                ExerciseList restored = ExerciseList.createExercise(StepUtils.getWeightInKg(this),
                        snapshot[0], snapshot[1], snapshot[2], snapshot[3], record, null);
                restored.autoAdvance = true;

                builder.append(String.format(Locale.getDefault(), " " +
                                "workOut-DS (%.1f,%.1f,%.1f) ",
                        record.getAccuracy(), record.getSpeed(), record.getAltitude()));

                // Reloads the tracker's stored track data before the session is installed, so the
                // session's first tick works on the earlier totals.
                WorkoutSession.restoreFrom(record.getInfo());
                // The restored session is paused before setSession installs it and runs its first
                // tick.
                restored.pause();
                setSession(restored);
            }
        }

        appendLog(builder.toString());
    }

    /**
     * Handles one fix that already passed LocationFilter. For type-2 workouts classifyJump screens
     * the fix first: positive results drop it, and negative results start or extend a lost period.
     * One of three branches then sets filterResult: a lost period longer than the limiter's
     * offset, a type-2 fix without altitude, or the tracker's own onLocation. While recording, the
     * time gap to the previous fix goes through the limiter and the altitude filter into the
     * current bucket. Finally the fix's accuracy sets the signal level.
     */
    private void handleLocation(Location loc) {
        StringBuilder sb = WorkoutUtils.createLogBuilder("service " + WorkoutSession.describeLocation(loc));

        boolean shouldRecord = false;
        ExerciseList current = session;
        // The track is extended only while the session has started and isRunning() returns false.
        // Otherwise onLocation still sees the fix, with recording off.
        if (current != null
                && current.isStarted()
                && !session.isRunning()) {
            shouldRecord = true;
        }
        if (StepUtils.isLogEnabled()) {
            Logger.log("LocationUpdate", "onReceiveLocation, add "
                    + shouldRecord + ", session " + session);
        }

        SystemClock.elapsedRealtime();
        WorkoutSession tracker = WorkoutSession.getOrCreateInstance();

        boolean highRes = false;
        if (session != null
                && session.schedule.getType() == 2) {
            int result = tracker.classifyJump(loc, sb);
            String timeStr;
            if (result < 0) {
                // The first negative result stores its fix time, so the lost period is measured
                // from the start of the run. Any non-negative result ends the run.
                if (lostSince == 0) {
                    lostSince = loc.getTime();
                    timeStr = ", LST I";
                } else {
                    timeStr = ", LST K";
                }
            } else {
                lostSince = 0;
                timeStr = ", LST R";
            }
            sb.append(timeStr);
            // A positive result drops the fix here. From the third one in a row, a fix with
            // altitude that follows another fix with altitude becomes the tracker's new reference
            // point.
            if (result > 0) {
                altitudeStreak++;
                if (altitudeStreak > 2 && loc.hasAltitude() && lastHadAltitude) {
                    tracker.setReference(loc);
                }
                appendLog(sb.toString());
                lastHadAltitude = loc.hasAltitude();
                return;
            }
            // The fix passed classification: reset the streak, and set highRes so the later checks
            // also require altitude.
            altitudeStreak = 0;
            highRes = true;
        }

        boolean res = false;
        boolean limited = false;
        int filterResult;
        // The offset is in seconds, hence the factor of 1000. For example, with an offset of 5.0
        // and a fix 8 s after lostSince, the 8.0 s gap goes to applyScroll, the fix bypasses
        // onLocation and still counts as usable.
        if (lostSince != 0L
                && loc.getTime() - lostSince > filterParams.getOffset() * 1000.0F) {
            float time = (loc.getTime() - lostSince) / 1000f;
            filterParams.applyScroll(time);
            sb.append(String.format(Locale.ENGLISH, ",Tw %.1f, Tf %.1f", time, filterParams.getOffset()));
            limited = true;
            filterResult = 1;
        } else if (highRes && !loc.hasAltitude()) {
            filterResult = 1;
        } else {
            filterResult = tracker.onLocation(loc, shouldRecord, sb);
            res = true;
        }

        // After a long lost period, the tracker is re-anchored on this fix and reset, but only
        // when this fix and the previous one both carry altitude.
        if (!res && limited) {
            if (loc.hasAltitude() && lastHadAltitude) {
                tracker.setReference(loc);
                tracker.reset();
            }
        }
        // This must run after both checks above, because they compare against the previous fix's
        // altitude.
        lastHadAltitude = loc.hasAltitude();

        if (shouldRecord) {
            // Seconds since the previous recorded fix. The value is zero or negative when fix
            // times repeat or run backwards.
            float motionDiff = (loc.getTime() - lastLocationTime) / 1000f;
            // Only classified fixes with altitude, outside a lost period and moving forward in
            // time extend the chain. Any other recorded fix breaks it: lastLocationTime becomes 0
            // and the filter is dropped.
            if (highRes && !limited
                    && loc.hasAltitude() && motionDiff > 0) {
                sb.append(String.format(Locale.ENGLISH, ",Td %.1f, Tf %.1f",
                        motionDiff, filterParams.getOffset()));
                // The first fix of a chain only stores its time; gaps are measured from the second
                // fix onward.
                if (lastLocationTime != 0) {
                    boolean applied = filterParams.applyScroll(motionDiff);
                    if (applied) {
                        accumulateCost(session, motionDiff);
                    }
                    // A gap the limiter rejected, or an unusable fix, discards the filter so that
                    // a fresh one is obtained just below.
                    if (filterResult <= 0 || !applied) {
                        altitudeFilter = null;
                    }
                    long elapsedMs = (long) (tracker.getMotionTotal() * 1000);
                    float total = tracker.getDistance();
                    // On a fresh filter the first filter() result is only logged. The second
                    // call's result is the value that gets added.
                    if (altitudeFilter == null) {
                        altitudeFilter = AltitudeFilter.getInstance(this);
                        float val = altitudeFilter.filter(elapsedMs, total, sb);
                        sb.append(String.format(Locale.ENGLISH, ",[%d,%.1f]:%.1f", elapsedMs, total, val));
                    }
                    float kcal = altitudeFilter.filter(elapsedMs, total, sb);
                    sb.append(String.format(Locale.ENGLISH, ", [%d,%.1f]:%.1f", elapsedMs, total, kcal));

                    // The filtered value is added to the current bucket's value through
                    // accumulateDistance.
                    accumulateDistance(session, kcal);
                } else {
                    altitudeFilter = null;
                }
                lastLocationTime = loc.getTime();
            } else {
                sb.append(", LLT R ").append(filterResult);
                if (motionDiff <= 0) {
                    sb.append(",时间差为负值");
                }
                lastLocationTime = 0;
                altitudeFilter = null;
            }
        }

        // Message 3 acts as a 3-second watchdog. A usable fix pushes it back, while an unusable
        // one only arms it when it is not already pending, so it fires about 3 s after the last
        // usable fix and calls fillDummySpeed.
        if (filterResult > 0) {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 3000L);
        } else {
            if (!handler.hasMessages(3)) {
                handler.sendEmptyMessageDelayed(3, 3000L);
            }
        }

        appendLog(sb.toString());
        // Only fixes with altitude set the level. Accuracy 25 gives level 3, 50 gives level 2, and
        // 150 gives level 1.
        if (loc.hasAltitude()) {
            float acc = loc.getAccuracy();
            if (acc <= 30.0F) {
                updateGpsSignal(3);
            } else if (acc < 100.0F) {
                updateGpsSignal(2);
            } else {
                updateGpsSignal(1);
            }
        }
    }

    /**
     * Plays the whistle sample at VolumeHelper's volume fraction. The pool is built once with up
     * to seven streams on media usage. The first call loads the raw resource and plays it from
     * onLoadComplete, because a sample can only play after loading; the stored id lets later calls
     * play it directly.
     */
    private void playWhistle(Context ctx) {
        // Obtain the volume fraction from VolumeHelper
        soundVolume = VolumeHelper.getVolumeFraction(this);

        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= 21) {
                SoundPool.Builder builder = new SoundPool.Builder();
                builder.setMaxStreams(7);

                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build();
                builder.setAudioAttributes(attributes);
                soundPool = builder.build();
            } else {
                soundPool = new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
            }
        }

        if (soundId == 0) {
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundId = sampleId;
                    int streamId = soundPool.play(sampleId, soundVolume, soundVolume, 1, 0, 1.0f);
                    if (StepUtils.isLogEnabled()) {
                        Log.d("ResultActivity", "sound play return " + streamId);
                    }
                }
            });
            soundPool.load(ctx, R.raw.td_whistle, 1);
        } else {
            int streamId = soundPool.play(soundId, soundVolume, soundVolume, 1, 0, 1.0f);
            if (StepUtils.isLogEnabled()) {
                Log.d("ResultActivity", "sound play again return " + streamId);
            }
        }
    }

    /**
     * Used when a provider starts or stops. lastSayState is set before updateGpsSignal, so
     * speakStatus sees no transition and picks no tip. A state of 0 also arms signalLost, so the
     * next rise only starts the low-signal window.
     */
    private void updateSignalState(int state) {
        lastSayState = state;
        if (state == 0) {
            signalLost = true;
        }
        updateGpsSignal(state);
    }

    /**
     * Called from updateWorkout at most every five seconds. It caches the timeline in prefs,
     * attaches the tracker snapshot to the session's Workout, and queues the Workout's clone()
     * rather than the live object for the delayed background write.
     */
    private void saveWorkout() {
        long now = SystemClock.elapsedRealtime();
        StringBuilder logBuilder = WorkoutUtils.createLogBuilder("");
        WorkoutPrefs.saveCache(this, session.getTimeline(), logBuilder);
        Workout2 info = WorkoutSession.getOrCreateInstance().getSnapshot();
        if (info != null) {
            logBuilder.append(String.format(Locale.getDefault(), " " +
                            "saveWorkOut -DS (%.1f,%d,%.1f) ",
                    info.distance, info.timeSeconds, info.kcal));
        } else {
            logBuilder.append(" " +
                    "saveWorkOut info==null ");
        }

        session.schedule.setInfo(info);
        updateRecordAsync(this, session.schedule.clone());

        long elapsed = SystemClock.elapsedRealtime() - now;
        logBuilder.append("C ST-U C ").append((int) elapsed);
        // Goes through message 101, so the line is appended on a later turn of the handler.
        postLog(logBuilder.toString());
    }

    /**
     * Decides which GPS tip a signal change produces. Only the main session strategy takes part. A
     * rise from below 1 to 1 or more counts as a gain, unless signalLost is set, in which case it
     * only starts the 10 s window. A drop to 0 from above 0 counts as a loss, but inside that
     * window it is deferred by a delayed message 1, which calls this again with lastSignal. Tips
     * are fetched only while the session has started with time left and isRunning() false, and at
     * most once a minute for each kind.
     */
    private void speakStatus(int state) {
        if (session != null && session.getActiveStrategy() != session) {
            return;
        }

        int action;
        long now = SystemClock.elapsedRealtime();
        if (state >= 1 && lastSayState < 1) {
            if (signalLost) {
                lowSignalStart = now;
                signalLost = false;
                action = -1;
            } else {
                action = 1;
            }
        } else if (state == 0 && lastSayState > 0) {
            // Example: lowSignalStart at 100000 and now 104000 give a delta of 6000, so the loss
            // is rechecked 6 s later instead of acted on now.
            long delta = lowSignalStart + 10000L - now;
            if (delta > 0) {
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessageDelayed(1, delta);
                }
                return;
            }
            action = 0;
        } else {
            action = -1;
        }

        boolean[] voiceMask = WorkoutUtils.getAudioFlags(this, 2);
        if (session != null
                && session.isStarted()
                && session.getLeftover() > 0
                && !session.isRunning()) {
            if (action == 0) {
                if (lastSignalTime == 0 || now > lastSignalTime + 60000L) {
                    lastSignalTime = now;
                    TipProvider.getTip(this, -1, 9);
                    StringBuilder log = WorkoutUtils.createLogBuilder("");
                    appendLog(log.toString());
                }
            } else if (action == 1) {
                if (lastPromptTime == 0 || now > lastPromptTime + 60000L) {
                    // A gain within 10 s of the last loss tip is deferred in the same way, through
                    // message 1.
                    long wait = lastSignalTime + 10000L - now;
                    if (wait > 0) {
                        if (!handler.hasMessages(1)) {
                            handler.sendEmptyMessageDelayed(1, wait);
                        }
                        return;
                    }
                    lastPromptTime = now;
                    TipProvider.getTip(this, -1, 10);
                    StringBuilder log = WorkoutUtils.createLogBuilder("");
                    if (!isPaused && !voiceMask[0]) {
                        boolean voiceOn = voiceMask[1];
                    }
                    appendLog(log.toString());
                }
            }
        } else if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }

        lastSayState = state;
    }

    /**
     * Picks at most one announcement per tick, in priority order: goal reached (or a target-3 time
     * workout whose getElapsed() reaches 600000), the halfway point, the next time interval, the
     * next distance interval. Voice flag 0 mutes everything and flag 1 gates these prompts. A
     * forced completion goes to pendingSignal and is not announced here.
     */
    private void checkProgress(ExerciseList session,
                               ExerciseList prevSession,
                               boolean running, boolean timeBased) {
        int elapsed = session.getElapsedSeconds();
        float now = session.getProgress();
        float prev = prevSession.getProgress();
        // Refreshes the interval settings first, so a changed preference resets the counters
        // before they are compared.
        updateTrackingState(running);
        WorkoutSession wkSession = WorkoutSession.getOrCreateInstance();
        if (StepUtils.isLogEnabled()) {
            Logger.log("Tracking", "last progress: " + prev + ", now progress: " + now);
        }

        boolean targetReached = false;
        Workout data = session.schedule;
        if (timeBased
                && data != null
                && data.getTarget() == 3
                && session.getElapsed() >= 600000) {
            targetReached = true;
        }
        int messageType = 4;
        // For example, progress going from 0.98 to 1.02 crosses the goal. The result is message 3
        // when workoutCount exceeds 1, otherwise message 7.
        if (targetReached || (now >= 1f && prev < 1f)) {
            if (workoutCount > 1) {
                messageType = 3;
            } else {
                messageType = 7;
            }
        } else if (now >= 0.5f && prev < 0.5f && (now - prev) < 0.1f) {
            messageType = 1;
        } else if (alarmMinutes > 0 && elapsed >= (alertMinutes + 1) * 60 * alarmMinutes) {
            if (TtsLogger.isTtsMuted()) {
                messageType = 0;
            } else {
                alertMinutes = (elapsed / (alarmMinutes * 60));
                if (isRecentlyAnnounced()) {
                    messageType = 0;
                }
            }
        } else if (alarmUnits > 0 && wkSession.getDistance() >= (alertUnitsDone + 1) * stepLength * alarmUnits
                && !TtsLogger.isTtsMuted()) {
            alertUnitsDone = (int) (wkSession.getDistance() / (stepLength * alarmUnits));
            if (isRecentlyAnnounced()) {
                messageType = 0;
            }
        } else {
            messageType = 0;
        }

        boolean[] voiceMask = WorkoutUtils.getAudioFlags(this, 2);
        if (voiceMask[0]) return;

        if (messageType != 0) {
            if (messageType != 8) {
                if (!voiceMask[1]) return;
            } else if (!voiceMask[2]) {
                return;
            }
            if (targetReached) {
                if (messageType == 3 || messageType == 7) {
                    pendingSignal = messageType;
                }
            }
            if (pendingSignal == 0) {
                announceSignal(messageType);
            }
        }
    }

    /**
     * Handles message 5. arg1 and arg2 carry the replace and record flags as 1 or 0, and only
     * String payloads are spoken.
     */
    private void handleLogMessage(Object obj, int immediate, int priority) {
        if (obj instanceof String) {
            String msg = (String) obj;
            StringBuilder builder = WorkoutUtils.createLogBuilder("");
            WorkoutUtils.logAndSpeak(this, msg, immediate == 1, priority == 1, builder);
            appendLog(builder.toString());
        }
    }

    /**
     * Requests GPS updates every 1000 ms with no minimum distance, and only once. gpsLocationOn
     * stays false when permission is missing, the provider is off or a call throws, so a later
     * checkLocation tries again. The last known location is seeded before updates start.
     */
    @SuppressLint("MissingPermission")
    private void requestGpsUpdates() {
        if (StepUtils.isLogEnabled()) {
            Logger.log("WorkoutS", "setDefaultLocation");
        }
        if (gpsLocationOn) {
            return;
        }
        if (locationManager != null) {
            try {
                if (StepUtils.hasLocationPermission(this)) {
                    tryGetLastLocation(this, locationManager, null);
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                1000L,
                                0, this);
                        updateSignalState(0);
                        gpsLocationOn = true;
                        appendLog(WorkoutUtils.createLogBuilder("service request gps location update").toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests high-accuracy fused updates every second. The fastest interval is 500 ms, or 1000
     * ms for type-2 sessions. googleLocationOn is set as soon as a fused client exists, without
     * waiting for the request; the failure listener clears it so checkLocation can retry. A
     * delivered last location is passed through tryGetLastLocation as a starting fix.
     */
    private void requestGoogleLocation() {
        if (StepUtils.isLogEnabled()) {
            Logger.log("WorkoutS", "setGoogleLocation");
        }
        if (googleLocationOn) {
            return;
        }
        if (StepUtils.hasLocationPermission(this)) {
            if (fusedCallback == null) {
                // The callback is created once and reused, because ServiceCallback ignores
                // deliveries to any callback other than the current fusedCallback.
                fusedCallback = new ServiceCallback(this);
            }
            if (fusedClient == null) {
                fusedClient = LocationServices.getFusedLocationProviderClient(this);
            }
            LocationRequest req = LocationRequest.create();
            req.setInterval(1000L);
            req.setFastestInterval(session == null || session.schedule.getType() != 2 ? 500L : 1000L);
            req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            fusedClient.requestLocationUpdates(req,
                    fusedCallback, null).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    googleLocationOn = false;
                }
            });
        }
        if (fusedClient != null) {
            fusedClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    tryGetLastLocation(WorkOutService.this, locationManager, location);
                }
            });

            updateSignalState(0);
            googleLocationOn = true;
            appendLog(WorkoutUtils.createLogBuilder("service request google location update").toString());
        }
    }


    /**
     * Every signal change passes through here. It stores the level, lets speakStatus act with
     * negative levels treated as 0, and tells local listeners to refresh their GPS display.
     */
    private void updateGpsSignal(int signal) {
        if (StepUtils.isLogEnabled()) {
            Logger.log("WorkoutS", "old signal " + lastSignal + ", to " + signal + ", last say " + lastSayState);
        }
        lastSignal = signal;
        speakStatus(signal < 0 ? 0 : signal);
        LocalBroadcastManager.getInstance(this).
                sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO"));
    }

    /**
     * Toggles the timer that is active for the session's mode. Masking off the low 12 bits of
     * getMode2() selects it: for example 0x4005 gives 0x4000, which is 16384, the second strategy.
     * Modes outside the three cases use the session itself once it has started. The timer is begun
     * when isRunning() is false and paused otherwise.
     */
    private void notifyWorkoutChanged() {
        BaseTimer target = null;
        if (session != null) {
            int type = session.getMode2() & ~0xfff;
            switch (type) {
                case 8192:
                    target = session.getFinalStrategy(0L);
                    break;
                case 16384:
                    target = session.getSecondStrategy(0L);
                    break;
                case 32768:
                    target = session.getFirstStrategy(0L);
                    break;
                default:
                    if (session.isStarted()) target = session;
                    break;
            }
            if (target != null) {
                pauseResume(target, !target.isRunning());
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT"));
            }
        }
    }

    private void handleGpsTestBroadcast(Intent intent) {
    }

    /**
     * Same as tryGetLastLocationInternal without forcing a one-shot request.
     */
    public static void tryGetLastLocation(Context context,
                                          LocationManager locationManager,
                                          Location bestLocation) {
        tryGetLastLocationInternal(context, locationManager, bestLocation, false);
    }

    /**
     * Finds a starting location without waiting for a fix. It takes the given location, or else
     * the network provider's last known one; the GPS provider's last known fix overrides either
     * when fine permission is granted and GPS is on. When force is set and nothing is found, each
     * enabled provider is asked for one update, which arrives later as a broadcast. The result,
     * which may be null, is stored on the tracker, and listeners are told only when one was found.
     */
    public static void tryGetLastLocationInternal(Context context,
                                                  LocationManager locationManager,
                                                  Location bestLocation,
                                                  boolean force) {
        try {
            boolean coarseOn = true;
            int result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) {
                coarseOn = false;
                if (StepUtils.isLogEnabled()) {
                    Log.d("WorkoutS", "tryGetLastLocation: 粗略not get");
                }
            }

            boolean fineOn = true;
            result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            if (result != PackageManager.PERMISSION_GRANTED) {
                fineOn = false;
                if (StepUtils.isLogEnabled()) {
                    Log.d("WorkoutS", "tryGetLastLocation: 精确not get");
                }
            }

            // With neither permission granted the method returns early, and the tracker's last
            // location is left as it was.
            if (!coarseOn && !fineOn) {
                return;
            }
            if (locationManager != null) {
                boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (bestLocation == null && networkEnabled) {
                    bestLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (bestLocation != null) {
                        if (StepUtils.isLogEnabled()) {
                            Log.d("WorkoutS", "tryGetLastLocation: " + bestLocation.toString());
                        }
                    }
                }
                boolean gpsEnabled = false;
                if (fineOn) {
                    gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (gpsEnabled) {
                        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (gpsLocation != null) {
                            bestLocation = gpsLocation;
                            if (StepUtils.isLogEnabled()) {
                                Log.d("WorkoutS", "tryGetLastLocation22: " + bestLocation.toString());
                            }
                        }
                    }
                }

                if (bestLocation == null && force) {
                    Intent intent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_LOCATION_UPDATE");
                    // Android 12 and later require an explicit mutability flag
                    PendingIntent intent2;
                    if (Build.VERSION.SDK_INT >= 31) {
                        intent2 = PendingIntent.getBroadcast(context, 20480, intent, PendingIntent.FLAG_MUTABLE);
                    } else {
                        // Both branches use request code 20480 with the same intent, so repeated
                        // calls resolve to the same PendingIntent.
                        intent2 = PendingIntent.getBroadcast(context, 20480, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    if (networkEnabled) {
                        locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, intent2);
                    }
                    if (gpsEnabled) {
                        locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, intent2);
                    }
                }
            }

            WorkoutSession.getOrCreateInstance().setLastLocation(bestLocation);

            if (bestLocation != null) {
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE"));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ticks the hold timer of mode 8192 and counts down aloud. stepRecord keeps the last spoken
     * state, so each second is said once. Example: 2150 ms remaining gives lastSeconds 2 and
     * subRemaining 150, so "2" is spoken and the next tick comes 150 ms later, on the second
     * boundary. At 1700 ms, subRemaining is -300 and the next tick comes after 700 ms.
     */
    private boolean processStepSession(HoldTimer timer, long time, boolean running) {
        boolean result = false;
        if (stepRecord == null) {
            stepRecord = timer.copy();
        }

        int oldRemaining = Math.round(stepRecord.getRemainingMillis() * 0.001f);
        timer.update(time);
        int remaining = (int) timer.getRemainingMillis();
        int lastSeconds = Math.round(remaining * 0.001f);
        int subRemaining = remaining - lastSeconds * 1000;

        // Speaks only 3, 2 and 1, and only in the 200 ms after the value rounds to a new second.
        if (oldRemaining != lastSeconds
                && lastSeconds != 0
                && subRemaining < 200 && lastSeconds < 4) {
            String phrase = String.valueOf(lastSeconds);
            StringBuilder builder = WorkoutUtils.createLogBuilder("");
            boolean isPlural = lastSeconds > 1;
            WorkoutUtils.logAndSpeak(this, phrase, true, isPlural, builder);
            appendLog(builder.toString());
            stepRecord.copyFrom(timer);
        }

        nextTickDelay = 500;

        if (subRemaining <= 0) {
            if (subRemaining > -1000) nextTickDelay = subRemaining + 1000;
        } else nextTickDelay = subRemaining;

        // Once the hold timer reports full, the main session either pauses (when lockState allows
        // it and the session is started and running) or resets at this time. The main tick then
        // runs right away against a fresh prevSession baseline, and location is rechecked.
        boolean active = !timer.isFull();
        if (!active) {
            if (session.lockState(null)
                    && session.isStarted()
                    && session.isRunning()) {
                session.pause();
            } else {
                session.reset(time);
            }

            prevSession = null;
            active = updateStepSession(time, running);
            checkLocation();
        }

        // Returns the main-session result when the timer's isRunning() is false, otherwise false.
        return !timer.isRunning() ? active : result;
    }

    /**
     * Rereads the voice interval and unit settings. When any of them changed, it recomputes the
     * counters of intervals already passed, so only future boundaries are announced. Example:
     * 5-minute intervals at 730 s elapsed give 730 / 300 = 2, so the next time prompt comes at 900
     * s.
     */
    private void updateTrackingState(boolean running) {
        int minutes = WorkoutUtils.getVoiceTimeInterval(this, running);
        int units = WorkoutUtils.getVoiceDistanceInterval(this, running);
        int flag = StepUtils.getUnitType(this);
        if (minutes != alarmMinutes || units != alarmUnits || flag != flagState) {
            alarmMinutes = minutes;
            alarmUnits = units;
            flagState = flag;
            alertMinutes = Integer.MAX_VALUE;
            alertUnitsDone = Integer.MAX_VALUE;
            if (minutes != 0) {
                alertMinutes = session.getElapsedSeconds() / (alarmMinutes * 60);
            }
            if (alarmUnits != 0) {
                if (flagState == 0) {
                    stepLength = 1000.0F;
                } else {
                    // One mile in metres, about 1609, so distance alerts count miles.
                    stepLength = SpeedCalculator.milesToKilometers(1.0F) * 1000;
                }
                alertUnitsDone = (int) (WorkoutSession.getOrCreateInstance().getDistance()
                        / (stepLength * alarmUnits));
            }
        }
    }

    /**
     * Adds a time gap in seconds to the motion value of the bucket for the session's current
     * stage.
     */
    private void accumulateCost(ExerciseList session, float cost) {
        if (StepUtils.isLogEnabled()) {
            Log.d("motion_test", "cost " + cost + ", last loc " + lastLocationTime);
        }
        int index = session.indexOf(session.currentBucket());
        WorkoutSession tracker = WorkoutSession.getOrCreateInstance();
        tracker.addMotion(index, tracker.getMotionAt(index) + cost);
    }

    /**
     * Adds the filtered location value to the step value of the bucket for the current stage.
     */
    private void accumulateDistance(ExerciseList session, float delta) {
        int bucket = session.indexOf(session.currentBucket());
        WorkoutSession tracker = WorkoutSession.getOrCreateInstance();
        tracker.addSteps(bucket,
                tracker.getStepAt(bucket) + delta);
    }


    /**
     * Ticks the minute timer of mode 16384 once a second. When its bucket changes to 0, tip 17 is
     * spoken unless voice is muted or normal prompts are off. When the timer is full,
     * getFinalStrategy is called with the tick time.
     */
    private boolean updateTimeSession(MinuteTimer timer, long elapsed) {
        boolean result = false;
        if (timeRecord == null) {
            timeRecord = timer.copy();
        }
        int oldTotal = timeRecord.currentBucket();
        int total = timer.update(elapsed);

        if (oldTotal != total && total == 0) {
            boolean[] voiceMask = WorkoutUtils.getAudioFlags(this, 2);
            if (!voiceMask[0]) {
                if (voiceMask[1]) {
                    speak(TipProvider.getTip(this, -1, 17), true);
                }
            }
        }

        nextTickDelay = 1000;
        boolean active = !timer.isFull();
        timeRecord.copyFrom(timer);
        if (!active) {
            session.getFinalStrategy(elapsed);
        }

        return !timer.isRunning() ? active : result;
    }

    /**
     * Main tick for the session. It advances the session, merges new sensor steps and calories
     * into the tracker, derives distance and a calorie estimate, rebuilds the foreground
     * notification, runs the progress prompts, and finishes the workout once nothing is left. It
     * returns whether isRunning() is false after the update.
     */
    private boolean updateStepSession(long time, boolean running) {
        if (prevSession == null) {
            prevSession = session.copy();
        }
        int stage = session.update(time);
        int oldStage = prevSession.currentBucket();
        session.getRemainingSeconds();
        session.getSeconds();
        float progress = session.getProgress();
        int bucket = session.indexOf(stage);
        WorkoutSession tracker = WorkoutSession.getOrCreateInstance();
        int unitType = StepUtils.getUnitType(this);
        int steps = tracker.getKind();
        float calories = tracker.getStepAt(bucket);
        float baseCalories = tracker.getStepAt(bucket);
        // Only the growth of today's sensor counters since the last tick is added. Example: a
        // baseline of 5000 and a reading of 5030 add 30. If the counter restarts and reads 12,
        // which is under 20, those 12 are added; a restarted reading of 20 or more adds nothing.
        if (!session.isRunning()) {
            // take over the sensor counters that arrived since the last tick
            if (baseSteps < 0) {
                baseSteps = StepUtils.sTodaySteps;
                baseDistance = StepUtils.sTodayCalorie;
            }
            int sensorSteps = StepUtils.sTodaySteps;
            if (sensorSteps >= baseSteps) {
                steps += sensorSteps - baseSteps;
            } else if (sensorSteps < 20) {
                steps += sensorSteps;
            }
            double sensorCalories = StepUtils.sTodayCalorie;
            if (sensorCalories >= baseDistance) {
                calories = (float) (calories + (sensorCalories - baseDistance));
            } else if (sensorCalories < 10.0) {
                calories = (float) (calories + sensorCalories);
            }
            // The baseline is taken again every tick, so each sensor increment is counted once.
            baseSteps = StepUtils.sTodaySteps;
            baseDistance = StepUtils.sTodayCalorie;
        }
        tracker.setKind(steps);
        // Type-2 workouts skip the sensor calories and the estimate below.
        boolean jump = session.schedule.getType() == 2;
        if (!jump) {
            tracker.addSteps(bucket, calories);
        }
        if (!locationDisabled) {
            tracker.addDistance(bucket, SpeedCalculator.getInstance(this).ticksToDistance(steps) * 1000.0F);
        }
        String stepText = String.valueOf(steps);
        float weight = StepUtils.getWeight(this);
        if (unitType != 0) {
            weight = SpeedCalculator.poundsToKg(weight);
        }
        if (workoutCount == 0 && session.isStarted()) {
            workoutCount = WorkoutDbUtils.countWorkouts(this, null, session.getStartTime()) + 1;
        }
        saveSessionStats(session);
        if (!jump && !locationDisabled) {
            // Example: 1000 distance, a motion total of 600 and a weight of 70 give (291.7 +
            // 627.0) × 70 / 1000, about 64.3.
            float kcal = (tracker.getDistance() * 7.0F / 24.0F + tracker.getMotionTotal() * 1.045F) * weight / 1000.0F;
            if (lastDistance < 0.0) {
                lastDistance = kcal;
            }
            double current = kcal;
            // The bucket gets its start-of-tick value plus the estimate's rise since the last
            // tick. When the estimate drops, the bucket keeps its start-of-tick value.
            tracker.addSteps(bucket, current > lastDistance
                    ? (float) (baseCalories + (current - lastDistance)) : baseCalories);
            lastDistance = current;
        }

        WorkoutUtils.channelAlt = WorkoutUtils.getOrCreateChannel(this, WorkoutUtils.channelAlt,
                "step_counter_channel");
        // The titles are built once, so the isPaused choice for the second entry is fixed when
        // they are first built. A bucket outside the array falls back to the last title.
        if (stepTitles == null) {
            String string = getString(2131886938);
            String second = isPaused ? getString(2131886942) : string;
            stepTitles = new String[]{getString(2131886943), second, getString(2131886937), getString(2131886237),
                    getString(2131886938), getString(2131886676), getString(2131886670)};
        }
        String title;
        if (bucket >= 0 && bucket < stepTitles.length) {
            title = stepTitles[bucket];
        } else {
            title = stepTitles[stepTitles.length - 1];
        }

        Workout workout = session.schedule;
        int target = workout.getTarget();
        String[] stats = new String[6];
        String remainingText = "";
        // Target 0 shows the distance left. For example, getAccuracy() 1250 and a goal of 5 give
        // 3.75 plus the unit string, and any overshoot shows as 0.00.
        if (target == 0) {
            float distanceKm = workout.getAccuracy() / 1000.0F;
            float left = workout.getGoal() - distanceKm;
            String unit = getString(2131886921);
            if (unitType != 0) {
                left = SpeedCalculator.kilometersToMiles(left);
                unit = getString(2131886924);
            }
            float clamped = left < 0.0F ? 0.0F : left;
            remainingText = BigDecimal.valueOf(clamped).setScale(2, RoundingMode.HALF_UP).toString() + unit;
        } else if (target == 1) {
            float seconds = workout.getSpeed();
            float left = (int) workout.getGoal() * 60 - seconds;
            if (!session.isRunning()) {
                left -= 0.5F;
            }
            float clamped = left < 0.0F ? 0.0F : left;
            remainingText = DistanceFormatter.Companion.formatTime(
                    BigDecimal.valueOf(clamped).setScale(0, RoundingMode.HALF_DOWN).intValue()) + "";
        } else if (target == 2) {
            float kcal = workout.getAltitude();
            float left = workout.getGoal() - kcal;
            String unit = getString(2131886431);
            remainingText = BigDecimal.valueOf(left < 0.0F ? 0.0F : left).setScale(1, RoundingMode.HALF_UP).toString()
                    + unit;
        } else {
            float distanceKm = workout.getAccuracy() / 1000.0F;
            stats[1] = getString(2131886921);
            if (unitType != 0) {
                distanceKm = SpeedCalculator.kilometersToMiles(distanceKm);
                stats[1] = getString(2131886924);
            }
            stats[0] = BigDecimal.valueOf(distanceKm < 0.0F ? 0.0F : distanceKm)
                    .setScale(2, RoundingMode.HALF_DOWN).toString();
            int type = workout.getType();
            if (type == 0) {
                float kcal = workout.getAltitude();
                stats[2] = BigDecimal.valueOf(kcal < 0.0F ? 0.0F : kcal).setScale(1, RoundingMode.HALF_DOWN).toString();
                stats[3] = getString(2131886431);
            } else if (type == 1) {
                float pace = WorkoutUtils.calcPace(
                        workout.getSpeed() > 0.0F ? workout.getAccuracy() / workout.getSpeed() : 0.0F, unitType);
                stats[2] = DistanceFormatter.Companion.formatPace((int) pace);
                if (unitType != 0) {
                    stats[3] = getString(2131886926);
                } else {
                    stats[3] = getString(2131886925);
                }
            } else {
                // Speed uses getAverageSpeed() when positive, else getSpeed(), else 0. The result
                // is multiplied by 3.6, the factor from metres per second to km/h.
                float speed;
                if (workout.getAverageSpeed() > 0.0F) {
                    speed = workout.getAccuracy() / workout.getAverageSpeed();
                } else if (!(workout.getSpeed() > 0.0F)) {
                    speed = 0.0F;
                } else {
                    speed = workout.getAccuracy() / workout.getSpeed();
                }
                float kmh = unitType != 0 ? SpeedCalculator.kilometersToMiles(speed * 3.6F) : speed * 3.6F;
                stats[2] = String.format(WorkoutUtils.getDefaultLocale(), "%.1f", kmh);
                stats[3] = getString(2131886169);
            }
            float duration;
            if (type != 2) {
                duration = workout.getSpeed() + 0.5F;
                stats[5] = getString(2131886292);
            } else {
                duration = workout.getAverageSpeed();
                stats[5] = getString(2131886416);
            }
            float clamped = duration < 0.0F ? 0.0F : duration;
            stats[4] = DistanceFormatter.Companion.formatTime(
                    BigDecimal.valueOf(clamped).setScale(0, RoundingMode.HALF_UP).intValue());
        }
        String remainingLine = "- " + remainingText;
        Notification notification;
        if (target != 0 && target != 1 && target != 2) {
            notification = WorkoutUtils.buildNoTypeNotification(this, "step_counter_channel",
                    stats[0], stats[1], stats[2], stats[3], stats[4], stats[5]);
        } else {
            notification = WorkoutUtils.buildTimerNotification(this, "step_counter_channel",
                    title, remainingLine, stepText, progress, !session.isRunning());
        }
        long nowMs = System.currentTimeMillis();
        // The notification is only updated in place when the service is already foreground and a
        // BROADCAST_STATUS arrived within the last 100 ms. Otherwise startForeground posts it
        // again under id 23.
        if (foregroundStartTime != 0L && nowMs <= statusReceivedTime + 100L) {
            try {
                NotificationManager manager = notificationManager;
                if (manager != null) {
                    manager.notify(23, notification);
                }
            } catch (Throwable e) {
                // If notify throws, the manager is dropped, and updates in this branch are skipped
                // until initSystemServices fetches it again.
                notificationManager = null;
            }
        } else {
            startForeground(23, notification);
            foregroundStartTime = nowMs;
        }
        // Broadcasts once, on the tick that first enters the last stage.
        if (oldStage != stage && stage == session.maxCount - 1) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL"));
        }
        // Prompts are checked before prevSession catches up, so they compare the previous tick's
        // progress with the current one.
        checkProgress(session, prevSession, isPaused, running);
        prevSession.copyState(session);
        boolean active = !session.isRunning();
        // With nothing left, the tracker is paused. The workout finishes unless the session holds
        // at its end and running is false.
        if (session.getLeftover() <= 0) {
            tracker.setPaused(true);
            if (!session.isHoldAtEnd() || running) {
                finishWorkout(false);
            }
        }
        nextTickDelay = 1000;
        return active;
    }

    /**
     * Tick entry point, reached through message 0, setSession and pauseResume. It dispatches on
     * the mode's high bits, saves every 5 s, broadcasts a mode change and the workout info, and
     * schedules the next tick. It returns pendingSignal.
     */
    public int updateWorkout(boolean running) {
        pendingSignal = 0;
        // Removing the queued tick first keeps ticks from doubling up when this runs outside
        // message 0.
        handler.removeMessages(0);

        boolean refreshList;
        if (session != null) {
            long now = SystemClock.elapsedRealtime();
            int mode = session.getMode2();
            int type = mode & ~0xfff;
            switch (type) {
                case 8192:
                    refreshList = processStepSession(session.getFinalStrategy(0L), now, running);
                    break;
                case 16384:
                    refreshList = updateTimeSession(session.getSecondStrategy(0L), now);
                    break;
                case 32768:
                    refreshList = updateCounterSession(session.getFirstStrategy(0L), now);
                    break;
                default:
                    refreshList = updateStepSession(now, running);
                    break;
            }

            if (session != null && !FeatureFlags.alwaysEnabled()) {
                Logger.log("WorkoutSession", session.toString());
            }

            // The session may have been cleared by finishWorkout during the update above.
            if (session != null) {
                if (now >= lastSaveTime + 5000L) {
                    saveWorkout();
                    lastSaveTime = now;
                }
            }

            // A mode switch during the tick keeps ticks going even when the update itself asked to
            // stop.
            if (!refreshList
                    && session != null
                    && mode != session.getMode2()) {
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT"));
                refreshList = true;
            }

            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO"));
        } else {
            refreshList = false;
        }

        // Runs every tick; after finishWorkout it sets a null listener.
        WorkoutSession.getOrCreateInstance().setListener(session);

        // A continuing tick reschedules after nextTickDelay and grants one extra tick. After a
        // stop, one more tick runs 200 ms later and then ticking ends until something sends
        // message 0.
        if (refreshList) {
            handler.sendEmptyMessageDelayed(0, nextTickDelay);
            retryTicks = 1;
        } else if (retryTicks-- > 0) {
            handler.sendEmptyMessageDelayed(0, 200L);
        }

        return pendingSignal;
    }

    public void refreshWorkout() {
        updateWorkout(false);
    }

    private void saveSessionStats(ExerciseList session) {
        // The lap time goes to the bucket of the current lap's stage.
        // Once every item is done the index is -1, which addTime reads as the new total: the time since the start.
        int bucket = session.indexOf(session.currentBucket());
        WorkoutSession.getOrCreateInstance().addTime(bucket,
                session.isFull() ? session.getSecondsSinceStart() : session.getSeconds());
    }

    /**
     * Ticks the plan item of mode 32768. Buckets come in threes: bucket % 3 is 0 for the start
     * hint, 1 for the whistle and 2 for the summary, so bucket 4 is a whistle step. Inside a step,
     * role 1 speaks a summary after 1.5 s and a random word after 8.5 s, role 0 shifts its start
     * once progress passes 4, and 3, 2, 1 are counted aloud.
     */
    private boolean updateCounterSession(PlanItem timer, long realtime) {
        boolean result = true;
        if (prevTimeSession == null) {
            prevTimeSession = timer.copy();
        }

        boolean[] voiceMask = WorkoutUtils.getAudioFlags(this, 1);
        timer.update(realtime);
        long changed = timer.getRemaining();

        // A getRemaining() of 0 or less ends the plan item: the result becomes false and
        // getSecondStrategy is called with the tick time.
        if (changed > 0) {
            int oldLapCount = timer.currentBucket();
            int oldStep = prevTimeSession.currentBucket();
            long lapTime = timer.getElapsed2();
            long oldLapTime = prevTimeSession.getElapsed2();
            String section;

            // lap changed
            if (oldStep != oldLapCount) {
                int role = oldLapCount % 3;
                if (role == 0) {
                    section = "";
                    if (!voiceMask[0] && voiceMask[1]) {
                        section = getString(R.string.route_hint_start);
                    }
                    // The callback runs after the start hint finishes. It fetches the current
                    // first strategy again, since the session may have changed or been cleared by
                    // then.
                    TtsLogger.getInstance().speak(this, section, true, new UtteranceListener() {
                        @Override
                        public void onFinished(String utteranceId) {
                            if (session != null) {
                                PlanItem rp = session.getFirstStrategy(0L);
                                if (rp != null) {
                                    shiftSessionStart(rp);
                                }
                            }
                        }
                    });
                } else if (role == 1) {
                    TtsLogger.getInstance().stop(this);
                    if (!voiceMask[0]) {
                        playWhistle(this);
                    }
                } else {
                    if (!voiceMask[0] && voiceMask[1]) {
                        section = WorkoutUtils.buildSummaryText(this,
                                oldLapCount, timer.getChapterBase(), timer.getCurrentTitle());
                        speak(section, true);
                    }
                }
            } else {
                int role = oldLapCount % 3;
                int newSpeed;
                int oldSpeed;
                if (role == 0) {
                    newSpeed = (int) timer.getProgress();
                    oldSpeed = (int) prevTimeSession.getProgress();
                } else if (role == 1) {
                    newSpeed = timer.getRemainder();
                    oldSpeed = prevTimeSession.getRemainder();
                } else {
                    newSpeed = 0;
                    oldSpeed = 0;
                }

                if (role == 1) {
                    // A boundary counts once, on the tick that crosses it. For example, the
                    // previous tick at 1400 ms and this one at 1600 ms cross 1500.
                    if (lapTime > 1500L
                            && oldLapTime < 1500L) {
                        if (!voiceMask[0]) {
                            if (voiceMask[1]) {
                                String ttsText =
                                        WorkoutUtils.buildSummaryText(this,
                                                oldLapCount, timer.getChapterBase(), timer.getCurrentTitle());
                                speak(ttsText, true);
                            }
                        }
                    } else {
                        if (lapTime > 8500L
                                && oldLapTime < 8500L) {
                            if (!voiceMask[0] && voiceMask[2]) {
                                speak(timer.pickRandomWord(), false);
                            }
                        }
                    }
                } else if (role == 0) {
                    if (newSpeed > 4) {
                        if (!TtsLogger.isTtsMuted()) {
                            shiftSessionStart(timer);
                        }
                    }
                }

                if (newSpeed != oldSpeed
                        && (newSpeed == 1 || newSpeed == 2 || newSpeed == 3)) {
                    if (!voiceMask[0] && voiceMask[1]) {
                        TtsLogger.getInstance().speak(this, String.valueOf(newSpeed), true, null);
                    }
                }
            }
        } else {
            result = false;
        }

        // The plan item supplies the delay until the next tick.
        nextTickDelay = timer.getLineIndex();
        prevTimeSession.copyState(timer);

        if (!result) {
            session.getSecondStrategy(realtime);
        }

        return !timer.isRunning() ? result : false;
    }

    /**
     * Runs from message 100, at most every five seconds, and again in onDestroy so pending lines
     * reach FileLogger.
     */
    private void flushLog() {
        if (logBuffer.length() > 0) {
            String line = logBuffer.toString();
            if (StepUtils.isLogEnabled()) {
                Logger.log("ServiceLog", line);
            }
            FileLogger.getInstance().appendSecondary(this, line);
            logBuffer.setLength(0);
        }
    }

    /**
     * consumeNewLocation(true) reports each new fix once, so listeners get one broadcast per fix.
     */
    private void broadcastLocationUpdate() {
        if (WorkoutSession.getOrCreateInstance().consumeNewLocation(true)) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_LOCATION_UPDATE"));
        }
    }

    /**
     * Runs on bgThread through message 50. The logged values come from the live session, else the
     * values cached at queue time, else four zeros, so the format always has four values.
     */
    private void saveDbRecord(Workout workout) {
        long now = SystemClock.elapsedRealtime();

        StringBuilder logInfo = WorkoutUtils.createLogBuilder("");
        Log.e("test", "dbSave: " + workout.getElevation() + " - " + workout.getAccuracy());
        WorkoutDbUtils.updateWorkoutRecord(this, workout.getWorkoutTarget(),
                workout.getTypeValue(), workout.getGoalMillis(),
                workout.getTimestamp(), workout.getInfoJson());

        long[] stats = null;
        if (session != null) stats = session.getTimeline();
        else if (cachedStats != null) stats = cachedStats;
        else stats = new long[4];
        logInfo.append(String.format(Locale.getDefault(),
                "C ST(%d,%d,%d,%d), I(%.1f,%d,%.1f), C %d",
                stats[0], stats[1], stats[2], stats[3],
                workout.getAccuracy(), (int) workout.getSpeed(), workout.getAltitude(),
                (int) (SystemClock.elapsedRealtime() - now)));

        postLog(logInfo.toString());
    }

    private void speak(String text, boolean replace) {
        speakWithOptions(text, replace, false);
    }

    private void speakWithOptions(String text, boolean replace, boolean record) {
        sendSpeechMessage(text, replace, record,
                10L);
    }

    /**
     * Speech is routed through message 5. With replace set, queued speech is removed first, so the
     * new text takes its place.
     */
    private void sendSpeechMessage(String text, boolean replace, boolean record, long delay) {
        if (replace) {
            handler.removeMessages(5);
        }
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = replace ? 1 : 0;
        msg.arg2 = record ? 1 : 0;
        msg.obj = text;
        handler.sendMessageDelayed(msg, delay);
    }

    /**
     * Lets code on the background thread hand its line to handler, where appendLog runs.
     */
    private void postLog(String logLine) {
        handler.obtainMessage(101, logLine).sendToTarget();
    }

    /**
     * The partial wake lock has no timeout. It is acquired from onStartCommand and released in
     * onDestroy, and a new lock is made only when none is held.
     */
    private void setWakeLock(boolean on) {
        initSystemServices();

        if (on) {
            if (wakeLock == null
                    || !wakeLock.isHeld()) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WalkPlan:WorkOutService");
                wakeLock.acquire();
            }
        } else {
            if (wakeLock != null
                    && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    /**
     * Fetches the three system services lazily; each is fetched again only when its field is null.
     */
    private void initSystemServices() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        if (powerManager == null) {
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        }
    }

    /**
     * Ends the workout and stops the service. When the active strategy has started, it records
     * either completion (the session started and nothing was left) or a quit, with events and
     * placement counters. Completion always saves; a quit saves only when success is set. Saving
     * simplifies the path and deletes records with zero time that are not done. Without a started
     * strategy, it only clears the cache, notification and session.
     */
    private void finishWorkout(boolean success) {
        long now = SystemClock.elapsedRealtime();

        WorkoutPrefs.clearCache(this);
        WorkoutUtils.cancelWorkoutNotification(this);

        boolean transition;
        ExerciseList activeSession = session;
        if (activeSession != null && activeSession.getActiveStrategy().isStarted()) {
            Workout workout = activeSession.schedule;

            if (activeSession.isStarted()
                    && activeSession.getLeftover() <= 0) {
                WorkoutSession.getOrCreateInstance().setPaused(true);
                WorkoutPrefs.setLastDoneDate(this, DateTimeUtils.millisToDateInt(workout.getTimestamp()));
                WorkoutPrefs.markWorkoutDone(this, workout.getWorkoutTarget(),
                        workout.getTypeValue(), workout.getGoalMillis(), workout.getTimestamp());
                WorkoutUtils.logWorkout(this, workout, "完成");
                EventLogger.logSimpleEvent(this, "锻炼完成数");
                EventLogger.logEventWithValues(this, "统计-锻炼完成率",
                        "完成次数" + "HwNoTTS", "");
                ShowOnceTracker.logEvent(this, AdPlacement.PLACEMENT_DONE, AdSlot.SLOT_FINISH);
                ShowOnceTracker.markOnce(this, AdPlacement.PLACEMENT_DONE, AdSlot.SLOT_ONCE);
                AbTestConfig.Companion.logTrainingEnd(this, false);
                // The done notification (id 2) is posted only when WorkoutSession.getActive()
                // returns false.
                if (!WorkoutSession.getActive()) {
                    initSystemServices();
                    if (notificationManager != null) {
                        WorkoutUtils.channelDefault = WorkoutUtils.getOrCreateVibrateChannel(this,
                                WorkoutUtils.channelDefault, "step_record_channel",
                                WorkoutUtils.NO_VIBRATION_PATTERN);
                        Notification notification = WorkoutUtils.buildDoneNotification(this,
                                "step_record_channel",
                                WorkoutUtils.NO_VIBRATION_PATTERN);
                        notificationManager.notify(2, notification);
                    }
                }
                transition = true;
            } else {
                WorkoutUtils.logWorkout(this, workout, "跳出");
                EventLogger.logEventWithValues(this, "统计-锻炼完成率",
                        "跳出次数" + "HwNoTTS", "");
                AbTestConfig.Companion.logTrainingEnd(this, true);
                float distance = workout.getSpeed();
                int type = workout.getType();
                if (workout.getTarget() == 3
                        && distance >= 300.0F) {
                    EventLogger.logEventWithValues(this, "统计-锻炼完成率",
                            "跳出大于5分钟", "");
                    ShowOnceTracker.logEvent(this, AdPlacement.PLACEMENT_DONE, AdSlot.SLOT_FINISH);
                    if (type == 2) {
                        ShowOnceTracker.markOnce(this, AdPlacement.PLACEMENT_SKIP, AdSlot.SLOT_ONCE);
                    }
                }
                // Quit events for type-2 workouts are bucketed by getSpeed(). For example, 450
                // falls in the 300 to 600 slot.
                if (type == 2) {
                    if (distance <= 60.0F) {
                        ShowOnceTracker.logEvent(this, AdPlacement.PLACEMENT_SKIP, AdSlot.SLOT_0_60);
                    } else if (distance <= 300.0F) {
                        ShowOnceTracker.logEvent(this, AdPlacement.PLACEMENT_SKIP, AdSlot.SLOT_60_300);
                    } else if (distance <= 600.0F) {
                        ShowOnceTracker.logEvent(this, AdPlacement.PLACEMENT_SKIP, AdSlot.SLOT_300_600);
                    } else if (distance <= 1200.0F) {
                        ShowOnceTracker.logEvent(this, AdPlacement.PLACEMENT_SKIP, AdSlot.SLOT_600_1200);
                    } else if (distance <= 1800.0F) {
                        ShowOnceTracker.logEvent(this, AdPlacement.PLACEMENT_SKIP, AdSlot.SLOT_1200_1800);
                    } else {
                        ShowOnceTracker.logEvent(this, AdPlacement.PLACEMENT_SKIP, AdSlot.SLOT_OVER_1800);
                    }
                }
                transition = success;
            }

            if (workout.getSpeed() <= 120.0F) {
                EventLogger.logSimpleEvent(this, "锻炼不超过2分钟");
            }

            if (transition) {
                // Drops any queued periodic write, so it does not run after the final save.
                if (bgHandler.hasMessages(50)) {
                    bgHandler.removeMessages(50);
                }

                WorkoutSession trackSession = WorkoutSession.getOrCreateInstance();
                Workout2 info = trackSession.getSnapshot();

                List<GeoPoint> points = info != null ? info.points : null;
                if (points != null) {
                    // The path is simplified with tolerance 1.0 within the snapshot's bounds
                    // before it is stored.
                    info.points = PathSimplifier.simplify(points, 1.0, info.bounds);
                }
                workout.setInfo(info);
                if (info != null && info.timeSeconds == 0 && !info.done) {
                    WorkoutDbUtils.deleteWorkout(this, workout.getWorkoutTarget(), workout.getTypeValue(),
                            workout.getGoalMillis(), workout.getTimestamp());
                } else {
                    WorkoutUtils.saveWorkout(this, workout);
                }
                stopForeground(true);
                StringBuilder logInfo = WorkoutUtils.createLogBuilder(String.format(Locale.getDefault(),
                        "service finish workout(%d,%d,%d)" +
                                " ts: %d, info(%f,%d,%f), cost %d",
                        workout.getWorkoutTarget(),
                        workout.getTypeValue(), workout.getGoalMillis(),
                        workout.getTimestamp(),
                        workout.getAccuracy(),
                        (int) workout.getSpeed(), workout.getAltitude(),
                        (int) (SystemClock.elapsedRealtime() - now)));
                appendLog(logInfo.toString());
            }
        }

        if (StepUtils.isLogEnabled()) {
            Logger.log("LocationUpdate", "finished " + success);
        }
        // The session is cleared in every case, and stopSelf is called at most once.
        session = null;
        prevSession = null;
        if (!stopped) {
            stopped = true;
            stopSelf();
        }
    }

    /**
     * Moves the plan item ahead to 3.5 s before its progress mark. For example, progress 10 gives
     * advance((10 - 4) × 1000 - 500) = 5500.
     */
    private void shiftSessionStart(PlanItem session) {
        session.advance(((int) session.getProgress() - 3 - 1) * 1000 - 500);
    }

    /**
     * True inside the quiet window after the last summary: 30 s when the time interval is 1
     * minute, otherwise 60 s.
     */
    private boolean isRecentlyAnnounced() {
        long now = SystemClock.elapsedRealtime();
        int interval = alarmMinutes == 1 ? 30 : 60;

        return now < lastSpeakTime + interval * 1000;
    }

    /**
     * Mode 1 (halfway), 7 and 3 (goal reached) log a fixed tip. Mode 4 builds a summary from
     * seconds since start, tracker distance and the altitude rounded to one decimal, and restarts
     * the quiet window. Other modes log an empty line.
     */
    public void announceSignal(final int mode) {
        StringBuilder builder = WorkoutUtils.createLogBuilder("");
        switch (mode) {
            case 1:
                WorkoutUtils.logMessage(this, TipProvider.getTip(this, -1, 4), false, builder);
                break;
            case 7:
                WorkoutUtils.logMessage(this, TipProvider.getTip(this, -1, 25), false, builder);
                break;
            case 3:
                WorkoutUtils.logMessage(this, TipProvider.getTip(this, -1, 6), false, builder);
                break;
            case 4:
                if (session != null) {
                    int step = session.getSecondsSinceStart();
                    WorkoutSession workoutSession = WorkoutSession.getOrCreateInstance();
                    int unitType = StepUtils.getUnitType(this);
                    BigDecimal altitude = BigDecimal.valueOf(session.schedule.getAltitude())
                            .setScale(1, RoundingMode.HALF_UP);
                    WorkoutUtils.appendSummary(this,
                            unitType,
                            step, workoutSession.getDistance(), altitude.floatValue(), builder);

                    lastSpeakTime = SystemClock.elapsedRealtime();
                }
                break;
            default:
                break;
        }

        String title = builder.toString();
        if (StepUtils.isLogEnabled()) {
            Logger.log("ServiceLog", mode + "," + title);
        }

        appendLog(title);
    }

    /**
     * Installs a session, tags the tracker with its Workout, and runs the first tick right away.
     * Storing a copy as prevSession makes the first tick's prompt checks compare against the
     * starting state.
     */
    public void setSession(ExerciseList activeSession) {
        if (StepUtils.isLogEnabled()) {
            Logger.log("WorkoutS", "setSession");
        }

        Workout workout = activeSession.schedule;
        StringBuilder logInfo = WorkoutUtils.createLogBuilder(String.format(Locale.getDefault(),
                "service setSession workout(%d, %d, %d)" +
                        " status(%d,%d,%d,%d), info(%d,%f,%d,%f)",
                workout.getWorkoutTarget(),
                workout.getTypeValue(), workout.getGoalMillis(),
                activeSession.getStartTime(), activeSession.currentBucket(),
                activeSession.getSeconds(), activeSession.getScaledTotal(),
                workout.getTimestamp(),
                workout.getAccuracy(),
                (int) workout.getSpeed(), workout.getAltitude()));
        appendLog(logInfo.toString());

        session = activeSession;
        prevSession = activeSession.copy();
        WorkoutSession info = WorkoutSession.getOrCreateInstance();
        info.setTag(workout);
        updateTrackingState(isPaused);
        refreshWorkout();
    }

    public void stopWorkout() {
        finishWorkout(true);
    }

    /**
     * Ends the workout, saving it when success is set or its goal was reached, and gives the
     * result page's entry type: 1 when every stage was done, else 0.
     */
    public int endWorkout(boolean success) {
        ExerciseList current = session;
        // Computed before finishWorkout clears the session.
        int entryType = current != null && current.isStarted() && current.getLeftover() <= 0 ? 1 : 0;
        finishWorkout(success);
        return entryType;
    }

    /**
     * Starts or pauses the given timer, speaks tip 7 or 8 unless muted, rechecks location and
     * ticks 20 ms later. Resuming clears the sensor baselines, so steps taken while paused are not
     * counted. Plan items use voice flag set 1, other timers set 2.
     */
    public void pauseResume(BaseTimer timer, boolean state) {
        if (timer == null) return;
        int phrase;
        handler.removeMessages(0);
        if (state) {
            timer.begin();
            baseSteps = -1;
            baseDistance = -1.0;
            phrase = 7;
        } else {
            WorkoutUtils.flagM = false;
            timer.pause();
            phrase = 8;
        }

        String tts = TipProvider.getTip(this, -1, phrase);
        checkLocation();

        if (tts != null) {
            handler.removeMessages(5);
            boolean[] voiceMask = WorkoutUtils.getAudioFlags(this,
                    timer instanceof PlanItem ? 1 : 2);
            if (!voiceMask[0]) {
                speak(tts, false);
            }
        }

        handler.sendEmptyMessageDelayed(0, 20L);
    }

    /**
     * Called for both handlers; only message 50 comes from bgHandler, so saveDbRecord is the only
     * branch that runs on bgThread.
     */
    @Override
    public void handleMessage(Message msg) {
        int event = msg.what;
        switch (event) {
            case 0:
                refreshWorkout();
                break;
            case 1:
                speakStatus(lastSignal);
                break;
            case 2:
                restoreSession();
                break;
            case 3:
                StringBuilder locationInfo = WorkoutUtils.createLogBuilder("checkLocation");
                WorkoutSession.getOrCreateInstance().fillDummySpeed(locationInfo);
                appendLog(locationInfo.toString());
                break;
            case 4:
                checkLocation();
                break;
            case 5:
                handleLogMessage(msg.obj, msg.arg1, msg.arg2);
                break;
            case 50:
                Object target = msg.obj;
                if (target instanceof Workout) {
                    saveDbRecord((Workout) target);
                }
                break;
            case 100:
                flushLog();
                break;
            case 101:
                if (msg.obj instanceof String) {
                    appendLog((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the context in the app's locale, so getString calls resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleUtils.wrapWithLocale(newBase));
    }

    /**
     * Starts or stops location updates to match the session; it does nothing without a session or
     * while a sub-timer is active. While started with isRunning() false, it requests fused (if
     * available) and GPS updates, and returns early once any is on. Otherwise it removes both and
     * logs a mask: 1 for GPS, 2 for fused. Signal -1 is reported when stopping, or when nothing
     * started and GPS is off.
     */
    public void checkLocation() {
        if (StepUtils.isLogEnabled()) {
            Logger.log("WorkoutS", "checkLocation");
            Logger.log("Tracking", "checkLocation session " + session);
        }

        // valid and locationDisabled get the same value.
        boolean valid = locationDisabled = !WorkoutUtils.isTreadmill(this);
        ExerciseList activeSession = session;
        if (activeSession == null) {
            return;
        }
        BaseTimer watcher = activeSession.getActiveStrategy();
        if (watcher != session) {
            return;
        }

        if (valid & (session.isStarted() && !session.isRunning())) {
            if (locationManager == null) {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            }
            if (useGoogleLocation) requestGoogleLocation();
            requestGpsUpdates();
            if (googleLocationOn || gpsLocationOn || WorkoutUtils.flagM) {
                return;
            }
            if (locationManager == null
                    || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return;
            }
        } else {
            int changes = 0;
            if (gpsLocationOn) {
                if (locationManager != null) {
                    changes |= 1;
                    locationManager.removeUpdates(this);
                }
                gpsLocationOn = false;
            }

            if (googleLocationOn) {
                if (fusedClient != null
                        && fusedCallback != null) {
                    changes |= 2;
                    fusedClient.removeLocationUpdates(fusedCallback);
                }
                googleLocationOn = false;
            }
            appendLog(WorkoutUtils.createLogBuilder("service remove location updates ").append(changes).toString());
        }
        updateSignalState(-1);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        EventLogger.configure(false, true);
        super.onCreate();
        if (StepUtils.isLogEnabled()) {
            Logger.log("WorkoutS", "onCreate");
        }

        // The fused provider is used only when Play services report SUCCESS.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (status == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            useGoogleLocation = true;
        }

        binder = new ServiceBinder<>(this);
        handler = new WeakHandler<>(this);
        receiver = new ReceiverHolder<>(this);

        bgThread = new HandlerThread("bg-thread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        bgThread.start();

        IntentFilter filter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_NOTIFY_WORKOUT");
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_STATUS");
        // Volume and provider changes are handled in onReceive alongside the app's own actions.
        StepUtils.registerNotExportedReceiver(this, receiver, filter);

        initSystemServices();

        // Created after start(), because the thread's looper exists only once the thread runs.
        bgHandler = new WeakHandler<>(this, bgThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Tear-down stops the wake lock and foreground state, flushes logs, releases sound, clears
        // both queues, ends bgThread, and removes all location and broadcast registrations.
        super.onDestroy();
        if (StepUtils.isLogEnabled()) {
            Logger.log("WorkoutS", "onDestroy");
        }
        setWakeLock(false);
        stopForeground(true);

        flushLog();

        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        handler.removeCallbacksAndMessages(null);
        bgHandler.removeCallbacksAndMessages(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bgThread.quitSafely();
        } else {
            bgThread.quit();
        }

        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        if (fusedClient != null
                && fusedCallback != null) {
            fusedClient.removeLocationUpdates(fusedCallback);
            fusedCallback = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        EventLogger.configure(false, false);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only fixes accepted by LocationFilter are processed, but the location broadcast check
        // runs for every delivery.
        if (LocationFilter.getInstance().evaluate(location).isAccepted()) {
            handleLocation(location);
        }
        broadcastLocationUpdate();
    }

    @Override
    public void onProviderDisabled(String provider) {
        // Provider changes are ignored while LocationFilter is inactive. Turning GPS off reports
        // -1, and turning it on reports 0.
        if (!LocationFilter.getInstance().isActive()) {
            return;
        }

        appendLog(WorkoutUtils.createLogBuilder(provider).append(" disabled").toString());
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            updateSignalState(-1);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (!LocationFilter.getInstance().isActive()) {
            return;
        }

        appendLog(WorkoutUtils.createLogBuilder(provider).append(" enabled").toString());
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            updateSignalState(0);
        }
    }

    /**
     * A null intent means the system restarted the sticky service, so the session is restored from
     * cache through message 2. The wake lock is taken on every start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (StepUtils.isLogEnabled()) {
            Logger.log("WorkoutS", "onStartCommand");
        }
        setWakeLock(true);
        if (intent == null) {
            handler.sendEmptyMessage(2);
            appendLog(WorkoutUtils.createLogBuilder("service restart from system").toString());
        }
        return START_STICKY;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (!LocationFilter.getInstance().isActive()) {
            return;
        }

        appendLog(WorkoutUtils.createLogBuilder(provider).append(" status ").append(status).toString());

        // Status codes 0 and 1 are the platform's out-of-service and temporarily-unavailable
        // values and map to level 0; code 2, available, maps to level 1.
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            switch (status) {
                case 0:
                case 1:
                    updateGpsSignal(0);
                    break;
                case 2:
                    updateGpsSignal(1);
                    break;
            }
        }
    }

    /**
     * Lines starting with "LOG_AT:" are kept only when longer than 21 characters, and other lines
     * only when non-empty. Each call arms a flush 5 s out unless one is already pending.
     */
    public void appendLog(String line) {
        boolean timestamped = line.startsWith("LOG_AT:");
        if ((timestamped && line.length() > 21)
                || (!timestamped && line.length() > 0)) {
            if (logBuffer.length() > 0) {
                logBuffer.append("\n");
            }
            logBuffer.append(line);
        }

        if (!handler.hasMessages(100)) {
            handler.sendEmptyMessageDelayed(100, 5000L);
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_NOTIFY_WORKOUT".equals(action)) {
            notifyWorkoutChanged();
        } else if ("android.media.VOLUME_CHANGED_ACTION".equals(action)) {
            int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC);
            // Mirrors ring (2) or alarm (4) volume changes onto the music stream in proportion.
            // Example: ring going from 3 to 4 of 7, with music at 8 of 15, gives 8 + 15/7 ≈ 10.1,
            // truncated to 10 and clamped to 0 through 15.
            if (streamType == 2 || streamType == 4) {
                int oldVolume = intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", -1);
                int newVolume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
                if (oldVolume >= 0 && newVolume >= 0) {
                    int maxVolume = audioManager.getStreamMaxVolume(streamType);
                    int maxMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int currentMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int targetVolume = (int) (currentMusic + 1f * (newVolume - oldVolume) / maxVolume * maxMusic);
                    if (targetVolume > maxMusic) {
                        targetVolume = maxMusic;
                    }
                    targetVolume = targetVolume < 0 ? 0 : targetVolume;
                    try {
                        // mirror the change onto the music stream
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                    } catch (Exception e) {
                        EventLogger.logException(context, "processVolumeChange", e, false);
                    }
                }
            }
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_TEST_GPS".equals(action)) {
            handleGpsTestBroadcast(intent);
        } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
            handler.sendEmptyMessage(4);
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_STATUS".equals(action)) {
            // Wall-clock time of this broadcast, which opens updateStepSession's 100 ms window for
            // in-place notification updates.
            statusReceivedTime = System.currentTimeMillis();
        }
    }

    public int getLastSignal() {
        return lastSignal;
    }

    public ExerciseList getSession() {
        return session;
    }

    /**
     * Coalesces database writes. A queued write is replaced, and the new one runs 100 ms later on
     * bgThread. The timeline is cached at this point so saveDbRecord can log it even if the
     * session is gone by then.
     */
    public void updateRecordAsync(Context context, Workout entry) {
        if (bgHandler.hasMessages(50)) {
            bgHandler.removeMessages(50);
        }
        if (session != null) {
            cachedStats = session.getTimeline();
        }

        Message message = bgHandler.obtainMessage(50, entry);
        bgHandler.sendMessageDelayed(message, 100L);
        if (entry != null) {
            WorkoutUtils.saveWorkoutDate(context, entry.getWorkoutTarget(), 0L);
        }

        if (entry != null && !FeatureFlags.alwaysEnabled()) {
            Logger.log("justUpdateWo", entry.getAccuracy() + " - " + entry.getSpeed() + " - " + entry.getAltitude());
        }
    }

    /**
     * Holds the service weakly, so a pending fused callback does not keep the service alive.
     * Deliveries are ignored unless this object is still the service's fusedCallback.
     */
    static class ServiceCallback extends LocationCallback {
        final WeakReference<WorkOutService> serviceRef;

        public ServiceCallback(WorkOutService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void onLocationAvailability(LocationAvailability availability) {
            WorkOutService service = serviceRef.get();
            if (service == null
                    || service.fusedCallback != this) {
                return;
            }

            if (StepUtils.isLogEnabled()) {
                Logger.log("WorkoutS", "isLocationAvailable = " + availability.isLocationAvailable());
            }

            // Lost availability lowers the signal to 0 only when LocationFilter is strict.
            if (!availability.isLocationAvailable() && LocationFilter.getInstance().isStrict()) {
                service.updateGpsSignal(0);
            }
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                return;
            }

            WorkOutService service = serviceRef.get();
            if (service == null || service.fusedCallback != this) {
                return;
            }

            // Each location in the batch is checked on its own, and one broadcast check follows
            // the whole batch.
            for (Location location : locationResult.getLocations()) {
                if (LocationFilter.getInstance().check(location).isValid()) {
                    service.handleLocation(location);
                }
            }
            service.broadcastLocationUpdate();
        }
    }
}
