/*
 * Runs a timed stretching session driven by a SequenceTimer. A chain of tick messages advances the
 * timer, swaps between an exercise fragment and a rest fragment, and plays a whistle or queues
 * spoken cues when the timer's bucket changes or crosses a time threshold. When no time remains,
 * the screen finishes. The timer is kept in a static field, so a relaunch through resumeIfRunning
 * reattaches to the running session instead of building a new one. Fragments report back through
 * onFragmentEvent, which routes to pause, quit and result-screen handling. Every path that
 * schedules a tick first removes any pending one.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import app.timing.SequenceTimer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.web.DeviceChecks;
import app.web.NotificationHelper;
import app.workout2.WorkoutUtils;
import app.web.VolumeHelper;
import app.web.FragmentTransactionHelper;

import app.workout2.ThemeUtils;
import app.util.StatusBarUtils;

import prefs.TtsLogger;
import prefs.TtsManager;
import je.UtteranceListener;

import java.util.ArrayList;

import nh.SettingsHelper;
import nh.DeviceUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.music.StretchPauseFragment;
import app.music.StretchRestFragment;
import app.music.StretchFragment;

import app.fragment.BaseFragment;

import app.handler.WeakHandler;

public class StretchActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener, WeakHandler.HandlerCallback {
    /**
     * Posts messages back to handleMessage on this activity, which this class receives by
     * implementing HandlerCallback.
     */
    private WeakHandler<StretchActivity> handler;
    /**
     * Read from the "key_type" extra only when no session exists yet; an activity that reattaches
     * to a running session keeps 0.
     */
    private int workoutType = 0;
    private static final int MSG_TICK = 0;
    /**
     * MSG_TOGGLE_WORKOUT falls through to the tick case in handleMessage, so a toggle always
     * starts a tick.
     */
    private static final int MSG_TOGGLE_WORKOUT = 6;
    private static final int MSG_SPEECH = 5;
    private static final int MSG_COVER_CHANGE = 10;

    /**
     * Static so a recreated or relaunched activity picks up the same timer. finishWorkout and
     * clearCurrent reset it to null, after which resumeIfRunning returns false.
     */
    private static SequenceTimer currentWorkout;

    private BaseFragment currentFragment = null;
    private StretchFragment stretchFragment = null;
    private StretchRestFragment secondFragment = null;
    private StretchPauseFragment coverFragment = null;

    private SequenceTimer workout;
    View rootBg;
    /**
     * Snapshot of the timer as of the previous tick. updateWorkout compares the live timer against
     * it to detect bucket changes and threshold crossings, then syncs it with copyState.
     */
    private SequenceTimer lastWorkout = null;

    /**
     * Starts at 1000 ms; after each update it takes the value of workout.getLineIndex() and is
     * used as the delay before the next tick.
     */
    private int tickDelay = 1000;

    /**
     * Makes finishWorkout act once. onResume also checks it, so a finished screen closes again if
     * it comes back to the front.
     */
    private boolean finished = false;

    /**
     * Shifts the timer's position by the given flag. If that leaves nothing remaining, the session
     * ends and the result screen opens.
     */
    private void pauseWorkout(boolean state) {
        if (this.workout != null) {
            this.workout.adjustPosition(state);
            if (this.workout.getRemaining() <= 0L) {
                finishWorkout(true);
            }
        }
    }

    public static void clearCurrent() {
        currentWorkout = null;
    }

    /**
     * Packs the timer state into an int array: the index first, then the slot remainder, then each
     * entry of getTimes. For example, times [30, 45] give [index, remainder, 30, 45]. The result
     * returns with request code 100, which onActivityResult handles.
     */
    private void openResultScreen() {
        workout.begin();
        ArrayList target = workout.getTimes();
        int[] vals = new int[target.size() + 2];
        vals[0] = workout.getIndex();
        vals[1] = workout.getSlotRemainder();
        for (int i = 2; i < vals.length; i++) {
            vals[i] = ((Integer) target.get(i - 2)).intValue();
        }

        TitleLessContainerActivity.launchForResult(this, 12, vals, 100);
    }

    private SoundPool soundPool = null;
    float volume = .7f;
    private int soundId = 0;

    /**
     * Shorthand for a non-repeating speech message.
     */
    private void sendSpeech(String text, boolean strict) {
        sendSpeechMessage(text, strict, false);
    }

    /**
     * A strict cue first drops any queued speech message, so only the newest strict cue is spoken.
     * The flags travel as arg1 and arg2 (1 for true) and are decoded by speak after a 10 ms delay.
     */
    private void sendSpeechMessage(String data, boolean strict, boolean repeat) {
        if (strict) {
            handler.removeMessages(MSG_SPEECH);
        }

        Message message = Message.obtain();
        message.what = MSG_SPEECH;
        message.arg1 = (strict ? 1 : 0);
        message.arg2 = (repeat ? 1 : 0);
        message.obj = data;
        handler.sendMessageDelayed(message, 10L);
    }

    private void initViews() {
        rootBg = findViewById(R.id.iv_root_bg);
    }

    /**
     * The result screen receives played time converted from ms to whole seconds and rounded, plus
     * total seconds. For example, 61,400 ms played gives 61.4, which rounds to 61. The static
     * session is then cleared and finished is set, so a second call does nothing.
     */
    private void finishWorkout(boolean showResult) {
        if (!finished) {
            if (showResult) TitleLessContainerActivity.launch(this, 11, new float[] {Math.round(this.workout.getPlayedTime() * 0.001f), workout.getTotalSeconds()});
            finish();
            currentWorkout = null;
            finished = true;
        }
    }

    /**
     * Advances by 1000 × (progress − 4) − 500 ms. For example, progress 7 gives 1000 × 3 − 500 =
     * 2500 ms.
     */
    private void seekToNextStep(SequenceTimer workout) {
        workout.advance(1000 * ((int)workout.getProgress() - 3 - 1) - 500);
    }

    /**
     * Only a newly built timer sends MSG_TOGGLE_WORKOUT, which toggles it and starts ticking. A
     * timer reused from the static field is just shown.
     */
    private void initWorkout() {
        if (currentWorkout == null) {
            workout = new SequenceTimer(NotificationHelper.loadWorkoutItems(this, workoutType, null));
            currentWorkout = workout;
            handler.sendEmptyMessage(MSG_TOGGLE_WORKOUT);
        } else {
            workout = currentWorkout;
        }

        showFragments();
    }

    private void initAdditional() {}

    private boolean isWorkoutRunning() {
        return workout != null && workout.isRunning();
    }

    /**
     * Volume is refreshed on each call. The 7-stream SoundPool is created once, using the builder
     * with media attributes on Lollipop and later and the legacy constructor before that. The
     * first call loads the whistle and plays it from the load-complete callback, which also stores
     * the sample id so later calls play at once.
     */
    private void playWhistle(Context context) {
        volume = VolumeHelper.getVolumeFraction(this);
        if (soundPool == null) {
            soundPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    ? new SoundPool.Builder().setMaxStreams(7)
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                    .build()
                    : new SoundPool(7, AudioManager.STREAM_MUSIC, 0);
        }

        if (soundId == 0) {
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    soundId = sampleId;
                    Log.d("ResultActivity", "sound play return " + soundPool.play(sampleId, volume, volume, 1, 0, 1));
                }
            });

            soundPool.load(context, R.raw.td_whistle, 1);
        } else {
            Log.d("ResultActivity", "sound play again return " + soundPool.play(soundId, volume, volume, 1, 0, 1));
        }
    }

    /**
     * Pausing a running timer also removes the cover and logs a message unless audio flag 0 is
     * set. A timer that has not started is reset to the current elapsed-realtime clock. Either
     * way, the tick that follows comes from the fall-through in handleMessage.
     */
    private void toggleWorkoutState() {
        if (workout != null) {
            if (workout.isRunning()) {
                workout.pause();

                showCoverFragment(false);

                boolean[] preOptions = WorkoutUtils.getAudioFlags(this, 0);
                if (!preOptions[0]) WorkoutUtils.logMessage(this, DeviceChecks.getFormat(this, -1, 8), false, null);
            } else {
                if (!workout.isStarted()) workout.reset(SystemClock.elapsedRealtime());
            }
        }
    }

    /**
     * Only String payloads are spoken, and the position and persist ints mean true when they equal
     * 1.
     */
    private void speak(Object text, int position, int persist) {
        if (text instanceof String) WorkoutUtils.logAndSpeak(this, (String) text, position == 1, persist == 1, WorkoutUtils.createLogBuilder(""));
    }

    /**
     * The type travels under "key_type", which onCreate reads only when no session is held.
     */
    public static void launch(Context context, int workoutType, Object bundle) {
        Intent intent = new Intent(context, StretchActivity.class);
        intent.putExtra("key_type", workoutType);
        SettingsHelper.startActivitySafely(context, intent);
    }

    /**
     * Reopens the screen without a type extra, which works because onCreate skips reading the
     * extra while a session exists.
     */
    public static boolean resumeIfRunning(Context context) {
        if (currentWorkout != null) {
            SettingsHelper.startActivitySafely(context, new Intent(context, StretchActivity.class));
            return true;
        }

        return false;
    }

    /**
     * Applies the pause state immediately, but the cover change is queued as a message carrying
     * the same boolean, so it runs after messages already pending.
     */
    private void updateWorkoutState(boolean updateMessages) {
        checkPauseState(updateMessages);
        handler.obtainMessage(MSG_COVER_CHANGE, updateMessages).sendToTarget();
    }

    /**
     * Acts only when the request matches the current state. With pause true, it applies only when
     * the timer is not running; with pause false, it applies only when the timer is running.
     */
    private void checkPauseState(boolean pause) {
        boolean valid = !isWorkoutRunning();
        if (valid == pause) applyPauseState(valid);
    }

    private void showFragments() {
        if (workout == null) return;

        FragmentManager fm = getSupportFragmentManager();
        // When executePendingTransactions reports that it ran pending work, this pass is skipped
        // and the next tick or resume tries again.
        if (fm.executePendingTransactions()) return;

        if (stretchFragment == null) {
            stretchFragment = new StretchFragment();
            stretchFragment.putArgInt("stretch", workoutType);
            stretchFragment.putArgString("in_workout", "1");
        }

        if (secondFragment == null) {
            secondFragment = new StretchRestFragment();
            secondFragment.putArgString("in_workout", "1");
        }

        // Bucket modulo 3 equal to 2 selects the rest fragment, and any other value selects the
        // stretch fragment. For example, bucket 5 shows rest and bucket 4 shows stretch.
        currentFragment = (workout.currentBucket() % 3 == 2)
                ? secondFragment
                : stretchFragment;

        // A fragment that is not yet attached is handed the timer and replaces the container. One
        // already attached is only refreshed.
        if (!currentFragment.isAdded()) {
            FragmentTransaction t = fm.beginTransaction();
            if (currentFragment instanceof StretchFragment) {
                stretchFragment.setPlan(workout, true);
            } else if (currentFragment instanceof StretchRestFragment) {
                secondFragment.setWorkout(workout, true);
            }
            t.replace(R.id.fl_container, currentFragment);
            t.commit();
        } else if (currentFragment instanceof StretchFragment) {
            stretchFragment.onTick(this);
        } else if (currentFragment instanceof StretchRestFragment) {
            secondFragment.resumeCountdown(this);
        }

        // inBackground comes from BaseActivity, so the cover is not added while the screen is in
        // the background.
        if (workout.isRunning() && !inBackground) {
            showCoverFragment(true);
        }
    }

    private void showCoverFragment(boolean mode) {
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.executePendingTransactions()) {
            // Drops queued cover changes so that a stale show or hide cannot undo this one.
            handler.removeMessages(MSG_COVER_CHANGE);

            if (coverFragment == null) {
                coverFragment = new StretchPauseFragment();
                coverFragment.putArgString("in_workout", "1");
            }

            FragmentTransaction t = fm.beginTransaction();

            if (stretchFragment != null && stretchFragment.isAdded()) {
                stretchFragment.onRestState(mode);
                stretchFragment.putArgString("in_workout", "1");
            }
            // True attaches the cover with the current timer; false removes whatever fragment
            // occupies fl_cover.
            if (mode) {
                coverFragment.setWorkout(workout);
                t.replace(R.id.fl_cover, coverFragment);
            } else {
                FragmentTransactionHelper.removeFragment(fm, t, R.id.fl_cover);
            }

            t.commit();
        }
    }

    private boolean updateWorkout(SequenceTimer workout, long time) {
        // The first call seeds the snapshot with a copy, so the first comparison sees no change.
        if (lastWorkout == null) lastWorkout = workout.copy();
        boolean active;

        // Every audio cue below requires flag 0 to be clear. Flag 1 gates spoken cues and counts,
        // and flag 2 gates the random word.
        boolean[] options = WorkoutUtils.getAudioFlags(this, 0);

        workout.update(time);
        if (workout.getRemaining() > 0L) {
            int type = workout.currentBucket();
            int lType = lastWorkout.currentBucket();
            long timings = workout.getElapsed2();
            long lTimings = lastWorkout.getElapsed2();

            // On a bucket change, bucket modulo 3 selects the cue. For 0, the ready text is spoken
            // (empty when the flags disallow it), and the timer seeks forward once speech
            // finishes. For 1, speech stops and the whistle plays. For 2, the exercise is
            // announced.
            if (lType != type) {
                switch (type % 3) {
                    case 0: {
                        String text = (!options[0] && options[1]) ? StretchActivity.this.getString(R.string.td_ready_to_go) : "";
                        TtsLogger.getInstance().speak(StretchActivity.this, text, true, new UtteranceListener() {
                            @Override
                            public void onFinished(String name) {
                                if (StretchActivity.this.workout != null) StretchActivity.this.seekToNextStep(StretchActivity.this.workout);
                            }
                        });
                        break;
                    }
                    case 1: {
                        TtsLogger.getInstance().stop(StretchActivity.this);
                        if (!options[0]) playWhistle(StretchActivity.this);
                        break;
                    }
                    default: {
                        if (!options[0] && options[1]) sendSpeech(WorkoutUtils.buildExerciseText(StretchActivity.this, type, workout.getIndex(), workout.getChapters().size()), true);
                        break;
                    }
                }
            } else {
                // Within one bucket, the count comes from progress when bucket modulo 3 is 0 and
                // from the remainder when it is 1; for 2 it stays 0.
                int hits = 0;
                int lHits = 0;
                switch (type % 3) {
                    case 0: {
                        hits = (int)workout.getProgress();
                        lHits = (int)lastWorkout.getProgress();
                        break;
                    }
                    case 1: {
                        hits = workout.getRemainder();
                        lHits = lastWorkout.getRemainder();
                        break;
                    }
                    case 2: {
                        break;
                    }
                }

                switch (type % 3) {
                    case 0: {
                        // Once progress passes 4 and nothing is being spoken, the timer jumps
                        // ahead via seekToNextStep.
                        if (hits > 4) {
                            if (!TtsManager.isSpeaking()) seekToNextStep(workout);
                        }
                        break;
                    }

                    case 1: {
                        // A cue fires only on the tick where elapsed time crosses the threshold.
                        // For example, 1,400 ms before and 1,600 ms now announces the exercise
                        // once, and crossing 8,500 ms speaks a random word.
                        if (timings > 1500L && lTimings < 1500L) {
                            if (!options[0] && options[1]) {
                                sendSpeech(WorkoutUtils.buildExerciseText(StretchActivity.this, type, workout.getIndex(), workout.getChapters().size()), true);
                            }
                        } else {
                            if (timings > 8500L && lTimings < 8500L) {
                                if (!options[0] && options[2]) sendSpeech(workout.pickRandomWord(), false);
                            }
                        }
                        break;
                    }
                }
                // Counts 1 to 3 are spoken only when the value changes. For example, a remainder
                // going from 4 to 3 speaks "3".
                if (hits != lHits) {
                    {
                        if (hits == 1 || hits == 2 || hits == 3) {
                            if (!options[0] && options[1]) TtsLogger.getInstance().speak(StretchActivity.this, String.valueOf(hits), true, null);
                        }
                    }
                }
            }

            active = true;
        } else {
            active = false;
        }

        tickDelay = workout.getLineIndex();
        // Syncs the snapshot after all comparisons, so the next tick compares against this one.
        lastWorkout.copyState(workout);
        if (!active) {
            finishWorkout(true);
        }

        // tick reschedules only on true. When the timer reports running, the result is false;
        // otherwise it is whether time remains.
        return (workout.isRunning() ? false : active);
    }

    @Override
    public void onFragmentEvent(BaseFragment.Event event) {
        // The event data is cast to the type each case expects, and unlisted event types are
        // ignored.
        switch (event.type) {
            case 259: {
                this.rootBg.setBackgroundResource(((Integer) event.data).intValue());
                break;
            }
            case 4099: {
                finishWorkout(true);
                break;
            }
            case 4104: {
                openResultScreen();
                break;
            }
            case 4097: {
                updateWorkoutState(((Boolean) event.data).booleanValue());
                break;
            }

            case 4103: {
                pauseWorkout(((Boolean)event.data).booleanValue());
                break;
            }
        }
    }

    @Override
    public String getPageName() {
        return (currentFragment != null) ? currentFragment.getSubtitle() : "StretchActivity";
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_COVER_CHANGE: {
                if (message.obj instanceof Boolean) showCoverFragment(((Boolean)message.obj).booleanValue());
                break;
            }

            case MSG_TOGGLE_WORKOUT:
                toggleWorkoutState();
                // falls through: ticking starts right after the toggle
            case MSG_TICK: {
                StretchActivity.this.tick();
                break;
            }
            case MSG_SPEECH: {
                speak(message.obj, message.arg1, message.arg2);
                break;
            }
        }
    }

    protected int getLayoutRes() {
        return R.layout.activity_titleless_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;

        // The intent is read only for a new session. An activity with no intent finishes before
        // the handler or views exist.
        if (currentWorkout == null) {
            intent = getIntent();
            if (intent == null) {
                finish();
                return;
            }
            else setIntent(intent);
            workoutType = intent.getIntExtra("key_type", -1);
        }

        // The handler must exist before initWorkout, which sends a message through it.
        handler = new WeakHandler<>(this);

        setContentView(getLayoutRes());
        DeviceUtils.setLightStatusBar(this, !ThemeUtils.Companion.isDarkMode(this));
        StatusBarUtils.applyStatusBar(this, statusBarConfig);

        initViews();
        initWorkout();
        initAdditional();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finished) {
            finish();
        } else {
            if (workout != null) showFragments();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground while time remains requests the paused state through
        // checkPauseState.
        if (workout != null && workout.getRemaining() > 0L) {
            checkPauseState(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // Request 100 comes from openResultScreen. The quit extra ends the session without
            // showing results; otherwise a running timer gets updateWorkoutState(false).
            case 100: {
                if (intent != null && intent.getBooleanExtra("workout_quit_workout", false)) {
                    finishWorkout(false);
                    break;
                }
                if (isWorkoutRunning()) {
                    updateWorkoutState(false);
                }
                break;
            }
            case 101: {
                if (intent != null && intent.getBooleanExtra("key_resume_workout", false)) {
                    updateWorkoutState(false);
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, intent);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // An attached cover whose allowsBack returns true consumes back. Otherwise, the current
        // fragment's allowsBack decides whether default back handling runs.
        if (coverFragment != null && coverFragment.isAdded() && coverFragment.allowsBack()) return;
        else if (!(currentFragment != null && currentFragment.allowsBack())) super.onBackPressed();
    }

    /**
     * Cancels any pending tick and chooses format 7 for true or 8 for false. True calls begin on
     * the timer; false clears WorkoutUtils.pausedByUser and pauses it. The matching text is spoken
     * unless flag 0 is set, then a tick is posted after 20 ms.
     */
    public void applyPauseState(boolean paused) {
        if (this.workout == null) return;

        handler.removeMessages(MSG_TICK);
        int jsonParam = paused ? 7 : 8;
        if (paused == true) {
            workout.begin();
        } else {
            WorkoutUtils.pausedByUser = false;
            workout.pause();
        }

        String text = DeviceChecks.getFormat(StretchActivity.this, -1, jsonParam);
        if (text != null) {
            handler.removeMessages(MSG_SPEECH);
            boolean[] preOptions = WorkoutUtils.getAudioFlags(StretchActivity.this, 0);
            if (!preOptions[0]) sendSpeech(text, false);
        }

        handler.sendEmptyMessageDelayed(MSG_TICK, 20L);
    }

    /**
     * Removing the pending tick first keeps ticks from stacking. The fragments refresh and the
     * next tick is posted only while updateWorkout returns true.
     */
    public void tick() {
        handler.removeMessages(MSG_TICK);

        long timeStamp = SystemClock.elapsedRealtime();
        if (updateWorkout(workout, timeStamp)) {
            showFragments();
            handler.sendEmptyMessageDelayed(MSG_TICK, tickDelay);
        }
    }
}
