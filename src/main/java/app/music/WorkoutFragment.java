/*
 * Drives the live workout screen. It shows a countdown, segment and rectangle progress, distance,
 * pace, calorie and elapsed values, and either a live map or a no-GPS panel in the same stub.
 * onCreateView binds views, reads the persisted pause, lock and map flags, wires every button to
 * onClick, and posts delayed handler messages for a first refresh, map inflation and a pause
 * check. refreshWorkoutUi reads the timer from the ExerciseList given to setWorkout and reposts
 * itself each second while tickActive holds; a matching local broadcast clears that flag.
 * updateViewVisibility switches between the normal and expanded-map layouts, and setControlsHidden
 * and setPauseState apply pause and lock on top of it.
 */
package app.music;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.DimenUtil;
import app.drawable.PulseDrawable;
import app.fragment.BaseFragment;
import app.handler.ReceiverHolder;
import app.handler.WeakHandler;
import app.lifecycle.TextDecoder;
import app.timing.BaseTimer;
import app.timing.ExerciseList;
import app.timing.MinuteTimer;
import app.util.EventLogger;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import app.util.ViewUtils;
import app.web.NotificationHelper;
import app.workout2.ThemeUtils;
import app.workout2.WorkoutPrefs;
import app.workout2.WorkoutSession;

import java.math.BigDecimal;
import java.math.RoundingMode;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ContainerActivity;

import steptracker.stepcounter.pedometer.view.LocationLiveTrackerView;
import steptracker.stepcounter.pedometer.view.ProgressRectFrameLayout;
import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

public class WorkoutFragment extends BaseFragment implements WeakHandler.HandlerCallback, ReceiverHolder.ReceiverCallback2, View.OnClickListener {

    /**
     * Handler message codes dispatched in handleMessage: refresh the screen, inflate the map stub,
     * and check whether the running timer should be paused.
     */
    private static final int MSG_REFRESH_UI = 0;
    private static final int MSG_INFLATE_MAP = 1;
    private static final int MSG_SLEEP_EXERCISE_LIST = 2;

    /**
     * Delay between self-reposted refreshes while tickActive is true.
     */
    private static final long ONE_SECOND_MS = 1000L;
    /**
     * Map inflation waits this long after onCreateView, and the pause check waits slightly longer.
     * Since both are posted together, the map already exists when the pause check runs.
     */
    private static final long INIT_DELAY_MS = 50L;
    private static final long MODE_CHANGE_DEBOUNCE_MS = 100L;

    ProgressSegmentView segmentProgress;
    TextView timeLeftText;
    TextView timeLeftReadyText;
    ImageView settingsButton;
    ProgressRectFrameLayout rectProgress;
    TextView statusText;
    TextView timeText;
    TextView totalProgressText;
    ImageView preWorkoutButton;
    ImageView nextWorkoutButton;
    View separator1;
    View separator2;
    View separator3;
    ViewStub mapStub;
    TextView speedValue;
    TextView speedLabel;
    TextView distanceValue;
    TextView distanceLabel;
    TextView calorieValue;
    TextView kcalLabel;
    TextView timeValue;
    TextView timeLabel;
    View bottomView;
    TextView pauseButton;
    ImageView lockButton;
    ImageView mapRipple;
    ImageView mapImage;
    ImageView pauseButton2;
    TextView skipButton;
    ImageView mapLocateButton;
    ImageView mapCloseButton;
    TextView mapPauseButton;
    ImageView mapLockButton;
    ImageView mapSatelliteButton;
    TextView fakeTotalProgress;
    Group noMapGroup;

    /**
     * Created in onCreate, so it exists before onCreateView posts its delayed messages; messages
     * come back through handleMessage.
     */
    private WeakHandler<WorkoutFragment> handler = null;
    /**
     * Created in onCreateView, registered in onStart and unregistered in both onStop and
     * onDestroyView.
     */
    private ReceiverHolder<WorkoutFragment> broadcastReceiver = null;

    /**
     * Indexed by the phase index from ExerciseList.indexOf (0 to 3); built in loadColors.
     */
    String[] statusTexts;
    /**
     * Same length as statusTexts; every entry is the theme's finish background colour, sent to the
     * host through sendEvent259.
     */
    int[] statusColors;
    /**
     * Only created when the map-tapped flag is still false; updatePulse starts and stops it and
     * the map click stops it for good.
     */
    PulseDrawable pulseDrawable = null;
    /**
     * At most one of mapTracker and noGpsView is ever non-null, because inflateMap returns early
     * once either exists.
     */
    LocationLiveTrackerView mapTracker = null;
    View noGpsView = null;
    /**
     * Set by setWorkout; refreshWorkoutUi, togglePause and isSessionPaused dereference it without
     * a null check, so it must be set before those run.
     */
    private ExerciseList workout = null;
    /**
     * Restored from WorkoutPrefs in loadColors and written back in onPause; only setControlsHidden
     * with updatePausedField true changes it at runtime.
     */
    private boolean paused = false;
    /**
     * Field for the expanded-map layout; only updateViewVisibility with its third argument true
     * writes it, and onPause persists it.
     */
    private boolean locked = false;
    int speedLevel = 0;
    /**
     * applySpeedLevel copies speedLevel here on every call, whether or not the new level was
     * accepted.
     */
    int appliedSpeedLevel = -1;
    /**
     * -1 means the zero-speed hold has never been armed, 0 means armed and waiting for a zero
     * reading, and any larger value is the elapsedRealtime when the speed dropped to zero.
     */
    private long pauseStartTime = -1L;

    /**
     * Mirrors the persisted flag set when the user opens the map; while true, updatePulse never
     * starts the pulse.
     */
    boolean gpsDisabled = false;
    private boolean satelliteMode = false;

