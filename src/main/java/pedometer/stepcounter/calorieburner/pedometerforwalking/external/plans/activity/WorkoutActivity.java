/*
 * Runs one workout session on screen and keeps it in step with a bound WorkOutService. On creation
 * it resumes a session found in the WorkoutStore cache or on the LocationTracker listener, or else
 * builds a new one from the plan list at the intent's key_pos; if neither works it calls finish().
 * The session is handed to the service through syncWithService, which retries every 500 ms through
 * the WeakHandler until the binding delivers the service. Fragment events, local broadcasts and
 * handler messages all lead into a few routines that pick the fragment layout from the session
 * mode, show or hide the panel and cover, and check GPS. finishWorkoutInternal stops the service,
 * clears the store flags and may open SharePlanActivity before the activity ends.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import ai.PlanHistory;
import ai.SegmentTrain;
import ai.WarmUpTrain;
import ai.Workout;
import ai.WorkoutBase;
import ai.WorkoutPlan;
import ai.WorkoutSession;
import ai.WorkoutState;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import b4.DebugLog;

import ci.FragmentRemover;
import ci.MessageBuilder;
import ci.WorkoutUtils;

import ei.StartExerciseDialog;

import i4.ThemeMode;
import i4.WorkoutInfo;

import j4.LocationTracker;
import j4.PlanRepository;
import j4.ServiceBinder;
import j4.WorkoutDbHelper;
import j4.WorkoutStore;

import jd.DebugSettings;

import java.lang.ref.WeakReference;
import java.util.List;

import n4.GpsEnableDialog;

import nh.AnalyticsTracker;
import nh.EventTracker;
import nh.SettingsHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import steptracker.stepcounter.pedometer.service.WorkOutService;

import th.CoverFragment;
import th.MusicFragment;
import th.OverlayFragment;
import th.PanelFragment;
import th.ProgressFragment;
import th.SecondFragment;
import th.StretchFragment;
import th.WarmUpFragment;

import v3.BaseFragment;

import w3.WeakHandler;
import w3.WeakReceiver;

import wh.PurchaseManager;
import tg.DateUtils;
import sg.DebugFlags;
import ng.BaseActivity;

/**
 * Acts as its own click listener, fragment listener, WeakHandler callback and WeakReceiver
 * callback, so every outside signal arrives on the main thread through one of the methods below.
 */
public class WorkoutActivity extends BaseActivity implements View.OnClickListener, BaseFragment.FragmentListener, WeakHandler.HandlerCallback, WeakReceiver.ReceiverCallback {
    private static final String TAG = "WorkoutTracking";
    /**
     * Message codes dispatched in handleMessage. MSG_PAUSE_SESSION and MSG_SHOW_PANEL are acted on
     * only when msg.obj is a Boolean.
     */
    private static final int MSG_REFRESH_SERVICE = 3;
    private static final int MSG_START_SERVICE = 4;
    private static final int MSG_SHOW_PANEL = 10;
    private static final int MSG_PAUSE_SESSION = 12;
    private static final int MSG_SHOW_AD = 11;
    private static final int MSG_WARM_OVER = 6;
    private static final int MSG_CONFIRM_GPS = 9;
    WeakHandler<WorkoutActivity> handler;
    IntentFilter filter;
    ImageView bgImage;
    View lockBgView;
    TextView testTtsView;
    MusicFragment musicFragment;
    WarmUpFragment warmUpFragment;
    StretchFragment stretchFragment;
    ProgressFragment progressFragment;
    OverlayFragment overlayFragment;
    PanelFragment panelFragment;
    private CoverFragment coverFragment;
    private SecondFragment secondFragment;
    BaseFragment currentFragment;
    /**
     * Clone of the plan the session runs. It is set in initData before any path that keeps the
     * activity open, and finishWorkoutInternal reads its theme mode and ids.
     */
    private WorkoutPlan workout = null;
    /**
     * Set once finishWorkoutInternal gets past its guard. After that, further finish requests are
     * ignored and onResume closes the activity.
     */
    private boolean finished = false;
    private boolean resumeFlag = false;
    /**
     * Diagnostic bit set written by recordState. onPause sends it as an event when it differs from
     * lastFlags; lastFlags starts at -1, so the first report always differs.
     */
    private int flags;
    private int lastFlags = -1;
    WeakReceiver<WorkoutActivity> receiver = null;
    /**
     * Null until onServiceConnected runs and again after a disconnect or binding death. Every use
     * below checks for null first.
     */
    WorkOutService service = null;
    ServiceConnection connection = null;
    /**
     * True from bindService until a connection callback fires. It keeps bindWorkoutService from
     * issuing a second bind while one is pending.
     */
    boolean binding = false;
    WorkoutSession session = null;

    /**
     * Segment trains get no pause toggle. A forced request ends the segment, and a plain one
     * resets it. Any other train toggles only when canTogglePause allows it. The service is
     * updated afterwards so it reflects the change.
     */
    private void togglePause(boolean force) {
        if (session != null) {
            if (service != null) {
                WorkoutBase train = session.getCurrentTrain();
                if (train instanceof SegmentTrain) {
                    if (force)
                        ((SegmentTrain) train).finishSegment(true);
                    else {
                        ((SegmentTrain) train).resetSegment();
                        // Calls stateAt with the boot-relative time minus the offset that state 0
                        // reports. For example, 90,000 ms of uptime and a 30,000 ms offset give
                        // stateAt(60,000). Its result is not kept here.
                        long bootTime = SystemClock.elapsedRealtime();
                        long time = session.stateAt(0).getOffset();
                        session.stateAt(bootTime - time);
                    }
                } else {
                    if (session.canTogglePause(force)) {
                        session.togglePause(force);
                    }
                }
                service.update();
            } else {
                // Without a bound service the request is parked as a delayed MSG_PAUSE_SESSION.
                // Any earlier one is removed first, so at most one is queued.
                handler.removeMessages(MSG_PAUSE_SESSION);
                handler.sendEmptyMessageDelayed(MSG_PAUSE_SESSION, 1000);
            }
        }
    }

