/*
 * Drives the workout ready screen: onCreateView inflates frag_workout_ready and binds its views,
 * onViewCreated fills placeholder stats and wires the buttons, and onActivityCreated subscribes to
 * three streams of the shared view model. A metric-unit change swaps two label texts. Session
 * progress updates the remaining-time text and the progress rectangle. The pause status switches
 * between the running controls, a lock background and a child PauseFragment shown in R.id.cover.
 * The pause button here writes 2 to that status and PauseFragment's resume writes 0, so the two
 * screens steer each other only through the view model.
 */
package app.ui3;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.BaseFragment;

import format.DistanceFormatter;

import app.web.NotificationHelper;

import java.util.Arrays;

import model.ProgressData;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import steptracker.stepcounter.pedometer.view.ProgressRectFrameLayout;

import kotlin.jvm.internal.Intrinsics;

import app.workout2.ThemeUtils;

import app.util.EventLogger;
import app.util.StepUtils;

public final class WorkoutReadyFragment extends WorkoutMainFragment {
    private TextView data0;
    private TextView data1;
    private TextView data2;
    private boolean isMetric;
    private TextView label0;
    private TextView label1;
    private ConstraintLayout rootLayout;
    private ImageView nextWorkoutButton;
    /**
     * The child overlay that the pause observer attaches and detaches. It is first set in
     * setupViews and then replaced by whatever BaseFragment.attachFragment or detachFragment
     * returns.
     */
    public PauseFragment pauseFrag;
    private Group pauseGroup;
    private ImageView pauseButton;
    private ImageView preWorkoutButton;
    private ProgressRectFrameLayout progressLayout;
    private ImageView settingsButton;
    private TextView skipButton;
    private TextView timeLeftText;
    private TextView timeText;
    private View lockBackground;
    public String[] units;

