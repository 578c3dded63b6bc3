/*
 * Shows a post-workout result screen: it counts the workouts recorded in the current week, draws
 * progress toward the weekly goal, and lets the user rate the session's difficulty or close.
 * onCreate binds the views, loads the week's data and then builds the status view. onResume posts
 * message 2, which plays a cheer sound and streams confetti, at most once per instance. Picking a
 * difficulty stores a mode on the shared workout session and posts message 1, which finishes the
 * screen 500 ms later. All delayed work goes through a WeakHandler that calls back into
 * handleMessage.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import app.timing.ReminderSlot;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import app.web.VolumeHelper;
import app.workout2.WorkoutUtils;

import app.workout2.WorkoutSession;
import app.workout2.WorkoutDbUtils;

import java.util.Calendar;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import nh.DeviceUtils;
import app.util.EventLogger;
import app.util.ConfettiCleaner;
import nh.SettingsHelper;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import qh.WeekGoalViewHelper;

import app.featureflag.DateUtils;

import app.handler.WeakHandler;

public class ResultActivity extends BaseActivity implements View.OnClickListener, WeakHandler.HandlerCallback {

    ConstraintLayout rootLayout;
    private View weekStatusLayout;
    private View closeButton;
    private View closeButton2;
    private View easyButton;
    private View perfectButton;
    private View brutalButton;
    private TextView finishExerciseText;
    /**
     * Number of workout records found in the current seven-day window; set by loadWeekData before
     * setupResultView reads it.
     */
    private int completedDays;
    private int weekGoal;
    private boolean showSubscribe = false;
    SoundPool soundPool = null;
    private String eventSource = "";
    KonfettiView confettiView;
    /**
     * Stays true once the sound and confetti have run, so later resumes, each of which posts
     * message 2 again, don't replay them.
     */
    boolean effectsStarted = false;
    /**
     * Guard flag for finishActivity.
     */
    boolean finished;
    WeakHandler<ResultActivity> handler;

    private void initViews(){
        rootLayout = findViewById(R.id.root);
        confettiView = findViewById(R.id.kv_robbin);

        weekStatusLayout = findViewById(R.id.l_week_status);
        finishExerciseText = findViewById(R.id.tv_finish_exercise);
        closeButton = findViewById(R.id.iv_finish_close);
        closeButton2 = findViewById(R.id.iv_finish_close2);
        easyButton = findViewById(R.id.iv_easy);
        perfectButton = findViewById(R.id.iv_perfect);
        brutalButton = findViewById(R.id.iv_brutal);
    }

    /**
     * Back press, both close buttons and the delayed message 1 all land here, and the flag lets
     * this path call finish() only once per instance.
     */
    private void finishActivity(){
        if(!finished){
            finished = true;
            finish();
        }
    }

    private void loadWeekData() {
        int week = WorkoutUtils.getPlanGoalValue(this);
        Intent intent = getIntent();
        if(intent != null) {
            intent.getIntExtra("key_week", 1);
            intent.getIntExtra("key_day", 1);
            showSubscribe = intent.getBooleanExtra("key_show_subscribe", false);
        }
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, and the stored first day is compared
        // against it plus one. For example, with currentDay 4 and firstDayOfWeek 1, startDay is 4
        // - 2 = 2, so the calendar moves back two days.
        int firstDayOfWeek = SettingsHelper.getFirstDayOfWeek(this);
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        // days passed since the configured first day of the week
        int startDay = currentDay - (firstDayOfWeek + 1);
        // A start day later in the week than today gives a negative offset. For example,
        // currentDay 1 with firstDayOfWeek 1 gives -1, and adding 7 makes it 6.
        if(startDay < 0) {
            startDay += 7;
        }
        calendar.add(Calendar.DAY_OF_YEAR, -startDay);
        DateUtils.clearTime(calendar);
        // endTime is taken from the same calendar after clearTime, so the window spans exactly
        // seven calendar days from startTime.
        long startTime = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        long endTime = calendar.getTimeInMillis();
        // Takes the size of the returned collection, so it counts records; nothing here merges
        // several workouts on the same day.
        this.completedDays = WorkoutDbUtils.getWorkoutsBetween(this, startTime, endTime).size();

        // The stored goal defaults to 0 when the key is absent. That gives an empty goal bit set
        // below, and completedDays >= weekGoal then holds.
        this.weekGoal = WorkoutUtils.decodePlanValue(SettingsHelper.getInt(this, "key_plan_goal", null, 0), 1, false);
        ReminderSlot.store(this,week,5,0);
    }

    private void setupResultView(){
        // On devices that use the alternate close button, the first button is hidden and the title
        // is re-anchored below the second one with zero vertical bias.
        if (DeviceUtils.useAltCloseButton(this)){
            closeButton.setVisibility(View.GONE);
            closeButton2.setVisibility(View.VISIBLE);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.connect(R.id.tv_finish_exercise, 3, R.id.iv_finish_close2, 4, 0);
            constraintSet.setVerticalBias(R.id.tv_finish_exercise,0f);
            constraintSet.applyTo(rootLayout);
        }
        String titleText = getString(R.string.well_done_complete);

        DeviceUtils.setFitText(finishExerciseText,titleText,4,280);

        String currentWeekStr = getString(R.string.week_goal_1);

        // one bit per completed day, limited to the week goal
        int completedDaysBitSet = (1 << this.completedDays) - 1;
        // Worked example: with 5 completed days and a goal of 3, this gives 31 & 7 = 7, so three
        // day bits are set. Java masks an int shift distance to 0–31, so a count of 32 yields (1
        // << 0) - 1 = 0.
        int weekGoalBitSet = (1 << this.weekGoal) - 1;
        int weekStatusBitSet = completedDaysBitSet & weekGoalBitSet;
        int[] resolvedColors = new int[3];
        int[] statusIcons = new int[5];
        statusIcons[0] = R.drawable.ic_result_done_star;
        statusIcons[1] = R.drawable.oval_white_trans_ripple;
        statusIcons[2] = R.drawable.oval_white_trans_ripple;
        statusIcons[3] = R.drawable.ic_next_complete_result;
        statusIcons[4] = R.drawable.ic_next_uncomplete_result;
        resolvedColors[0] = ContextCompat.getColor(this, R.color.white);
        resolvedColors[1] = ContextCompat.getColor(this, R.color.white_70);
        resolvedColors[2] = ContextCompat.getColor(this, R.color.white);
        WeekGoalViewHelper.ViewHolder holder = new WeekGoalViewHelper.ViewHolder(weekStatusLayout);

        // Receives whether the goal is reached and whether any day bit is set, so zero completed
        // days yields false for the second flag.
        WeekGoalViewHelper.bindWeekStatus(holder, currentWeekStr, this.completedDays >= this.weekGoal,
                weekStatusBitSet != 0, this.completedDays, this.weekGoal,
                false, resolvedColors);
        WeekGoalViewHelper.bindDayIcons(holder.dayContainer, -1,
                weekStatusBitSet, this.completedDays >= this.weekGoal, this.weekGoal, this.weekGoal >= 4, 1,
                0, -1, resolvedColors, statusIcons, null);

        closeButton.setOnClickListener(this);
        closeButton2.setOnClickListener(this);

        easyButton.setOnClickListener(this);
        perfectButton.setOnClickListener(this);
        brutalButton.setOnClickListener(this);
    }

    /**
     * Any previous pool is released before a new one is built. Playback starts only in the
     * load-complete callback, because the sample isn't ready until load finishes.
     */
    private void playCheerSound() {
        if(this.soundPool != null) {
            this.soundPool.release();
        }
        if(Build.VERSION.SDK_INT >= 21) {
            this.soundPool = new SoundPool.Builder().setMaxStreams(7).setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(0x00000002).build()).build();
        }
        else {
            // Builders need API 21, so older releases use the constructor form.
            this.soundPool = new SoundPool(7, 3, 0);
        }
        this.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                float volume = VolumeHelper.getVolumeFraction(ResultActivity.this);
                // Both channels use the helper's volume fraction, with priority 1, no loop and
                // normal rate. The returned stream id is only logged.
                int streamId = soundPool.play(sampleId, volume, volume, 1, 0, 1.0f);
                Log.d("ResultActivity","sound play return " + streamId);
            }
        });
        this.soundPool.load(this, R.raw.cheer, 1);
    }

    /**
     * Levels are 1 for easy, 2 for perfect and 3 for brutal. The screen closes 500 ms later
     * through message 1 rather than at once.
     */
    private void selectDifficulty(int level) {
        WorkoutSession.getOrCreateInstance().setMode(level);
        this.handler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public void onClick(View view) {
        String difficulty;
        switch(view.getId()) {
            case R.id.iv_brutal: {
                selectDifficulty(3);
                difficulty = "\u56f0\u96be";
                EventLogger.logEventWithDetails(view.getContext(), "\u70b9\u51fb", getPageName(), difficulty, null);
                break;
            }
            case R.id.iv_perfect: {
                selectDifficulty(2);
                difficulty = "\u9002\u4e2d";
                EventLogger.logEventWithDetails(view.getContext(), "\u70b9\u51fb", getPageName(), difficulty, null);
                break;
            }
            case R.id.iv_easy: {
                difficulty = "\u5bb9\u6613";
                EventLogger.logEventWithDetails(view.getContext(), "\u70b9\u51fb", getPageName(), difficulty, null);
                selectDifficulty(1);
                break;
            }
            case R.id.iv_finish_close:
            case R.id.iv_finish_close2: {
                finishActivity();
                EventLogger.logEventWithDetails(view.getContext(), "\u70b9\u51fb", getPageName(), "\u5173\u95ed", null);
                return;
            }
            default:
                return;
        }
        // eventSource is initialised to an empty string, and nothing in this class assigns it
        // again.
        EventLogger.logEventWithDetails(view.getContext(), "\u8fd0\u52a8\u96be\u5ea6", eventSource, difficulty, null);
    }

    /**
     * The three extras are read back in loadWeekData; only key_show_subscribe is kept in a field.
     */
    public static void launch(Context context, int week, int day, boolean showSubscribe) {
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("key_week", week);
        intent.putExtra("key_day", day);
        intent.putExtra("key_show_subscribe", showSubscribe);
        SettingsHelper.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created first, because onResume and the difficulty buttons post to it.
        handler = new WeakHandler<>(this);

        setContentView(R.layout.activity_result);
        DeviceUtils.setupWindow(this);

        initViews();
        loadWeekData();
        setupResultView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted again on every resume. onPause drops it while it is still pending, so a quick
        // pause defers the effects to the next resume.
        handler.sendEmptyMessageDelayed(2, 100);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(2);
    }

    @Override
    public void onBackPressed() {
        // Routes through the guard instead of the default back handling.
        finishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(this.soundPool != null) {
            this.soundPool.release();
            this.soundPool = null;
        }
        // Clears pending finish and effect messages so none of them fire after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1: {
                finishActivity();
                break;
            }
            case 2: {
                if(!effectsStarted) {
                    playCheerSound();
                    showConfetti();
                    effectsStarted = true;
                }
                break;
            }
        }
    }

    private void showConfetti() {
        if (confettiView != null) {
            int color = getResources().getColor(R.color.lt_yellow);
            int color2 = getResources().getColor(R.color.lt_orange);
            int color3 = getResources().getColor(R.color.lt_purple);
            int color4 = getResources().getColor(R.color.lt_pink);

            // Particles start in a strip at y = -50, running from 50 px left of the screen to 50
            // px past its right edge, and fly in all directions at speeds 4–9. Each one fades out
            // after 1.8 s. Screens wider than 720 px emit 200 particles per second, narrower ones
            // 100, for 2000 ms.
            confettiView.build()
                    .addColors(color, color2, color3, color4)
                    .setDirection(0.0, 359.0)
                    .setSpeed(4f, 9f)
                    .setFadeOutEnabled(true)
                    .setTimeToLive(1800L)
                    .addShapes(Shape.RECT, Shape.CIRCLE)
                    .addSizes(new Size(12, 6f))
                    .setPosition(-50f, getResources().getDisplayMetrics().widthPixels + 50f,-50f,-50f)
                    .streamFor(getResources().getDisplayMetrics().widthPixels > 720 ? 200 : 100, 2000L);
            ConfettiCleaner.clearConfettiOnFinish(confettiView);
        }
    }

    @Override
    public String getPageName() {
        // Used as the page label in every click event that onClick logs.
        return "\u5b8c\u6210\u5fc3\u60c5\u754c\u9762";
    }
}
