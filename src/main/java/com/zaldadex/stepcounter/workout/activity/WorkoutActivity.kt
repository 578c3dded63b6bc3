/*
 * Runs a workout screen. It builds or recovers a workout session, keeps it in step with a bound
 * WorkOutService, and copies its progress into a WorkOutViewModel; the view model's uiStatus
 * observer swaps among six fragments. Control starts in onCreate, where initSession posts a
 * handler message that starts and binds the service. After that, local broadcasts, fragment
 * events, handler messages and activity results all lead into updateSession, which advances the
 * session, publishes a ProgressData and calls updateUiState. The session is also stored as the
 * LocationTracker singleton's listener, so a recreated activity can pick up a session that is
 * still running.
 */
package com.zaldadex.stepcounter.workout.activity

import app.timing.SequenceTimer as WorkoutNotifier
import app.track.Workout as WorkoutPlan
import app.timing.ExerciseList as WorkoutSession
import app.timing.PlanItem as WorkoutState
import app.timing.MinuteTimer as WorkoutTimer

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.location.LocationManager
import android.media.AudioManager
import android.os.Bundle
import android.os.IBinder
import android.os.Message
import android.os.SystemClock
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import b4.DebugLog

import app.web.DeviceChecks as MessageBuilder
import app.web.NotificationHelper
import app.workout2.WorkoutUtils

import app.util3.DateTimeUtils
import prefs.TtsLogger

import app.dialog3.SkipWarmUpDialog as ExerciseDialog

import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback as PermissionCallback

import app.workout2.WorkoutSession as LocationTracker
import j4.ServiceBinder
import app.workout2.ShareDialogs as ShareHelper
import app.workout2.SystemBarUtils as StatusBarUtils
import app.workout2.WorkoutDbUtils as WorkoutDbHelper
import app.workout2.WorkoutUtils as WorkoutQuery
import app.workout2.WorkoutPrefs as WorkoutStore
import app.workout2.FeatureChecks

import java.lang.ref.WeakReference

import dialog.GpsEnableDialog as GpsDialog
import tracker.GpsPrompts

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity

import app.util.FileLogger as AppLogger
import nh.DeviceUtils
import app.util.EventLogger as EventTracker
import nh.SettingsHelper

import app.ui3.CountDownFragment
import app.ui3.WorkoutMapFragment as MapFragment
import app.ui3.WorkoutNoMapFragment as NoMapFragment
import app.ui3.WorkoutReadyFragment as ReadyFragment
import app.ui3.WarmUpFragment as StretchFragment
import app.ui3.StretchRestFragment
import app.ui3.WorkoutMainFragment as WorkoutFragment

import pedometer.stepcounter.calorieburner.pedometerforwalking.R
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ContainerActivity
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ExitWorkoutActivity
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.SharePlanActivity

import model.ProgressData as SessionInfo
import model.UiState
import model.WorkoutViewModel as WorkOutViewModel

import com.zaldadex.stepcounter.service.WorkOutService
import steptracker.stepcounter.pedometer.view.LocationLiveTrackerView

import app.fragment.BaseFragment

import app.handler.WeakHandler
import app.handler.ReceiverHolder as WeakReceiver

import result.ResultHelper

import app.logging.Logger

class WorkoutActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener, WeakHandler.HandlerCallback, WeakReceiver.ReceiverCallback {
    /**
     * Delivers this activity's delayed and posted messages to handleMessage; onDestroy clears
     * every pending message.
     */
    lateinit var mHandler: WeakHandler<WorkoutActivity>
    /**
     * Set only through a live ServiceConnection and cleared when the binding dies, disconnects or
     * throws; every service call checks it for null.
     */
    private var service: WorkOutService? = null
    private var serviceConnection: ServiceConnection? = null
    /**
     * True while a bindService request is outstanding, so bindTrackingService does not bind a
     * second time before a callback arrives.
     */
    private var binding: Boolean = false
    lateinit var mSession: WorkoutSession
    /**
     * Held weakly and shared by the GPS, GPS-settings and start-exercise dialogs; each path
     * dismisses the previous dialog before it shows or clears its own.
     */
    private var dialogRef: WeakReference<AlertDialog>? = null
    /**
     * Set by finishWorkout so that onDestroy also tells the service to stop the workout.
     */
    private var sessionFinished: Boolean = false
    private var stageNames: Array<out String>? = null
    private var pendingStage: Int = -1
    private var lastTimestamp: Long = -1L
    private var savedState: Bundle? = null
    /**
     * GPS prompt state used by checkGpsState: 0 is idle, 1 means the location request was made, 2
     * is set by onActivityResult when that request reports a negative result, and 3 means the
     * settings dialog is showing.
     */
    private var dialogState: Int = 0
    private var metricUnits: Boolean = false
    private var permissionCallback: PermissionCallback? = null
    private lateinit var viewModel: WorkOutViewModel
    private lateinit var fragList: MutableList<WorkoutFragment>
    private var largeScreen: Boolean = true
    private val displayModes: Array<out String> = arrayOf("distance", "duration", "calories", "none")
    private val viewCache = mutableMapOf<Int, View>()
    private var broadcastReceiver: WeakReceiver<WorkoutActivity>? = null
    private var intentFilter: IntentFilter? = null
    /**
     * Bits recorded by setFlag at binding, connection and failure points; onPause reports this
     * value when the service is unexpectedly missing.
     */
    private var serviceFlags: Int = 0
    /**
     * The last serviceFlags value sent from onPause, so each distinct value is logged only once.
     */
    private var lastLoggedFlags: Int = -1
    /**
     * Guards finishWorkout against a second run, and makes onResume close the activity when
     * finishing was deferred.
     */
    private var finished: Boolean = false

    private val gpsTimeoutSeconds = 60
    private val gpsTimeoutTicks = gpsTimeoutSeconds * 10