    /**
     * Looks up every view the other methods use and casts it to its widget type. The non-null
     * checks make a missing id fail here, naming the id, instead of on first use. Later code still
     * guards each field, because the fields start out unset.
     */
    private final void bindViews(View view2) {
        View findViewById = view2.findViewById(R.id.root);
        Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.root)");
        this.rootLayout = (ConstraintLayout) findViewById;
        View findViewById2 = view2.findViewById(R.id.v_lock_bg);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "rootView.findViewById(R.id.v_lock_bg)");
        this.lockBackground = findViewById2;
        View findViewById3 = view2.findViewById(R.id.iv_settings);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "rootView.findViewById(R.id.iv_settings)");
        this.settingsButton = (ImageView) findViewById3;
        View findViewById4 = view2.findViewById(R.id.tv_time_left);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "rootView.findViewById(R.id.tv_time_left)");
        this.timeLeftText = (TextView) findViewById4;
        View findViewById5 = view2.findViewById(R.id.g_pause_hide);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "rootView.findViewById(R.id.g_pause_hide)");
        this.pauseGroup = (Group) findViewById5;
        View findViewById6 = view2.findViewById(R.id.prl_progress);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "rootView.findViewById(R.id.prl_progress)");
        this.progressLayout = (ProgressRectFrameLayout) findViewById6;
        View findViewById7 = view2.findViewById(R.id.tv_time);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "rootView.findViewById(R.id.tv_time)");
        this.timeText = (TextView) findViewById7;
        View findViewById8 = view2.findViewById(R.id.iv_pre_workout);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "rootView.findViewById(R.id.iv_pre_workout)");
        this.preWorkoutButton = (ImageView) findViewById8;
        View findViewById9 = view2.findViewById(R.id.iv_nxt_workout);
        Intrinsics.checkNotNullExpressionValue(findViewById9, "rootView.findViewById(R.id.iv_nxt_workout)");
        this.nextWorkoutButton = (ImageView) findViewById9;
        View findViewById10 = view2.findViewById(R.id.tv_data_0);
        Intrinsics.checkNotNullExpressionValue(findViewById10, "rootView.findViewById(R.id.tv_data_0)");
        this.data0 = (TextView) findViewById10;
        View findViewById11 = view2.findViewById(R.id.tv_label_0);
        Intrinsics.checkNotNullExpressionValue(findViewById11, "rootView.findViewById(R.id.tv_label_0)");
        this.label0 = (TextView) findViewById11;
        View findViewById12 = view2.findViewById(R.id.tv_data_1);
        Intrinsics.checkNotNullExpressionValue(findViewById12, "rootView.findViewById(R.id.tv_data_1)");
        this.data1 = (TextView) findViewById12;
        View findViewById13 = view2.findViewById(R.id.tv_label_1);
        Intrinsics.checkNotNullExpressionValue(findViewById13, "rootView.findViewById(R.id.tv_label_1)");
        this.label1 = (TextView) findViewById13;
        View findViewById14 = view2.findViewById(R.id.tv_data_2);
        Intrinsics.checkNotNullExpressionValue(findViewById14, "rootView.findViewById(R.id.tv_data_2)");
        this.data2 = (TextView) findViewById14;
        View findViewById15 = view2.findViewById(R.id.iv_pause);
        Intrinsics.checkNotNullExpressionValue(findViewById15, "rootView.findViewById(R.id.iv_pause)");
        this.pauseButton = (ImageView) findViewById15;
        View findViewById16 = view2.findViewById(R.id.tv_skip);
        Intrinsics.checkNotNullExpressionValue(findViewById16, "rootView.findViewById(R.id.tv_skip)");
        this.skipButton = (TextView) findViewById16;
    }

    /**
     * A null value leaves both labels unchanged. The boolean picks one of two string pairs: label1
     * gets the first string of the pair and label0 the second. Both are read through data0's
     * context, so the views must already be bound.
     */
    private static final void onUnitChanged(WorkoutReadyFragment workoutReadyFragment, Boolean bool) {
        Intrinsics.checkNotNullParameter(workoutReadyFragment, "this$0");
        if (bool != null) {
            boolean booleanValue = bool.booleanValue();
            TextView textView = workoutReadyFragment.data0;
            TextView labelView = null;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
                textView = null;
            }
            Context context = textView.getContext();
            int i10 = booleanValue ? 2131886925 : 2131886926;
            int i11 = booleanValue ? 2131886924 : 2131886921;
            TextView textView2 = workoutReadyFragment.label1;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
                textView2 = null;
            }
            textView2.setText(context.getString(i10));
            TextView textView3 = workoutReadyFragment.label0;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
            } else {
                labelView = textView3;
            }
            labelView.setText(context.getString(i11));
        }
    }

    // 0 hides the pause screen, 1 shows the lock background, 2 shows the pause screen
    private static final void onPauseStateChanged(WorkoutReadyFragment workoutReadyFragment, Integer num) {
        // Runs on every write of the pause status; values other than 0, 1 and 2 change nothing.
        // Each handled branch sets the Group's visibility (0 visible, 4 invisible) and then calls
        // updatePreLayout with the root, so the views the Group references take that visibility.
        Intrinsics.checkNotNullParameter(workoutReadyFragment, "this$0");
        if (num != null) {
            int intValue = num.intValue();
            View lockView = null;
            if (intValue != 0) {
                // The running controls are hidden behind the lock background, but no fragment
                // transaction runs, so the PauseFragment keeps whatever attach state it had.
                if (intValue == 1) {
                    Group group = workoutReadyFragment.pauseGroup;
                    if (group == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                        group = null;
                    }
                    group.setVisibility(4);
                    Group group2 = workoutReadyFragment.pauseGroup;
                    if (group2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                        group2 = null;
                    }
                    ConstraintLayout constraintLayout2 = workoutReadyFragment.rootLayout;
                    if (constraintLayout2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        constraintLayout2 = null;
                    }
                    group2.updatePreLayout(constraintLayout2);
                    View view2 = workoutReadyFragment.lockBackground;
                    if (view2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("v_lock_bg");
                    } else {
                        lockView = view2;
                    }
                    lockView.setVisibility(0);
                } else if (intValue == 2) {
                    Group group5 = workoutReadyFragment.pauseGroup;
                    if (group5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                        group5 = null;
                    }
                    group5.setVisibility(4);
                    Group group6 = workoutReadyFragment.pauseGroup;
                    if (group6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                        group6 = null;
                    }
                    ConstraintLayout constraintLayout4 = workoutReadyFragment.rootLayout;
                    if (constraintLayout4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        constraintLayout4 = null;
                    }
                    group6.updatePreLayout(constraintLayout4);
                    View view4 = workoutReadyFragment.lockBackground;
                    if (view4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("v_lock_bg");
                    } else {
                        lockView = view4;
                    }
                    lockView.setVisibility(4);
                    // Attaches the stored PauseFragment into R.id.cover and stores the fragment
                    // returned. commitNow executes the transaction synchronously, so the overlay
                    // is in place when this observer returns.
                    FragmentTransaction l12 = workoutReadyFragment.getChildFragmentManager().beginTransaction();
                    Intrinsics.checkNotNullExpressionValue(l12, "childFragmentManager.beginTransaction()");
                    PauseFragment pauseFragment6 = (PauseFragment) BaseFragment.attachFragment(workoutReadyFragment.getPauseFrag(), workoutReadyFragment.getChildFragmentManager(), l12, R.id.cover);
                    Intrinsics.checkNotNullExpressionValue(pauseFragment6, "showFrag(pauseFrag, chil… transaction, R.id.cover)");
                    workoutReadyFragment.setPauseFrag(pauseFragment6);
                    l12.commitNow();
                }
            } else {
                // Shows the running controls again, hides the lock background and detaches the
                // pause overlay, also committed at once with commitNow.
                Group group7 = workoutReadyFragment.pauseGroup;
                if (group7 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                    group7 = null;
                }
                group7.setVisibility(0);
                Group group8 = workoutReadyFragment.pauseGroup;
                if (group8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                    group8 = null;
                }
                ConstraintLayout constraintLayout5 = workoutReadyFragment.rootLayout;
                if (constraintLayout5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    constraintLayout5 = null;
                }
                group8.updatePreLayout(constraintLayout5);
                View view5 = workoutReadyFragment.lockBackground;
                if (view5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("v_lock_bg");
                } else {
                    lockView = view5;
                }
                lockView.setVisibility(4);
                FragmentTransaction l10 = workoutReadyFragment.getChildFragmentManager().beginTransaction();
                Intrinsics.checkNotNullExpressionValue(l10, "childFragmentManager.beginTransaction()");
                PauseFragment pauseFragment2 = (PauseFragment) BaseFragment.detachFragment(workoutReadyFragment.getPauseFrag(), workoutReadyFragment.getChildFragmentManager(), l10, R.id.cover);
                Intrinsics.checkNotNullExpressionValue(pauseFragment2, "hideFrag(pauseFrag, chil… transaction, R.id.cover)");
                workoutReadyFragment.setPauseFrag(pauseFragment2);
                l10.commitNow();
            }
        }
    }

    /**
     * Unlike the other observers it has no null check, so each update must carry a ProgressData.
     */
    private static final void onProgressChanged(WorkoutReadyFragment workoutReadyFragment, ProgressData progressData) {
        Intrinsics.checkNotNullParameter(workoutReadyFragment, "this$0");
        // The remaining time is total minus elapsed, cast to int before formatting; for example,
        // total 30 and time 12 display the formatted value of 18.
        String formatDuration = NotificationHelper.formatDuration((int) (progressData.getTotal() - progressData.getTime()), false);
        TextView textView = workoutReadyFragment.timeText;
        FrameLayout progressFrame = null;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_time");
            textView = null;
        }
        textView.setText(formatDuration);
        // Only a positive total is used as a divisor. A zero or negative total draws the rectangle
        // full, at 1.0.
        if (progressData.getTotal() > 0) {
            ProgressRectFrameLayout progressRectFrameLayout2 = workoutReadyFragment.progressLayout;
            if (progressRectFrameLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prl_progress");
                progressRectFrameLayout2 = null;
            }
            progressRectFrameLayout2.setProgressPercent(progressData.getTime() / progressData.getTotal());
        } else {
            ProgressRectFrameLayout progressRectFrameLayout3 = workoutReadyFragment.progressLayout;
            if (progressRectFrameLayout3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prl_progress");
                progressRectFrameLayout3 = null;
            }
            progressRectFrameLayout3.setProgressPercent(1.0f);
        }
        ProgressRectFrameLayout progressRectFrameLayout4 = workoutReadyFragment.progressLayout;
        if (progressRectFrameLayout4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prl_progress");
        } else {
            progressFrame = progressRectFrameLayout4;
        }
        // Queues a redraw so the new percent appears.
        progressFrame.postInvalidate();
    }

    /**
     * Runs from onViewCreated, after bindViews has set every view field, and before
     * onActivityCreated registers the observers that read pauseFrag.
     */
    private final void setupViews(Context context) {
        // The PauseFragment comes from the child fragment manager through BaseFragment.getOrCreate
        // and becomes pauseFrag. The pause observer later attaches or detaches this instance.
        PauseFragment pauseFragment = (PauseFragment) BaseFragment.getOrCreate(getChildFragmentManager(), PauseFragment.class);
        Intrinsics.checkNotNullExpressionValue(pauseFragment, "getFrag(childFragmentMan…auseFragment::class.java)");
        setPauseFrag(pauseFragment);
        boolean hasLocationPermission = StepUtils.hasLocationPermission(context);
        this.isMetric = hasLocationPermission;
        // The five strings are resolved once, from this context, and kept through setUnits.
        String[] strArr = {context.getString(2131886921), context.getString(2131886924), context.getString(2131886866), context.getString(2131886471), context.getString(2131886431)};
        setUnits(strArr);
        ImageView imageView = this.settingsButton;
        TextView textView = null;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_settings");
            imageView = null;
        }
        imageView.setOnClickListener(view -> onSettingsClick(this, view));
        ImageView imageView2 = this.preWorkoutButton;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_pre_workout");
            imageView2 = null;
        }
        imageView2.setOnClickListener(view -> onPreWorkoutClick(this, view));
        ImageView imageView3 = this.nextWorkoutButton;
        if (imageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_nxt_workout");
            imageView3 = null;
        }
        imageView3.setOnClickListener(view -> onNextWorkoutClick(this, view));
        ImageView imageView4 = this.pauseButton;
        if (imageView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_pause");
            imageView4 = null;
        }
        imageView4.setOnClickListener(view -> onPauseClick(this, view));
        TextView textView2 = this.skipButton;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_skip");
            textView2 = null;
        }
        // The skip listener captures this context so that the click can log an event with it.
        textView2.setOnClickListener(view -> onSkipClick(this, context, view));
        TextView textView3 = this.timeLeftText;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_time_left");
            textView3 = null;
        }
        // Formats with NotificationHelper's locale and the fixed counts 4 and 4, giving the label
        // string followed by "4/4".
        String format = String.format(NotificationHelper.getLocale(), "%s %d/%d", Arrays.copyOf(new Object[]{context.getString(2131886943), 4, 4}, 3));
        Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
        textView3.setText(format);
        TextView textView4 = this.data0;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
            textView4 = null;
        }
        // Starting placeholders: data0 shows zero with two decimals, data1 shows formatTime(0),
        // and data2 shows zero with one decimal. This String.format call takes no locale argument,
        // so the default locale decides the separator, for example "0,00".
        Object[] objArr = {Float.valueOf(0.0f)};
        String format2 = String.format("%.2f", Arrays.copyOf(objArr, objArr.length));
        Intrinsics.checkNotNullExpressionValue(format2, "format(this, *args)");
        textView4.setText(format2);
        TextView textView5 = this.data1;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
            textView5 = null;
        }
        textView5.setText(DistanceFormatter.Companion.formatTime(0));
        TextView textView6 = this.data2;
        if (textView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_2");
        } else {
            textView = textView6;
        }
        Object[] objArr2 = {Float.valueOf(0.0f)};
        String format3 = String.format("%.1f", Arrays.copyOf(objArr2, objArr2.length));
        Intrinsics.checkNotNullExpressionValue(format3, "format(this, *args)");
        textView.setText(format3);
    }

    /**
     * Passes only the clicked view's id to sendEvent261, as onPauseClick does.
     */
    private static final void onSettingsClick(WorkoutReadyFragment workoutReadyFragment, View view2) {
        Intrinsics.checkNotNullParameter(workoutReadyFragment, "this$0");
        workoutReadyFragment.sendEvent261(view2.getId());
    }

    /**
     * The previous and next buttons both send event 4102 and differ only in the boolean: false
     * here, true for next.
     */
    private static final void onPreWorkoutClick(WorkoutReadyFragment workoutReadyFragment, View view2) {
        Intrinsics.checkNotNullParameter(workoutReadyFragment, "this$0");
        workoutReadyFragment.sendEventWithData(4102, Boolean.FALSE);
    }

    private static final void onNextWorkoutClick(WorkoutReadyFragment workoutReadyFragment, View view2) {
        Intrinsics.checkNotNullParameter(workoutReadyFragment, "this$0");
        workoutReadyFragment.sendEventWithData(4102, Boolean.TRUE);
    }

    /**
     * The pause status becomes 2 before the event is sent. The pause observer then hides the
     * controls and attaches the PauseFragment.
     */
    private static final void onPauseClick(WorkoutReadyFragment workoutReadyFragment, View view2) {
        Intrinsics.checkNotNullParameter(workoutReadyFragment, "this$0");
        workoutReadyFragment.getViewModel().getPauseStatus().setValue(2);
        workoutReadyFragment.sendEvent261(view2.getId());
    }

    /**
     * Sends the same 4102/true event as the next button, then logs a timestamped event. The label
     * passed to the log comes from getWorkoutName: the host's ad placement, or "WorkoutContent".
     */
    private static final void onSkipClick(WorkoutReadyFragment workoutReadyFragment, Context context, View view2) {
        Intrinsics.checkNotNullParameter(workoutReadyFragment, "this$0");
        Intrinsics.checkNotNullParameter(context, "$context");
        workoutReadyFragment.sendEventWithData(4102, Boolean.TRUE);
        EventLogger.logEventWithTimestamp(context, "点击", workoutReadyFragment.getWorkoutName(), "跳过Ready", null);
    }

    /**
     * Returns false in every case.
     */
    @Override
    public boolean isFragmentReady() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        View inflate = layoutInflater.inflate(R.layout.frag_workout_ready, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        bindViews(inflate);
        return inflate;
    }

    /**
     * With a context, returns the drawable that the current theme gives to
     * plan_workout_bg_drawable, resolved through ThemeUtils. With no context, as when detached, it
     * falls back to shape_tracking_bg.
     */
    @Override
    public int getWorkoutType() {
        Context context = getContext();
        if (context != null) {
            return ThemeUtils.Companion.resolveThemeAttr(context, R.attr.plan_workout_bg_drawable);
        }
        return R.drawable.shape_tracking_bg;
    }

    /**
     * Throws UninitializedPropertyAccessException until setupViews has stored a fragment.
     */
    public final PauseFragment getPauseFrag() {
        PauseFragment pauseFragment = this.pauseFrag;
        if (pauseFragment != null) {
            return pauseFragment;
        }
        Intrinsics.throwUninitializedPropertyAccessException("pauseFrag");
        return null;
    }

    /**
     * The observers are tied to the view lifecycle owner, so they are removed when the view is
     * destroyed and a recreated view gets new ones. A stream that already holds a value delivers
     * it once the owner is active. Every handler touches bound views, which onCreateView has set
     * up earlier in the lifecycle.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getViewModel().getMetricUnits().observe(getViewLifecycleOwner(), bool -> onUnitChanged(this, bool));
        getViewModel().getPauseStatus().observe(getViewLifecycleOwner(), num -> onPauseStateChanged(this, num));
        getViewModel().getSessionData().observe(getViewLifecycleOwner(), progressData -> onProgressChanged(this, progressData));
    }

    @Override
    public void onViewCreated(View view2, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view2, "view");
        super.onViewCreated(view2, bundle);
        // Uses the view's own context, which setupViews needs for strings, the permission check
        // and skip logging.
        Context context = view2.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        setupViews(context);
    }

    /**
     * Rejects null, so pauseFrag can never be set back to unset.
     */
    public final void setPauseFrag(PauseFragment pauseFragment) {
        Intrinsics.checkNotNullParameter(pauseFragment, "<set-?>");
        this.pauseFrag = pauseFragment;
    }

    public final void setUnits(String[] strArr) {
        Intrinsics.checkNotNullParameter(strArr, "<set-?>");
        this.units = strArr;
    }
}