    // keeps one bit per service connection event for diagnostics
    private void recordState(int bit, boolean filled) {
        // Writes only while flags is non-negative, which bits 1 to 5 never break. A filled call
        // replaces every bit with its own: bit 2 gives flags = 4. Otherwise the bit is ORed in:
        // bits 1 then 3 give 2 | 8 = 10.
        if (flags >= 0) {
            if (filled)
                flags = 1 << bit;
            else
                flags |= 1 << bit;
        }

    }

    /**
     * Asks the service to check its state. It does nothing while no service is bound.
     */
    private void refreshService() {
        if (service != null) {
            service.checkState();
        }
    }


    private void syncWithService() {
        // A session that has started but has no records and no modifications is not pushed. This
        // return also skips the retry below, so the polling loop stops for such a session.
        if (session.isStarted() && session.getRecordCount() <= 0 && !session.isModified()) return;
        // Binding is asynchronous, so on the first call service is usually still null, and the 500
        // ms retry below carries the work until onServiceConnected fills it in.
        bindWorkoutService();
        if (service != null) {
            try {
                // A different session object is handed over whole; the same object only needs an
                // update. Any exception drops the service reference and records bit 5, so the
                // retry path binds again.
                if (service.getSession() != session) {
                    service.setSession(session);
                } else {
                    service.update();
                }
            } catch (Exception e) {
                AnalyticsTracker.getInstance().log(WorkoutActivity.this, "service remote failed");
                recordState(5, false);
                service = null;
            }
        }
        if (service == null) {
            // Removing before sending keeps a single pending refresh. handleMessage calls
            // syncWithService again, so this repeats until a service exists.
            handler.removeMessages(MSG_REFRESH_SERVICE);
            handler.sendEmptyMessageDelayed(MSG_REFRESH_SERVICE, 500);
        }
    }


    private void showStartDialog() {
        // Applies only while the current train is a WorkoutState. The service is told the train is
        // paused before the dialog appears.
        if (session == null || !(session.getCurrentTrain() instanceof WorkoutState)) {
            return;
        }
        notifyServiceState(true);

        // Any earlier dialog kept in dialogRef is dismissed so that two prompts never stack.
        // dialogRef holds the dialog weakly, so get() can return null once the dialog has been
        // collected.
        if (dialogRef != null) {
            AlertDialog dialog = dialogRef.get();
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialogRef = null;
            }
        }

        // The two action strings come back through onReceive. START_EXERCISE leads to
        // resumeSession, and CONTINUE_WARM_UP tells the service the train is running.
        AlertDialog dialog = new StartExerciseDialog(this, false,
                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_START_EXERCISE", false,
                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP");

        dialog.show();
        dialogRef = new WeakReference<>(dialog);
    }


    private void showExitScreen() {
        // The session is snapshotted before the exit screen opens. key_type 1 marks a session with
        // no records. Request code 100 is handled in onActivityResult.
        session.snapshot();
        Intent intent;
        if (session.getRecordCount() > 0) {
            intent = new Intent(this, ExitWorkoutActivity.class);
        } else {
            intent = new Intent(this, ExitWorkoutActivity.class).putExtra("key_type", 1);
        }
        startActivityForResult(intent, 100);
    }

    private void startWorkoutService() {
        // The service is started as well as bound, so its life does not depend only on this
        // activity's binding. Location tracking begins right after the first sync attempt.
        startService(new Intent(this, WorkOutService.class));
        syncWithService();
        refreshService();
        WorkOutService.startLocation(this, (LocationManager) getSystemService(LOCATION_SERVICE), null);
        // Records only once that a workout has ever been started.
        if (!SettingsHelper.hasStartedWorkout(this)) {
            SettingsHelper.markWorkoutStarted(this);
        }
    }

    /**
     * 绑定Service
     */
    private boolean bindWorkoutService() {
        // Returns true when a service is already held or a bind is in flight, and false when a new
        // bind has just been requested. Callers go on to check service for null rather than use
        // the return value.
        if (service != null || binding) {
            return true;
        }
        //开始绑定
        recordState(1, false);
        // Recorded bits: 1 bind requested, 2 connected (this replaces all other bits), 3
        // disconnected, 4 binding died, 5 remote call failed in syncWithService.
        binding = true;
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder arg1) {
                DebugLog.log(TAG, "service connected");
                recordState(2, true);
                binding = false;
                service = (WorkOutService) ((ServiceBinder) arg1).getService();
                refreshService();
            }