    /**
     * Forwards a pause or resume to the service only when isPause equals the negation of
     * activeStrategy.isRunning(). With isPause=true the call happens only while the strategy
     * reports not running; with isPause=false, only while it reports running. In every other case,
     * and when no service is bound, nothing is sent.
     */
    private fun syncServiceState(isPause: Boolean) {
        val pauseAction = !mSession.activeStrategy.isRunning()
        val service = this.service
        if (service != null && pauseAction == isPause) {
            service.pauseResume(mSession.activeStrategy, pauseAction)
        }
    }

    /**
     * Outside the countdown screen, metricUnitsSyncFlag follows largeScreen and the banner is
     * loaded on first need. The bottom bar is shown for pauseStatus 0 and hidden for 1 or 2; a
     * null or other value leaves it as it is. During the countdown the flag is forced to false.
     */
    private fun updateMapView() {
        val state = viewModel.uiStatus.value
        if (state == null || state != UiState.UI_CountDown.ordinal) {
            metricUnitsSyncFlag = largeScreen
            if (bottomBar == null) {
                loadAndShowBanner()
            }
            if (bottomBar != null) {
                val sessionState = viewModel.pauseStatus.value
                if (sessionState == 0) {
                    bottomBar!!.visibility = View.VISIBLE
                } else if (sessionState == 1 || sessionState == 2) {
                    bottomBar!!.visibility = View.GONE
                }
            }
        } else {
            metricUnitsSyncFlag = false
        }
    }

    /**
     * Rebuilds the ProgressData snapshot from the session and publishes it. When ui is false the
     * active strategy is first advanced to the current elapsedRealtime; when ui is true the timing
     * state is left as it is and only the screen is refreshed. The same ProgressData instance is
     * reused when one exists, so observers receive a mutated object again.
     */
    private fun updateSession(ui: Boolean = false) {
        val sess = this.mSession
        val ts = SystemClock.elapsedRealtime()
        val state = sess.activeStrategy
        if (!ui) {
            val from = mSession.toString()
            state.update(ts)
            val to = mSession.toString()
            DebugLog.log("SessionLog", "updateSession ui $ui\nfrom: $from \n  to: $to")
        }

        // The schedule goal is divided by 1000, so a goal of 5000 is published as 5.0.
        viewModel.goalDistance.setValue(sess.schedule.goal / 1000f)
        viewModel.goalTime.setValue(sess.totalDuration.toFloat())

        val info = viewModel.sessionData.value ?: SessionInfo()

        // Elapsed time is converted from milliseconds to seconds, for example 90500 becomes 90.5.
        info.time = state.elapsed * 0.001f
        info.stage = sess.indexOf(state.currentBucket())
        info.stageName = ""

        // Only while the session itself is the active strategy does it carry steps, distance,
        // calories and remaining time; other strategies publish just timing fields.
        if (state === sess) {
            val t = sess.leftover
            // Once no time is left and the session is not set to hold at the end, the workout is
            // finished and nothing more is published.
            if (t <= 0 && !sess.isHoldAtEnd) {
                finishWorkout(true)
                return
            }
            info.steps = sess.schedule.index
            info.distance = sess.schedule.accuracy / 1000f
            info.calories = sess.schedule.altitude
            info.pace = LocationTracker.getOrCreateInstance().speed
            info.remaining = t
            info.currentSegment = sess.currentBucket()
            info.totalSegments = sess.maxCount
            info.total = sess.getDurationAt(info.currentSegment).toFloat()

            var stage = info.stage
            if (sess.totalDuration > 0f) {
                viewModel.goalSpeed.setValue(sess.schedule.goal / sess.totalDuration)
            }
            // When time has run out and no stage index was found, the last name is shown; with the
            // four names from initStageNames that is index 3. Indices outside the array leave the
            // name empty.
            stageNames?.let {
                if (t <= 0 && stage < 0) {
                    stage = it.size - 1
                }
                if (stage >= 0 && stage < it.size) {
                    val name = it[stage]
                    info.stageName = name
                }
            }
        } else if (state is WorkoutTimer) {
            info.total = state.limitSeconds.toFloat()
        }
        viewModel.sessionData.setValue(info)
        updateUiState(ui)

    }

    /**
     * Needs a bound service. GPS is checked only when the workout is not on a treadmill and the
     * session does not report running; otherwise a signal of 0 is published. A negative lastSignal
     * while not paused starts the enable-GPS prompt sequence driven by dialogState.
     */
    private fun checkGpsState() {
        val needGps = !WorkoutUtils.isTreadmill(this) and !mSession.isRunning()
        val service = this.service
        if (service != null) {
            var accuracy = 0
            if (needGps) {
                accuracy = service.lastSignal
                if (accuracy < 0 && !isPause) {
                    // After the user has cancelled a GPS prompt, prompting stops and gpsSignal is
                    // not updated on this pass.
                    if (GpsPrompts.gpsDialogCanceled) {
                        dialogState = 0
                        return
                    }
                    dialogRef?.let {
                        it.get()?.let {
                            if (it.isShowing) {
                                it.dismiss()
                            }
                        }
                        dialogRef = null
                    }
                    val locationManager: LocationManager? = getSystemService(Context.LOCATION_SERVICE) as LocationManager?
                    if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // The first pass requests location through WorkoutUtils with
                        // MSG_SHOW_GPS_DIALOG, which handleMessage turns into showGpsDialog. Only
                        // after onActivityResult sets state 2 does a later pass show the
                        // broadcast-based GpsDialog, whose buttons come back as ALLOW or CANCEL
                        // broadcasts in onReceive.
                        if (dialogState == 0) {
                            dialogState = 1
                            WorkoutUtils.requestLocationUpdates(this, mHandler, MSG_SHOW_GPS_DIALOG)
                        } else if (dialogState == 2) {
                            dialogState = 0
                            val dialog = GpsDialog(this, false,
                                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE", true,
                                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE")
                            dialog.show()
                            dialogRef = WeakReference(dialog)
                        }
                    }
                } else {
                    dialogState = 0
                }
            }
            viewModel.gpsSignal.setValue(accuracy)
        }
    }

