/*
 * Runs the workout tracking screen with no map panel: it inflates and binds the layout, then
 * reacts to a shared view model's LiveData. setupWorkoutView resolves colors and unit strings,
 * obtains the music, pause and lock child fragments, and wires click listeners that write pause or
 * UI status back into the view model or send events. onActivityCreated then observes units, pause
 * status, distance, calories, pace, segments and session progress, and redraws text, progress bars
 * and child fragments as each value changes. The pause-status value is shared: the session
 * observer reads it to pick the previous-workout icon's visibility and the progress color. Views
 * must be bound and setupWorkoutView must have run before any observer fires, because observers
 * read unit strings and child fragments through getters that throw when unset.
 */
package app.ui3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;

import app.drawable.PulseDrawable;
import app.fragment.BaseFragment;
import app.music.MusicControllerFragment;
import app.util.EventLogger;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import app.workout2.ThemeUtils;
import app.workout2.WorkoutUtils;

import format.DistanceFormatter;

import app.util.DimenUtil;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import steptracker.stepcounter.pedometer.view.ProgressRectFrameLayout;
import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

import kotlin.jvm.internal.Intrinsics;

import model.UiState;
import model.ProgressData;

import java.util.Arrays;

public final class WorkoutNoMapFragment extends WorkoutMainFragment {
    /**
     * The child fragments and unit array are filled in setupWorkoutView; reading them through
     * their getters before that throws instead of returning null.
     */
    public MusicControllerFragment musicFrag;
    public PauseFragment pauseFrag;
    public TrackingLockFragment lockFrag;
    /**
     * Holds five strings in fixed order: km, miles, hour, min, kcal. The metric-units observer
     * picks index 0 or 1 from it.
     */
    public String[] distUnitArray;

    /**
     * Colors are resolved once in setupWorkoutView; warmCoolColor, walkColor and walkFastColor are
     * read by updateProgressColor, and only for locked mode.
     */
    private int grayColor;
    private int whiteColor;
    private int warmCoolColor;
    private int walkColor;
    private int walkFastColor;

    private boolean useMetric;
    /**
     * Set from WorkoutUtils.isTreadmill; when true, the pace observer shows 0 whatever speed
     * arrives.
     */
    private boolean mapDisabled;

    private ConstraintLayout rootLayout;
    private View lockBgView;
    private ProgressSegmentView progressSegmentView;
    private ImageView settingsIcon;
    private TextView timeLeftText;
    private TextView pauseText;
    private ImageView lockIcon;
    private ImageView mapIcon;
    private ImageView mapRippleIcon;
    private Group pauseHideGroup;
    private ProgressRectFrameLayout progressRectLayout;
    private TextView workoutStatusText;
    private TextView timeText;
    private ImageView preWorkoutIcon;
    private ImageView nextWorkoutIcon;
    private TextView totalProgressText;
    private TextView label2Text;
    private TextView data2Text;
    private TextView label1Text;
    private TextView data1Text;
    private TextView label0Text;
    private TextView data0Text;

