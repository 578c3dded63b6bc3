package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import com.zaldadex.stepcounter.activity.ShareActivity;
import com.zaldadex.stepcounter.activity.TrackingActivity;

import app.workout2.WorkoutDbUtils;
import app.workout2.WorkoutPrefs;

import store.ActivityUtils;


import logging.Logger;

import app.track.Workout;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import purchase.PurchaseManager;

import utils.DeviceUtils;
import app.util.EventLogger;
import nh.GuideHelper;
import nh.SettingsHelper;

import app.workout2.WorkoutUtils;

/**
 * Asks whether to resume a workout whose stored record still exists. Yes resumes it; No ends it
 * through the share or save path. Back is disabled, so one of the two must be chosen.
 */
public class ContinueWorkoutActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup root;
    private ViewGroup vgTroubleShooting;
    private TextView tvQuitTitle;
    private TextView tvQuitDes;
    private TextView tvOk;
    private TextView tvCancel;

    private int workoutId;
    private int workoutGoal;
    private int useTime;
    private long startTime;
    private float calories;

    private String planTag = "锻炼中被杀";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_workout);

        boolean hasWorkout = loadWorkoutRecord();
        // Without a stored record there is nothing to resume, so the screen closes before any view
        // is bound.
        if (!hasWorkout) {
            finish();
            return;
        }
        if (Workout.isExtendedLevel(workoutId)) {
            planTag = "Plan锻炼中被杀";
        }
        EventLogger.logEventWithValues(this, planTag, "被杀页面展示数", null);

        DeviceUtils.initWindow(this);
        bindViews();
        setupButtons();

        showGuideIfNeeded();
    }

    private boolean showGuideIfNeeded() {
        boolean show = GuideHelper.needShowFix(this, false, SettingsHelper.getInt(this, "key_killed_status", 0) == 1);

        if (show) {
            EventLogger.logEventWithValues(this, planTag, "引导弹窗展示数", null);
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_WORKOUT_SHOW_FIX"));
        }

        return show;
    }

    private void openWorkoutOrTracking() {
        if (Workout.isExtendedLevel(workoutId)) {
            if (!ActivityUtils.isNewWorkoutEnabled(this)) {
                com.zaldadex.stepcounter.workout.activity.WorkoutActivity.Companion.start(this);
            } else {
                com.zaldadex.stepcounter.workout.activity.WorkoutActivity.Companion.start(this);
            }
        } else {
            // useTime is passed divided by 1000 as a float, so 90500 becomes 90.5.
            TrackingActivity.Companion.start(this, workoutId, workoutGoal, useTime / 1000f);
        }
        // Closes this screen whichever workout screen was opened.
        finish();
    }

    private void bindViews() {
        root = (ViewGroup) findViewById(R.id.root);
        vgTroubleShooting = (ViewGroup) findViewById(R.id.cl_trouble_shooting);
        tvQuitTitle = (TextView) findViewById(R.id.tv_quit_title);
        tvQuitDes = (TextView) findViewById(R.id.tv_quit_desc);
        tvOk = (TextView) findViewById(R.id.tv_quit);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
    }

    private boolean loadWorkoutRecord() {
        long[] realId = WorkoutPrefs.getCachedSession(this);
        // No current ids means no workout to resume. Only the first id is looked up.
        if (realId == null) {
            return false;
        }
        Workout record = WorkoutDbUtils.loadWorkoutByDate(this, realId[0]);
        boolean hasWorkout = record != null;
        if (hasWorkout) {
            workoutId = record.getWorkoutTarget();
            workoutGoal = record.getTypeValue();
            useTime = record.getGoalMillis();
            startTime = record.getTimestamp();
            calories = record.getAltitude();
        }
        return hasWorkout;
    }

    private void setupButtons() {
        vgTroubleShooting.setVisibility(View.VISIBLE);

        tvQuitTitle.setText(R.string.continue_title);
        tvQuitDes.setText(R.string.continue_description);
        tvOk.setText(R.string.btn_yes);
        tvOk.setAllCaps(true);
        tvCancel.setText(R.string.btn_no);
        tvCancel.setAllCaps(true);

        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        vgTroubleShooting.setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return "继续Workout界面";
    }

    /**
     * Back does nothing here; the screen closes only through Yes or No.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        String operation = null;
        switch (v.getId()) {
            case R.id.cl_trouble_shooting:
                EventLogger.logEventWithValues(this, planTag, "右上角引导入口点击数", null);
                GuideHelper.getInstance(this).showGuide(this, true);
                break;
            // tv_quit carries the Yes label and resumes the workout. "退出" is the action label
            // analytics records for it.
            case R.id.tv_quit:
                EventLogger.logEventWithValues(this, planTag, "点击恢复", null);
                openWorkoutOrTracking();
                operation = "退出";
                break;
            case R.id.tv_cancel:
                EventLogger.logEventWithValues(this, planTag, "点击NO", null);
                finishWithShare();
                operation = "取消";
                break;
        }

        if (operation != null) {
            EventLogger.logEventWithDetails(this, "点击", getPageName(), operation, null);
        }
    }

    /**
     * The values passed on were copied into fields in onCreate, so the reset and clear calls do
     * not affect them.
     */
    private void finishWithShare() {
        Logger.log("quitWorkout");
        PurchaseManager.getInstance(this).onQuitWorkout(this);
        WorkoutUtils.resetWorkout(this);
        if (Workout.isExtendedLevel(workoutId)) {
            // For plan workouts above 600 calories, the share screen opens with its last flag
            // true. At exactly 0, the workout is saved with no share screen. Otherwise the share
            // screen opens with the flag false.
            if (calories > 600f) {
                SharePlanActivity.launch(this, workoutId, workoutGoal, useTime, startTime, false, true);
            } else if (calories == 0f) {
                WorkoutPrefs.markWorkoutDone(this, workoutId, workoutGoal, useTime, startTime);
            } else {
                SharePlanActivity.launch(this, workoutId, workoutGoal, useTime, startTime, false, false);
            }
        } else {
            ShareActivity.start(this, workoutId, workoutGoal, useTime, startTime, false, true, 0);
        }


        // Clears the store that loadWorkoutRecord reads from, after the share or save call already
        // has its values.
        WorkoutPrefs.clearCache(this);
        finish();
    }

}