    /**
     * Clears the low 12 bits of mode2 to choose the screen. For example, 8192 plus 5 gives 8197,
     * which masks back to 8192 and selects the countdown. When ui is false and the screen already
     * matches, uiStatus is not set again, because each set triggers the observer and showFragment.
     */
    private fun updateUiState(ui: Boolean) {
        mSession.activeStrategy
        // The screen is selected by the state bits above the lowest 12
        val state = mSession.mode2 and 0xFFF.inv()

        when (state) {
            8192 -> {
                val uiState = UiState.UI_CountDown
                if (!ui) {
                    val current = viewModel.uiStatus.value
                    if (current != null && current == uiState.ordinal) {
                        finishUiStateUpdate()
                        return
                    }
                }
                viewModel.uiStatus.setValue(uiState.ordinal)
            }
            16384 -> {
                val uiState = UiState.UI_Ready
                if (!ui) {
                    val current = viewModel.uiStatus.value
                    if (current != null && current == uiState.ordinal) {
                        finishUiStateUpdate()
                        return
                    }
                }
                viewModel.uiStatus.setValue(uiState.ordinal)
            }
            32768 -> {
                val phase = mSession.getFirstStrategy(0L)
                // Within the first strategy every third bucket is a rest: bucket 5 (5 % 3 == 2)
                // shows StretchRest, while bucket 4 shows Stretch.
                val uiState = if (phase.currentBucket() % 3 == 2) { UiState.UI_StretchRest } else { UiState.UI_Stretch }

                if (!ui) {
                    val current = viewModel.uiStatus.value
                    if (current != null && current == uiState.ordinal) {
                        finishUiStateUpdate()
                        return
                    }
                }

                viewModel.uiStatus.setValue(uiState.ordinal)
            }
            else -> {
                val uiState = UiState.UI_NoMap
                var current = viewModel.uiStatus.value
                if (current == null || current != uiState.ordinal) {
                    current = viewModel.uiStatus.value
                    if (current == null || current != UiState.UI_ShowMap.ordinal) {
                        WorkoutUtils.isTreadmill(this)
                        viewModel.uiStatus.setValue(uiState.ordinal)
                        finishUiStateUpdate()
                        return
                    }
                }

                if (ui) {
                    viewModel.uiStatus.setValue(viewModel.uiStatus.value)
                }
            }

        }
        finishUiStateUpdate()

    }

    /**
     * pauseStatus becomes 2 when the active strategy reports running and 0 otherwise. A current
     * value of 1 counts as 0 here, so a 1 stays in place when the target is 0. postValue is used,
     * so the change reaches observers later than the setValue calls around it.
     */
    private fun finishUiStateUpdate() {
        var flag = 2
        if (!mSession.activeStrategy.isRunning()) {
            flag = 0
        }
        var current = viewModel.pauseStatus.value
        if (current != null && current == 1) {
            current = 0
        }
        if (current == null || current != flag) {
            viewModel.pauseStatus.postValue(flag)
        }
    }

    /**
     * bit is a shift count, so FLAG_REMOTE_FAILED (5) gives a mask of 32. A negative serviceFlags
     * leaves the flags untouched.
     */
    private fun setFlag(bit: Int, value: Boolean) {
        val flags = serviceFlags
        if (flags < 0) return
        val mask = 1 shl bit
        serviceFlags = if (!value) flags or mask else mask
    }

    /**
     * Starts the service so it outlives the binding, binds or re-syncs it, asks the service to
     * check location, and records the first-ever workout start. isUnlocked is passed on as
     * updateSession's ui flag: MSG_START_SERVICE passes false so a resumed or restored session is
     * advanced, and MSG_UPDATE_SESSION uses the default true.
     */
    private fun startTrackingService(isUnlocked: Boolean = true) {
        val stain = Intent(this, WorkOutService::class.java)
        startService(stain)
        checkServiceConnection()
        stopTrackingService()
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        WorkOutService.tryGetLastLocation(this, manager, null)
        if (!SettingsHelper.hasStartedWorkout(this)) {
            SettingsHelper.setStartedWorkout(this)
        }
        updateSession(isUnlocked)
    }