    @Override
    public boolean isFragmentReady() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_workout_no_map, container, false);
        bindViews(view);
        return view;
    }
    /**
     * Caches view references once per created view, so every field used by the listeners and
     * observers is set before onViewCreated runs; no lookup result is checked for null here.
     */
    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.root);
        lockBgView = view.findViewById(R.id.v_lock_bg);
        progressSegmentView = view.findViewById(R.id.ps_progress);
        settingsIcon = view.findViewById(R.id.iv_settings);
        timeLeftText = view.findViewById(R.id.tv_time_left);
        pauseText = view.findViewById(R.id.tv_pause);
        lockIcon = view.findViewById(R.id.iv_lock);
        mapRippleIcon = view.findViewById(R.id.iv_map_ripple);
        mapIcon = view.findViewById(R.id.iv_map);
        pauseHideGroup = view.findViewById(R.id.g_pause_hide);
        progressRectLayout = view.findViewById(R.id.prl_progress);
        workoutStatusText = view.findViewById(R.id.tv_workout_status);
        timeText = view.findViewById(R.id.tv_time);
        preWorkoutIcon = view.findViewById(R.id.iv_pre_workout);
        nextWorkoutIcon = view.findViewById(R.id.iv_nxt_workout);
        totalProgressText = view.findViewById(R.id.tv_total_progress);

        data0Text = view.findViewById(R.id.tv_data_0);
        label0Text = view.findViewById(R.id.tv_label_0);
        data1Text = view.findViewById(R.id.tv_data_1);
        label1Text = view.findViewById(R.id.tv_label_1);
        data2Text = view.findViewById(R.id.tv_data_2);
        label2Text = view.findViewById(R.id.tv_label_2);
    }

    @Override
    public int getWorkoutType() {
        Context context = getContext();
        int bgResId = 0;
        if (context != null) {
            bgResId = ThemeUtils.Companion.resolveThemeAttr(context, R.attr.plan_workout_bg_drawable);
        }
        if (bgResId == 0) {
            bgResId = R.drawable.shape_tracking_bg;
        }
        return bgResId;
    }


    /**
     * Each getter follows Kotlin's lateinit rule: an unset field makes Intrinsics throw
     * UninitializedPropertyAccessException, so the null return after it is never reached.
     */
    public final String[] getDistUnits() {
        String[] strArr = this.distUnitArray;
        if (strArr != null) {
            return strArr;
        }
        Intrinsics.throwUninitializedPropertyAccessException("distUnitArray");
        return null;
    }
    public final TrackingLockFragment getLockFrag() {
        TrackingLockFragment trackingLockFragment = this.lockFrag;
        if (trackingLockFragment != null) {
            return trackingLockFragment;
        }
        Intrinsics.throwUninitializedPropertyAccessException("lockFrag");
        return null;
    }
    public final MusicControllerFragment getMusicFrag() {
        MusicControllerFragment musicControllerFragment = this.musicFrag;
        if (musicControllerFragment != null) {
            return musicControllerFragment;
        }
        Intrinsics.throwUninitializedPropertyAccessException("musicFrag");
        return null;
    }
    public final PauseFragment getPauseFrag() {
        PauseFragment pauseFragment = this.pauseFrag;
        if (pauseFragment != null) {
            return pauseFragment;
        }
        Intrinsics.throwUninitializedPropertyAccessException("pauseFrag");
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // super runs first so the base class finishes its own view setup before colors, child
        // fragments and listeners are attached here.
        super.onViewCreated(view, savedInstanceState);

        Context context = view.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        setupWorkoutView(context);
    }
    /**
     * Each setter rejects a null argument through Intrinsics, so the fields can only go from unset
     * to a non-null value.
     */
    public final void setDistUnits(String[] strArr) {
        Intrinsics.checkNotNullParameter(strArr, "<set-?>");
        this.distUnitArray = strArr;
    }
    public final void setLockFrag(TrackingLockFragment trackingLockFragment) {
        Intrinsics.checkNotNullParameter(trackingLockFragment, "<set-?>");
        this.lockFrag = trackingLockFragment;
    }
    public final void setMusicFrag(MusicControllerFragment musicControllerFragment) {
        Intrinsics.checkNotNullParameter(musicControllerFragment, "<set-?>");
        this.musicFrag = musicControllerFragment;
    }
    public final void setPauseFrag(PauseFragment pauseFragment) {
        Intrinsics.checkNotNullParameter(pauseFragment, "<set-?>");
        this.pauseFrag = pauseFragment;
    }

    private final void setupWorkoutView(final Context context) {
        this.grayColor = ContextCompat.getColor(context, R.color.gray_717a86);
        this.whiteColor = ContextCompat.getColor(context, R.color.white);
        this.warmCoolColor = ContextCompat.getColor(context, R.color.wp_lock_progress_warm_cool);
        this.walkColor = ContextCompat.getColor(context, R.color.wp_lock_progress_walk);
        this.walkFastColor = ContextCompat.getColor(context, R.color.wp_lock_progress_walk_fast);
        // Each child fragment comes from BaseFragment.getOrCreate with the child fragment manager.
        // The cast matches the class passed in, and the null check message is only diagnostic
        // text.
        BaseFragment frag = BaseFragment.getOrCreate(getChildFragmentManager(), (Class<? extends BaseFragment>) MusicControllerFragment.class);
        Intrinsics.checkNotNullExpressionValue(frag, "getFrag(childFragmentMan\u2026llerFragment::class.java)");
        setMusicFrag((MusicControllerFragment) frag);
        BaseFragment frag2 = BaseFragment.getOrCreate(getChildFragmentManager(), (Class<? extends BaseFragment>) PauseFragment.class);
        Intrinsics.checkNotNullExpressionValue(frag2, "getFrag(childFragmentMan\u2026auseFragment::class.java)");
        setPauseFrag((PauseFragment) frag2);
        BaseFragment frag3 = BaseFragment.getOrCreate(getChildFragmentManager(), (Class<? extends BaseFragment>) TrackingLockFragment.class);
        Intrinsics.checkNotNullExpressionValue(frag3, "getFrag(childFragmentMan\u2026LockFragment::class.java)");
        setLockFrag((TrackingLockFragment) frag3);
        this.useMetric = StepUtils.hasLocationPermission(context);
        String string = context.getString(R.string.unit_km);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.unit_km)");
        String string2 = context.getString(R.string.unit_miles);
        Intrinsics.checkNotNullExpressionValue(string2, "context.getString(R.string.unit_miles)");
        String string3 = context.getString(R.string.time_hour);
        Intrinsics.checkNotNullExpressionValue(string3, "context.getString(R.string.time_hour)");
        String string4 = context.getString(R.string.min);
        Intrinsics.checkNotNullExpressionValue(string4, "context.getString(R.string.min)");
        String string5 = context.getString(R.string.kcal);
        Intrinsics.checkNotNullExpressionValue(string5, "context.getString(R.string.kcal)");
        // The array order matters: the metric observer reads index 0 for metric and index 1
        // otherwise.
        setDistUnits(new String[]{string, string2, string3, string4, string5});

        // Each listener captures the context passed to setupWorkoutView and logs a click with the
        // workout name before acting. Here the UI status is set to the ordinal of
        // UiState.UI_ShowMap.
        this.mapIcon.setOnClickListener(v -> {
            EventLogger.logEventWithTimestamp(context, "点击", getWorkoutName(), "地图", null);
            getViewModel().getUiStatus().setValue(UiState.UI_ShowMap.ordinal());
        });
        this.lockIcon.setOnClickListener(v -> {
            EventLogger.logEventWithTimestamp(context, "点击", getWorkoutName(), "Lock", null);
            // Writing 1 to pause status sends the pause-status observer into its locked case,
            // which swaps in the lock fragment.
            getViewModel().getPauseStatus().setValue(1);
        });
        this.pauseText.setOnClickListener(v -> {
            // Writing 2 selects the paused case, which shows the pause fragment over the cover
            // area.
            getViewModel().getPauseStatus().setValue(2);
            sendEvent261(v.getId());
        });
        this.settingsIcon.setOnClickListener(v -> sendEvent261(v.getId()));
        this.preWorkoutIcon.setOnClickListener(v -> {
            EventLogger.logEventWithTimestamp(context, "点击", getWorkoutName(), "上一训练", null);
            // Previous and next share event 4102 and differ only in the boolean: false for
            // previous, true for next.
            sendEventWithData(4102, false);
        });
        this.nextWorkoutIcon.setOnClickListener(v -> {
            EventLogger.logEventWithTimestamp(context, "点击", getWorkoutName(), "下一训练", null);
            sendEventWithData(4102, true);
        });
        boolean isTreadmill = WorkoutUtils.isTreadmill(context);
        this.mapDisabled = isTreadmill;
        // On a treadmill the map control is dimmed to 30% alpha and disabled, and the ripple is
        // hidden with 8 (View.GONE). The distance and pace values and their labels turn gray,
        // while the calorie label stays white.
        if (isTreadmill) {
            this.mapIcon.setAlpha(0.3f);
            this.mapIcon.setEnabled(false);
            this.mapRippleIcon.setVisibility(8);

            data0Text.setTextColor(grayColor);
            data1Text.setTextColor(grayColor);

            label0Text.setTextColor(grayColor);
            label1Text.setTextColor(grayColor);
            // The calorie label keeps the normal color in both modes
            label2Text.setTextColor(whiteColor);
        } else {
            // The pulsing ripple background is added only while WorkoutUtils.mapClickedFlag
            // reports false. The two sizes, 50dp and 30dp, are converted to pixels before
            // PulseDrawable gets them.
            if (!WorkoutUtils.mapClickedFlag(context, null)) {
                float dpToPx = DimenUtil.dpToPx(context, 50.0f);
                float dpToPx2 = DimenUtil.dpToPx(context, 30.0f);
                PulseDrawable pulseDrawable = new PulseDrawable(dpToPx, dpToPx2);

                this.mapRippleIcon.setBackground(pulseDrawable);
            }

            data0Text.setTextColor(whiteColor);
            data1Text.setTextColor(whiteColor);

            label0Text.setTextColor(whiteColor);
            label1Text.setTextColor(whiteColor);
            label2Text.setTextColor(whiteColor);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Every observer is bound to getViewLifecycleOwner, so it stops when this fragment's view
        // is destroyed and is added again on the next onActivityCreated.
        super.onActivityCreated(savedInstanceState);

        LiveData<Boolean> liveData = getViewModel().getMetricUnits();
        // On a unit change the total-progress text is cleared until the next session update. The
        // distance label takes km or miles from the cached array, and the speed label takes kmh or
        // mph.
        liveData.observe(getViewLifecycleOwner(), isMetric -> {
            if (isMetric != null) {
                Context context = data0Text.getContext();
                totalProgressText.setText("");
                label0Text.setText(getDistUnits()[isMetric ? 0 : 1]);
                label2Text.setText(context.getString(R.string.kcal));
                int labelId = isMetric ? R.string.kmh : R.string.mph;
                label1Text.setText(context.getString(labelId));
            }
        });
        // Each case sets the pause-hide group, the lock background and the child fragments.
        // Child-fragment changes go into one transaction committed with commitNow, so the swap is
        // done before the progress color is updated below. Values outside 0 to 2 skip the switch
        // but still reach the color update.
        getViewModel().getPauseStatus().observe(getViewLifecycleOwner(), mode -> {
            if (mode != null) {
                FragmentTransaction b10;
                BaseFragment frag;
                BaseFragment frag2;
                BaseFragment frag3;

                // 0: running, 1: locked, 2: paused
                switch (mode) {
                    case 0:
                        this.pauseHideGroup.setVisibility(View.VISIBLE);
                        // updatePreLayout reapplies the Group's visibility to the views it
                        // references in rootLayout, so the change shows without waiting for the
                        // next layout pass.
                        this.pauseHideGroup.updatePreLayout(this.rootLayout);
                        this.lockBgView.setVisibility(View.INVISIBLE);

                        // While running, the previous-workout icon is shown only when the current
                        // segment is not the first.
                        updatePreWorkoutVisibility(getViewModel().getSessionData().getValue(), false);

                        nextWorkoutIcon.setVisibility(View.VISIBLE);

                        b10 = getChildFragmentManager().beginTransaction();
                        Intrinsics.checkNotNullExpressionValue(b10, "childFragmentManager.beginTransaction()");

                        // Running state: the music controller is attached in fl_music_area, while
                        // the pause and lock fragments are detached from the cover area.
                        frag2 = BaseFragment.attachFragment(getMusicFrag(), getChildFragmentManager(), b10, R.id.fl_music_area);
                        Intrinsics.checkNotNullExpressionValue(frag2, "showFrag(\n              \u2026                        )");
                        setMusicFrag((MusicControllerFragment) frag2);

                        frag2 = BaseFragment.detachFragment(getPauseFrag(), getChildFragmentManager(), b10, R.id.cover);
                        Intrinsics.checkNotNullExpressionValue(frag2, "hideFrag(pauseFrag, chil\u2026 transaction, R.id.cover)");
                        setPauseFrag((PauseFragment) frag2);

                        frag3 = BaseFragment.detachFragment(getLockFrag(), getChildFragmentManager(), b10, R.id.cover);
                        Intrinsics.checkNotNullExpressionValue(frag3, "hideFrag(lockFrag, child\u2026 transaction, R.id.cover)");
                        setLockFrag((TrackingLockFragment) frag3);
                        b10.commitNow();
                        break;
                    case 1:
                        this.pauseHideGroup.setVisibility(View.INVISIBLE);
                        this.pauseHideGroup.updatePreLayout(this.rootLayout);
                        this.lockBgView.setVisibility(View.VISIBLE);

                        // Locked state hides the previous and next icons and shows the lock
                        // background behind the lock fragment.
                        updatePreWorkoutVisibility(getViewModel().getSessionData().getValue(), true);

                        nextWorkoutIcon.setVisibility(View.INVISIBLE);

                        b10 = getChildFragmentManager().beginTransaction();
                        Intrinsics.checkNotNullExpressionValue(b10, "childFragmentManager.beginTransaction()");

                        // The music controller is detached and the lock fragment takes the cover
                        // area.
                        frag = BaseFragment.detachFragment(getMusicFrag(), getChildFragmentManager(), b10, R.id.fl_music_area);
                        Intrinsics.checkNotNullExpressionValue(frag, "hideFrag(\n              \u2026                        )");
                        setMusicFrag((MusicControllerFragment) frag);

                        frag = BaseFragment.attachFragment(getLockFrag(), getChildFragmentManager(), b10, R.id.cover);
                        Intrinsics.checkNotNullExpressionValue(frag, "showFrag(lockFrag, child\u2026 transaction, R.id.cover)");
                        setLockFrag((TrackingLockFragment) frag);
                        b10.commitNow();
                        break;
                    case 2:
                        // Paused state hides the group and the lock background; the previous and
                        // next icons are left as they were.
                        this.pauseHideGroup.setVisibility(View.INVISIBLE);
                        this.pauseHideGroup.updatePreLayout(this.rootLayout);
                        this.lockBgView.setVisibility(View.INVISIBLE);

                        b10 = getChildFragmentManager().beginTransaction();
                        Intrinsics.checkNotNullExpressionValue(b10, "childFragmentManager.beginTransaction()");

                        frag = BaseFragment.detachFragment(getMusicFrag(), getChildFragmentManager(), b10, R.id.fl_music_area);
                        Intrinsics.checkNotNullExpressionValue(frag, "hideFrag(\n              \u2026                        )");
                        setMusicFrag((MusicControllerFragment) frag);

                        frag2 = BaseFragment.attachFragment(getPauseFrag(), getChildFragmentManager(), b10, R.id.cover);
                        Intrinsics.checkNotNullExpressionValue(frag2, "showFrag(pauseFrag, chil\u2026 transaction, R.id.cover)");
                        setPauseFrag((PauseFragment) frag2);
                        b10.commitNow();
                        break;
                }

                // After a mode change the progress bar is recolored for the current stage, since
                // locked mode uses stage colors and the other modes pass -1.
                ProgressData progressData = getViewModel().getSessionData().getValue();
                if (progressData != null) {
                    updateProgressColor(mode, progressData.getStage());
                }
            }
        });

        LiveData<Float> distanceLiveData = getViewModel().getDistance();
        distanceLiveData.observe(getViewLifecycleOwner(), distance -> {
            if (distance != null) {
                float distanceVal = distance.floatValue();
                Boolean isMetricWrapped = getViewModel().getMetricUnits().getValue();
                // A missing unit value is treated as imperial, so the distance, assumed to arrive
                // in kilometers, is converted to miles.
                boolean isMetric = isMetricWrapped != null ? isMetricWrapped.booleanValue() : false;

                if (!isMetric) {
                    distanceVal = SpeedCalculator.kilometersToMiles(distanceVal);
                }

                // Two decimals in the default locale, so 3.14159 becomes "3.14", and some locales
                // use a comma as the separator.
                String text = String.format("%.2f", Arrays.copyOf(new Object[]{distanceVal}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(this, *args)");

                data0Text.setText(text);
            }
        });
        getViewModel().getCalories().observe(getViewLifecycleOwner(), secondary -> {
            if (secondary != null) {
                // One decimal in the default locale: 123.456 becomes "123.5".
                String text = String.format("%.1f", Arrays.copyOf(new Object[]{secondary}, 1));
                Intrinsics.checkNotNullExpressionValue(text, "format(this, *args)");
                data2Text.setText(text);
            }
        });
        getViewModel().getPace().observe(getViewLifecycleOwner(), speed -> {
            if (speed != null) {
                float speedVal = speed.floatValue();

                Boolean isMetricWrapped = getViewModel().getMetricUnits().getValue();
                boolean isMetric = isMetricWrapped != null ? isMetricWrapped.booleanValue() : false;

                // With the map disabled pace is always 0. Otherwise calcPace gets 1 for imperial
                // and 0 for metric, and the result is truncated to int before formatting, so 7.9
                // becomes 7.
                float pace = mapDisabled ? 0.0f : WorkoutUtils.calcPace(speedVal, !isMetric ? 1 : 0);
                String text = DistanceFormatter.Companion.formatPace((int) pace);
                data1Text.setText(text);
            }
        });
        getViewModel().getSegments().observe(getViewLifecycleOwner(), segments -> {
            // Segments pass straight through to the segment bar, with no null check here.
            progressSegmentView.setSegments(segments);
        });


        getViewModel().getSessionData().observe(getViewLifecycleOwner(), progressData -> {
            // The shown index is one-based and capped at the total: current 2 of 5 shows "3/5",
            // and current 5 of 5 stays "5/5". progressData is dereferenced without a null check.
            int index = progressData.getCurrentSegment() < progressData.getTotalSegments()
                    ? progressData.getCurrentSegment() + 1 : progressData.getTotalSegments();
            String n = String.format(WorkoutUtils.getAppLocale(totalProgressText.getContext()), "%d/%d",
                    Arrays.copyOf(new Object[]{index, progressData.getTotalSegments()}, 2));
            Intrinsics.checkNotNullExpressionValue(n, "format(locale, format, *args)");
            totalProgressText.setText(n);

            // Time is truncated to int for the segment bar; the same raw value drives the percent
            // below.
            progressSegmentView.setProgress(progressData.getCurrentSegment(), (int)progressData.getTime());


            float percent;
            // Fraction of the total done: time 30 of total 120 gives 0.25. A total of 0 or less
            // draws a full bar instead of dividing by zero.
            if (progressData.getTotal() > 0) {
                percent = (float) progressData.getTime() / (float) progressData.getTotal();
            } else {
                percent = 1.0f;
            }
            progressRectLayout.setProgressPercent(percent);
            // postInvalidate asks for a redraw on the UI thread after the new percent is set.
            progressRectLayout.postInvalidate();

            // The remaining amount is total minus time, truncated to int: 120 minus 30 passes 90
            // to formatDuration.
            String timeStr = WorkoutUtils.formatDuration((int) (progressData.getTotal() - progressData.getTime()), false);
            timeText.setText(timeStr);

            workoutStatusText.setText(progressData.getStageName());
            timeLeftText.setText(WorkoutUtils.formatMinutesText(getContext(), progressData.getRemaining()));


            // Pause status is read again here so session updates keep the previous icon hidden
            // while locked and keep the stage color current.
            Integer modeInt = getViewModel().getPauseStatus().getValue();
            boolean isLocked = modeInt != null && modeInt == 1;
            updatePreWorkoutVisibility(progressData, isLocked);

            if (modeInt != null) {
                updateProgressColor(modeInt, progressData.getStage());
            }
        });
    }

    /**
     * The previous icon is visible only when data exists, the current segment is not 0, and the
     * screen is not locked; otherwise it gets 4 (View.INVISIBLE), which keeps its layout space.
     */
    private void updatePreWorkoutVisibility(ProgressData progressData, boolean isLock) {
        int visibility;
        if (progressData != null && progressData.getCurrentSegment() != 0) {
            if (isLock) {
                visibility = 4;
            } else {
                visibility = View.VISIBLE;
            }
        } else {
            visibility = 4;
        }

        ImageView imageView = this.preWorkoutIcon;
        // Guards against a call before bindViews has set the icon; the Intrinsics call throws, so
        // the null assignment is never used.
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_pre_workout");
            imageView = null;
        }

        imageView.setVisibility(visibility);
    }
    /**
     * Only locked mode (1) maps stage to color: stages 0 and 3 use the warm/cool color, 1 the walk
     * color, 2 the walk-fast color. Any other stage or mode passes -1 to the progress layout.
     */
    private void updateProgressColor(int mode, int progressColorMode) {
        int colorRes;
        if (mode == 1) {
            switch (progressColorMode) {
                case 0:
                    colorRes = warmCoolColor;
                    break;
                case 1:
                    colorRes = this.walkColor;
                    break;
                case 2:
                    colorRes = walkFastColor;
                    break;
                case 3:
                    colorRes = warmCoolColor;
                    break;
                default:
                    colorRes = -1;
                    break;
            }
        } else {
            colorRes = -1;
        }

        this.progressRectLayout.setProgressColor(colorRes);
    }

}