    /**
     * Kept so the map view created later in inflateMap can restore its own state from it.
     */
    private Bundle savedState = null;
    private boolean canShowMap = false;

    int whiteColor;
    int white50Color;
    int white20Color;
    int redColor;
    int warmCoolColor;
    int walkColor;
    int walkFastColor;
    private int finishBackgroundColor;
    private long lastElapsedRealtime;

    /**
     * Both set from setWorkout's second argument; initialPaused triggers an immediate refresh in
     * onCreateView, and tickActive keeps the one-second refresh loop alive.
     */
    private boolean initialPaused = false;
    private boolean tickActive = false;
    /**
     * Bucket index shown by the last completed refresh.
     */
    int lastBucket = -1;
    /**
     * Holds a single action, the same decoded string onReceive compares against.
     */
    private IntentFilter filter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new WeakHandler<>(this);
    }

    /**
     * Screen name attached to click events: the host's ad placement when hosted by BaseAdActivity,
     * otherwise a fixed decoded string.
     */
    public String getScreenName() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseAdActivity) {
            return ((BaseAdActivity) activity).getAdPlacement();
        } else {
            return TextDecoder.decode("JG8Gax11HUMBbhNlCHQ=", "testflag");
        }
    }

    /**
     * Returns a pixel Y in the normal layout, the centre of the pause button (for example y 1500
     * and height 200 give 1600). In the locked layout it returns 40% down the map pause button
     * once the map has a height. When that can't be measured it returns the fractions 0.8 or 0.75
     * instead.
     */
    public float getBottomAnchor() {
        if (pauseButton != null && !locked) {
            return pauseButton.getY() + pauseButton.getHeight() / 2f;
        } else if (mapPauseButton != null && locked) {
            int mapHeight = mapTracker != null ? mapTracker.getHeight() : 0;
            if (mapHeight == 0) {
                return 0.8f;
            } else {
                return mapPauseButton.getY() + mapPauseButton.getHeight() * 0.4f;
            }
        }
        return 0.75f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // bindViews must run before loadColors and setupClickListeners, since both use the bound
        // views. loadColors also loads the paused and locked flags that later calls read.
        View root = inflater.inflate(R.layout.fragment_workout_normal, container, false);
        canShowMap = NotificationHelper.canShow(context, false);
        savedState = savedInstanceState;
        bindViews(root);
        loadColors(context);
        setupClickListeners(context);
        broadcastReceiver = new ReceiverHolder<>(this);
        // The same decoded action string is compared again in onReceive; the filter is registered
        // in onStart.
        filter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18ITyZLKlUnXz1ONU8=", "testflag"));

        // initialPaused comes from setWorkout, which therefore has to be called before the view is
        // created for this first refresh to be posted.
        if (initialPaused) {
            handler.sendEmptyMessage(MSG_REFRESH_UI);
        }
        handler.sendEmptyMessageDelayed(MSG_INFLATE_MAP, INIT_DELAY_MS);
        handler.sendEmptyMessageDelayed(MSG_SLEEP_EXERCISE_LIST, MODE_CHANGE_DEBOUNCE_MS);
        return root;
    }

    /**
     * Sends event 4102 with the direction (true is forward) to the host, then redraws at once
     * instead of waiting for the next tick.
     */
    private void skipWorkout(boolean forward) {
        sendEventWithData(4102, forward);
        refreshWorkoutUi();
    }

    private void bindViews(View root) {
        // With no context, every view field stays null.
        if (getContext() == null) {
            return;
        }
        segmentProgress = root.findViewById(R.id.ps_progress);
        timeLeftText = root.findViewById(R.id.tv_time_left);
        timeLeftReadyText = root.findViewById(R.id.tv_time_left_ready);
        settingsButton = root.findViewById(R.id.iv_settings);
        rectProgress = root.findViewById(R.id.prl_progress);
        statusText = root.findViewById(R.id.tv_workout_status);
        timeText = root.findViewById(R.id.tv_time);
        // These three views are looked up inside the rectangle progress container, not the root.
        totalProgressText = rectProgress.findViewById(R.id.tv_total_progress);
        preWorkoutButton = rectProgress.findViewById(R.id.iv_pre_workout);
        nextWorkoutButton = rectProgress.findViewById(R.id.iv_nxt_workout);
        speedValue = root.findViewById(R.id.data_speed);
        speedLabel = root.findViewById(R.id.tv_label_speed);
        distanceValue = root.findViewById(R.id.data_distance);
        distanceLabel = root.findViewById(R.id.tv_label_distance);
        calorieValue = root.findViewById(R.id.data_calorie);
        kcalLabel = root.findViewById(R.id.tv_label_kcal);
        timeValue = root.findViewById(R.id.data_time);
        timeLabel = root.findViewById(R.id.tv_label_time);
        separator1 = root.findViewById(R.id.separator_1);
        separator2 = root.findViewById(R.id.separator_2);
        separator3 = root.findViewById(R.id.separator_3);
        bottomView = root.findViewById(R.id.v_bottom);
        pauseButton = root.findViewById(R.id.iv_pause);
        lockButton = root.findViewById(R.id.iv_lock);
        mapRipple = root.findViewById(R.id.iv_map_ripple);
        mapImage = root.findViewById(R.id.iv_map);
        pauseButton2 = root.findViewById(R.id.iv_pause2);
        skipButton = root.findViewById(R.id.tv_skip);
        mapLocateButton = root.findViewById(R.id.iv_map_locate);
        mapCloseButton = root.findViewById(R.id.iv_map_close);
        mapPauseButton = root.findViewById(R.id.iv_map_pause);
        mapLockButton = root.findViewById(R.id.iv_map_lock);
        mapSatelliteButton = root.findViewById(R.id.iv_map_satellite);
        fakeTotalProgress = root.findViewById(R.id.tv_fake_total_progress);
        noMapGroup = root.findViewById(R.id.cg_no_map);
        mapStub = root.findViewById(R.id.lt_map);
    }

    private void inflateMap(Context context) {
        // A ViewStub inflates only once, so the checks on mapTracker and noGpsView keep later
        // calls from inflating again.
        if (mapStub == null) return;
        if (mapTracker != null) return;
        if (noGpsView != null) return;

        // When isSoundEnabled is false the live GPS map layout is used; otherwise the no-GPS
        // placeholder fills the stub. Either starts GONE until updateViewVisibility shows it.
        if (!NotificationHelper.isSoundEnabled(context)) {
            mapStub.setLayoutResource(R.layout.common_gps_live);
            mapTracker = (LocationLiveTrackerView) mapStub.inflate();

            if (mapTracker != null) {
                mapTracker.setVisibility(View.GONE);
                // The map view gets the fragment's saved bundle and is resumed right away, because
                // the fragment is normally already resumed by the time this delayed message
                // arrives.
                mapTracker.onCreate(savedState);
                mapTracker.onResume();
                mapTracker.addOverlay(mapTracker.getContext());
            }
            return;
        } else {
            mapStub.setLayoutResource(R.layout.common_no_gps);
            noGpsView = mapStub.inflate();

            if (noGpsView != null) {
                noGpsView.setVisibility(View.GONE);
            }
            return;
        }
    }

    private void loadColors(Context context) {
        white50Color = ContextCompat.getColor(context, R.color.white_50);
        whiteColor = ContextCompat.getColor(context, R.color.white);
        warmCoolColor = ContextCompat.getColor(context, R.color.wp_lock_progress_warm_cool);
        walkColor = ContextCompat.getColor(context, R.color.wp_lock_progress_walk);
        walkFastColor = ContextCompat.getColor(context, R.color.wp_lock_progress_walk_fast);
        redColor = ContextCompat.getColor(context, R.color.wp_red_1);
        white20Color = ContextCompat.getColor(context, R.color.white_20);
        // Each access call with a null value only reads the stored flag; passing a value writes
        // it, as onClick and onPause do.
        gpsDisabled = NotificationHelper.accessOrSetFlag1(context, null);
        paused = WorkoutPrefs.accessPaused(context, null);
        locked = WorkoutPrefs.accessLocked(context, null);
        String walkStatus = getString(2131886938);
        // The second status label, for phase index 1, is swapped when the primary field setting
        // equals 3.
        if (NotificationHelper.getPrimaryField(context, false) == 3) {
            walkStatus = getString(2131886942);
        }
        statusTexts = new String[]{
                getString(2131886943),
                walkStatus,
                getString(2131886937),
                getString(2131886237)
        };
        finishBackgroundColor = ThemeUtils.Companion.resolveThemeAttr(context, R.attr.drawablePlanFinishConfirmBg);
        statusColors = new int[]{
                finishBackgroundColor,
                finishBackgroundColor,
                finishBackgroundColor,
                finishBackgroundColor
        };
    }

    /**
     * All buttons share this fragment's onClick, which dispatches on view id.
     */
    private void setupClickListeners(Context context) {
        settingsButton.setOnClickListener(this);
        preWorkoutButton.setOnClickListener(this);
        nextWorkoutButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        pauseButton2.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        mapImage.setOnClickListener(this);
        mapLocateButton.setOnClickListener(this);
        mapCloseButton.setOnClickListener(this);
        mapPauseButton.setOnClickListener(this);
        mapLockButton.setOnClickListener(this);
        mapSatelliteButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);

        // The pulse behind the map icon is only installed while the user has never opened the map;
        // it is 50 by 30 dp.
        if (mapRipple != null && !NotificationHelper.accessOrSetFlag1(context, null)) {
            float width = DimenUtil.dpToPx(context, 50.0F);
            float height = DimenUtil.dpToPx(context, 30.0F);
            pulseDrawable = new PulseDrawable(width, height);
            mapRipple.setBackground(pulseDrawable);
        }
        // Starts in the normal layout. The false third argument leaves the restored locked field
        // untouched, and because the map isn't inflated yet its area is GONE.
        updateViewVisibility(false, false, false);
        if (workout != null) {
            segmentProgress.setSegments(workout.getDurations());
        }
        if (skipButton != null) {
            skipButton.setText(context.getString(2131886722));
        }
        // All three numeric fields start from the same integer zero formatted with the app locale;
        // the time field gets a zero duration.
        String zero = String.format(NotificationHelper.getLocale(), TextDecoder.decode("VmQ=", "testflag"), 0);
        distanceValue.setText(zero);
        speedValue.setText(zero);
        calorieValue.setText(zero);
        timeValue.setText(NotificationHelper.formatDuration(0, false));
    }

    /**
     * Returns true while the active timer reports that it is running.
     */
    private boolean isSessionPaused() {
        return workout.getActiveStrategy().isRunning();
    }

    /**
     * The progress colour is phase-based only when isPaused is true: phases 0 and 3 use the
     * warm-up/cool-down colour, 1 walk, and 2 fast walk. Otherwise, or when there is no workout or
     * the phase is unknown, -1 is passed.
     */
    private void updateProgressColor(boolean isPaused) {
        int color = -1;
        if (isPaused) {
            BaseTimer strategy = workout;
            if (strategy != null) {
                int bucket = strategy.currentBucket();
                int phaseIndex = workout.indexOf(bucket);
                if (phaseIndex == 0) {
                    color = warmCoolColor;
                } else if (phaseIndex == 1) {
                    color = walkColor;
                } else if (phaseIndex == 2) {
                    color = walkFastColor;
                } else if (phaseIndex == 3) {
                    color = warmCoolColor;
                }
            }
        }
        if (rectProgress != null) {
            rectProgress.setProgressColor(color);
        }
    }

    /**
     * State 0 keeps everything white. State 1 dims distance and speed. State 2 also dims calories.
     * Whenever distance and speed are dimmed, the speed text is reset to a zero duration.
     */
    private void applyTextColors(int colorState) {
        int primaryColor = whiteColor;
        int secondaryColor = whiteColor;
        if (colorState == 1) {
            primaryColor = white50Color;
        } else if (colorState == 2) {
            primaryColor = white50Color;
            secondaryColor = white50Color;
        }
        distanceValue.setTextColor(primaryColor);
        if (primaryColor == white50Color) {
            speedValue.setText(NotificationHelper.formatDuration(0, false));
        }
        speedValue.setTextColor(primaryColor);
        distanceLabel.setTextColor(primaryColor);
        speedLabel.setTextColor(primaryColor);
        calorieValue.setTextColor(secondaryColor);
        kcalLabel.setTextColor(secondaryColor);
    }

    /**
     * The first argument is the layout to show (true means the expanded map); it only overwrites
     * the locked field when unlocked is true, so callers can redraw without changing the stored
     * state. Map controls follow the map's visibility only when showMapControls is true.
     */
    private void updateViewVisibility(boolean locked, boolean showMapControls, boolean unlocked) {
        if (unlocked) {
            this.locked = locked;
        }
        int mapVisibility;
        if (locked) {
            mapVisibility = View.VISIBLE;
        } else {
            // An inflated map is kept INVISIBLE rather than GONE so it keeps its layout while
            // hidden.
            mapVisibility = mapTracker == null ? View.GONE : View.INVISIBLE;
        }
        int mapControlsVisibility = showMapControls ? mapVisibility : View.INVISIBLE;
        int zoomVisibility = locked ? View.VISIBLE : View.GONE;
        int standardVisibility = locked ? View.GONE : View.VISIBLE;
        int adVisibility = locked ? View.GONE : View.INVISIBLE;
        Resources resources = getResources();
        float zoomTextSize = resources.getDimension(locked
                ? R.dimen.tv_time_text_size_small
                : R.dimen.tv_time_text_size);
        float dataTextSize = resources.getDimension(locked
                ? R.dimen.data_distance_text_size_big
                : R.dimen.data_distance_text_size);
        int separatorHeight = resources.getDimensionPixelSize(locked
                ? R.dimen.data_separator_height_small
                : R.dimen.data_separator_height);

        mapLocateButton.setVisibility(mapControlsVisibility);
        mapSatelliteButton.setVisibility(mapControlsVisibility);
        mapCloseButton.setVisibility(mapControlsVisibility);
        mapPauseButton.setVisibility(mapControlsVisibility);
        mapLockButton.setVisibility(mapControlsVisibility);

        // The live map needs room for distance only, so speed and calories are hidden in the
        // expanded layout. The no-GPS panel keeps calories but hides distance and speed, and it
        // never shows the locate or satellite controls.
        if (mapTracker != null) {
            mapTracker.setVisibility(mapVisibility);
            separator1.setVisibility(standardVisibility);
            speedValue.setVisibility(standardVisibility);
            speedLabel.setVisibility(standardVisibility);
            separator2.setVisibility(standardVisibility);
            calorieValue.setVisibility(standardVisibility);
            kcalLabel.setVisibility(standardVisibility);
            if (showMapControls) {
                mapTracker.hideOverlay();
            } else {
                mapTracker.showOverlay();
            }
        } else if (noGpsView != null) {
            noGpsView.setVisibility(mapVisibility);
            mapLocateButton.setVisibility(View.GONE);
            mapSatelliteButton.setVisibility(View.GONE);
            distanceValue.setVisibility(standardVisibility);
            distanceLabel.setVisibility(standardVisibility);
            separator1.setVisibility(standardVisibility);
            speedValue.setVisibility(standardVisibility);
            speedLabel.setVisibility(standardVisibility);
            separator2.setVisibility(standardVisibility);
        }

        separator3.setVisibility(mapVisibility);
        timeValue.setVisibility(zoomVisibility);
        timeLabel.setVisibility(zoomVisibility);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, zoomTextSize);
        speedValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
        distanceValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
        calorieValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
        timeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, dataTextSize);
        // Changing layout params only takes effect on the next layout pass.
        separator1.getLayoutParams().height = separatorHeight;
        separator2.getLayoutParams().height = separatorHeight;
        separator3.getLayoutParams().height = separatorHeight;
        fakeTotalProgress.setVisibility(adVisibility);
        timeLeftText.setVisibility(standardVisibility);
        timeLeftReadyText.setVisibility(standardVisibility);
        noMapGroup.setVisibility(standardVisibility);
        rectProgress.setVisibility(standardVisibility);

        if (ViewUtils.setVisibilityIfChanged(lockButton, View.VISIBLE, false)) {
            lockButton.setVisibility(standardVisibility);
        }
        pauseButton.setVisibility(standardVisibility);
        bottomView.setVisibility(standardVisibility);
        if (ViewUtils.setVisibilityIfChanged(mapImage, View.VISIBLE, false)) {
            mapImage.setVisibility(standardVisibility);
        }
        if (ViewUtils.setVisibilityIfChanged(mapRipple, View.VISIBLE, false)) {
            mapRipple.setVisibility(standardVisibility);
        }
        // Tells the host which layout is now shown (event 4101 with the layout flag).
        sendEventWithData(4101, locked);
    }

    private void refreshWorkoutUi() {
        int syncMax;
        float distanceKm;
        float speedValue;
        int remainingDisplay;
        long totalTime;
        Context context = getContext();
        if (context == null) {
            return;
        }
        // An unstarted timer returns before the repost at the end, so the one-second loop stops
        // until something posts MSG_REFRESH_UI again.
        BaseTimer strategy = workout.getActiveStrategy();
        if (!strategy.isStarted()) {
            return;
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        lastElapsedRealtime = elapsedRealtime;
        strategy.update(elapsedRealtime);
        int bucket = strategy.currentBucket();
        WorkoutSession session = WorkoutSession.getOrCreateInstance();
        boolean showMinuteViews = false;
        int phaseIndex;

        if (strategy instanceof ExerciseList) {
            ExerciseList exerciseList = (ExerciseList) strategy;
            int remainingSeconds = exerciseList.getLeftover();
            // When the time left reaches zero and the workout doesn't hold at its end, event 4099
            // goes to the host and the loop ends here without reposting.
            if (remainingSeconds <= 0 && !workout.isHoldAtEnd()) {
                sendEventWithData(4099, null);
                return;
            }
            totalTime = exerciseList.getScaledTotal();
            syncMax = exerciseList.getDurationAt(bucket);
            int elapsedSeconds = exerciseList.getSecondsSinceStart();
            // Session distance is divided by 1000, for example 2450 gives 2.45; it may be
            // converted to miles further down.
            distanceKm = session.getDistance() / 1000.0F;
            speedValue = session.getSpeed();
            phaseIndex = exerciseList.indexOf(bucket);
            // A negative phase index leaves the previous status text and colour in place.
            if (phaseIndex >= 0) {
                statusText.setText(statusTexts[phaseIndex]);
                sendEvent259(statusColors[phaseIndex]);
            }
            timeLeftText.setText(NotificationHelper.formatMinutesText(context, remainingSeconds));
            timeLeftReadyText.setText("");
            // Going back is hidden in the first bucket and shown from the second on.
            int bucketVisibility = bucket == 0 ? View.INVISIBLE : View.VISIBLE;
            if (!ViewUtils.setVisibilityIfChanged(preWorkoutButton, bucketVisibility, false)) {
                ViewUtils.setVisibilityIfChanged(preWorkoutButton, bucketVisibility, true);
            }
            // In interval mode the lower time field shows seconds since start; in minute-timer
            // mode it shows 0.
            remainingDisplay = elapsedSeconds;
        } else if (strategy instanceof MinuteTimer) {
            MinuteTimer minuteTimer = (MinuteTimer) strategy;
            showMinuteViews = true;
            distanceKm = 0.0F;
            totalTime = 0L;
            speedValue = 0.0F;
            statusText.setText(2131886852);
            syncMax = minuteTimer.getLimitSeconds();
            sendEvent259(finishBackgroundColor);
            // The countdown line is built from a decoded pattern, a label and two fixed numbers;
            // the normal time-left text is blanked so only this line shows.
            String countdown = String.format(NotificationHelper.getLocale(), TextDecoder.decode("VnNUJRYvTGQ=", "testflag"), context.getString(2131886943), 4, 4);
            timeLeftText.setText("");
            timeLeftReadyText.setText(countdown);
            remainingDisplay = 0;
        } else {
            return;
        }

        updateProgressColor(paused);
        // The timer's elapsed value is scaled by 0.001 into seconds. For example, a 300-second
        // bucket with 125500 elapsed gives 125.5, so the big clock shows (int) 174.5 = 174 seconds
        // left.
        float currentSeconds = strategy.getElapsed() * 0.001F;
        timeText.setText(NotificationHelper.formatDuration((int) ((float) syncMax - currentSeconds), false));

        int skipVisibility;
        int controlsVisibility;
        int pauseVisibility;
        if (showMinuteViews) {
            segmentProgress.setVisibility(View.INVISIBLE);
            String label = context.getString(2131886546);
            // The label is shrunk to fit four fifths of the progress box. A width of 0 means the
            // box has not been laid out yet, so the label is left empty until a later tick.
            int progressWidth = rectProgress.getWidth() * 4 / 5;
            if (!label.equals(totalProgressText.getText().toString()) && progressWidth != 0) {
                totalProgressText.setTextSize(20.0F);
                ViewUtils.shrinkTextToFit(totalProgressText, label, 4, progressWidth, 0);
            }
            if (progressWidth != 0) {
                totalProgressText.setText(2131886546);
            } else {
                totalProgressText.setText("");
            }
            totalProgressText.setAllCaps(false);
            skipVisibility = View.VISIBLE;
            controlsVisibility = View.GONE;
            pauseVisibility = View.INVISIBLE;
        } else {
            // The shown step number is 1-based and capped at the workout count. With 5 steps,
            // bucket 3 shows 4 and bucket 5 also shows 5.
            int displayIndex = bucket + 1;
            if (displayIndex > workout.maxCount) {
                displayIndex = workout.maxCount;
            }
            segmentProgress.setProgress(bucket, (int) currentSeconds);
            segmentProgress.setVisibility(View.VISIBLE);
            String progressLabel = String.format(NotificationHelper.getLocale(), TextDecoder.decode("VmRbJWQ=", "testflag"), displayIndex, strategy.maxCount);
            totalProgressText.setAllCaps(true);
            totalProgressText.setText(progressLabel);
            skipVisibility = View.GONE;
            controlsVisibility = View.VISIBLE;
            pauseVisibility = View.VISIBLE;
        }

        // The skip, secondary pause, pause and bottom views are only rearranged under this
        // condition, and the skip text is refitted into 80 dp starting from 16 sp.
        if (!ViewUtils.setVisibilityIfChanged(skipButton, skipVisibility, false)) {
            ViewUtils.setVisibilityIfChanged(skipButton, skipVisibility, true);
            pauseButton2.setVisibility(skipVisibility);
            pauseButton.setVisibility(pauseVisibility);
            bottomView.setVisibility(pauseVisibility);
            if (skipVisibility == View.VISIBLE) {
                String skipText = getString(2131886722);
                skipButton.setTextSize(16.0F);
                ViewUtils.fitTextInDp(skipButton, skipText, 4, 80);
            }
        }

        if (!ViewUtils.setVisibilityIfChanged(lockButton, controlsVisibility, false)) {
            ViewUtils.setVisibilityIfChanged(lockButton, controlsVisibility, true);
        }

        boolean soundEnabled = NotificationHelper.isSoundEnabled(context);
        if (!soundEnabled) {
            if (!ViewUtils.setVisibilityIfChanged(mapImage, controlsVisibility, false)) {
                ViewUtils.setVisibilityIfChanged(mapImage, controlsVisibility, true);
            }
            if (!ViewUtils.setVisibilityIfChanged(mapRipple, controlsVisibility, false)) {
                ViewUtils.setVisibilityIfChanged(mapRipple, controlsVisibility, true);
            }
        } else {
            mapRipple.setVisibility(View.GONE);
            mapImage.setVisibility(controlsVisibility);
            mapImage.setAlpha(0.3F);
            mapImage.setEnabled(false);
            ViewUtils.setVisibilityIfChanged(mapRipple, View.GONE, true);
            ViewUtils.setVisibilityIfChanged(mapImage, controlsVisibility, true);
        }

        // A limit of 0 would divide by zero, so the bar is shown full instead; otherwise for
        // example 125.5 / 300 gives about 0.42.
        if (syncMax == 0) {
            rectProgress.setProgressPercent(1.0F);
        } else {
            rectProgress.setProgressPercent(currentSeconds / syncMax);
        }

        int units = StepUtils.getUnitType(context);
        // When the speed drops to zero, the last shown value is kept for up to two seconds.
        boolean holdSpeed = speedValue == 0.0F
                && (pauseStartTime <= 0L || elapsedRealtime <= pauseStartTime + 2000L)
                && pauseStartTime >= 0L;
        // Ticks inside the hold window keep the previous pace text. For example, a drop at 10000
        // ms stores 10000, ticks at 11000 and 12000 keep the old text, and at 13000 the zero pace
        // is shown. Any non-zero speed re-arms the hold by resetting to 0.
        if (holdSpeed) {
            if (pauseStartTime == 0L) {
                pauseStartTime = SystemClock.elapsedRealtime();
            }
        } else {
            if (speedValue != 0.0F) {
                pauseStartTime = 0L;
            }
            String paceText = NotificationHelper.formatDuration((int) NotificationHelper.computePace(speedValue, units), false);
            this.speedValue.setText(paceText);
        }

        float weight = StepUtils.getWeight(context);
        String distanceUnitText;
        int speedUnitRes;
        // Any non-zero unit type switches distance to miles and converts the weight with
        // SpeedCalculator before the calorie step, and picks the matching unit labels.
        if (units != 0) {
            distanceKm = SpeedCalculator.kilometersToMiles(distanceKm);
            weight = SpeedCalculator.poundsToKg(weight);
            distanceUnitText = context.getString(2131886924);
            speedUnitRes = 2131886926;
        } else {
            distanceUnitText = context.getString(2131886921);
            speedUnitRes = 2131886925;
        }

        String speedLabelText = context.getString(speedUnitRes);
        speedLabel.setText(speedLabelText);
        distanceLabel.setText(distanceUnitText);
        String distanceText = NotificationHelper.formatFloat(distanceKm);
        distanceValue.setText(distanceText);

        // Minute-timer mode dims all three values, sound-enabled mode dims distance and speed, and
        // otherwise everything stays white.
        if (showMinuteViews) {
            applyTextColors(2);
        } else if (NotificationHelper.isSoundEnabled(context)) {
            applyTextColors(1);
        } else {
            applyTextColors(0);
        }

        float calories = NotificationHelper.speedToDistance(totalTime, weight);
        // Calories are rounded half-up to one decimal before formatting, so 12.36 becomes 12.4.
        BigDecimal caloriesBd = new BigDecimal(calories).setScale(1, RoundingMode.HALF_UP);
        calorieValue.setText(String.format(NotificationHelper.getLocale(), TextDecoder.decode("Vi5FZg==", "testflag"), caloriesBd.floatValue()));
        timeValue.setText(NotificationHelper.formatDuration(remainingDisplay, false));
        lastBucket = bucket;

        // The loop continues only while tickActive holds; onReceive clears it and removes any
        // pending refresh.
        if (tickActive) {
            handler.sendEmptyMessageDelayed(MSG_REFRESH_UI, ONE_SECOND_MS);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map is destroyed here rather than in onDestroyView, matching the onCreate it got in
        // inflateMap.
        if (mapTracker != null) {
            mapTracker.onDestroy();
            mapTracker = null;
        }
        // Clears all pending refresh, inflate and pause-check messages so none run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * keepPaused sets both initialPaused (read once in onCreateView) and tickActive (read on every
     * refresh).
     */
    public void setWorkout(ExerciseList newWorkout, boolean keepPaused) {
        workout = newWorkout;
        initialPaused = keepPaused;
        tickActive = keepPaused;
    }

    /**
     * A negative level keeps the previous speedLevel; the walking argument is not used.
     */
    void applySpeedLevel(boolean walking, int newLevel) {
        if (newLevel >= 0) {
            speedLevel = newLevel;
        }
        appliedSpeedLevel = speedLevel;
    }

    /**
     * The current state is !isRunning; when it differs from the request, the mismatch is logged
     * and the requested value is adopted. So after this block currentlyPaused always equals
     * shouldPause. Pausing sends event 4097, and only a false request with the paused field set
     * re-hides the controls.
     */
    public void togglePause(boolean shouldPause) {
        boolean currentlyPaused = !workout.getActiveStrategy().isRunning();
        if (shouldPause != currentlyPaused) {
            Log.e(TextDecoder.decode("MG8adBduHUYcYQBtA250", "testflag"), TextDecoder.decode("BGEadFJwCHUdZSA=", "testflag") + shouldPause + TextDecoder.decode("U3ccZRwgGmgBdQtkIA==", "testflag") + currentlyPaused);
            currentlyPaused = shouldPause;
        }
        if (shouldPause) {
            sendEventWithData(4097, true);
        }
        if (!currentlyPaused && paused) {
            setControlsHidden(true, false);
        }
    }

    /**
     * Ignored when the fragment isn't attached. While walking, the pulse runs only for a level
     * above 0 and when the map was never opened; otherwise it is asked to stop. When not walking
     * the level is reset to 0 and the pulse is left as is.
     */
    public void updatePulse(boolean walking, int newLevel) {
        if (!isAdded()) {
            return;
        }
        boolean shouldPulse = walking;
        if (shouldPulse) {
            if (newLevel >= 0) {
                applySpeedLevel(shouldPulse, newLevel);
            }
            shouldPulse = newLevel > 0 && !gpsDisabled;
            if (!shouldPulse) {
                if (pulseDrawable != null) {
                    pulseDrawable.requestStop();
                }
            } else if (pulseDrawable != null) {
                pulseDrawable.start();
            }
        } else {
            applySpeedLevel(shouldPulse, 0);
        }
    }

    /**
     * hidden hides the navigation and settings buttons and map controls. updatePausedField decides
     * whether that also becomes the stored paused state persisted in onPause. The locked layout
     * always keeps the inner buttons invisible.
     */
    public void setControlsHidden(boolean hidden, boolean updatePausedField) {
        if (updatePausedField) {
            this.paused = hidden;
        }
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        updateViewVisibility(this.locked, !hidden, false);
        if (ViewUtils.setVisibilityIfChanged(preWorkoutButton, View.VISIBLE, false)) {
            preWorkoutButton.setVisibility(visibility);
        }
        nextWorkoutButton.setVisibility(visibility);
        settingsButton.setVisibility(visibility);
        int innerVisibility = locked ? View.INVISIBLE : visibility;
        // While the timer is running, the inner buttons follow the hidden/locked visibility;
        // otherwise they are all made invisible.
        if (!isSessionPaused()) {
            pauseButton.setVisibility(innerVisibility);
            bottomView.setVisibility(innerVisibility);
            if (ViewUtils.setVisibilityIfChanged(lockButton, View.VISIBLE, false)) {
                lockButton.setVisibility(innerVisibility);
            }
            if (ViewUtils.setVisibilityIfChanged(mapImage, View.VISIBLE, false)) {
                mapImage.setVisibility(innerVisibility);
            }
            if (ViewUtils.setVisibilityIfChanged(mapRipple, View.VISIBLE, false)) {
                mapRipple.setVisibility(innerVisibility);
            }
            if (ViewUtils.setVisibilityIfChanged(mapCloseButton, View.VISIBLE, false)) {
                mapCloseButton.setVisibility(innerVisibility);
            }
            if (ViewUtils.setVisibilityIfChanged(mapLockButton, View.VISIBLE, false)) {
                mapLockButton.setVisibility(innerVisibility);
            }
        } else {
            pauseButton.setVisibility(View.INVISIBLE);
            bottomView.setVisibility(View.INVISIBLE);
            if (ViewUtils.setVisibilityIfChanged(lockButton, View.VISIBLE, false)) {
                lockButton.setVisibility(View.INVISIBLE);
            }
            if (ViewUtils.setVisibilityIfChanged(mapImage, View.VISIBLE, false)) {
                mapImage.setVisibility(View.INVISIBLE);
            }
            if (ViewUtils.setVisibilityIfChanged(mapRipple, View.VISIBLE, false)) {
                mapRipple.setVisibility(View.INVISIBLE);
            }
            if (ViewUtils.setVisibilityIfChanged(mapCloseButton, View.VISIBLE, false)) {
                mapCloseButton.setVisibility(View.INVISIBLE);
            }
            if (ViewUtils.setVisibilityIfChanged(mapLockButton, View.VISIBLE, false)) {
                mapLockButton.setVisibility(View.INVISIBLE);
            }
        }

        // The phase colour is applied only while hidden. Hiding also sends event 4100 to the host.
        updateProgressColor(hidden);
        if (hidden) {
            sendEventWithData(4100, true);
        }
    }

    /**
     * Unlike setControlsHidden, this leaves the navigation buttons alone, forces the pause
     * controls invisible in the locked layout, and ends with a full refresh.
     */
    public void setPauseState(boolean hidePauseButton) {
        int visibility = hidePauseButton ? View.INVISIBLE : View.VISIBLE;
        updateViewVisibility(this.locked, !hidePauseButton, false);
        if (locked) {
            visibility = View.INVISIBLE;
        }
        pauseButton.setVisibility(visibility);
        bottomView.setVisibility(visibility);

        if (ViewUtils.setVisibilityIfChanged(lockButton, View.VISIBLE, false)) {
            lockButton.setVisibility(visibility);
        }
        if (ViewUtils.setVisibilityIfChanged(mapImage, View.VISIBLE, false)) {
            mapImage.setVisibility(visibility);
        }
        if (ViewUtils.setVisibilityIfChanged(mapRipple, View.VISIBLE, false)) {
            mapRipple.setVisibility(visibility);
        }
        // When the skip button is in use, the secondary pause button takes the place of the main
        // pause button and bottom bar.
        if (ViewUtils.setVisibilityIfChanged(skipButton, View.VISIBLE, false)) {
            skipButton.setVisibility(visibility);
            pauseButton2.setVisibility(visibility);
            pauseButton.setVisibility(View.INVISIBLE);
            bottomView.setVisibility(View.INVISIBLE);
        }

        refreshWorkoutUi();
    }

    @Override
    public void onPause() {
        super.onPause();
        Context context = getContext();
        // Pause and lock flags are only persisted for workouts without a deadline, so loadColors
        // restores them next time.
        if (context != null && workout != null && !workout.hasDeadline()) {
            WorkoutPrefs.accessPaused(context, paused);
            WorkoutPrefs.accessLocked(context, locked);
        }
        if (mapTracker != null) {
            mapTracker.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapTracker != null) {
            mapTracker.onResume();
        }
        // Resuming redraws at once, which also restarts the one-second loop when tickActive is
        // still true.
        refreshWorkoutUi();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapTracker != null) {
            mapTracker.onSaveInstanceState(outState);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        Context context = getContext();
        // Delayed messages that arrive after detaching are ignored.
        if (context == null) {
            return;
        }
        switch (msg.what) {
            case MSG_REFRESH_UI:
                refreshWorkoutUi();
                break;
            case MSG_INFLATE_MAP:
                inflateMap(context);
                break;
            case MSG_SLEEP_EXERCISE_LIST:
                // A running timer is paused (which notifies the host); otherwise a stored paused
                // state re-hides the controls without changing the stored flag.
                if (workout != null && workout.getActiveStrategy().isRunning()) {
                    togglePause(true);
                } else if (paused) {
                    setControlsHidden(true, false);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Context context = getContext();
        if (broadcastReceiver != null && filter != null && context != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, filter);
        }
        if (mapTracker != null) {
            // The map stops drawing between onStop and onStart, and its overlay is refreshed when
            // drawing resumes.
            mapTracker.setShouldSkipDraw(false);
            mapTracker.refreshOverlay();
            mapTracker.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Context context = getContext();
        if (broadcastReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
        }
        if (mapTracker != null) {
            mapTracker.setShouldSkipDraw(true);
            mapTracker.onStop();
        }
    }

    @Override
    public void onClick(View view) {
        String action;
        Context context = view.getContext();
        // Every recognised button maps to an action string logged with the screen name after the
        // switch; the satellite toggle and unknown ids return before logging.
        switch (view.getId()) {
            case R.id.iv_settings:
                ContainerActivity.launch(context, 2, true);
                action = TextDecoder.decode("m67K58-u", "testflag");
                break;
            case R.id.tv_skip:
                skipWorkout(true);
                action = TextDecoder.decode("m7fH6M2HO2UPZHk=", "testflag");
                break;
            case R.id.iv_pre_workout:
                skipWorkout(false);
                action = TextDecoder.decode("l7j-5MqAga7D59yD", "testflag");
                break;
            case R.id.iv_nxt_workout:
                skipWorkout(true);
                action = TextDecoder.decode("l7j_5MqAga7D59yD", "testflag");
                break;
            case R.id.iv_pause:
            case R.id.iv_map_pause:
            case R.id.iv_pause2:
                togglePause(true);
                action = TextDecoder.decode("lZr25fOc", "testflag");
                break;
            case R.id.iv_lock:
            case R.id.iv_map_lock:
                setControlsHidden(true, true);
                action = TextDecoder.decode("P28Xaw==", "testflag");
                break;
            case R.id.iv_map:
                // Opening the map switches to the expanded layout with its controls. It also
                // stores the flag that keeps the pulse from ever starting again, and stops the
                // current pulse.
                updateViewVisibility(true, true, true);
                gpsDisabled = true;
                NotificationHelper.accessOrSetFlag1(context, true);
                if (pulseDrawable != null) {
                    pulseDrawable.stop();
                }
                action = TextDecoder.decode("lpzE5em-", "testflag");
                break;
            case R.id.iv_map_locate:
                if (mapTracker != null) {
                    mapTracker.enableAutoFollow();
                }
                action = TextDecoder.decode("lq7u5M-N", "testflag");
                break;
            case R.id.iv_map_close:
                updateViewVisibility(false, false, true);
                action = TextDecoder.decode("loXH6eWtjJze5fy-", "testflag");
                break;
            case R.id.iv_map_satellite:
                if (mapTracker != null) {
                    satelliteMode = !satelliteMode;
                    mapTracker.setLocationMode(satelliteMode);
                    // The button shows the mode that the next tap will switch to.
                    int satelliteIcon = satelliteMode
                            ? R.drawable.ic_workout_map_normal
                            : R.drawable.ic_workout_map_satellite;
                    mapSatelliteButton.setImageResource(satelliteIcon);
                }
                return;
            default:
                return;
        }
        EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lILN5fW7", "testflag"), getScreenName(), action, null);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapTracker != null) {
            mapTracker.onLowMemory();
        }
    }

    @Override
    public boolean allowsBack() {
        // While the expanded map's close button is visible, back collapses the map and returns
        // true instead of deferring to the base class.
        if (mapCloseButton != null && mapCloseButton.getVisibility() == View.VISIBLE) {
            updateViewVisibility(false, false, true);
            return true;
        }
        return super.allowsBack();
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        // Compared against the same decoded action used for the filter. A match ends the ticking
        // loop and draws one last frame.
        boolean isStopAction = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18ITyZLKlUnXz1ONU8=", "testflag").equals(action);
        if (isStopAction) {
            if (tickActive) {
                tickActive = false;
                handler.removeMessages(MSG_REFRESH_UI);
            }
            refreshWorkoutUi();
        }
    }
}