    /**
     * Returns true when a service is already bound or a bind is already in progress, and false
     * when this call starts a new bind. The result arrives asynchronously through the callbacks
     * below.
     */
    private fun bindTrackingService(): Boolean {
        var bound = true
        if (service == null && !binding) {
            setFlag(FLAG_BINDING, value = false)
            setBinding(true)
            bound = false
            val connection = object : ServiceConnection {
                // A dead binding cannot recover, so the connection is unbound and dropped; one
                // MSG_CHECK_SERVICE is then queued so checkServiceConnection binds again.
                override fun onBindingDied(name: ComponentName) {
                    setFlag(4, value = false)
                    setBinding(false)
                    setService(null)
                    getServiceConnection()?.let {
                        unbindService(it)
                        serviceConnection = null
                        if (!mHandler.hasMessages(MSG_CHECK_SERVICE)) {
                            mHandler.sendEmptyMessage(MSG_CHECK_SERVICE)
                        }
                    }
                }

                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    DebugLog.log("Tracking", "ServiceConnected")
                    setFlag(FLAG_CONNECTED, value = true)
                    setBinding(false)
                    setService((service as ServiceBinder<*>).getService() as WorkOutService)
                    stopTrackingService()
                }

                // The connection is kept here because it may reconnect on its own. A check is
                // still queued, unless one is already pending.
                override fun onServiceDisconnected(component: ComponentName) {
                    setFlag(3, value = false)
                    setBinding(false)
                    setService(null)
                    if (getServiceConnection() != null && !mHandler.hasMessages(MSG_CHECK_SERVICE)) {
                        mHandler.sendEmptyMessage(MSG_CHECK_SERVICE)
                    }
                }
            }
            serviceConnection = connection
            bindService(
                Intent(this, WorkOutService::class.java),
                connection,
                Context.BIND_AUTO_CREATE
            )
        }
        return bound

    }

    /**
     * Runs at most once. isQuite is set only by the exit screen's quit result. It reactivates the
     * tracker and forces the activity to close; otherwise the activity closes only when not
     * paused. A deferred close happens in onResume through the finished flag. The running and
     * paused prefs are always cleared.
     */
    private fun finishWorkout(isFinished: Boolean, isQuite: Boolean = false) {

        Logger.log("finishWorkout mFinished=${finished} isPause=${isPause} showResult=$isFinished")
        if (finished) {
            return
        }
        var isLoadFull = !isPause
        if (isQuite) {
            LocationTracker.setActive(true)
            isLoadFull = true
        }

        val service = this.service
        if (service != null) {
            // Passes true only for a quit after the time ran out, which the request-100 branch of
            // onActivityResult maps to isFinished=true.
            service.endWorkout(isFinished && isQuite)
            if (isQuite) {
                service.stopWorkout()
            }
        }

        WorkoutStore.accessRunning(this, false)
        WorkoutStore.accessPaused(this, false)
        if (!isFinished || isLoadFull) {
            ResultHelper.getInstance(this).prepare(this)
            val plan = mSession.schedule.info
            // The share or result screen opens only for a plan with recorded time or one already
            // marked done.
            if (plan != null && (plan.timeSeconds != 0 || plan.done)) {
                GpsPrompts.reset(this)
                SharePlanActivity.launch(
                    this, mSession.schedule.workoutTarget, mSession.schedule.typeValue, mSession.schedule.goalMillis,
                    mSession.schedule.timestamp, isFinished, true
                )
            }
        }

        sessionFinished = true

        if (isLoadFull) {
            finish()
        }

        finished = true
    }

    /**
     * Fills the stage labels indexed by updateSession's stage value: warm-up, a walking label,
     * fast walk, then cool-down. The second label is replaced by R.string.walking_type when the
     * default plan goal is 3.
     */
    private fun initStageNames() {
        var walkingTypeName = getString(R.string.walk_normal)
        val walkingType = WorkoutUtils.getDefaultPlanGoal(this, false)
        if (walkingType == 3) {
            walkingTypeName = getString(R.string.walking_type)
        }
        stageNames = arrayOf(getString(R.string.warm_up), walkingTypeName,
            getString(R.string.walk_fast), getString(R.string.cool_down))
    }

    /**
     * Only selects the initial screen; onCreate calls it on a fresh start but not on a recreation
     * with saved state.
     */
    private fun loadStageNames() {
        updateUiState(false)

    }

    /**
     * Both the button callback and the cancel callback set the shared cancel flag, so
     * checkGpsState stops prompting for the rest of this setup.
     */
    private fun showGpsDialog() {
        dialogState = 3
        val dialog = WorkoutUtils.showGpsSettingDialog(this,
            { _, _ -> GpsPrompts.gpsDialogCanceled = true },
            { GpsPrompts.gpsDialogCanceled = true }, false)
        dialogRef = WeakReference(dialog)
    }

    /**
     * Does nothing for a started session that has a deadline. Otherwise it binds, then hands this
     * session to the service, or refreshes the service if it already holds the same instance. A
     * failed call drops the service, and whenever no service is available a single check is
     * rescheduled 500 ms later; removeMessages keeps only one check pending.
     */
    private fun checkServiceConnection() {
        val sess = this.mSession
        if (sess.isStarted() && sess.hasDeadline()) {
            return
        }
        bindTrackingService()
        var service: WorkOutService? = service
        if (service != null) {
            try {
                if (service.getSession() !== sess) {
                    service.setSession(sess)
                } else {
                    service.refreshWorkout()
                }
                service.checkLocation()
                return
            } catch (ex: Exception) {
                AppLogger.getInstance().debug(getPageName(), "service remote failed")
                setFlag(FLAG_REMOTE_FAILED, value = false)
                this.service = null
                service = null
            }

        }
        if (service == null) {
            mHandler.let {
                it.removeMessages(MSG_CHECK_SERVICE)
                it.sendEmptyMessageDelayed(MSG_CHECK_SERVICE, 500)
            }
        }
    }

    /**
     * Moves the warm-up strategy's position in the direction given by skip, then updates the
     * active strategy one millisecond ahead of now. It refreshes with ui=true so updateSession
     * does not advance the timing a second time.
     */
    private fun skipWarmUpStage(skip: Boolean) {
        val warmUp = mSession.getFirstStrategy(0L)
        if (warmUp != null) {
            warmUp.adjustPosition(skip)
            service?.refreshWorkout()
            mSession.activeStrategy.update(SystemClock.elapsedRealtime() + 1L)
            updateSession(true)
        }
    }

    /**
     * Needs a bound service. A MinuteTimer adjusts its own count; when moving back, the first
     * strategy is called again with the current time minus its elapsed time. Any other strategy
     * steps the session only if canStep allows it.
     */
    private fun skipStage(skip: Boolean) {
        val service = this.service
        if (service != null) {
            val state = mSession.activeStrategy
            if (state is WorkoutTimer) {
                if (skip) {
                    state.adjustCount(true)
                } else {
                    state.adjustCount(false)
                    val elapsedRealtime = SystemClock.elapsedRealtime()
                    val elapsed = mSession.getFirstStrategy(0L).elapsed
                    mSession.getFirstStrategy(elapsedRealtime - elapsed)
                }
            } else if (mSession.canStep(skip)) {
                mSession.step(skip)
            }
            service.refreshWorkout()
            mSession.activeStrategy.update(SystemClock.elapsedRealtime() + 1L)
            updateSession(true)
        }
    }

    /**
     * Only during the PlanItem phase: pauses through syncServiceState, marks dialogStatus 1 and
     * shows a dialog. Its two buttons come back as START_EXERCISE or CONTINUE_WARM_UP broadcasts.
     */
    private fun showStartExerciseDialog() {
        val state = mSession.activeStrategy
        if (state is WorkoutState) {
            viewModel.dialogStatus.setValue(1)
            syncServiceState(true)
            dialogRef?.let {
                val dlg = it.get()
                if (dlg != null) {
                    if (dlg.isShowing) {
                        dlg.dismiss()
                    }
                    dialogRef = null
                }
            }

            val dialog = ExerciseDialog(this, false,
                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_START_EXERCISE", false,
                "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP")
            dialog.show()
            this.dialogRef = WeakReference(dialog)
        }
    }

    /**
     * Opens the exit screen under request code 100, which onActivityResult handles, and adds
     * key_type 1 when no time is left. It then pauses through syncServiceState.
     */
    private fun navigateToExit() {
        val intent: Intent
        if (mSession.leftover > 0) {
            intent = Intent(this, ExitWorkoutActivity::class.java)
        } else {
            intent = Intent(this, ExitWorkoutActivity::class.java)
            intent.putExtra("key_type", 1)
        }
        startActivityForResult(intent, 100)
        syncServiceState(true)
    }

    /**
     * Despite its name, only asks a bound service to check location; it neither stops nor unbinds
     * anything.
     */
    private fun stopTrackingService() {
        this.service?.checkLocation()
    }

    fun getServiceConnection(): ServiceConnection? {
        return this.serviceConnection
    }

    fun setService(service: WorkOutService?) {
        this.service = service
    }

    fun setBinding(binding: Boolean) {
        this.binding = binding
    }

    /**
     * A running strategy is paused, with a spoken prompt unless the first audio flag is set. A
     * started but not running strategy is left alone. A PlanItem phase restarts on both clocks.
     * Anything else gets its limit and base set and is reset, and the UPDATE_WORKOUT_INFO
     * broadcast sends control back into updateSession through onReceive.
     */
    private fun handleSessionToggle() {
        val sess = this.mSession
        DebugLog.log("SessionLog", "session $sess")
        val state = sess.activeStrategy
        if (state.isRunning()) {
            viewModel.pauseStatus.setValue(0)
            state.pause()
            syncServiceState(false)
            val complianceFlags = WorkoutUtils.getAudioFlags(this, 2)
            if (!complianceFlags[0]) {
                val text = MessageBuilder.getFormat(this, -1, 8)
                TtsLogger.getInstance().speak(this, text, false, null)
            }
            return
        }
        if (state.isStarted()) {
            return
        }
        if (state is WorkoutState) {
            sess.restart(SystemClock.elapsedRealtime(), System.currentTimeMillis())
            return
        }
        sess.setLimit(System.currentTimeMillis())
        sess.applyBase()
        state.reset(SystemClock.elapsedRealtime())
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO"))
    }


    /**
     * ui is a UiState ordinal and indexes fragList, whose creation order in initSession is relied
     * on to match those ordinals. Fragments are tagged by class name. After a recreation the
     * fragment manager's restored instance replaces the list entry, so later calls reach the
     * fragment that is actually attached.
     */
    private fun showFragment(ui: Int) {
        var frag = fragList[ui]
        val tag = frag.javaClass.name
        val frag2 = supportFragmentManager.findFragmentByTag(tag)
        val trans = supportFragmentManager.beginTransaction()
        if (frag2 != null) {
            if (frag2 != frag) {
                fragList[ui] = frag2 as WorkoutFragment
                frag = frag2
            }
            trans.show(frag2)
        } else {
            trans.add(R.id.container, frag, tag)
        }
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment != frag) {
                // The countdown fragment is removed rather than hidden, so it starts fresh
                // whenever it is shown again.
                if (fragment === fragList[UiState.UI_CountDown.ordinal]) {
                    trans.remove(fragment)
                } else {
                    trans.hide(fragment)
                }
            }
        }
        if (ui == UiState.UI_CountDown.ordinal) {
            (fragList[ui] as CountDownFragment).setSession(mSession.getFinalStrategy(0L))
        } else if (ui == UiState.UI_Stretch.ordinal) {
            val stretch = fragList[ui] as StretchFragment
            if (stretch.isFragmentReady()) {
                stretch.restart(this)
            } else {
                stretch.setPlanFromRecord(mSession, true)
            }
        } else if (ui == UiState.UI_StretchRest.ordinal) {
            val stretch = fragList[ui] as StretchRestFragment
            if (stretch.isFragmentReady()) {
                stretch.resumeCountdown(this)
            } else {
                stretch.setPlan(mSession, true)
            }
        }

        // The transaction is committed before the background is applied, which takes its resource
        // from frag.getWorkoutType(); the status bar follows isFragmentReady().
        trans.commit()
        val root = findViewCached(R.id.cl_root) as ConstraintLayout
        root.setBackgroundResource(frag.getWorkoutType())
        DeviceUtils.setLightStatusBar(this, frag.isFragmentReady())
        StatusBarUtils.applyBarColors(this)
    }

    /**
     * Only non-null lookups are cached, so a view that is missing now is searched for again on the
     * next call.
     */
    private fun findViewCached(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

    /**
     * The actions handled here are the ones registered in onCreate, delivered through
     * LocalBroadcastManager. Warm-up continue and start-exercise take effect only while a PlanItem
     * phase is active.
     */
    override fun onReceive(context: Context, action: String, intent: Intent) {
        when (action) {
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE" -> {
                metricUnits = SettingsHelper.unitType(this) == 0
                viewModel.metricUnits.setValue(metricUnits)
            }

            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO",
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT" -> {
                updateSession()
            }

            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP" -> {
                if (mSession.activeStrategy is WorkoutState) {
                    syncServiceState(false)
                }
            }

            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_START_EXERCISE" -> {
                if (mSession.activeStrategy is WorkoutState) {
                    mSession.getFinalStrategy(SystemClock.elapsedRealtime())
                    service?.refreshWorkout()
                }
            }

            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE",
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO" -> {
                checkGpsState()
            }

            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE" -> {
                GpsPrompts.gpsDialogCanceled = true
            }
        }
    }

    /**
     * Type 261 carries the clicked view id. Type 16 refreshes with timing advance only when its
     * data is 0. Types 4102 and 4103 carry a Boolean skip direction, and 4097 carries a Boolean
     * pause request for syncServiceState.
     */
    override fun onFragmentEvent(event: BaseFragment.Event?) {
        when (event?.type) {
            261 -> {
                when (event!!.data as Int) {
                    R.id.iv_pause, R.id.tv_map_pause, R.id.tv_pause -> {
                        EventTracker.logEventWithDetails(this, "点击", getPageName(), "暂停", null)
                        syncServiceState(true)
                    }

                    R.id.iv_settings -> {
                        ContainerActivity.launch(this, 2, true)
                        EventTracker.logEventWithDetails(this, "点击", getPageName(), "设置", null)
                    }

                    R.id.tv_end -> {
                        EventTracker.logEventWithDetails(this, "点击", getPageName(), "End", null)
                        navigateToExit()
                    }

                    R.id.tv_resume -> {
                        EventTracker.logEventWithDetails(this, "点击", getPageName(), "继续", null)
                        syncServiceState(false)
                    }

                    else -> {
                    }
                }
            }

            16 -> {
                val data = event!!.data
                if (data is Int && data == 0) {
                    updateSession(false)
                }
            }

            4102 -> {
                skipStage(event!!.data as Boolean)
            }

            4103 -> {
                skipWarmUpStage(event!!.data as Boolean)
            }

            4104 -> {
                showStartExerciseDialog()
            }

            4097 -> {
                syncServiceState(event!!.data as Boolean)
            }

            else -> {
            }
        }

    }

    /**
     * Used as the page label in the event and debug logs.
     */
    override fun getPageName(): String = "训练界面"

    /**
     * Needs bottomBar and btn_alive to exist, since both are dereferenced with !!. The secondary
     * map image is hidden only when the live tracker view is present.
     */
    fun initViews() {
        bottomBar!!.visibility = View.VISIBLE
        findViewCached(R.id.btn_alive)!!.visibility = View.VISIBLE
        findViewById<LocationLiveTrackerView>(R.id.lt_map)?.let {
            it.visibility = View.VISIBLE
            val imageView = findViewCached(R.id.secondary_map) as ImageView
            imageView.visibility = View.INVISIBLE
        }
    }

    override fun handleMessage(msg: Message) {
        val what = msg.what
        when (what) {
            MSG_CHECK_SERVICE -> {
                checkServiceConnection()
            }

            MSG_START_SERVICE -> {
                startTrackingService(false)
            }
            MSG_UPDATE_SESSION -> {
                handleSessionToggle()
                startTrackingService()
            }
            MSG_SHOW_GPS_DIALOG -> {
                showGpsDialog()
            }
            // msg.obj is an image path to share. The views are made visible again whatever the
            // object is.
            8192 -> {
                val obj = msg.obj
                if (obj is String) {
                    ShareHelper.shareImage(
                        this,
                        obj,
                        getString(R.string.share_with),
                        getString(R.string.share_with_your_friends),
                        "https://share-link.example/share"
                    )
                }
                initViews()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // A negative location-request result moves dialogState to 2, so the next checkGpsState
            // pass shows the GPS enable dialog.
            12289 -> {
                if (WorkoutUtils.resultForLocationRequest(requestCode, resultCode, data) < 0) {
                    dialogState = 2
                }
            }

            100 -> {
                // A quit with a started session and no time left counts as finished. Any other
                // quit is reported as unfinished. Returning without quitting resets pauseStatus to
                // 0 and resumes the service.
                if (data != null && data.getBooleanExtra("workout_quit_workout", false)) {
                    if (mSession.isStarted() && mSession.leftover <= 0) {
                        finishWorkout(true, true)
                    } else {
                        finishWorkout(false, true)
                    }
                } else {
                    viewModel.pauseStatus.setValue(0)
                    syncServiceState(false)
                }
            }

            101 -> {
                if (data == null || !data.getBooleanExtra("key_resume_workout", false)) {
                    return
                }
                viewModel.pauseStatus.setValue(0)
                syncServiceState(false)
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }

    }


    /**
     * With pauseStatus 0, back first closes an opened map. On the stretch screens the fragment may
     * consume it, and otherwise it opens the exit screen. With status 2 it resumes, and with 1 or
     * null it does nothing.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val _isPaused = this.viewModel.pauseStatus.value
        var executed = false
        if (_isPaused != null && _isPaused == 0) {
            val state = viewModel.uiStatus.value
            if (state == null || state != UiState.UI_ShowMap.ordinal) {
                if (state != null && (state == UiState.UI_Stretch.ordinal ||
                            state == UiState.UI_StretchRest.ordinal)) {
                    executed = fragList[state].allowsBack()
                }
            } else {
                viewModel.uiStatus.setValue(UiState.UI_NoMap.ordinal)
                executed = true
            }
            if (!executed) {
                navigateToExit()
            }

        } else if (_isPaused != null && _isPaused == 2) {
            viewModel.pauseStatus.setValue(0)
            syncServiceState(false)
        }

    }

    /**
     * If initSession fails, the activity has already been finished and no layout, view model or
     * receiver is set up; later callbacks guard on mSession being initialized.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            savedState = Bundle(savedInstanceState)
        }
        mHandler = WeakHandler(this)

        if (!this.initSession()) {
            return
        }
        this.initStageNames()
        metricUnitsSyncFlag = false
        WorkoutUtils.cancelDoneNotification(this)

        setContentView(R.layout.activity_tracking)

        viewModel = ViewModelProvider(this).get(WorkOutViewModel::class.java)

        // Every uiStatus value swaps the fragment and refreshes the bottom bar. Any pauseStatus
        // other than 2 also resets dialogStatus.
        viewModel.uiStatus.observe(this, Observer<Int> { value ->
            if (value != null) {
                DebugLog.log("TAGTAG", "uiStatus $value")
                showFragment(value)
                updateMapView()
            }
        })
        viewModel.pauseStatus.observe(this, Observer<Int> {
            updateMapView()
            val status = viewModel.pauseStatus.value
            if (status == null || status != 2) {
                viewModel.dialogStatus.setValue(0)
            }
        })

        viewModel.metricUnits.setValue(this.metricUnits)
        viewModel.targetType.setValue(mSession.schedule.target)

        if (savedInstanceState == null) {
            this.loadStageNames()
        }
        val smallerDimension = DeviceUtils.screenHeightDp(this)
        // Screens at least 550 dp tall count as large; updateMapView uses this flag outside the
        // countdown.
        largeScreen = smallerDimension >= 550f
        broadcastReceiver = WeakReceiver(this)
        val filter = IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_WORKOUT_INFO")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_GPS_INFO")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_NOTIFY_WORKOUT")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_TRY_LOAD_FULL")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_ALLOW_GPS_ENABLE")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CANCEL_GPS_ENABLE")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONTINUE_WARM_UP")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_START_EXERCISE")
        filter.addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE")
        intentFilter = filter

        val br = broadcastReceiver
        if (br != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(br, filter)
        }
    }


    /**
     * Reconnects to a session the LocationTracker singleton still holds when its start time
     * matches the cached session id. Failing that, it rebuilds one from the database and cached
     * values, or creates a new one from the key_pos plan index. It returns false, after finishing,
     * when that index is outside the plan list or not a Workout.
     */
    private fun initSession(): Boolean {
        val intent = this.intent
        val flag1 = intent.getIntExtra("key_pos", -1)
        intent.getBooleanExtra("key_treadmill", false)
        val resumeFromPause = intent.getBooleanExtra("key_from_warm_up", false)
        var running = LocationTracker.getOrCreateInstance().listener as? WorkoutSession
        val saved = WorkoutStore.getCachedSession(this)
        var sessionId: Long
        if (saved != null) {
            sessionId = saved[0]
            // A held session whose start time differs from the cached id is ignored, so a stale
            // session is never resumed.
            if (running != null && running.startTime != sessionId) {
                running = null
            }
        } else {
            sessionId = 0L
        }
        if (sessionId == 0L && running != null) {
            sessionId = running.startTime
        }
        var resumed = false
        var restored = false
        if (sessionId > 0L) {
            val workout = WorkoutDbHelper.loadWorkoutByDate(this, sessionId)
            if (workout is WorkoutPlan) {
                if (running != null && running.startTime == sessionId) {
                    workout.setInfo((LocationTracker.getOrCreateInstance().tag as? WorkoutPlan)?.info)
                    mSession = running
                    resumed = true
                } else {
                    val list = WorkoutQuery.getWorkoutsForLevel(this, workout.workoutTarget)
                    var copy: WorkoutPlan? = null
                    if (list != null) {
                        for (item in list) {
                            if (item.typeValue == workout.typeValue && item.goalMillis == workout.goalMillis && item is WorkoutPlan) {
                                copy = item.clone() as WorkoutPlan
                                copy.setDate(sessionId)
                                break
                            }
                        }
                    }
                    if (copy != null) {
                        copy.setInfo(workout.info)
                        val notifier = WorkoutNotifier(NotificationHelper.loadWorkoutItems(this, 0, null))
                        val data = saved!!
                        mSession = WorkoutSession.createExercise(
                            SettingsHelper.userWeight(this), data[0], data[1], data[2], data[3], copy, notifier
                        )
                        mSession.setHoldAtEnd(NotificationHelper.accessOrSetFlag2(this, null))
                        mSession.autoAdvance = true
                        if (mSession.activeStrategy === mSession) {
                            mSession.getFinalStrategy(SystemClock.elapsedRealtime())
                        }
                        LocationTracker.getOrCreateInstance().tag = copy
                        restored = true
                    }
                }
            } else {
                // An id that no longer loads as a Workout clears the cache, and a new session is
                // then built from key_pos.
                WorkoutStore.clearCache(this)
            }
        }
        metricUnits = SettingsHelper.unitType(this) == 0
        if (!::mSession.isInitialized) {
            val list = WorkoutQuery.getWorkoutsForPlan(this)
            if (flag1 < 0 || flag1 >= list.size || list[flag1] !is WorkoutPlan) {
                finish()
                return false
            }
            val workout = list[flag1].clone() as WorkoutPlan
            mSession = WorkoutSession(workout)
            val notifier = WorkoutNotifier(NotificationHelper.loadWorkoutItems(this, 0, null))
            mSession.setHoldAtEnd(NotificationHelper.accessOrSetFlag2(this, null))
            mSession.prepareStrategies(notifier)
            // key_from_warm_up skips syncMode for the new session.
            if (!resumeFromPause) {
                mSession.syncMode()
            }
            WorkoutUtils.logWorkout(this, workout, "开始")
        }
        if (!FeatureChecks.isOldUser(this)) {
            EventTracker.logEventWithValues(this, "新用户", "运动", WorkoutUtils.workoutKey(mSession.schedule))
        }
        LocationTracker.getOrCreateInstance().listener = mSession
        GpsPrompts.checkSetup(this)
        WorkoutStore.setLastDoneDate(this, DateTimeUtils.todayAsDateInt())
        if (mSession.schedule != null) {
            WorkoutUtils.saveWorkoutDate(this, mSession.schedule.workoutTarget, System.currentTimeMillis())
        }
        fragList = mutableListOf(
            WorkoutFragment.newInstance(supportFragmentManager, CountDownFragment::class.java, 0),
            WorkoutFragment.newInstance(supportFragmentManager, ReadyFragment::class.java, 1),
            WorkoutFragment.newInstance(supportFragmentManager, NoMapFragment::class.java, 2),
            WorkoutFragment.newInstance(supportFragmentManager, StretchFragment::class.java, 3),
            WorkoutFragment.newInstance(supportFragmentManager, StretchRestFragment::class.java, 4),
            WorkoutFragment.newInstance(supportFragmentManager, MapFragment::class.java, 5)
        )
        pageStyle = 6
        // A brand-new session is toggled into action before the service starts. A resumed or
        // restored session only restarts the service and advances its timing.
        val what = if (!resumed && !restored) MSG_UPDATE_SESSION else MSG_START_SERVICE
        mHandler.sendEmptyMessage(what)
        return true
    }

    /**
     * The receiver is unregistered and the connection unbound here. The workout itself is stopped
     * only when finishWorkout has run; otherwise the started service keeps it going.
     */
    override fun onDestroy() {
        super.onDestroy()
        val br = this.broadcastReceiver
        if (br != null) {
            val lbm = LocalBroadcastManager.getInstance(this)
            lbm.unregisterReceiver(br)
            this.broadcastReceiver = null
        }
        if (this.sessionFinished) {
            this.service?.stopWorkout()
        }
        val conn = this.serviceConnection
        if (conn != null) {
            unbindService(conn)
            this.serviceConnection = null
        }
        mHandler.removeCallbacksAndMessages(null)

    }

    override fun onNewIntent(intent: Intent) {
        AppLogger.getInstance().debug(getPageName(), "WorkOut onNewIntent")
        super.onNewIntent(intent)
    }

    /**
     * Reports serviceFlags once per distinct value when a started session has run past 500 ms with
     * no bound service.
     */
    override fun onPause() {
        if (this.service == null &&
            ::mSession.isInitialized &&
            mSession.isStarted() &&
            mSession.activeStrategy != null &&
            mSession.activeStrategy.elapsed > 500L &&
            serviceFlags != lastLoggedFlags
        ) {
            lastLoggedFlags = serviceFlags
            EventTracker.logEventWithValues(this, "异常统计", "service状态", "" + lastLoggedFlags)
        }
        super.onPause()
    }

    /**
     * Only request code 4096 is routed to permissionCallback; every other code goes to the base
     * class.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 4096) {
            permissionCallback?.onRequestPermissionsResult(requestCode, permissions, grantResults)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * A finish deferred by finishWorkout completes here. Hardware volume keys are tied to the
     * music stream, and the hold-at-end setting is re-read in case it changed elsewhere.
     */
    override fun onResume() {
        super.onResume()
        if (this.finished) {
            finish()
            return
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC)
        stopTrackingService()
        if (::mSession.isInitialized) {
            mSession.setHoldAtEnd(NotificationHelper.accessOrSetFlag2(this, null))
        }
    }

    /**
     * Restores what onStop saved: a stored lock state sets pauseStatus to 1, and a stored map flag
     * reopens the map screen.
     */
    override fun onStart() {
        super.onStart()

        LocationTracker.setActive(true)

        this.takeIf { ::mSession.isInitialized }?.mSession?.let {

            if (it.isStarted()) {
                val v = it.lockState(null)
                if (v) {
                    val ui = this.viewModel.pauseStatus
                    ui.setValue(1)
                }
                if (WorkoutUtils.mapClickedFlag(this, null)) {
                    val info = this.viewModel.uiStatus
                    info.setValue(UiState.UI_ShowMap.ordinal)
                }
            }
        }


    }

    /**
     * When the app leaves the foreground, a phase other than the main session is paused with
     * pauseStatus 2. During the main session, the lock state (pauseStatus 1) and whether the map
     * is open are saved for onStart instead.
     */
    override fun onStop() {
        super.onStop()
        LocationTracker.setActive(false)
        if (::mSession.isInitialized) {
            val sess = this.mSession
            if (sess.isStarted()) {
                if (sess.activeStrategy !== sess) {
                    viewModel.pauseStatus.postValue(2)
                    syncServiceState(true)
                } else {
                    this.viewModel.let {
                        val flag = it.pauseStatus.value
                        mSession.lockState(flag != null && flag == 1)
                    }
                    this.viewModel.let {
                        val ui = it.uiStatus.value
                        WorkoutUtils.mapClickedFlag(this@WorkoutActivity, ui != null && ui == UiState.UI_ShowMap.ordinal)
                    }
                }
            }
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, WorkoutActivity::class.java)
            // A non-activity context has no task to join, so the activity is started in a new
            // task.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            DebugLog.startActivity(context, intent)
        }

        fun startWithExtras(
            context: Context,
            position: Int,
            isUserSelected: Boolean,
            withStart: Boolean,
        ) {
            val intent = Intent(context, WorkoutActivity::class.java)
            intent.putExtra("key_pos", position)
            intent.putExtra("key_treadmill", isUserSelected)
            intent.putExtra("key_from_warm_up", withStart)
            DebugLog.startActivity(context, intent)
        }

        /**
         * FLAG_ values are bit positions for setFlag; MSG_ values are Message.what codes for
         * handleMessage and the handler queue.
         */
        private const val FLAG_BINDING = 1
        private const val FLAG_CONNECTED = 2
        private const val MSG_CHECK_SERVICE = 3
        private const val MSG_START_SERVICE = 4
        private const val FLAG_REMOTE_FAILED = 5
        private const val MSG_UPDATE_SESSION = 6
        private const val MSG_RESUME_SESSION = 7
        private const val MSG_PAUSE_SESSION = 8
        private const val MSG_SHOW_GPS_DIALOG = 9
        private const val MSG_STOP_EXERCISE = 10
        private const val MSG_FINISH = 11
        private const val MSG_RESET_UI = 12
        private const val MSG_SAVE_STATE = 13
    }
}