            @Override
            public void onBindingDied(ComponentName name) {
                // A dead binding is unbound and the connection dropped. The refresh then finds
                // binding false and service null, so syncWithService issues a fresh bind.
                recordState(4, false);
                binding = false;
                service = null;
                if (connection != null) {
                    unbindService(connection);
                    connection = null;
                    if (!handler.hasMessages(MSG_REFRESH_SERVICE)) {
                        handler.sendEmptyMessage(MSG_REFRESH_SERVICE);
                    }
                }

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Here the connection is kept bound, and only service is cleared. A refresh is
                // queued unless one is already pending.
                recordState(3, false);
                binding = false;
                service = null;
                if (connection != null && !handler.hasMessages(MSG_REFRESH_SERVICE)) {
                    handler.sendEmptyMessage(MSG_REFRESH_SERVICE);
                }
            }
        };
        bindService(new Intent(this, WorkOutService.class), connection
                , Context.BIND_AUTO_CREATE);
        return false;
    }

    private void findViews() {
        bgImage = findViewById(R.id.iv_root_bg);
        lockBgView = findViewById(R.id.v_lock_bg);
        adLayout = findViewById(R.id.ad_layout);
        testTtsView = findViewById(R.id.iv_test_tts);
    }

    /**
     * Used by fragment event 4099. It is a finish that does not come from the user.
     */
    private void finishWorkout(boolean showAd) {
        finishWorkoutInternal(showAd, false);
    }

    private void finishWorkoutInternal(boolean showAd, boolean fromUser) {
        DebugLog.log(TAG, "finishWorkout mFinished=" + finished + " isPause=" + paused + " showResult=" + showAd + ", service connected " + (service != null));

        if (finished) {
            return;
        }

        // A finish that does not come from the user closes the activity only when paused is false.
        // For example, finishWorkout(true) while paused leaves finishedNow false, skips the share
        // screen and keeps the activity open until onResume sees finished.
        boolean finishedNow = !paused;

        // A user finish always closes immediately and puts LocationTracker back into foreground
        // mode.
        if (fromUser) {
            finishedNow = true;
            LocationTracker.setForeground(true);
        }

        if (service != null) {
            // The service is asked to show its result only for a user finish that also wants the
            // ad. Only a user finish releases the service here.
            service.stop(showAd && fromUser);
            if (fromUser) {
                service.release();
            }
        }

        WorkoutStore.setActive(this, false);
        WorkoutStore.setInProgress(this, false);
        // The share screen opens only when the plan's theme mode is non-zero or custom. With the
        // default mode nothing opens and the activity just ends.
        if (!showAd || finishedNow) {
            PurchaseManager.getInstance(this).check(WorkoutActivity.this);
            ThemeMode config = workout.getThemeMode();
            if (config != null && (config.mode != 0 || config.custom)) {

                WorkoutUtils.onWorkoutFinished(WorkoutActivity.this);


                SharePlanActivity.launch(WorkoutActivity.this, workout.getPlanId(),
                        workout.getLevel(), workout.getDay(), workout.getTarget(), showAd, true);
            }
        }
        // finishing makes onDestroy release the service instead of stamping key_continue 2 into
        // the intent for a later relaunch.
        finishing = true;
        if (finishedNow) {
            finish();
        }
        finished = true;
    }

    boolean finishing = false;

    /**
     * Returns false after calling finish() when no session could be set up, and onCreate then
     * skips building the layout. The StringBuilder collects each decision into a single analytics
     * log line.
     */
    private boolean initData() {
        Intent intent = getIntent();
        StringBuilder sb = new StringBuilder();
        sb.append("WorkOut initData ");
        long[] keys = WorkoutStore.getCache(this);
        sb.append(", found cache:").append(keys != null);
        LocationTracker.Listener locationListener = LocationTracker.getInstance().getListener();
        WorkoutSession old = locationListener instanceof WorkoutSession ?
                ((WorkoutSession) locationListener) : null;
        sb.append(", exist session:").append(old != null);
        boolean resume = false;
        // A cached key array or a WorkoutSession still registered as the LocationTracker listener
        // means there is a session to resume.
        if (keys != null || old != null) {
            resume = true;
        }
        int pos = -1;
        int mark = 0;
        boolean fromTask = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                pos = bundle.getInt("key_pos", -1);
                mark = bundle.getInt("key_continue", 0);
                fromTask = bundle.getBoolean("key_from_warm_up", false);
                sb.append(", pos:").append(pos)
                        .append(", mark:").append(mark)
                        .append(", fromWarmUp:").append(fromTask);
            }
        }
        boolean finish = true;
        // true only when a cached session was matched to its plan
        boolean matched = false;
        if (resume) {
            long sessionId;
            if (keys != null) {
                // keys[0] is the session id. A live session with a different id is discarded, so
                // the cached id wins over the live object.
                sessionId = keys[0];
                if (old != null) {
                    sb.append(", cache match session:");
                    if (old.getSessionId() != sessionId) {
                        old = null;
                    }
                    sb.append(old != null);
                }
            } else {
                sessionId = old.getSessionId();
            }
            // Without a database record the cache is cleared, and the method falls back to the
            // key_pos path.
            WorkoutInfo info = WorkoutDbHelper.findBySession(this, sessionId);
            sb.append(", found workOut:").append(info != null);
            if (info != null) {
                List<WorkoutInfo> planList = PlanRepository.getPlans(this, info.getPlanId());
                finish = true;
                if (planList != null) {
                    // The plan matches on level and day, and it must be a WorkoutPlan. It is
                    // cloned so that setSessionId and setThemeMode do not alter the repository's
                    // entry.
                    for (WorkoutInfo workoutInfo : planList) {
                        if (workoutInfo.getLevel() == info.getLevel() && workoutInfo.getDay() == info.getDay()) {
                            if (workoutInfo instanceof WorkoutPlan) {
                                workout = (WorkoutPlan) workoutInfo.clone();
                                finish = false;
                                matched = true;
                                workout.setSessionId(sessionId);
                                break;
                            }
                        }
                    }
                }
                sb.append(", match workOut:").append(!finish);
                if (workout != null && !finish) {
                    // Reusing the live session keeps its progress and takes the theme from
                    // LocationTracker. old is null here only when keys was non-null, so the
                    // restore branch always has keys, which must hold at least four entries.
                    if (old != null) {
                        workout.setThemeMode(LocationTracker.getInstance().getThemeMode());
                        session = old;
                    } else {
                        workout.setThemeMode(info.getThemeMode());
                        Workout train = new Workout(WorkoutUtils.getTrainConfig(WorkoutActivity.this));
                        session = WorkoutSession.restore(SettingsHelper.getUserProfile(this), keys[0], keys[1], keys[2], keys[3],
                                workout, train);
                        session.applySettings(WorkoutUtils.loadSettings(this, null));
                        session.setResumed(true);
                        // When the restored session is itself the current train, exercise is
                        // started at the current boot-relative time.
                        if (session.getCurrentTrain() == session) {
                            session.startExercise(SystemClock.elapsedRealtime());
                        }
                        LocationTracker.saveThemeMode(workout.getThemeMode());
                    }
                }
            } else {
                WorkoutStore.clearCache(this);
            }
        }
        // Reached when nothing was resumed. pos indexes PlanRepository.getAllPlans, and an
        // out-of-range index or a non-plan entry leaves finish true.
        if (finish && pos >= 0) {
            List<WorkoutInfo> list = PlanRepository.getAllPlans(this);
            if (pos < list.size()) {
                WorkoutInfo info = list.get(pos);
                if (info instanceof WorkoutPlan) {
                    workout = (WorkoutPlan) info.clone();
                    session = new WorkoutSession(workout);

                    // A new session clears the store's active and in-progress flags until the
                    // workout actually starts.
                    WorkoutStore.setActive(this, false);
                    WorkoutStore.setInProgress(this, false);
                    Workout train = new Workout(WorkoutUtils.getTrainConfig(this));
                    session.applySettings(WorkoutUtils.loadSettings(this, null));
                    session.setWorkout(train);
                    finish = false;
                    // Stages are prepared only when not launched from warm-up; key_from_warm_up
                    // skips this.
                    if (!fromTask)
                        session.prepareStages();
                    WorkoutUtils.logPlanEvent(this, workout, "开始");
                }
            }
        }
        sb.append(", quitMark:").append(finish);
        AnalyticsTracker.getInstance().log(WorkoutActivity.this, sb.toString());
        if (finish) {
            finish();
            return false;
        }

        if (WorkoutStore.isNewUser(this)) {
            EventTracker.send(this, "新用户", "运动", WorkoutUtils.getPlanLabel(workout));
        }

        // Registering the session as the LocationTracker listener lets a recreated activity find
        // it as old in the check above.
        LocationTracker.getInstance().setListener(session);

        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction trans = manager.a();
        // Fragments tagged in_workout "1" are the ones this activity creates. Any left in the
        // manager, for example after recreation, are passed to trans.m before the transaction is
        // used.
        for (Fragment fragment : manager.f()) {
            if (fragment instanceof BaseFragment) {
                String asInFlag = ((BaseFragment) fragment).getArgument("in_workout", "");
                if ("1".equals(asInFlag)) {
                    trans.m(fragment);
                }
            }
        }

        // A fresh or unmatched session, or key_continue 1, goes through MSG_WARM_OVER, which also
        // starts or resumes the train. A matched resume only restarts the service link.
        if (!matched || mark == 1) {
            handler.sendEmptyMessage(MSG_WARM_OVER);
        } else {
            handler.sendEmptyMessage(MSG_START_SERVICE);
        }
        trans.f();
        updateFragments();
        WorkoutUtils.onWorkoutOpened(this);
        WorkoutStore.setLastDay(this, DateUtils.today());
        if (workout != null) {
            PlanHistory.record(this, workout.getPlanId());
        }
        return true;
    }

    private void setupListeners() {
        // The ad area stays hidden until MSG_SHOW_AD, which onCreate posts with a 3 s delay.
        testTtsView.setOnClickListener(this);
        adLayout.setVisibility(View.GONE);
    }

    /**
     * Returns false when there is no session or no current train.
     */
    private boolean isPausedState() {
        WorkoutBase train = (session != null) ? session.getCurrentTrain() : null;
        if (train != null) {
            return train.isPaused();
        }
        return false;
    }

    private void showConfirmDialog() {
        // gpsState 3 means this confirm dialog is up. Both the button and cancel set the static
        // gpsPromptDismissed, which makes every later checkGps return early.
        gpsState = 3;
        AlertDialog dialog = WorkoutUtils.showGpsDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WorkoutUtils.gpsPromptDismissed = true;
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                WorkoutUtils.gpsPromptDismissed = true;
            }
        });
        dialogRef = new WeakReference<>(dialog);
    }

    private void pauseOrResume() {
        final WorkoutBase train = (session != null) ? session.getCurrentTrain() : null;
        if (train == null) {
            return;
        }
        // A paused train resumes and hides the panel. The spoken resume message is skipped when
        // the first voice option is checked.
        if (train.isPaused()) {
            train.resume();
            showPanel(false);
            boolean[] checkedItems = WorkoutUtils.getVoiceOptions(this, 2);
            if (!checkedItems[0]) {
                WorkoutUtils.speak(this,
                        MessageBuilder.build(this, -1, 8), false, null);
            }
        } else {
            // A running train is left alone. A WorkoutState starts through the session with both
            // clocks. Any other train is started here, and the broadcast comes back through
            // onReceive to updateFragments while the receiver is registered.
            if (train.isStarted()) {
                return;
            }
            if (train instanceof WorkoutState) {
                session.startFromState(SystemClock.elapsedRealtime(), System.currentTimeMillis());
                return;
            }
            session.setStartTime(System.currentTimeMillis());
            session.markStarted();
            train.start(SystemClock.elapsedRealtime());
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO"));
        }
    }

    /**
     * A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity. key
     * feeds the mark read in initData, where 1 forces MSG_WARM_OVER.
     */
    public static void launch(Context cxt, int key) {
        Intent intent = new Intent(cxt, WorkoutActivity.class).putExtra("key_continue", key);
        if (!(cxt instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        SettingsHelper.startActivitySafely(cxt, intent);
    }

    /**
     * id becomes key_pos, the index into PlanRepository.getAllPlans. It is used only when no
     * cached or live session is resumed.
     */
    public static void launch(Context cxt, int id, boolean fromIm, boolean fromTask) {
        Intent intent = new Intent(cxt, WorkoutActivity.class)
                .putExtra("key_pos", id).putExtra("key_treadmill", fromIm)
                .putExtra("key_from_warm_up", fromTask);
        SettingsHelper.startActivitySafely(cxt, intent);
    }

    private void resumeSession() {
        // Reached from the START_EXERCISE broadcast sent by the start dialog. It acts only while
        // the current train is still a WorkoutState.
        if (session != null && session.getCurrentTrain() instanceof WorkoutState) {
            session.startExercise(SystemClock.elapsedRealtime());
            if (service != null) {
                service.update();
            }
        }
    }

    private void setPausedWithMessage(boolean p) {
        // The service is told right away. The panel change is posted through MSG_SHOW_PANEL, so it
        // runs on a later handler turn after any pending fragment work.
        notifyServiceState(p);
        handler.obtainMessage(MSG_SHOW_PANEL, p).sendToTarget();
    }

    private void notifyServiceState(boolean newState) {
        // Only a request that matches the current state reaches the service. A running train
        // (isPaused false) gives preState true, so notifyServiceState(true) calls
        // setTrainPaused(train, true) and notifyServiceState(false) does nothing. For a paused
        // train only false gets through.
        boolean preState = !isPausedState();
        if (service != null) {
            WorkoutBase train = null;
            if (session != null) {
                train = session.getCurrentTrain();
            }
            if (preState == newState) {
                service.setTrainPaused(train, preState);
            }
        }
    }

    private void updateFragments() {
        if (session == null) {
            return;
        }
        // Returns early when manager.g() is true, and no fragment changes happen then.
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        if (manager.g()) {
            return;
        }
        WorkoutBase train = session.getCurrentTrain();
        // the upper bits of the mode select the screen layout
        int mode = session.getMode() & 0xFFFFF000;
        switch (mode) {
            // Any masked mode other than the two cases, including 0, shows the progress layout.
            // Mode 0 also shows the music fragment, and other modes clear the music area.
            default: {
                if (musicFragment == null) {
                    musicFragment = new MusicFragment();
                    musicFragment.putArgument("in_workout", "1");
                }
                if (progressFragment == null) {
                    progressFragment = new ProgressFragment();
                    progressFragment.putArgument("in_workout", "1");
                }
                androidx.fragment.app.FragmentTransaction fragTrans;
                if (mode == 0) {
                    if (!musicFragment.i0()) {
                        // FragmentRemover.obtain and removeFrom take the transaction built so far,
                        // or null, so one transaction gathers all changes. It stays null when
                        // nothing needs changing.
                        fragTrans = FragmentRemover.obtain(manager, null);
                        fragTrans.n(R.id.fl_music_area, musicFragment);
                    } else {
                        fragTrans = null;
                    }
                } else {
                    fragTrans = FragmentRemover.removeFrom(manager, null, R.id.fl_music_area);
                }
                // The progress fragment is bound and placed only when progressFragment.i0() is
                // false. The cover area is cleared and warmUpFragment dropped, so showPanel and
                // onResume no longer treat warm-up as active.
                if (!progressFragment.i0()) {
                    progressFragment.bindSession(session, true);
                    fragTrans = FragmentRemover.obtain(manager, fragTrans);
                    fragTrans.n(R.id.fl_container, progressFragment);
                    fragTrans = FragmentRemover.removeFrom(manager, fragTrans, R.id.fl_cover);
                    if (warmUpFragment != null) {
                        warmUpFragment = null;
                    }
                    // The screen is kept on only for non-zero modes in this branch. Mode 0 clears
                    // the flag.
                    if (mode != 0) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                if (fragTrans != null) {
                    fragTrans.f();
                }
            }
            break;
            case 0x00002000: {
                // In this mode the current train must be a WarmUpTrain, or the cast throws. The
                // fragment is bound once to the train that was current when it was created.
                if (warmUpFragment == null) {
                    warmUpFragment = new WarmUpFragment();
                    warmUpFragment.setTrain((WarmUpTrain) train);
                    warmUpFragment.putArgument("in_workout", "1");
                }
                if (!warmUpFragment.i0()) {
                    androidx.fragment.app.FragmentTransaction fragTrans = null;
                    fragTrans = manager.a();
                    fragTrans.n(R.id.fl_cover, warmUpFragment);
                    FragmentRemover.removeFrom(manager, fragTrans, R.id.fl_container);
                    // Dropping the other fragment references makes them new instances when their
                    // layouts come back.
                    if (stretchFragment != null) {
                        stretchFragment = null;
                    }
                    if (secondFragment != null) {
                        secondFragment = null;
                    }
                    if (coverFragment != null) {
                        coverFragment = null;
                    }
                    if (progressFragment != null) {
                        progressFragment = null;
                    }
                    fragTrans.f();
                }
            }
            break;
            case 0x00008000: {
                if (stretchFragment == null) {
                    stretchFragment = new StretchFragment();
                    stretchFragment.putArgument("in_workout", "1");
                }
                if (secondFragment == null) {
                    secondFragment = new SecondFragment();
                    secondFragment.putArgument("in_workout", "1");
                }
                // Every third state uses the second fragment. Index 5 gives 5 % 3 = 2, so
                // secondFragment; index 4 gives 1, so stretchFragment.
                currentFragment = session.stateAt(0).getIndex() % 3 == 2
                        ? secondFragment : stretchFragment;
                if (!currentFragment.i0()) {
                    androidx.fragment.app.FragmentTransaction fragTrans = null;
                    fragTrans = manager.a();
                    if (currentFragment instanceof StretchFragment) {
                        stretchFragment.bindSession(session, true);
                    } else if (currentFragment instanceof SecondFragment) {
                        secondFragment.bindSession(session, true);
                    }
                    fragTrans.n(R.id.fl_container, currentFragment);
                    fragTrans.f();
                } else {
                    // When the chosen fragment's i0() is true it is refreshed in place instead of
                    // being placed again.
                    if (currentFragment instanceof StretchFragment) {
                        stretchFragment.refresh(this);
                    } else if (currentFragment instanceof SecondFragment) {
                        secondFragment.refresh(this);
                    }
                }
            }
            break;

        }
        boolean isDialogShowing = false;
        if (dialogRef != null) {
            Dialog dialog = dialogRef.get();
            isDialogShowing = dialog != null && dialog.isShowing();
        }
        // The panel is shown automatically for a paused train only when no dialog is up, paused is
        // false and no warm-up fragment is held.
        if (!isDialogShowing && train.isPaused() && !paused && warmUpFragment == null) {
            showPanel(true);
        }
    }


    /**
     * GPS prompt step: 0 idle, 1 settings request sent, 2 request result was negative, 3 confirm
     * dialog shown.
     */
    private int gpsState = 0;

    private void checkGps() {
        // Checked only outdoors, while the session is not paused and a service is bound. Otherwise
        // accuracy stays 0 for the progress fragment.
        boolean intensive = !WorkoutUtils.isIndoor(this);
        if (session != null) {
            intensive &= !session.isPaused();
        }
        int accuracy = 0;
        if (service != null && intensive) {
            accuracy = service.getGpsAccuracy();
            // A negative accuracy with GPS off goes through the steps: from 0 it requests settings
            // and moves to 1; onActivityResult sets 2 on a negative result; the next pass from 2
            // shows GpsEnableDialog and returns to 0.
            if (accuracy < 0 && !paused) {
                // Once any GPS prompt has been dismissed, no further prompts appear.
                if (WorkoutUtils.gpsPromptDismissed) {
                    gpsState = 0;
                    return;
                }
                if (dialogRef != null) {
                    AlertDialog dialog = dialogRef.get();
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialogRef = null;
                    }
                }

                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                if (manager != null) {
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        if (gpsState == 0) {
                            gpsState = 1;
                            // requestGpsSettings gets the handler and MSG_CONFIRM_GPS, whose
                            // handling shows showConfirmDialog.
                            WorkoutUtils.requestGpsSettings(this, handler, MSG_CONFIRM_GPS);
                        } else if (gpsState == 2) {
                            gpsState = 0;
                            AlertDialog dialog = new GpsEnableDialog(this, false,
                                    "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE",
                                    true, "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE");
                            dialog.show();
                            dialogRef = new WeakReference<>(dialog);
                        }
                    }
                }
            } else {
                // A usable accuracy resets the prompt step so that a later loss starts from the
                // beginning.
                gpsState = 0;
            }
        }
        if (progressFragment != null) {
            progressFragment.updateGps(intensive, accuracy);
        }
    }

    private void showCover(boolean show) {
        // Covering hides the music bottom and the ad area, using GONE when bottomHidden is set and
        // INVISIBLE otherwise. Uncovering shows both again.
        int covers = show ? View.VISIBLE : View.INVISIBLE;
        int musicVis = show ? (bottomHidden ? View.GONE : View.INVISIBLE) : View.VISIBLE;
        if (musicFragment != null) {
            musicFragment.setBottomVisibility(musicVis);
        }
        int root = show ? (bottomHidden ? View.GONE : View.INVISIBLE) : View.VISIBLE;
        if (adLayout != null) {
            adLayout.setVisibility(root);
        }
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        if (overlayFragment == null) {
            overlayFragment = new OverlayFragment();
            overlayFragment.putArgument("in_workout", "1");
        }
        androidx.fragment.app.FragmentTransaction fragTrans = manager.a();
        if (show) {
            // The overlay is given the progress panel's offset so it lines up with the panel.
            // Hiding tells the progress fragment and clears the cover area.
            if (progressFragment != null) {
                float offset = progressFragment.getPanelOffset();
                overlayFragment.setOffset(offset);
            }
            fragTrans.n(R.id.fl_cover, overlayFragment);
        } else {
            if (progressFragment != null) {
                progressFragment.setCoverShown(false, true);
            }
            FragmentRemover.removeFrom(manager, fragTrans, R.id.fl_cover);
        }
        fragTrans.g();
        lockBgView.setVisibility(covers);
    }

    /**
     * Set by fragment event 4101. showCover and showPanel read it to choose between GONE and
     * INVISIBLE.
     */
    private boolean bottomHidden = false;

    private void setBottomHidden(boolean hidden) {
        bottomHidden = hidden;
    }

    private void showPanel(boolean show) {
        androidx.fragment.app.FragmentManager manager = getSupportFragmentManager();
        if (manager.g()) {
            return;
        }
        // Removing a queued MSG_SHOW_PANEL stops an older posted request from undoing this call.
        handler.removeMessages(MSG_SHOW_PANEL);
        if (panelFragment == null) {
            panelFragment = new PanelFragment();
            panelFragment.putArgument("in_workout", "1");
        }
        if (coverFragment == null) {
            coverFragment = new CoverFragment();
            coverFragment.putArgument("in_workout", "1");
        }

        BaseFragment target = null;
        androidx.fragment.app.FragmentTransaction fragTrans = manager.a();
        // When both fragments' i0() is true, the stretch fragment is checked second, so the cover
        // fragment wins over the panel fragment as target.
        if (progressFragment != null && progressFragment.i0()) {
            progressFragment.setPanelShown(show);
            if (show) {
                float offset = progressFragment.getPanelOffset();
                panelFragment.setOffset(offset);
                target = panelFragment;
            }
        }

        if (stretchFragment != null && stretchFragment.i0()) {
            stretchFragment.setPanelShown(show);
            if (show) {
                coverFragment.bindSession(session);
                target = coverFragment;
            }
        }
        if (!show && warmUpFragment != null && warmUpFragment.i0()) {
            warmUpFragment.refresh();
        }
        if (musicFragment != null) {
            int musicVis = bottomHidden ? View.GONE : View.INVISIBLE;
            // Music comes back to VISIBLE on hide only when no overlay fragment is shown.
            // Otherwise it stays hidden under the overlay.
            if (!show) {
                if (overlayFragment == null || !overlayFragment.i0()) {
                    musicVis = View.VISIBLE;
                }
            }
            musicFragment.setBottomVisibility(musicVis);
        }
        if (show) {
            // When no fragment chose a target, mode 0x00008000 uses the cover fragment and every
            // other mode uses the panel fragment.
            if (target == null && session != null) {
                int modeSet = session.getMode() & 0xFFFFF000;
                if (modeSet == 0x00008000) {
                    coverFragment.bindSession(session);
                    target = coverFragment;
                } else {
                    if (progressFragment != null) {
                        float offset = progressFragment.getPanelOffset();
                        panelFragment.setOffset(offset);
                    }
                    target = panelFragment;
                }
            }

            if (target != null) {
                fragTrans.n(R.id.fl_cover, target);
            }
        } else {
            FragmentRemover.removeFrom(manager, fragTrans, R.id.fl_cover);
        }
        fragTrans.f();
    }

    //BroadcastReceiver

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Delivered only between onStart and onStop, while the receiver is registered.
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO".equals(action)
                || "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT".equals(action)) {
            updateFragments();
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO".equals(action)
                || "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE".equals(action)) {
            checkGps();
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL".equals(action)) {
            // nothing to do
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE".equals(action)) {
            WorkoutUtils.gpsPromptDismissed = true;
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP".equals(action)) {
            // Continuing warm-up from the start dialog tells the service the train is running
            // again.
            if (session != null && session.getCurrentTrain() instanceof WorkoutState) {
                notifyServiceState(false);
            }
        } else if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_START_EXERCISE".equals(action)) {
            resumeSession();
        }
    }

    // FragmentListener

    @Override
    public void onFragmentEvent(BaseFragment.FragmentEvent event) {
        // event.data must be a non-null value of the type each case casts it to, since the cast
        // values are unboxed.
        final int what = event.type;
        switch (what) {
            case 256: {
                Integer scale = (Integer) event.data;
                // A scale of zero or less triggers a service update; positive values are ignored.
                if (scale <= 0) {
                    if (service != null) {
                        service.update();
                    }
                }
                break;
            }
            case 4097:
                Boolean pause = (Boolean) event.data;
                setPausedWithMessage(pause);
                break;
            case 4098: {
                showExitScreen();
                break;
            }
            case 4100: {
                Boolean show = (Boolean) event.data;
                showCover(show);
                break;
            }
            case 259: {
                Integer resId = (Integer) event.data;
                bgImage.setImageResource(resId);
                break;
            }
            case 4099:
                finishWorkout(true);
                break;
            case 4102: {
                Boolean force = (Boolean) event.data;
                togglePause(force);
                break;
            }
            case 4103: {
                setPaused((Boolean) event.data);
                break;
            }
            case 4104:
                showStartDialog();
                break;
            case 4101: {
                Boolean hidden = (Boolean) event.data;
                setBottomHidden(hidden);
            }
            break;
        }
    }

    private void setPaused(boolean force) {
        if (session != null) {
            // Marks state 0 finished with the given flag. When its remaining time is zero or less,
            // the session moves to the next stage and the layout is rebuilt for the new mode.
            WorkoutState state = session.stateAt(0);
            if (state != null) {
                state.setFinished(force);
                if (state.getRemainingTime() <= 0) {
                    session.nextStage(SystemClock.elapsedRealtime());
                    updateFragments();
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "训练界面";
    }

    @Override
    public void handleMessage(Message msg) {
        Object obj = null;
        // Runs through the WeakHandler on the main thread. onDestroy removes every pending
        // message.
        switch (msg.what) {
            case MSG_SHOW_AD:
                // The delayed ad is skipped while overlayFragment.i0() is true, and it is not
                // rescheduled.
                if (adLayout != null) {
                    if (overlayFragment != null && overlayFragment.i0()) {
                        break;
                    }
                    adLayout.setVisibility(View.VISIBLE);
                }
                break;
            case MSG_REFRESH_SERVICE:
                syncWithService();
                break;
            case MSG_PAUSE_SESSION:
                obj = msg.obj;
                if (obj instanceof Boolean) {
                    boolean paused = (Boolean) obj;
                    togglePause(paused);
                }
                break;
            case MSG_START_SERVICE:
                startWorkoutService();
                break;
            case MSG_SHOW_PANEL:
                obj = msg.obj;
                if (obj instanceof Boolean) {
                    showPanel((Boolean) obj);
                }
                break;
            // Used when warm-up ends or a session is fresh: the train is started or resumed before
            // the service is started.
            case MSG_WARM_OVER:
                pauseOrResume();
                startWorkoutService();
                break;
            case MSG_CONFIRM_GPS:
                showConfirmDialog();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100:
                // A quit from the exit screen is always a user finish. The ad is requested only
                // when the session started but recorded nothing.
                if (data != null && data.getBooleanExtra("workout_quit_workout", false)) {
                    if (session.isStarted()
                            && session.getRecordCount() <= 0) {
                        finishWorkoutInternal(true, true);
                    } else {
                        finishWorkoutInternal(false, true);
                    }
                } else if (isPausedState()) {
                    setPausedWithMessage(false);
                }
                break;
            case 101:
                if (data != null && data.getBooleanExtra("key_resume_workout", false)) {
                    setPausedWithMessage(false);
                }
                break;
            case 12289:
                // A negative result moves gpsState to 2, so the next checkGps with GPS still off
                // shows GpsEnableDialog.
                int type = WorkoutUtils.handleGpsSettingsResult(requestCode, resultCode, data);
                if (type < 0) {
                    gpsState = 2;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is offered first to the overlay, then to a progress fragment whose i0() is true,
        // then to the current stretch or second fragment.
        boolean consumed = overlayFragment != null && overlayFragment.o0();
        if (!consumed) {
            if (progressFragment != null && progressFragment.i0() && progressFragment.handleBack()) {
                consumed = true;
            } else if (currentFragment != null && currentFragment.i0() && currentFragment.handleBack()) {
                consumed = true;
            }
            if (!consumed) {
                // Unhandled back opens the exit screen while the train runs, and un-pauses it when
                // paused.
                if (!isPausedState()) {
                    showExitScreen();
                } else {
                    setPausedWithMessage(false);
                }
            }
        }
    }



    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Test button for speech. onResume shows it only when both debug switches are on.
        if (vId == R.id.iv_test_tts) {
            if (service != null) {
                service.speakTest(4);
            }
        }
    }

    private Bundle savedState = null;
    WeakReference<AlertDialog> dialogRef = null;
    int pendingReason = 0;
    int pendingPos = -1;
    private long pendingTime = -1L;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedState = new Bundle(savedInstanceState);
        }
        // The handler must exist before initData, which sends messages and calls updateFragments.
        handler = new WeakHandler<>(this);
        // initData has already called finish() when it returns false, so no layout is built.
        if (!initData()) {
            return;
        }

        MessageBuilder.init();
        setContentView(R.layout.activity_workout);
        findViews();
        setupListeners();
        handler.sendEmptyMessageDelayed(MSG_SHOW_AD, 3000);

        // The receiver and filter are created here but registered in onStart, which runs after
        // onCreate.
        receiver = new WeakReceiver<>(this);
        filter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP");
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_START_EXERCISE");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
        // A finished workout releases the service. Otherwise key_continue 2 is stamped into the
        // intent so that a relaunch with it does not count as mark 1.
        if (finishing) {
            if (service != null) {
                service.release();
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                intent.putExtra("key_continue", 2);
                setIntent(intent);
            }
        }
        // The connection is unbound in both cases, and all pending handler messages are dropped so
        // no posted work runs on a destroyed activity.
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }
        musicFragment = null;
        warmUpFragment = null;
        stretchFragment = null;
        progressFragment = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AnalyticsTracker.getInstance().log(WorkoutActivity.this, "WorkOut onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Reports the diagnostic flags only when a started train has run more than 500 ms with no
        // service bound, and only when they changed since the last report.
        if (service == null && session != null && session.isStarted() && session.getCurrentTrain() != null && session.getCurrentTrain().getElapsed() > 500) {
            if (flags != lastFlags) {
                lastFlags = flags;
                EventTracker.send(this, "异常统计", "service状态", String.valueOf(flags));
            }
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A workout that finished while the activity stayed open, for example a paused non-user
        // finish, closes here.
        if (finished) {
            finish();
            return;
        }
        if (!DebugFlags.enabled || !DebugSettings.getInstance().showTtsTest) {
            testTtsView.setVisibility(View.INVISIBLE);
        } else {
            testTtsView.setVisibility(View.VISIBLE);
        }
        // Volume keys control the music stream, which speech and music use on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        refreshService();

        if (session != null) {
            // Settings are reloaded each time the screen returns, and the layout is rebuilt for
            // the current mode.
            session.applySettings(WorkoutUtils.loadSettings(this, null));
            updateFragments();
            if (warmUpFragment != null && warmUpFragment.i0()) {
                warmUpFragment.refresh();
                if (service != null) {
                    service.update();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Foreground mode is on only between onStart and onStop. The receiver is registered for
        // the same span.
        LocationTracker.setForeground(true);
        if (receiver != null && filter != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocationTracker.setForeground(false);
        // On leaving the screen the service is told the train is running, unless the current train
        // is the session itself.
        if (session != null && session.getCurrentTrain() != session) {
            notifyServiceState(true);
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }
}
