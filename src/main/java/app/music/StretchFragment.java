/*
 * Runs the live stretching screen over a SequenceTimer: refresh reads the timer and redraws the
 * progress bar, title, clock, countdown digit and preview image. Two things call refresh. While
 * timerRunning is true, refresh updates the timer from elapsedRealtime and posts handler message 1
 * again after a delay taken from the timer. A local broadcast goes to onTick instead, which turns
 * that loop off and refreshes once per broadcast. nextSession keeps the timer state of the
 * previous refresh so updateCountDown can see whole-second changes. User actions are not applied
 * here but sent to the host as numbered events: 4103 move step, 4104 stop, 4097 state request and
 * 3 finish.
 */
package app.music;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.fragment.BaseFragment;
import app.timing.Chapter;
import app.timing.ExerciseList;
import app.timing.PlanItem;
import app.timing.SequenceTimer;
import app.util.AnimatorFactory;
import app.web.BitmapCache;
import app.web.NotificationHelper;
import app.lifecycle.TextDecoder;
import app.strings.ObfuscatedStrings;
import app.workout2.ThemeUtils;
import app.handler.ReceiverHolder;
import app.handler.WeakHandler;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.TitleLessContainerActivity;

import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

public class StretchFragment extends BaseFragment
        implements WeakHandler.HandlerCallback,
        ReceiverHolder.ReceiverCallback2,
        View.OnClickListener {
    public static final String KEY_LEVEL_INDEX = TextDecoder.decode("AHQGZQZjaA==", "testflag");
    public static final String KEY_PLAN_POSITION = TextDecoder.decode("BG8Gax11dA==", "testflag");
    public static final String KEY_PLAN_STATE = TextDecoder.decode("B2kZZQ==", "testflag");
    public static final String KEY_PLAN_TYPE = TextDecoder.decode("B28AYWw=", "testflag");
    /**
     * Created in onCreate, so onCreateView can post to it; its messages are cleared in onDestroy.
     */
    WeakHandler<StretchFragment> handler;
    ProgressSegmentView progressView;
    ImageView closeView;
    ImageView soundView;
    ImageView videoView;
    ImageView pauseView;
    ImageView prevView;
    ImageView nextView;
    ImageView previewView;
    ImageView testView;
    ImageView testView2;
    TextView countDownView;
    TextView titleView;
    TextView timeView;
    TextView readyView;
    String readyText;
    SequenceTimer plan;
    /**
     * Snapshot of the timer as of the last refresh, created on first use and overwritten at the
     * end of each refresh.
     */
    SequenceTimer nextSession;
    /**
     * Set by setPlan; onCreateView checks it to post the first refresh at once.
     */
    boolean startPending = false;
    /**
     * True while the fragment drives the timer itself through handler message 1; only setPlan sets
     * it again after onTick clears it.
     */
    boolean timerRunning = false;
    /**
     * Built once on first use and reused to gray out the previous button.
     */
    PorterDuffColorFilter grayFilter;
    AnimatorSet countAnimator;

    private ReceiverHolder<StretchFragment> receiver;
    /**
     * Read from the arguments; chooses the workout items, the mode passed to the voice dialog and
     * the data sent to the video screen.
     */
    private int levelIndex;

    private void requestStop() {
        // 4104: stop request event
        sendEventWithData(4104, null);
    }

    private void bindViews(View rootView) {
        progressView = rootView.findViewById(R.id.psv_progress);

        closeView = rootView.findViewById(R.id.iv_close);
        soundView = rootView.findViewById(R.id.iv_sound);
        videoView = rootView.findViewById(R.id.iv_video);
        pauseView = rootView.findViewById(R.id.iv_pause);
        prevView = rootView.findViewById(R.id.iv_prev);
        nextView = rootView.findViewById(R.id.iv_next);
        previewView = rootView.findViewById(R.id.iv_preview);
        testView = rootView.findViewById(R.id.iv_test);
        testView2 = rootView.findViewById(R.id.iv_test2);

        countDownView = rootView.findViewById(R.id.tv_count_down);
        titleView = rootView.findViewById(R.id.tv_title);
        timeView = rootView.findViewById(R.id.tv_time);
        readyView = rootView.findViewById(R.id.tv_ready);
    }

    private void loadPlan(Context context) {
        // The plan is built from the level only if setPlan has not already supplied one.
        levelIndex = getArgInt(KEY_LEVEL_INDEX, 0);
        if (plan == null) {
            plan = new SequenceTimer(NotificationHelper.loadWorkoutItems(context, levelIndex, null));
        }

        List<Chapter> chapters = plan.getChapters();
        if (chapters != null) {
            // The capacity assumes four lines per chapter; addAll grows the list when a chapter
            // has more.
            ArrayList<String> bitmapPaths = new ArrayList<>(chapters.size() * 4);
            for (Chapter chapter : chapters) {
                bitmapPaths.addAll(chapter.getLines());
            }
            // The image paths of every chapter are preloaded up front so refresh can take each
            // preview image from the cache.
            BitmapCache.preloadZipBitmaps(context, bitmapPaths);
        }
        readyText = context.getString(R.string.get_ready);
    }

    private void setupViews(Context context) {
        closeView.setOnClickListener(this);
        soundView.setOnClickListener(this);
        videoView.setOnClickListener(this);
        pauseView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        // Test controls stay hidden and have no listener unless the flag is set.
        if (ObfuscatedStrings.showTestControls) {
            testView.setVisibility(View.VISIBLE);
            testView.setOnClickListener(this);
            testView2.setVisibility(View.VISIBLE);
            testView2.setOnClickListener(this);
        }

        // Starts in the rest layout at position 0, which shows the ready text and hides next,
        // previous and pause.
        updateControls(true, 0);
        progressView.setHeightRate(1.0F);
        if (ThemeUtils.Companion.isDarkMode(context)) {
            progressView.setColors(ContextCompat.getColor(context, R.color.plan_progress_front_blue),
                    ContextCompat.getColor(context, R.color.plan_progress_bg_dark));
        } else {
            progressView.setColors(Color.parseColor(TextDecoder.decode("UDBFREo3OA==", "testflag")),
                    ContextCompat.getColor(context, R.color.ac_progress_divider_bg));
        }
        countDownView.setVisibility(View.INVISIBLE);
        readyView.setText(readyText);

        // Half the screen height is the slide distance for the countdown digit, e.g. 960 px on a
        // 1920 px tall display.
        int slideDistance = context.getResources().getDisplayMetrics().heightPixels / 2;
        countAnimator = AnimatorFactory.createFadeSlideAnimator(countDownView, countDownView.getTextSize(), slideDistance);
    }


    private void moveStep(boolean forward) {
        // 4103: move step event
        sendEventWithData(4103, forward);
    }

    public void onRestState(boolean isRest) {
    }

    private void updateControls(boolean isRest, int position) {
        // The ready text shows only during rest at position 0; the step controls show only outside
        // rest.
        int ready = isRest && position == 0 ? View.VISIBLE : View.INVISIBLE;
        int exercise = isRest ? View.INVISIBLE : View.VISIBLE;
        readyView.setVisibility(ready);
        nextView.setVisibility(exercise);
        prevView.setVisibility(exercise);
        pauseView.setVisibility(exercise);
    }

    private void refresh(Context context, SequenceTimer plan) {
        // A finished plan stops here: the finish event goes out and nothing is redrawn or
        // scheduled.
        if (plan.getRemaining() <= 0) {
            notifyFinished();
            return;
        }

        // The first refresh seeds the snapshot from the current plan, so no countdown change is
        // seen on that pass.
        if (nextSession == null) {
            nextSession = plan.copy();
        }

        if (timerRunning) {
            plan.update(SystemClock.elapsedRealtime());
        }

        int position = plan.currentBucket();
        onRestState(plan.isRunning());
        progressView.setSegments(plan.getTimes());
        int stepPosition = plan.getIndex();
        // Buckets cycle in threes. Remainder 0 uses the rest layout, remainder 1 the exercise
        // layout, and remainder 2 changes neither controls, clock nor progress. For example bucket
        // 3 is rest with the ready text hidden, since only bucket 0 shows it, and bucket 4 is an
        // exercise.
        switch (position % 3) {
            case 0:
                updateControls(true, position);
                progressView.setProgress(stepPosition, 0);
                timeView.setText(NotificationHelper.formatDuration(plan.getChapterBase(), false));
                updateCountDown(nextSession, plan);
                break;
            case 1:
                progressView.setProgress(stepPosition, plan.getRemainder());
                countDownView.setVisibility(View.INVISIBLE);
                updateControls(false, position);

                // Previous is disabled and tinted gray on the first step; on every other step it
                // is enabled with no filter.
                boolean disablePrev = stepPosition == 0;
                prevView.setEnabled(!disablePrev);
                if (grayFilter == null) {
                    grayFilter = new PorterDuffColorFilter(0xFFC1C4C6, PorterDuff.Mode.SRC_ATOP);
                }
                prevView.setColorFilter(disablePrev ? grayFilter : null);

                timeView.setText(NotificationHelper.formatDuration(plan.getRemainder(), false));
                break;
        }

        String title = plan.getCurrentTitle();
        titleView.setText(title);

        // If the image is missing, the old preview stays on screen.
        Bitmap bitmap = BitmapCache.loadAssetBitmap(context, plan.getCurrentLine());
        if (bitmap != null) {
            previewView.setImageBitmap(bitmap);
        }

        // This value from the timer is the handler delay, in milliseconds, until the next refresh.
        int delay = plan.getLineIndex();
        if (timerRunning) {
            handler.sendEmptyMessageDelayed(1, delay);
        }
        // Copying after drawing makes the next refresh compare against this pass.
        nextSession.copyFrom(plan);
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("mpTP5_C8gb_16MaMj6G1", "testflag");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View rootView = inflater.inflate(R.layout.frag_stretch_content, container, false);
        int colorId = ThemeUtils.Companion.resolveThemeAttr(context, R.attr.plan_bg_color);
        sendEvent259(colorId);
        bindViews(rootView);
        loadPlan(context);
        setupViews(context);

        // Posts the first refresh right away; refresh then posts the next one for as long as
        // timerRunning holds.
        if (startPending) {
            handler.sendEmptyMessage(1);
        }
        receiver = new ReceiverHolder<>(this);
        // Listens for one action through the local broadcast manager; onReceive checks for the
        // same action before ticking, and onDestroyView unregisters the receiver.
        IntentFilter filter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18ITyZLKlUnXz1ONU8=",
                "testflag"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        return rootView;
    }

    public void setPlan(SequenceTimer plan, boolean isStart) {
        this.plan = plan;
        this.startPending = isStart;
        // The loop flag follows isStart, so a plan set with false is only redrawn on broadcast
        // ticks.
        timerRunning = isStart;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    public void setPlanFromList(ExerciseList exerciseList, boolean isStart) {
        PlanItem firstItem = exerciseList.getFirstStrategy(0L);
        // Only a SequenceTimer as the first item is used; any other item leaves the current plan
        // and flags as they were.
        if (firstItem instanceof SequenceTimer) {
            setPlan((SequenceTimer) firstItem, isStart);
        }
    }

    public void onTick(Context context) {
        // The first tick stops the self-posted loop. From then on refresh neither updates the
        // timer nor schedules itself, so each broadcast redraws once.
        if (timerRunning) {
            timerRunning = false;
            handler.removeMessages(1);
        }
        refresh(context, plan);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    public void updateCountDown(SequenceTimer oldTimer, SequenceTimer newTimer) {
        // Both times are cut to whole seconds. For example 4.2 s before and 3.9 s now give 4 and
        // 3, so the digit 3 is shown and animated.
        int basePrev = (int) oldTimer.getSeconds();
        int baseNext = (int) newTimer.getSeconds();
        // The same whole second as last time changes nothing, so the animation is not restarted on
        // every refresh.
        if (baseNext != basePrev) {
            // A running animation is ended first, so the new digit's animation starts from the
            // beginning.
            if (countAnimator != null && countAnimator.isStarted()) {
                countAnimator.end();
            }
            switch (baseNext) {
                case 1:
                case 2:
                case 3:
                    countDownView.setVisibility(View.VISIBLE);
                    countDownView.setText(String.valueOf(baseNext));
                    if (countAnimator != null) {
                        countAnimator.start();
                    }
                    break;
                // Values above 3 leave the view as it was; 0 hides it.
                case 0:
                    countDownView.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Context context = getContext();
        // Messages that arrive after the fragment is detached are ignored.
        if (context == null) return;
        if (msg.what == 1) {
            // Clearing pending copies first keeps a single refresh chain, since refresh may post
            // the next message.
            handler.removeMessages(1);
            refresh(context, plan);
        }
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_prev:
                moveStep(false);
                break;
            case R.id.iv_next:
                moveStep(true);
                break;
            case R.id.iv_sound:
                // The voice dialog gets 1 for level 0 and 0 for any other level.
                NotificationHelper.showVoiceSettingsDialog(activity, levelIndex == 0 ? 1 : 0);
                break;
            case R.id.iv_pause:
                setPaused(true);
                break;
            case R.id.iv_test:
                // The first test button sends the same move-forward event as next.
                moveStep(true);
                break;
            case R.id.iv_close:
                requestStop();
                break;
            case R.id.iv_video:
                // Passes the level, the current step index and 1, with request code 101.
                TitleLessContainerActivity.launchForResult(activity, 10, new int[]{
                        levelIndex, plan.getIndex(), 1}, 101);
                break;
            case R.id.iv_test2:
                if (plan != null) {
                    // Advances the plan by 5000 and leaves the redraw to the next refresh.
                    plan.advance(5000L);
                }
                break;
        }
    }

    @Override
    public boolean allowsBack() {
        // Back is turned into a stop request, returning true, only when a plan exists and is not
        // running; otherwise the method returns false.
        if (plan != null && !plan.isRunning()) {
            requestStop();
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, String component, Intent workIntent) {
        if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18ITyZLKlUnXz1ONU8=",
                "testflag").equals(component)) {
            onTick(context);
        }

    }

    public void notifyFinished() {
        // 3: finish event
        sendEventWithData(3, null);
    }

    public void setPaused(boolean paused) {
        // Holds the negation of plan.isRunning(), under the name it has.
        boolean isRunning = !plan.isRunning();
        // Checked case by case, the event below is sent exactly when paused is true; a mismatch
        // with isRunning only adds a log line.
        if (paused != isRunning) {
            Log.e(TextDecoder.decode("JGEGbSdwL3IPZwplCHQ=", "testflag"), TextDecoder.decode("BGEadFJwCHUdZSA=", "testflag") + paused + TextDecoder.decode("U3ccZRwgGmgBdQtkIA==", "testflag") + isRunning);
        } else {
            paused = isRunning;
        }
        if (paused) {
            // 4097: state request event
            sendEventWithData(4097, true);
        }
    }
}
