/*
 * Hosts one of two fragments in a single activity: a start page or a history page, picked by the
 * "type" extra, or finishes at once for any other type. onCreate loads the workout list and the
 * cached step records, copies the tracker settings from preferences into a shared view model, and
 * only then posts the lists, so fragments observing that model see complete data. One receiver
 * object is registered both with LocalBroadcastManager and as a non-exported system receiver, and
 * onReceive refreshes the view model for each action. Fragments talk back through onFragmentEvent:
 * code 257 retitles the toolbar and 258 closes the screen.
 */
package com.zaldadex.stepcounter.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Bundle
import android.os.Message
import android.text.Spanned
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider

import com.zaldadex.stepcounter.service.WorkOutService

import annualreport.HistoryFragment
import e4.StartFragment
import app.fragment.BaseFragment as TrainingFragment

import app.font.FontProvider as FontManager

import app.track.Workout as WorkoutInfo

import app.workout2.WorkoutDbUtils as WorkoutDbHelper
import app.workout2.WorkoutPrefs as WorkoutStore

import prefs.TtsManager as TtsHelper

import app.steps2.DailySteps as StepData

import app.viewmodel.ReportViewModel as MainViewModel

import app.util.EventLogger as EventTracker
import nh.SettingsHelper

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity

import pedometer.stepcounter.calorieburner.pedometerforwalking.R

import app.featureflag.StepRepository as RecordStore

import app.drive.SignInManager as DriveAuthManager
import app.util.StepUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.fragment.BaseFragment

import app.handler.WeakHandler
import app.handler.ReceiverHolder as WeakReceiver

import java.lang.ref.WeakReference
import java.util.Locale

class NewTrainingActivity : BaseActivity(), BaseFragment.OnFragmentInteractionListener, WeakHandler.HandlerCallback, WeakReceiver.ReceiverCallback {
    private var actionBar: ActionBar? = null
    private lateinit var handler: WeakHandler<NewTrainingActivity>
    private lateinit var receiver: WeakReceiver<NewTrainingActivity>
    private lateinit var viewModel: MainViewModel
    private lateinit var allExerciseInfo: ArrayList<WorkoutInfo>
    private lateinit var allStepInfo: ArrayList<StepData>
    private var fragment: TrainingFragment? = null
    private var trainingType: Int = 0
    private var resumed: Boolean = false
    private val viewCache = mutableMapOf<Int, View?>()

    /**
     * Only non-null lookups are cached, so a view that is missing now is looked up again on the
     * next call instead of being remembered as absent.
     */
    fun findCachedView(viewId: Int): View? {
        val cached = viewCache[viewId]
        return if (cached != null) {
            cached
        } else {
            findViewById<View>(viewId)?.also { viewCache[viewId] = it }
        }
    }

    /**
     * These fields live in the companion, so every instance in the process shares them;
     * permissionFlag therefore survives this activity being closed and reopened.
     */
    companion object Launcher {
        private var permissionFlag = false
        private var trackingFlag = false
        /**
         * Held weakly so this static field does not keep a destroyed activity in memory.
         */
        private var instanceRef: WeakReference<NewTrainingActivity>? = null

        fun setPermissionFlag(flag: Boolean) {
            permissionFlag = flag
        }

        fun setTrackingFlag(flag: Boolean) {
            trackingFlag = flag
        }

        /** Set once a workout has ended from this screen; no interstitial is shown here then. */
        @JvmStatic
        fun isActive(): Boolean = trackingFlag

        /**
         * Type 1 opens the start page and 2 the history page; any other value reaches the else
         * branch of loadIntentConfig, and the activity finishes as soon as it is created.
         */
        fun startWithType(ctx: android.content.Context, type: Int) {
            val intent = android.content.Intent(ctx, NewTrainingActivity::class.java)
            intent.putExtra("type", type)
            nh.SettingsHelper.startActivitySafely(ctx, intent)
        }
    }

    // ========================= onCreate =========================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_training)
        baseFeatureEnabled = false

