/*
 * Runs the live workout screen: it builds or recovers a WorkoutSession, keeps WorkOutService bound
 * and fed with that session, and mirrors session figures into TrackingViewModel, whose uiState
 * picks which of three page fragments is shown. Control arrives from three sources: messages on
 * mHandler (service retries, start, GPS dialog, sharing), local broadcasts routed by onReceive
 * (stat refreshes, GPS prompts, unit changes), and fragment click events in onFragmentEvent.
 * initSession must run before the layout is set, and it queues the first start message that later
 * binds the service. finishWorkout ends the session once, clears the running and paused flags and
 * may open the result screen.
 */
package com.zaldadex.stepcounter.activity

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.location.LocationManager
import android.media.AudioManager
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity
import com.zaldadex.stepcounter.service.WorkOutService
import prefs.ExperimentConfig
import b4.DebugLog
import dialog.GpsEnableDialog
import flag.Flag
import app.fragment.BaseFragment
import kotlinx.android.synthetic.main.activity_tracking.*
import app.logging.Logger
import pedometer.stepcounter.calorieburner.pedometerforwalking.R
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ExitWorkoutActivity
import app.util4.ScreenCaptureHelper as GpsPromptHelper
import result.ResultHelper
import app.timing.HoldTimer as CountDownSession
import app.timing.MinuteTimer as WarmUpSession
import app.track.Workout as WorkoutInfo
import app.timing.ExerciseList as WorkoutSession
import steptracker.stepcounter.pedometer.view.LocationLiveTrackerView
import tracker.GpsPrompts
import app.workout2.WorkoutSession as LocationTracker
import app.workout2.WorkoutUtils
import app.workout2.TipProvider
import prefs.TtsLogger
import j4.ServiceBinder
import app.workout2.ShareDialogs as ShareLinks
import app.workout2.WorkoutDbUtils as WorkoutDbHelper
import app.workout2.WorkoutPrefs as WorkoutStore
import app.util.FileLogger as AnalyticsTracker
import utils.DeviceUtils
import app.util.EventLogger as EventTracker
import nh.SettingsHelper
import app.util.SpeedCalculator as UnitConverter
import viewmodel.TrackingUi
import viewmodel.TrackingViewModel
import app.handler.WeakHandler
import app.handler.ReceiverHolder as WeakReceiver
import annualreport.CountDownFragment
import annualreport.TrackingMapFragment as MapFragment
import annualreport.TrackingFragment as NoMapFragment
import annualreport.TrackingBaseFragment as PageFragment
import annualreport.RidingMapFragment as RideMapFragment
import annualreport.RidingNoMapFragment as RideNoMapFragment
import java.lang.ref.WeakReference

/**
 * Besides being an activity, it receives WeakHandler messages, WeakReceiver broadcasts and
 * fragment events, all on the main thread.
 */
class TrackingActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener, WeakHandler.HandlerCallback,
    WeakReceiver.ReceiverCallback {
    /**
     * Set once at the end of finishWorkout; it blocks a second finish and makes onResume close the
     * screen.
     */
    private var finished = false
    lateinit var mHandler: WeakHandler<TrackingActivity>

    // bit set of service connection states, reported when the service is missing
    private var stateFlags = 0
    /**
     * Last stateFlags value sent to analytics; starting at -1 makes the first report always
     * differ.
     */
    private var lastServiceState = -1
    private var receiver: WeakReceiver<TrackingActivity>? = null
    private var filter: IntentFilter? = null
    var mService: WorkOutService? = null
    var serviceConnection: ServiceConnection? = null
    /**
     * True from bindService until the connection answers, so a second bind is not started
     * meanwhile.
     */
    var isBinding = false
    lateinit var mSession: WorkoutSession
    private var dialogRef: WeakReference<AlertDialog>? = null
    /**
     * When true, onDestroy also tells the service to stop its workout.
     */
    private var isDoFinish = false
    private var selectedPage = -1
    private val startTime = -1L
    private var stateBundle: Bundle? = null
    /**
     * GPS prompt step: 0 idle, 1 location request sent, 2 request came back negative so the enable
     * dialog is due, 3 settings dialog shown.
     */
    private var gpsPromptState = 0
    /**
     * True when the unit setting is 0; distance goals are then kept in kilometres, otherwise
     * converted from miles.
     */
    private var kmUnits = false
    /**
     * True when the screen height is at least 550 dp.
     */
    private var wideScreen = true
    private var gpsHelper: GpsPromptHelper? = null
    private lateinit var viewModel: TrackingViewModel
    /**
     * Pages indexed by uiState value: 0 countdown, 1 stats without map, 2 map.
     */
    private lateinit var fragList: MutableList<PageFragment>
    /**
     * Workout target code, also the index into targetNames (0 distance, 1 duration, 2 calories, 3
     * open).
     */
    private var target = 0
    private var type = 0
    /**
     * Goal in the units the user sees; metricGoal holds the same goal in kilometres for distance
     * targets.
     */
    private var goal = 0f
    private var metricGoal = 0f
    private val targetNames = arrayOf("distance", "duration", "calories", "open")

    private fun syncCountdown() {
        val isCountDown = viewModel.uiState.value == TrackingUi.UI_CountDown.ordinal
        adEnabled = false
    }

    /**
     * Pulls every figure from mSession.schedule into the view model. With isFinish false the
     * active strategy is first advanced to the current elapsed time; with true it is not, and
     * updateUiMode forces the UI state.
     */
    private fun refreshStats(isFinish: Boolean = false) {
        val session = mSession
        if (!isFinish) {
            session.activeStrategy.update(SystemClock.elapsedRealtime())
        }
        updateUiMode(isFinish)
        // Divided by 1000 for display, so 2500 becomes 2.5.
        viewModel.distance.setValue(session.schedule.getAccuracy() / 1000f)
        viewModel.totalTime.setValue(session.schedule.getSpeed().toInt())
        viewModel.activeTime.setValue(session.schedule.getAverageSpeed().toInt())
        viewModel.calories.setValue(session.schedule.getAltitude())
        viewModel.steps.setValue(session.schedule.getIndex())
        viewModel.pace.setValue(session.getPace())
        viewModel.time.setValue(session.elapsedSeconds)
        // -1 is posted when no service is bound.
        viewModel.signalLevel.setValue(mService?.getLastSignal() ?: -1)
        // Speed prefers the active time as divisor and falls back to total time; e.g. 3000 over an
        // active time of 600 gives 5. When both are 0 the previous speed value is left unchanged.
        if (session.schedule.getAverageSpeed() > 0f) {
            viewModel.speed.setValue(session.schedule.getAccuracy() / session.schedule.getAverageSpeed())
        } else if (session.schedule.getSpeed() > 0f) {
            viewModel.speed.setValue(session.schedule.getAccuracy() / session.schedule.getSpeed())
        }
        // Auto-finish only when the session itself is the active strategy (not a countdown or
        // warm-up stage), nothing remains and the session has a limit.
        if (session.activeStrategy === mSession && session.getRemaining() <= 0 && !session.isUnlimited()) {
            finishWorkout(true)
        }
    }

    /**
     * Drives the GPS prompt steps from the service's last signal. A GPS status of 0 is posted when
     * GPS is not needed (treadmill or a running session) and nothing is posted when no service is
     * bound.
     */
    private fun checkGpsEnabled() {
        val needGps = !WorkoutUtils.isTreadmill(this) and !mSession.isRunning()
        val service = mService
        if (service != null) {
            var gpsStatus = 0
            if (needGps) {
                gpsStatus = service.getLastSignal()
                // Negative signal while not paused means no fix; a previous cancel by the user
                // stops all further prompting.
                if (gpsStatus < 0 && !isPause) {
                    if (GpsPrompts.gpsDialogCanceled) {
                        gpsPromptState = 0
                        return
                    }
                    // Any old dialog is closed first so two prompts never stack.
                    val ref = dialogRef
                    if (ref != null) {
                        val dialog = ref.get()
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                        dialogRef = null
                    }
                    val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                    if (manager != null && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // First pass asks for location updates and lets the answer arrive on
                        // mHandler as MSG_SHOW_GPS_DIALOG; onActivityResult moves the state to 2
                        // on a negative result, and the next pass then shows GpsEnableDialog with
                        // the allow and cancel broadcast actions that onReceive handles.
                        if (gpsPromptState == 0) {
                            gpsPromptState = 1
                            WorkoutUtils.requestLocationUpdates(
                                this,
                                mHandler,
                                MSG_SHOW_GPS_DIALOG
                            )
                        } else if (gpsPromptState == 2) {
                            gpsPromptState = 0
                            val dialog = GpsEnableDialog(
                                this, false,
                                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE",
                                true, type,
                                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE"
                            )
                            dialog.show()
                            dialogRef = WeakReference(dialog)
                        }
                    }
                } else {
                    // A valid signal resets the prompt so it can start over if the fix is lost
                    // again.
                    gpsPromptState = 0
                }
            }
            viewModel.gpsStatus.setValue(gpsStatus)
        }
    }

    /**
     * A CountDownSession stage forces the countdown page; any other stage leaves the countdown
     * page for the no-map page, and isFinish forces the write even if the value already matches.
     */
    private fun updateUiMode(isFinish: Boolean) {
        if (mSession.activeStrategy is CountDownSession) {
            val uiState = viewModel.uiState.value
            if (isFinish || uiState == null || uiState != TrackingUi.UI_CountDown.ordinal) {
                viewModel.uiState.setValue(TrackingUi.UI_CountDown.ordinal)
            }
        } else {
            val uiState = viewModel.uiState.value
            if (isFinish || (uiState != null && uiState == TrackingUi.UI_CountDown.ordinal)) {
                viewModel.uiState.setValue(TrackingUi.UI_NoMap.ordinal)
            }
        }
        // Mode is 2 while the active stage runs and 0 otherwise. A stored 1 counts as 0, so 1
        // survives while stopped and is only replaced when the stage starts running; e.g. old 1,
        // new 0 writes nothing, old 1, new 2 writes 2.
        val mode = if (mSession.activeStrategy.isRunning()) 2 else 0
        var oldMode = viewModel.mode.value
        if (oldMode != null && oldMode == 1) {
            oldMode = 0
        }
        if (oldMode == null || oldMode != mode) {
            viewModel.mode.setValue(mode)
        }
    }

    /**
     * With state false the bit for flag is ORed into stateFlags; with state true stateFlags
     * becomes that single bit, e.g. after flags 1 then 2(true) the value is 4. Nothing changes
     * once stateFlags is negative.
     */
    private fun setStateFlag(flag: Int, state: Boolean) {
        if (stateFlags >= 0) {
            val bit = 1 shl flag
            stateFlags =
                if (!state) stateFlags or bit else bit
        }
    }

    /**
     * Replaces the live map with its bitmap snapshot before GpsPromptHelper is created over
     * cl_root, so the helper sees a still image instead of the map view.
     */
    private fun onSnapshotReady(
        view: LocationLiveTrackerView,
        activity: TrackingActivity,
        bmp: Bitmap?
    ) {
        view.visibility = View.INVISIBLE
        activity.iv_map_snapshot.setImageBitmap(bmp)
        activity.iv_map_snapshot.visibility = View.VISIBLE
        activity.gpsHelper = GpsPromptHelper(
            activity, activity.mHandler, activity.cl_root, null, REQUEST_LOCATION
        )
    }

    private fun notifyServiceUpdate() {
        val service = mService
        service?.refreshWorkout()
    }

    /**
     * Only acts while the session is not started or not full. If a service is bound, it receives
     * mSession when it holds another session, or just an update when it already holds this one,
     * then refreshes.
     */
    private fun syncWorkOutService() {
        if (!mSession.isStarted() || !mSession.isFull()) {
            bindWorkOutService()
            var workOutService = mService
            if (workOutService != null) {
                try {
                    if (workOutService.getSession() !== mSession) {
                        workOutService.setSession(mSession)
                    } else {
                        workOutService.updateWorkout(false)
                    }
                    workOutService.refreshWorkout()
                } catch (e: Exception) {
                    AnalyticsTracker.getInstance().appendSecondary(this, "service remote failed")
                    setStateFlag(5, false)
                    workOutService = null
                    mService = null
                }
            }
            // Retries every 500 ms through MSG_CHECK_SERVICE until a service is available;
            // removing pending copies first keeps only one retry queued.
            if (workOutService == null) {
                mHandler.removeMessages(MSG_CHECK_SERVICE)
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_SERVICE, 500L)
            }
        }
    }

    /**
     * Opens the exit screen for result code 100, adding key_type 1 when nothing remains of the
     * goal, then asks the service to pause while that screen is shown.
     */
    private fun launchExitWorkout() {
        val intent: Intent
        if (mSession.getRemaining() > 0) {
            intent = Intent(this, ExitWorkoutActivity::class.java)
        } else {
            intent = Intent(this, ExitWorkoutActivity::class.java)
            intent.putExtra("key_type", 1)
        }
        startActivityForResult(intent, 100)
        updateServicePause(true)
    }

    /**
     * Starts the service so it outlives the binding, then syncs the session, primes the last known
     * location and records that a workout was ever started. isFinish is passed on to refreshStats.
     */
    private fun startWorkOut(isFinish: Boolean = true) {
        startService(Intent(this, WorkOutService::class.java))
        syncWorkOutService()
        notifyServiceUpdate()
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        WorkOutService.tryGetLastLocation(this, locationManager, null)
        if (!SettingsHelper.hasStartedWorkout(this)) SettingsHelper.setStartedWorkout(this)
        refreshStats(isFinish)
    }

    /**
     * Returns true when a service is already bound or a bind is in progress, false when a new bind
     * was just issued; the answer arrives later through the callbacks below.
     */
    private fun bindWorkOutService(): Boolean {
        if (mService == null && !isBinding) {
            setStateFlag(1, false)
            isBinding = true
            val connection = object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, binder: IBinder) {
                    DebugLog.log("Tracking", "ServiceConnected")
                    setStateFlag(2, true)
                    isBinding = false
                    // Reached only through the binder returned by WorkOutService, so the cast
                    // relies on that binder being a ServiceBinder.
                    mService = (binder as ServiceBinder<*>).getService() as WorkOutService
                    notifyServiceUpdate()
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    setStateFlag(3, false)
                    isBinding = false
                    mService = null
                    // Retrying is left to MSG_CHECK_SERVICE and happens only while a connection is
                    // still held, i.e. not after onDestroy cleared it.
                    if (serviceConnection != null && !mHandler.hasMessages(MSG_CHECK_SERVICE)) {
                        mHandler.sendEmptyMessage(MSG_CHECK_SERVICE)
                    }
                }

                override fun onBindingDied(name: ComponentName) {
                    setStateFlag(4, false)
                    isBinding = false
                    mService = null
                    val connection = serviceConnection
                    if (connection != null) {
                        // A dead binding is unbound before retrying; the fresh bind from
                        // syncWorkOutService makes a new connection object.
                        unbindService(connection)
                        if (!mHandler.hasMessages(MSG_CHECK_SERVICE)) {
                            mHandler.sendEmptyMessage(MSG_CHECK_SERVICE)
                        }
                    }
                }
            }
            serviceConnection = connection
            bindService(Intent(this, WorkOutService::class.java), connection, Context.BIND_AUTO_CREATE)
            return false
        }
        return true
    }

    /**
     * isFinish says the workout reached its end; showActivity is true for user-driven finishes and
     * forces leaving the screen. Repeated calls return at once because finished is set at the end.
     */
    private fun finishWorkout(isFinish: Boolean, showActivity: Boolean = false) {
        Logger.log("finishWorkout mFinished=" + finished + " isPause=" + isPause + " showResult=" + isFinish)
        if (finished) return
        EventTracker.logEventWithValues(this, "锻炼页埋点", "完成锻炼", "")
        var isExit = !isPause
        if (showActivity) {
            LocationTracker.setActive(true)
            isExit = true
        }
        var i = 0
        val service = mService
        if (service != null) {
            // The service's return value travels on to ShareActivity as its last argument.
            i = service.endWorkout(isFinish && showActivity)
            if (showActivity) service.stopWorkout()
        }
        WorkoutStore.accessRunning(this, false)
        WorkoutStore.accessPaused(this, false)
        // The result screen is prepared unless the workout ended while this screen is paused;
        // ShareActivity opens only when the trace has points or is done.
        if (!isFinish || isExit) {
            ResultHelper.getInstance(this).prepare(this)
            val trace = mSession.schedule.getInfo()
            if (trace != null && (!trace.points.isNullOrEmpty() || trace.done)
            ) {
                GpsPrompts.reset(this)
                ShareActivity.start(
                    this, mSession.schedule.getWorkoutTarget(),
                    mSession.schedule.getTypeValue(), mSession.schedule.getGoalMillis(),
                    mSession.schedule.getTimestamp(), isFinish, true, i
                )
                NewTrainingActivity.setTrackingFlag(true)
            }
        }
        isDoFinish = true
        if (isExit) finish()
        finished = true
    }

    private fun initUiMode() {
        updateUiMode(false)
    }

    /**
     * Shown when the location request posts MSG_SHOW_GPS_DIALOG; either button or a cancel sets
     * the shared flag that stops further GPS prompts.
     */
    private fun showGpsDialog() {
        gpsPromptState = 3
        val dialog = WorkoutUtils.showGpsSettingDialog(
            this,
            DialogInterface.OnClickListener { _, _ -> GpsPrompts.gpsDialogCanceled = true },
            DialogInterface.OnCancelListener { GpsPrompts.gpsDialogCanceled = true },
            false
        )
        dialogRef = WeakReference(dialog)
    }

    /**
     * uiState observer: swaps the visible page, then syncs the countdown.
     */
    private fun onUiStateChanged(uiState: Int?) {
        if (uiState != null) {
            showFragment(uiState)
            syncCountdown()
        }
    }

    private fun refreshCountdown(mode: Int?) {
        syncCountdown()
    }

    /**
     * Returns false and finishes the activity when no valid session can be made. A session is
     * reused from the LocationTracker listener only when its start time matches the cached
     * session's first value; otherwise it is rebuilt from the cached values and the stored trace.
     */
    private fun initSession(): Boolean {
        target = intent.getIntExtra("key_target", -1)
        type = intent.getIntExtra("key_type", -1)
        goal = intent.getFloatExtra("key_goal", -1f)
        var s: WorkoutSession? =
            LocationTracker.getOrCreateInstance().getListener() as? WorkoutSession
        val savedSession = WorkoutStore.getCachedSession(this)
        var targetStartedAt: Long
        if (savedSession != null) {
            targetStartedAt = savedSession[0]
            // A live session from another workout is discarded so it cannot be mixed with the
            // cached one.
            if (s != null && s.getStartTime() != targetStartedAt) {
                s = null
            }
        } else {
            targetStartedAt = 0L
        }
        // With no cache, the live session's own start time is used to look up its stored trace.
        if (targetStartedAt == 0L && s != null) {
            targetStartedAt = s.getStartTime()
        }
        var hasSession = false
        var createSession = false
        if (targetStartedAt > 0L) {
            val trace = WorkoutDbHelper.loadWorkoutByDate(this, targetStartedAt)
            if (trace != null) {
                if (s != null && s.getStartTime() == targetStartedAt) {
                    // Reusing the live session: the stored trace gets the tracker's in-memory
                    // points.
                    trace.getInfo().points = LocationTracker.getOrCreateInstance().getPoints()
                    mSession = s
                    hasSession = true
                } else {
                    // Rebuilding: the session comes from the four cached values plus the stored
                    // trace and is marked recovered, and the tracker is restored from the trace.
                    mSession = WorkoutSession.createExercise(SettingsHelper.userWeight(this),
                        savedSession!![0],
                        savedSession[1], savedSession[2], savedSession[3], trace, null
                    )
                    mSession.autoAdvance = true
                    mSession.setRecovered(true)
                    if (mSession.activeStrategy === mSession) {
                        mSession.getFinalStrategy(SystemClock.elapsedRealtime())
                    }
                    LocationTracker.restoreFrom(trace.getInfo())
                    createSession = true
                }
                target = mSession.schedule.getTarget()
                type = mSession.schedule.getType()
                metricGoal = mSession.schedule.getGoal()
                goal = metricGoal
                if (target == 0 && !kmUnits) {
                    goal = UnitConverter.kilometersToMiles(metricGoal)
                }
            } else {
                // A cached start time with no stored trace is stale, so the cache is dropped and a
                // new session is built from the intent below.
                WorkoutStore.clearCache(this)
            }
        }
        kmUnits = SettingsHelper.getUnitType(this) == 0
        if (!::mSession.isInitialized) {
            if (target < 0 || type < 0) {
                finish()
                return false
            }
            // Written as a negation so NaN fails too; the default -1f from a missing extra
            // finishes the screen.
            if (!(goal >= 0f)) {
                finish()
                return false
            }
            metricGoal = goal
            // Only distance targets (0) are converted, from miles to kilometres, when the user is
            // not on metric units.
            if (target == 0 && !kmUnits) {
                metricGoal = UnitConverter.milesToKilometers(goal)
            }
            val info = WorkoutInfo.create(target, type, metricGoal)
            mSession = WorkoutSession(info)
            mSession.autoAdvance = true
            mSession.setCallback(null)
            mSession.prepareStrategies(null)
            mSession.syncMode()
        }
        LocationTracker.getOrCreateInstance().setListener(mSession)
        GpsPrompts.checkSetup(this)
        WorkoutStore.setVersion(this, Flag.getVersion())
        // Type 2 uses the riding variants of the stats and map pages.
        val cl = if (mSession.schedule.getType() == 2) RideNoMapFragment::class.java else NoMapFragment::class.java
        val cl1 = if (mSession.schedule.getType() == 2) RideMapFragment::class.java else MapFragment::class.java
        fragList = mutableListOf(
            PageFragment.obtain(supportFragmentManager, CountDownFragment::class.java, 0),
            PageFragment.obtain(supportFragmentManager, cl, 1),
            PageFragment.obtain(supportFragmentManager, cl1, 2)
        )
        // Builds two analytics tags; e.g. target 0, type 1, metric, goal 5.0 gives "distance->run"
        // and "target distance->run->km->5.0". A target outside 0..3 leaves both tags null.
        val type1 = when (type) {
            1 -> "run"
            2 -> "ride"
            else -> "walk"
        }
        var tag: String? = null
        var tag1: String? = null
        when (target) {
            0 -> {
                tag = targetNames[target] + "->" + type1
                tag1 = "target " + tag + "->" + (if (kmUnits) "km" else "mi") + "->" + goal
            }
            1, 2 -> {
                tag = targetNames[target] + "->" + type1
                tag1 = "target " + tag + "->" + goal
            }
            3 -> {
                tag = targetNames[target] + "->" + type1
                tag1 = "target " + tag
            }
            else -> {
            }
        }
        EventTracker.logEventWithValues(this, "锻炼目标", tag, "")
        EventTracker.logEventWithValues(this, "锻炼目标", tag1, "")
        pageStyle = 3
        (fragList[0] as CountDownFragment).setSession(mSession.getFinalStrategy(0L))
        fragList[1].putArgInt("key_target", target)
        fragList[1].putArgInt("key_type", type)
        fragList[1].putArgFloat("key_metric_goal", metricGoal)
        fragList[2].putArgInt("key_target", target)
        fragList[2].putArgInt("key_type", type)
        // New sessions start through MSG_START_WORKOUT, which also starts the first stage; reused
        // or rebuilt sessions only restart the service through MSG_START_SERVICE. Both run after
        // onCreate returns, when viewModel is set.
        if (!hasSession && !createSession) mHandler.sendEmptyMessage(MSG_START_WORKOUT) else mHandler.sendEmptyMessage(
            MSG_START_SERVICE
        )
        return true
    }

    /**
     * Pauses the active stage if it runs, or starts it if it has not started; a started but paused
     * stage is left unchanged here.
     */
    private fun togglePause() {
        val session1 = mSession.activeStrategy
        if (session1.isRunning()) {
            viewModel.mode.setValue(0)
            session1.pause()
            updateServicePause(false)
            val statuses = WorkoutUtils.getAudioFlags(this, 2)
            // The spoken tip is skipped when the first audio flag is set.
            if (!statuses[0]) {
                TtsLogger.getInstance().speak(
                    this,
                    TipProvider.getTip(this, -1, 8),
                    false,
                    null
                )
            }
        } else if (!session1.isStarted()) {
            // A WarmUpSession stage restarts the session clock; any other stage moves the session
            // to its final stage, advances, and broadcasts an info update that onReceive turns
            // into refreshStats.
            if (session1 is WarmUpSession) {
                mSession.setLimit(System.currentTimeMillis())
                mSession.applyBase()
                mSession.reset(SystemClock.elapsedRealtime())
            } else {
                mSession.setLimit(System.currentTimeMillis())
                mSession.applyBase()
                mSession.getFinalStrategy(SystemClock.elapsedRealtime())
                session1.update(SystemClock.elapsedRealtime())
                LocalBroadcastManager.getInstance(this).sendBroadcast(
                    Intent(
                        "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO"
                    )
                )
            }
        }
    }

    /**
     * type is a uiState value and indexes fragList directly.
     */
    private fun showFragment(type: Int) {
        // A page added by a commit still pending is found by its tag only once that commit ran.
        supportFragmentManager.executePendingTransactions()
        var newFragment = fragList[type]
        val newTag = newFragment.getPageTag()
        val oldFragment = supportFragmentManager.findFragmentByTag(newTag)
        val transaction = supportFragmentManager.beginTransaction()
        if (oldFragment != null) {
            // After recreation the fragment manager may hold a different instance under the same
            // tag; that instance is adopted into fragList so later calls use the one really
            // attached.
            if (oldFragment != newFragment) {
                val page = oldFragment as PageFragment
                fragList[type] = page
                newFragment = page
            }
            transaction.show(oldFragment)
        } else {
            transaction.add(R.id.container, newFragment, newTag)
        }
        for (f in supportFragmentManager.fragments) {
            if (f != newFragment) {
                // Every other page is hidden, except the countdown page, which is removed.
                if (f === fragList[0]) transaction.remove(f) else transaction.hide(f)
            }
        }
        transaction.commit()
        cl_root.setBackgroundResource(newFragment.getBackgroundRes())
        DeviceUtils.setStatusBarStyle(this, if (newFragment.isLightStatusBar()) 1 else 0)
    }

    /**
     * The local isRunning is true when the active stage is not running; the service is told only
     * when that matches paused, e.g. paused true with a stopped stage calls pauseResume(stage,
     * true), paused false with a running stage calls pauseResume(stage, false).
     */
    private fun updateServicePause(paused: Boolean) {
        val isRunning = !mSession.activeStrategy.isRunning()
        val service = mService
        if (service != null && isRunning == paused) {
            service.pauseResume(mSession.activeStrategy, isRunning)
        }
    }

    /**
     * Allow-GPS and GPS-info broadcasts both re-run checkGpsEnabled; update and notify broadcasts
     * refresh stats; cancel sets the shared flag that checkGpsEnabled checks.
     */
    override fun onReceive(context: Context, action: String, intent: Intent) {
        when (action) {
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE" -> checkGpsEnabled()
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE" -> {
                kmUnits = SettingsHelper.getUnitType(this) == 0
                viewModel.isMetric.setValue(kmUnits)
            }
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO" -> refreshStats()
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO" -> checkGpsEnabled()
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT" -> refreshStats()
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE" -> GpsPrompts.gpsDialogCanceled =
                true
        }
    }

    /**
     * Events of type 261 carry a clicked view id; type 16 with data 0 moves to the no-map page and
     * refreshes the service.
     */
    override fun onFragmentEvent(action: BaseFragment.Event?) {
        val arg = action?.type
        if (arg == null || arg != 261) {
            if (arg != null && arg == 16) {
                val obj = action!!.data
                if (obj is Int && obj == 0) {
                    viewModel.uiState.setValue(
                        (if (!WorkoutUtils.isTreadmill(this)) TrackingUi.UI_NoMap else TrackingUi.UI_NoMap).ordinal
                    )
                    mService?.refreshWorkout()
                }
            }
        } else {
            when (action!!.data as Int) {
                R.id.iv_capture -> {
                    if (ExperimentConfig.getInstance().enabled) {
                        Toast.makeText(this, "Click Capture", Toast.LENGTH_SHORT).show()
                    }
                    prepareMapView()
                }
                R.id.tv_end -> {
                    EventTracker.logEventWithValues(this, "锻炼-暂停页", "training_pause_click_finish", "")
                    EventTracker.logEvent(this, "完成锻炼数")
                    // Finishing from the pause page forces exit and the result screen.
                    finishWorkout(true, true)
                }
                R.id.tv_map_pause, R.id.tv_pause -> {
                    EventTracker.logEventWithValues(this, "锻炼-暂停页", "training_pause_show", "")
                    updateServicePause(true)
                }
                R.id.tv_resume -> {
                    EventTracker.logEventWithValues(this, "锻炼-暂停页", "training_pause_click_resume", "")
                    updateServicePause(false)
                }
            }
        }
    }

    override fun getPageName(): String = "新锻炼页面"

    /**
     * Undoes prepareMapView: ad, background and live map return and the snapshot is hidden.
     */
    fun showMapLayout() {
        adLayout?.visibility = View.VISIBLE
        view_background.visibility = View.VISIBLE
        val map: LocationLiveTrackerView? = findViewById(R.id.lt_map)
        if (map != null) {
            map.visibility = View.VISIBLE
            iv_map_snapshot.visibility = View.INVISIBLE
        }
    }

    /**
     * Hides ad and background first; on the map page with a loaded map the helper is created after
     * a snapshot replaces the map, otherwise the layout is restored. Off the map page the helper
     * is created directly.
     */
    fun prepareMapView() {
        adLayout?.visibility = View.GONE
        view_background.visibility = View.GONE
        val uiState = viewModel.uiState.value
        val map: LocationLiveTrackerView? =
            if (uiState != null && uiState == TrackingUi.UI_ShowMap.ordinal) findViewById(R.id.lt_map) else null
        if (map != null) {
            if (map.map != null) {
                map.map.snapshot { bitmap -> onSnapshotReady(map, this, bitmap) }
            } else {
                showMapLayout()
            }
        } else {
            gpsHelper = GpsPromptHelper(
                this,
                mHandler,
                cl_root,
                null,
                REQUEST_LOCATION
            )
        }
    }

    /**
     * A what of 8192 whose obj is a String goes to ShareLinks.shareImage; the map layout is
     * restored in either case.
     */
    override fun handleMessage(msg: Message) {
        if (msg.what == MSG_CHECK_SERVICE) {
            syncWorkOutService()
        } else if (msg.what == MSG_START_SERVICE) {
            startWorkOut(false)
        } else if (msg.what == MSG_START_WORKOUT) {
            togglePause()
            startWorkOut()
        } else if (msg.what == MSG_SHOW_GPS_DIALOG) {
            showGpsDialog()
        } else if (msg.what == 8192) {
            if (msg.obj is String) {
                ShareLinks.shareImage(
                    this, msg.obj as String,
                    getString(R.string.share_with),
                    getString(R.string.share_with_your_friends),
                    "https://links.example/share"
                )
            }
            showMapLayout()
        }
    }

    /**
     * Code 100 comes from launchExitWorkout; a quit flag finishes the workout, otherwise control
     * falls through to resume. Code 101 resumes only with key_resume_workout set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            100 -> if (data != null && data.getBooleanExtra("workout_quit_workout", false)) {
                if (mSession.isStarted()) {
                    mSession.getRemaining()
                }
                finishWorkout(true, true)
                return
            }
            101 -> if (data == null || !data.getBooleanExtra(
                    "key_resume_workout",
                    false
                )
            ) {
                return
            }
            12289 -> {
                val ret = WorkoutUtils.resultForLocationRequest(requestCode, resultCode, data)
                // A negative location result moves the GPS prompt to step 2, so the next check
                // shows GpsEnableDialog.
                if (ret < 0) gpsPromptState = 2
                return
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
        }
        // Shared tail for 100 without quit and 101 with resume: mode returns to 0 and the service
        // resumes.
        viewModel.mode.setValue(0)
        updateServicePause(false)
    }

    /**
     * Mode 1 ignores back; mode 2 returns to 0 and resumes the service. In mode 0, back leaves the
     * map page first, and only from another page opens the exit screen.
     */
    override fun onBackPressed() {
        val uiState1 = viewModel.mode.value
        if (uiState1 == null || uiState1 != 0) {
            if (uiState1 != null && uiState1 == 2) {
                viewModel.mode.setValue(0)
                updateServicePause(false)
            }
        } else {
            val uiState2 = viewModel.uiState.value
            if (uiState2 == null || uiState2 != TrackingUi.UI_ShowMap.ordinal) {
                launchExitWorkout()
            } else {
                viewModel.uiState.setValue(TrackingUi.UI_NoMap.ordinal)
            }
        }
    }

    /**
     * mHandler must exist before initSession, which posts the start message; when it fails the
     * layout is never set and the activity is already finishing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            stateBundle = Bundle(savedInstanceState)
        }
        mHandler = WeakHandler(this)
        if (!initSession()) {
            return
        }
        adEnabled = false
        WorkoutUtils.cancelDoneNotification(this)
        setContentView(R.layout.activity_tracking)
        viewModel = ViewModelProvider(this).get(TrackingViewModel::class.java)
        viewModel.uiState.observe(this, Observer { onUiStateChanged(it) })
        viewModel.mode.observe(this, Observer { refreshCountdown(it) })
        viewModel.isMetric.setValue(kmUnits)
        // On recreation the restored uiState drives the page through its observer instead.
        if (savedInstanceState == null) {
            initUiMode()
        }
        wideScreen = DeviceUtils.getScreenHeightDp(this) >= 550f
        receiver = WeakReceiver(this)
        val filter =
            IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_START_EXERCISE")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE")
        this.filter = filter
        val receiver = receiver
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        val receiver = receiver
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
            this.receiver = null
        }
        if (isDoFinish) {
            mService?.stopWorkout()
        }
        try {
            val connection = serviceConnection
            if (connection != null) {
                unbindService(connection)
                serviceConnection = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onNewIntent(intent: Intent) {
        AnalyticsTracker.getInstance().appendSecondary(this, "WorkOut onNewIntent")
        super.onNewIntent(intent)
    }

    /**
     * When the service is still missing more than 500 ms into a started session, stateFlags is
     * reported, once per distinct value.
     */
    override fun onPause() {
        if (mService == null && ::mSession.isInitialized && mSession.isStarted() && mSession.activeStrategy != null && mSession.activeStrategy.elapsed > 500L) {
            val flags = stateFlags
            if (flags != lastServiceState) {
                lastServiceState = flags
                EventTracker.logEventWithValues(
                    this, "异常统计", "service状态",
                    flags.toString()
                )
            }
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 4096) {
            gpsHelper?.onPermissionResult(requestCode, permissions, grantResults)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * A workout finished while hidden closes the screen when it returns.
     */
    override fun onResume() {
        super.onResume()
        if (finished) {
            finish()
            return
        }
        volumeControlStream = AudioManager.STREAM_MUSIC
        notifyServiceUpdate()
        if (::mSession.isInitialized) mSession.autoAdvance = true
    }

    /**
     * Restores the lock mode (1) and the map page saved in onStop; calling both with null reads
     * the stored value.
     */
    override fun onStart() {
        super.onStart()
        LocationTracker.setActive(true)
        if (::mSession.isInitialized && mSession.isStarted()) {
            if (mSession.lockState(null)) viewModel.mode.setValue(1)
            if (WorkoutUtils.mapClickedFlag(this, null)) viewModel.uiState.setValue(TrackingUi.UI_ShowMap.ordinal)
        }
    }

    /**
     * Saves whether the screen was locked and on the map page so onStart can restore them.
     */
    override fun onStop() {
        super.onStop()
        LocationTracker.setActive(false)
        if (::mSession.isInitialized && mSession.isStarted()) {
            val mode = viewModel.mode.value
            mSession.lockState(mode != null && mode == 1)
            val uiState = viewModel.uiState.value
            WorkoutUtils.mapClickedFlag(this, uiState != null && uiState == TrackingUi.UI_ShowMap.ordinal)
        }
    }

    companion object {
        private const val MSG_REFRESH = 1
        private const val MSG_UPDATE_GPS = 2
        private const val MSG_CHECK_SERVICE = 3
        private const val MSG_START_SERVICE = 4
        private const val MSG_RESUME = 5
        private const val MSG_START_WORKOUT = 6
        private const val MSG_PAUSE = 7
        private const val MSG_FINISH = 8
        private const val MSG_SHOW_GPS_DIALOG = 9
        private const val MSG_HIDE_GPS_DIALOG = 10
        private const val MSG_COUNT_DOWN = 11
        private const val MSG_WARM_UP = 12
        private const val REQUEST_LOCATION = 13
        private const val ONE_MINUTE = 60
        private const val TEN_MINUTES = ONE_MINUTE * 10

        /**
         * Puts the three extras that initSession reads; target or type below 0, or a negative
         * goal, make the screen finish at once.
         */
        fun start(
            context: Context, target: Int, type: Int,
            goal: Float
        ) {
            val intent = Intent(context, TrackingActivity::class.java)
            intent.putExtra("key_target", target)
            intent.putExtra("key_type", type)
            intent.putExtra("key_goal", goal)
            DebugLog.startActivity(context, intent)
        }
    }
}