        instanceRef = WeakReference(this)
        // The handler and receiver wrap this activity, which implements their callback interfaces;
        // receiver actions arrive in onReceive below.
        handler = WeakHandler(this)
        receiver = WeakReceiver(this)
        setupToolbar()
        // For an unknown type, finish() has already been called, and this return leaves viewModel
        // uninitialized and registers no receivers.
        if (!loadIntentConfig()) return
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // Settings are copied before the lists are posted, so an observer that reacts to a list
        // already sees the current tracker values and unit.
        syncConfigFromPrefs()
        // allExerciseInfo and allStepInfo are lateinit and are filled only in loadIntentConfig, so
        // that call must come before these lines or they throw.
        viewModel.workoutList().setValue(allExerciseInfo)
        viewModel.stepList().setValue(allStepInfo)

        // After recreation the FragmentManager restores the fragment it already holds, so a
        // replace is done only on a fresh start.
        if (savedInstanceState == null) {
            showFragment()
        }
        // These four actions are in-process broadcasts, so they go through LocalBroadcastManager;
        // the two actions below are system broadcasts and need a separate, non-exported
        // registration of the same receiver.
        val filter = IntentFilter().apply {
            addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED")
            addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE")
            addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE")
            addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_LIST")
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
        val globalFilter = IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_LOCATION_UPDATE").apply {
            addAction("pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_CONFIG")
        }
        StepUtils.registerNotExportedReceiver(this, receiver, globalFilter)
        if (!nh.SettingsHelper.getBoolean(this, "key_training_guided_new")) {
            baseFeatureEnabled = false
        }
    }

    // ========================= Toolbar =========================
    private fun setupToolbar() {
        val toolbar: Toolbar? = findCachedView(R.id.toolbar) as Toolbar?
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(getHomeIndicator())
        }
        // The last known location is requested as soon as the toolbar is set up; the same call is
        // repeated on each location-update broadcast.
        WorkOutService.tryGetLastLocation(this, getSystemService(LOCATION_SERVICE) as LocationManager?, null)
    }

    // ========================= Intent & Data =========================
    private fun loadIntentConfig(): Boolean {
        val intent = getIntent()
        var result = true
        // A missing extra defaults to 1, so a plain launch without a type shows the start page.
        val type = intent.getIntExtra("type", 1)
        this.trainingType = type
        when (type) {
            1 -> {
                this.fragment = StartFragment()
                EventTracker.logEventWithValues(
                    this, "锻炼页埋点", "页面展示", ""
                )
            }
            2 -> this.fragment = HistoryFragment()
            else -> {
                finish()
                result = false
            }
        }

        // Both lists are loaded even for an unknown type, before the caller sees false and
        // returns.
        this.allExerciseInfo = WorkoutDbHelper.getWorkoutList(this, null, false)
        this.allStepInfo = RecordStore.getCachedRecords()
        return result
    }

    private fun syncConfigFromPrefs() {
        val ctx = this
        // Each value is written only when it differs from the LiveData's current value, so
        // observers are not re-notified for unchanged settings. For example, with no stored
        // calorie value the default 50 is used, and if the LiveData already holds 50, nothing is
        // emitted.
        val distance = SettingsHelper.getFloat(ctx, "key_tracker_distance", null, 2.0f)
        if (viewModel.trackerDistance().value != distance) viewModel.trackerDistance().setValue(distance)
        val calorie = SettingsHelper.getInt(ctx, "key_tracker_calorie", null, 50)
        if (viewModel.trackerCalorie().value != calorie) viewModel.trackerCalorie().setValue(calorie)
        val duration = SettingsHelper.getInt(ctx, "key_tracker_duration", null, 20)
        if (viewModel.trackerDuration().value != duration) viewModel.trackerDuration().setValue(duration)
        // Any unit type other than 0 is stored as 1, so observers only ever see 0 or 1.
        val unitType = if (SettingsHelper.getUnitType(this) == 0) 0 else 1
        if (viewModel.unitType().value != unitType) viewModel.unitType().setValue(unitType)
        val trackerType = SettingsHelper.getInt(ctx, "key_tracker_type", null, 0)
        if (viewModel.trackerType().value != trackerType) viewModel.trackerType().setValue(trackerType)
        val target = SettingsHelper.getInt(ctx, "key_tracker_target", null, 0)
        if (viewModel.trackerTarget().value != target) viewModel.trackerTarget().setValue(target)
    }

    private fun showFragment() {
        // fragment is null only for an unknown type, in which case the activity is finishing and
        // nothing is shown.
        val f = fragment ?: return
        actionBar?.setTitle(f.getTitleResId())
        supportFragmentManager.beginTransaction().replace(R.id.container, f).commit()
    }

    // ========================= 广播 =========================
    override fun onReceive(context: Context?, intentAction: String, intent: Intent?) {
        // A null context ends handling, because the location branch and the list reloads need it.
        context ?: return
        when (intentAction) {
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CONFIG_UNIT_TYPE_CHANGE" -> {
                viewModel.unitType().setValue(if (SettingsHelper.getUnitType(this) == 0) 0 else 1)
            }
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_BROADCAST_LOCATION_UPDATE" -> {
                WorkOutService.tryGetLastLocation(context, context.getSystemService(LOCATION_SERVICE) as LocationManager, null)
            }
            "pedometer.stepcounter.calorieburner.pedometerforwalking.BROADCAST_CONFIG" -> {
                syncConfigFromPrefs()
            }
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_LIST_UPDATED" -> {
                // Both workout actions reload with -1 as the second argument and differ only in
                // the boolean; the first load in loadIntentConfig passed null instead.
                viewModel.workoutList().setValue(WorkoutDbHelper.getWorkoutList(context, -1, false))
            }
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_WORKOUT_UPDATE" -> {
                viewModel.workoutList().setValue(WorkoutDbHelper.getWorkoutList(context, -1, true))
            }
            "pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_LIST" -> {
                val newList = RecordStore.getCachedRecords()
                // ArrayList equality compares element by element, so an identical reloaded list
                // neither replaces the field nor re-emits to observers.
                if (newList != allStepInfo) {
                    allStepInfo = newList
                    viewModel.stepList().setValue(allStepInfo)
                }
            }
        }
    }

    override fun onFragmentEvent(action: BaseFragment.Event?) {
        when (action?.type) {
            // For 257, data must be an Int string-resource id; any other type throws
            // ClassCastException. action is known to be non-null here, because action?.type
            // matched.
            257 -> {
                actionBar?.let {
                    // 全大写
                    val upper: String = getString(action!!.data as Int).uppercase(Locale.getDefault())
                    val styled: Spanned = SettingsHelper.toStyledText(upper, FontManager.getInstance().getTypeface(this))
                    // Both the activity title and the action bar title are set, so the two stay
                    // the same.
                    setTitle(styled)
                    it.setTitle(styled)
                }
            }

            258 -> finish()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The sign-in manager gets the first chance at the result. Anything other than true,
        // including a null manager, passes the result on to super.
        val manager = DriveAuthManager.getInstance(null)
        if (manager?.onRequestPermissionsResult(this, requestCode, permissions, grantResults) != true) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // TTS is shut down only when no workout session is cached, so it is left running while a
        // session exists.
        if (WorkoutStore.getCachedSession(this) == null) {
            TtsHelper.getInstance(this).shutdownTts()
        }
        // Receivers are registered only for a known type, which is when fragment is set.
        if (fragment != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
            unregisterReceiver(receiver)
        }
        // Clears any pending messages still queued for this activity; handleMessage ignores them
        // anyway.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When the fragment intercepts, false is returned and the home button does not finish the
        // activity.
        if (fragment?.interceptOptionsItem() == true) return false
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        // The fragment handles back first. A null fragment or a false result falls through to the
        // default behavior.
        if (fragment?.handleBackPressed() != true) {
            super.onBackPressed()
        }
    }

    override fun getPageName(): String {
        return when (trainingType) {
            1 -> "新锻炼开始页"
            2 -> "新锻炼历史页"
            else -> "NewTrainingActivity"
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        // The permission is requested at most once per process, because the flag is set right
        // after asking, whatever the user answers; the request goes through the hosted fragment
        // with request code 1.
        if (!StepUtils.hasLocationPermission(this) && !permissionFlag) {
            StepUtils.requestLocationPermission(fragment, 1)
            permissionFlag = true
        }
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    /**
     * Messages sent to this activity's handler are ignored.
     */
    override fun handleMessage(msg: Message) {}
}
