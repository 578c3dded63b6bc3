/*
 * Drives a workout screen that pairs a live location map with distance, pace, calorie, GPS and
 * segment-progress readouts. onCreateView inflates the layout and bindViews caches every view;
 * onViewCreated sets up the child music controller, creates the map from its nested saved state
 * and wires the click listeners; onActivityCreated subscribes static handler methods to the view
 * model's LiveData. Lock, pause, resume and unlock clicks only write a pause status to the view
 * model, and the pauseStatus observer then switches visibility groups, the map overlay and the
 * music panel. The fragment lifecycle callbacks are forwarded to the map view, so it must be bound
 * before they run.
 */
package app.ui3;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentTransaction;

import app.util.EventLogger;

import app.music.MusicControllerFragment;

import app.fragment.BaseFragment;

import app.workout2.ThemeUtils;
import app.workout2.WorkoutUtils;

import format.DistanceFormatter;
import app.util.SpeedCalculator;

import model.UiState;
import model.ProgressData;

import com.zaldadex.stepcounter.view.HorizontalProgressView;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.PressImageView;

import steptracker.stepcounter.pedometer.view.LocationLiveTrackerView;
import steptracker.stepcounter.pedometer.view.ProgressSegmentView;

/**
 * Relies on inherited members that are called here unqualified: getViewModel for all shared
 * workout state, getWorkoutName for event logging, and sendEvent261 for reporting button ids. All
 * UI changes flow one way, from view-model values into the handler methods below.
 */
public final class WorkoutMapFragment extends WorkoutMainFragment {

    /**
     * Captured once in onViewCreated from the current theme. It picks the music panel background
     * there and the segment bar's second color in onSegmentsChanged; it is not re-read if the
     * theme changes while this view exists.
     */
    private boolean isDarkMode;

    /**
     * The map view owns its own lifecycle, so every fragment lifecycle callback below forwards to
     * it. It is read directly in those callbacks, so none of them may run before bindViews has
     * assigned it.
     */
    private LocationLiveTrackerView mapTracker;
    private ConstraintLayout rootLayout;
    /**
     * Segmented progress bar updated by onSegmentsChanged (colors and segments) and
     * onProgressChanged (current segment and elapsed time).
     */
    private ProgressSegmentView segmentProgress;
    private AppCompatImageView settingsButton;
    private AppCompatImageView gpsIcon;
    /**
     * Shows the remaining time of the current session, computed in onProgressChanged as total
     * minus elapsed.
     */
    private AppCompatTextView mainStateText;
    /**
     * Never updated by this fragment; onActivityCreated hides it and progress is shown through
     * segmentProgress.
     */
    private HorizontalProgressView progressView;
    /**
     * The three data slots and their labels are looked up here, then re-exposed under meaningful
     * aliases in onActivityCreated: slot 0 is distance, slot 1 is pace, slot 2 is calories.
     */
    private TextView data0Text;
    private TextView data1Text;
    private TextView data2Text;
    private TextView label0Text;
    private TextView label1Text;
    private TextView label2Text;
    private TextView mainStateLabel;
    private ImageView mapCloseButton;
    private ImageView mapLockButton;
    /**
     * A TextView used as the pause button; its click sets pause status 2.
     */
    private TextView mapPauseButton;
    private ImageView locateButton;
    private ImageView satelliteButton;
    /**
     * Starts false, meaning the normal map mode. onSatelliteToggle flips it and passes the new
     * value to the map and to the button icon choice.
     */
    private boolean isSatellite;
    private PressImageView unlockButton;
    private TextView endButton;
    private TextView resumeButton;
    /**
     * The four groups are toggled together in onWorkoutStateChanged; each combination of their
     * visibilities forms one of the running, locked or paused layouts.
     */
    private Group pauseShowGroup;
    private Group lockShowGroup;
    private Group pauseHideGroup;
    private Group lockHideGroup;

    /**
     * These five fields are aliases to views already bound above. They stay null until
     * onActivityCreated copies them, so a handler that runs earlier either throws (distanceText,
     * distanceLabelText, kcalText) or quietly skips the update (stepsText, speedLabelText).
     */
    private TextView distanceText;
    private TextView distanceLabelText;
    private TextView kcalText;
    private TextView stepsText;
    private TextView speedLabelText;

    /**
     * Set through setMusicFragment and read through getMusicFragment, which throws while it is
     * still null. Each attach or detach in onWorkoutStateChanged replaces it with the fragment
     * that BaseFragment returns.
     */
    public MusicControllerFragment musicFrag;

    /**
     * The map's own state is stored as a nested Bundle under this key. onSaveInstanceState writes
     * it, and onViewCreated reads it back for the map's onCreate.
     */
    private final String mapStateKey = "mapBundleKey";

    /**
     * Resolves every view from the inflated layout exactly once and casts it to its concrete type.
     * Each checkNotNullExpressionValue makes a missing id fail right away with an exception naming
     * the lookup, instead of failing later at first use. The cast fails if the layout declares a
     * different view class for that id.
     */
    private void bindViews(View v) {
        View findViewById = v.findViewById(R.id.root);
        Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.root)");
        this.rootLayout = (ConstraintLayout) findViewById;
        View findViewById2 = v.findViewById(R.id.ps_progress);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "rootView.findViewById(R.id.ps_progress)");
        this.segmentProgress = (ProgressSegmentView) findViewById2;
        View findViewById3 = v.findViewById(R.id.iv_settings);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "rootView.findViewById(R.id.iv_settings)");
        this.settingsButton = (AppCompatImageView) findViewById3;
        View findViewById4 = v.findViewById(R.id.tv_main_state_label);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "rootView.findViewById(R.id.tv_main_state_label)");
        this.mainStateLabel = (TextView) findViewById4;
        View findViewById5 = v.findViewById(R.id.iv_gps);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "rootView.findViewById(R.id.iv_gps)");
        this.gpsIcon = (AppCompatImageView) findViewById5;
        View findViewById6 = v.findViewById(R.id.tv_main_state);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "rootView.findViewById(R.id.tv_main_state)");
        this.mainStateText = (AppCompatTextView) findViewById6;
        View findViewById7 = v.findViewById(R.id.progress_view);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "rootView.findViewById(R.id.progress_view)");
        this.progressView = (HorizontalProgressView) findViewById7;
        View findViewById8 = v.findViewById(R.id.tv_data_0);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "rootView.findViewById(R.id.tv_data_0)");
        this.data0Text = (TextView) findViewById8;
        View findViewById9 = v.findViewById(R.id.tv_data_1);
        Intrinsics.checkNotNullExpressionValue(findViewById9, "rootView.findViewById(R.id.tv_data_1)");
        this.data1Text = (TextView) findViewById9;
        View findViewById10 = v.findViewById(R.id.tv_data_2);
        Intrinsics.checkNotNullExpressionValue(findViewById10, "rootView.findViewById(R.id.tv_data_2)");
        this.data2Text = (TextView) findViewById10;
        View findViewById11 = v.findViewById(R.id.tv_label_0);
        Intrinsics.checkNotNullExpressionValue(findViewById11, "rootView.findViewById(R.id.tv_label_0)");
        this.label0Text = (TextView) findViewById11;
        View findViewById12 = v.findViewById(R.id.tv_label_1);
        Intrinsics.checkNotNullExpressionValue(findViewById12, "rootView.findViewById(R.id.tv_label_1)");
        this.label1Text = (TextView) findViewById12;
        View findViewById13 = v.findViewById(R.id.tv_label_2);
        Intrinsics.checkNotNullExpressionValue(findViewById13, "rootView.findViewById(R.id.tv_label_2)");
        this.label2Text = (TextView) findViewById13;
        View findViewById14 = v.findViewById(R.id.lt_map);
        Intrinsics.checkNotNullExpressionValue(findViewById14, "rootView.findViewById(R.id.lt_map)");
        this.mapTracker = (LocationLiveTrackerView) findViewById14;
        View findViewById15 = v.findViewById(R.id.iv_map_locate);
        Intrinsics.checkNotNullExpressionValue(findViewById15, "rootView.findViewById(R.id.iv_map_locate)");
        this.locateButton = (ImageView) findViewById15;
        View findViewById16 = v.findViewById(R.id.iv_map_satellite);
        Intrinsics.checkNotNullExpressionValue(findViewById16, "rootView.findViewById(R.id.iv_map_satellite)");
        this.satelliteButton = (ImageView) findViewById16;
        View findViewById17 = v.findViewById(R.id.tv_map_pause);
        Intrinsics.checkNotNullExpressionValue(findViewById17, "rootView.findViewById(R.id.tv_map_pause)");
        this.mapPauseButton = (TextView) findViewById17;
        View findViewById18 = v.findViewById(R.id.iv_map_close);
        Intrinsics.checkNotNullExpressionValue(findViewById18, "rootView.findViewById(R.id.iv_map_close)");
        this.mapCloseButton = (ImageView) findViewById18;
        View findViewById19 = v.findViewById(R.id.iv_map_lock);
        Intrinsics.checkNotNullExpressionValue(findViewById19, "rootView.findViewById(R.id.iv_map_lock)");
        this.mapLockButton = (ImageView) findViewById19;
        View findViewById20 = v.findViewById(R.id.g_pause_hide);
        Intrinsics.checkNotNullExpressionValue(findViewById20, "rootView.findViewById(R.id.g_pause_hide)");
        this.pauseHideGroup = (Group) findViewById20;
        View findViewById21 = v.findViewById(R.id.g_lock_hide);
        Intrinsics.checkNotNullExpressionValue(findViewById21, "rootView.findViewById(R.id.g_lock_hide)");
        this.lockHideGroup = (Group) findViewById21;
        View findViewById22 = v.findViewById(R.id.g_lock_show);
        Intrinsics.checkNotNullExpressionValue(findViewById22, "rootView.findViewById(R.id.g_lock_show)");
        this.lockShowGroup = (Group) findViewById22;
        View findViewById23 = v.findViewById(R.id.tv_end);
        Intrinsics.checkNotNullExpressionValue(findViewById23, "rootView.findViewById(R.id.tv_end)");
        this.endButton = (TextView) findViewById23;
        View findViewById24 = v.findViewById(R.id.tv_resume);
        Intrinsics.checkNotNullExpressionValue(findViewById24, "rootView.findViewById(R.id.tv_resume)");
        this.resumeButton = (TextView) findViewById24;
        View findViewById25 = v.findViewById(R.id.g_pause_show);
        Intrinsics.checkNotNullExpressionValue(findViewById25, "rootView.findViewById(R.id.g_pause_show)");
        this.pauseShowGroup = (Group) findViewById25;
        View findViewById26 = v.findViewById(R.id.iv_unlock);
        Intrinsics.checkNotNullExpressionValue(findViewById26, "rootView.findViewById(R.id.iv_unlock)");
        this.unlockButton = (PressImageView) findViewById26;
    }

    /**
     * Returns true only when the theme is not dark. With no context (the fragment is detached) the
     * dark check counts as false, so the result is true.
     */
    @Override
    public boolean isFragmentReady() {
        Context context = getContext();
        // Example: attached with a dark theme, isDarkMode is true and the method returns false;
        // detached, it returns true.
        return !(context != null ? ThemeUtils.Companion.isDarkMode(context) : false);
    }

    /**
     * Inflates the layout and binds views here, so every field is set before onViewCreated and the
     * other callbacks run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_workout_with_map2, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        bindViews(view);
        return view;
    }

    /**
     * Despite its name, it returns a resource id: the drawable resolved from the theme's
     * pause-background attribute, or R.color.white when there is no context to resolve the theme
     * from.
     */
    @Override
    public int getWorkoutType() {
        Context ctx = getContext();
        int residt = ctx != null ? ThemeUtils.Companion.resolveThemeAttr(ctx, R.attr.drawable_plan_start_pause_bg) : R.color.white;
        return residt;
    }

    /**
     * The map's view is released together with the fragment view; mapTracker still points at it
     * afterwards, so it must be re-bound by onCreateView before further use.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapTracker.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapTracker.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapTracker.onResume();
    }

    /**
     * Nests the map's state inside the fragment's outState so that it cannot collide with keys
     * written by the superclass.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        LocationLiveTrackerView mapController = mapTracker;
        // Reuses a bundle already present under mapStateKey. Otherwise it stores a fresh one
        // first; the map then fills that same Bundle object, which is already referenced from
        // outState.
        Bundle mapBundle = outState.getBundle(mapStateKey);
        if (mapBundle == null) {
            mapBundle = new Bundle();
            outState.putBundle(mapStateKey, mapBundle);
        }
        mapController.onSaveInstanceState(mapBundle);
    }

    /**
     * Drawing is re-enabled and the overlay refreshed before the map's onStart, so the map resumes
     * with its overlay current instead of drawing a stale frame first.
     */
    @Override
    public void onStart() {
        super.onStart();
        mapTracker.setShouldSkipDraw(false);
        mapTracker.refreshOverlay();
        mapTracker.onStart();
    }

    /**
     * Sets the skip-draw flag so the map does no drawing while stopped; onStart clears it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        mapTracker.setShouldSkipDraw(true);
        mapTracker.onStop();
    }

    /**
     * Applies the layout for a pause status written by the click handlers: 0 from resume or
     * unlock, 1 from lock, 2 from pause. Null and any other value leave the screen unchanged.
     * Every field read is guarded: if bindViews has not run, the throw call raises an exception
     * naming the view, and the following null assignment is never reached.
     */
    private static final void onWorkoutStateChanged(WorkoutMapFragment this$0, Integer state) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        if (state == null) return;
        int stateVal = state.intValue();
        // State 0 (running): settings visible, lock_show and pause_show hidden, lock_hide and
        // pause_hide shown, map overlay hidden, music controller attached.
        if (stateVal == 0) {
            AppCompatImageView appCompatImageView = this$0.settingsButton;
            if (appCompatImageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_settings");
                appCompatImageView = null;
            }
            appCompatImageView.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the group members' space, so constraints tied to
            // them do not move.
            Group group = this$0.lockShowGroup;
            if (group == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group = null;
            }
            group.setVisibility(View.INVISIBLE);
            Group group2 = this$0.lockShowGroup;
            if (group2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group2 = null;
            }
            ConstraintLayout constraintLayout = this$0.rootLayout;
            if (constraintLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout = null;
            }
            // updatePreLayout pushes the group's new visibility onto its member views now, rather
            // than leaving it to the next layout pass; the same set-then-update pair repeats for
            // each group.
            group2.updatePreLayout(constraintLayout);

            Group group3 = this$0.pauseShowGroup;
            if (group3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group3 = null;
            }
            group3.setVisibility(View.INVISIBLE);
            Group group4 = this$0.pauseShowGroup;
            if (group4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group4 = null;
            }
            ConstraintLayout constraintLayout2 = this$0.rootLayout;
            if (constraintLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout2 = null;
            }
            group4.updatePreLayout(constraintLayout2);

            Group group5 = this$0.lockHideGroup;
            if (group5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group5 = null;
            }
            group5.setVisibility(View.VISIBLE);
            Group group6 = this$0.lockHideGroup;
            if (group6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group6 = null;
            }
            ConstraintLayout constraintLayout3 = this$0.rootLayout;
            if (constraintLayout3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout3 = null;
            }
            group6.updatePreLayout(constraintLayout3);

            Group group7 = this$0.pauseHideGroup;
            if (group7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group7 = null;
            }
            group7.setVisibility(View.VISIBLE);
            Group group8 = this$0.pauseHideGroup;
            if (group8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group8 = null;
            }
            ConstraintLayout constraintLayout4 = this$0.rootLayout;
            if (constraintLayout4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout4 = null;
            }
            group8.updatePreLayout(constraintLayout4);

            LocationLiveTrackerView mapController = this$0.mapTracker;
            if (mapController == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lt_map");
                mapController = null;
            }
            // The map overlay is hidden only while running; state 1 shows it and state 2 leaves it
            // as it is.
            mapController.hideOverlay();

            // The music controller is attached into fl_music_area, and the returned fragment
            // replaces musicFrag. commitNow runs the transaction right away, so musicFrag and the
            // container agree before the next status arrives.
            FragmentTransaction transaction = this$0.getChildFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, "childFragmentManager.beginTransaction()");
            BaseFragment fragment = BaseFragment.attachFragment(this$0.getMusicFragment(), this$0.getChildFragmentManager(), transaction, R.id.fl_music_area);
            Intrinsics.checkNotNullExpressionValue(fragment, "showFrag(\n              …                        )");
            this$0.setMusicFragment((MusicControllerFragment) fragment);
            transaction.commitNow();
        } else if (stateVal == 1) {
            AppCompatImageView appCompatImageView2 = this$0.settingsButton;
            if (appCompatImageView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_settings");
                appCompatImageView2 = null;
            }
            appCompatImageView2.setVisibility(View.INVISIBLE);

            Group group9 = this$0.lockShowGroup;
            if (group9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group9 = null;
            }
            group9.setVisibility(View.VISIBLE);
            Group group10 = this$0.lockShowGroup;
            if (group10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group10 = null;
            }
            ConstraintLayout constraintLayout5 = this$0.rootLayout;
            if (constraintLayout5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout5 = null;
            }
            group10.updatePreLayout(constraintLayout5);

            Group group11 = this$0.pauseShowGroup;
            if (group11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group11 = null;
            }
            group11.setVisibility(View.INVISIBLE);
            Group group12 = this$0.pauseShowGroup;
            if (group12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group12 = null;
            }
            ConstraintLayout constraintLayout6 = this$0.rootLayout;
            if (constraintLayout6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout6 = null;
            }
            group12.updatePreLayout(constraintLayout6);

            Group group13 = this$0.lockHideGroup;
            if (group13 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group13 = null;
            }
            group13.setVisibility(View.INVISIBLE);
            Group group14 = this$0.lockHideGroup;
            if (group14 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group14 = null;
            }
            ConstraintLayout constraintLayout7 = this$0.rootLayout;
            if (constraintLayout7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout7 = null;
            }
            group14.updatePreLayout(constraintLayout7);

            Group group15 = this$0.pauseHideGroup;
            if (group15 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group15 = null;
            }
            group15.setVisibility(View.INVISIBLE);
            Group group16 = this$0.pauseHideGroup;
            if (group16 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group16 = null;
            }
            ConstraintLayout constraintLayout8 = this$0.rootLayout;
            if (constraintLayout8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout8 = null;
            }
            group16.updatePreLayout(constraintLayout8);

            LocationLiveTrackerView mapController2 = this$0.mapTracker;
            if (mapController2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lt_map");
                mapController2 = null;
            }
            // Shows the map overlay while locked. State 0 hides it again, and state 2 leaves it
            // unchanged.
            mapController2.showOverlay();

            FragmentTransaction transaction2 = this$0.getChildFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction2, "childFragmentManager.beginTransaction()");
            // Detaches the music controller with a synchronous commit, so the panel is gone before
            // the locked layout is drawn.
            BaseFragment fragment2 = BaseFragment.detachFragment(this$0.getMusicFragment(), this$0.getChildFragmentManager(), transaction2, R.id.fl_music_area);
            Intrinsics.checkNotNullExpressionValue(fragment2, "hideFrag(\n              …                        )");
            this$0.setMusicFragment((MusicControllerFragment) fragment2);
            transaction2.commitNow();
        } else if (stateVal == 2) {
            AppCompatImageView appCompatImageView3 = this$0.settingsButton;
            if (appCompatImageView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_settings");
                appCompatImageView3 = null;
            }
            appCompatImageView3.setVisibility(View.INVISIBLE);

            Group group17 = this$0.lockShowGroup;
            if (group17 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group17 = null;
            }
            group17.setVisibility(View.INVISIBLE);
            Group group18 = this$0.lockShowGroup;
            if (group18 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group18 = null;
            }
            ConstraintLayout constraintLayout9 = this$0.rootLayout;
            if (constraintLayout9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout9 = null;
            }
            group18.updatePreLayout(constraintLayout9);

            Group group19 = this$0.pauseShowGroup;
            if (group19 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group19 = null;
            }
            group19.setVisibility(View.VISIBLE);
            Group group20 = this$0.pauseShowGroup;
            if (group20 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group20 = null;
            }
            ConstraintLayout constraintLayout10 = this$0.rootLayout;
            if (constraintLayout10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout10 = null;
            }
            group20.updatePreLayout(constraintLayout10);

            Group group21 = this$0.lockHideGroup;
            if (group21 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group21 = null;
            }
            group21.setVisibility(View.VISIBLE);
            Group group22 = this$0.lockHideGroup;
            if (group22 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group22 = null;
            }
            ConstraintLayout constraintLayout11 = this$0.rootLayout;
            if (constraintLayout11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout11 = null;
            }
            group22.updatePreLayout(constraintLayout11);

            Group group23 = this$0.pauseHideGroup;
            if (group23 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group23 = null;
            }
            group23.setVisibility(View.INVISIBLE);
            Group group24 = this$0.pauseHideGroup;
            if (group24 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group24 = null;
            }
            ConstraintLayout constraintLayout12 = this$0.rootLayout;
            if (constraintLayout12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout12 = null;
            }
            group24.updatePreLayout(constraintLayout12);

            // Detaches the music controller again for the paused layout. getMusicFragment throws
            // if onViewCreated has not yet created it.
            FragmentTransaction transaction3 = this$0.getChildFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction3, "childFragmentManager.beginTransaction()");
            BaseFragment fragment3 = BaseFragment.detachFragment(this$0.getMusicFragment(), this$0.getChildFragmentManager(), transaction3, R.id.fl_music_area);
            Intrinsics.checkNotNullExpressionValue(fragment3, "hideFrag(\n              …                        )");
            this$0.setMusicFragment((MusicControllerFragment) fragment3);
            transaction3.commitNow();
        }
    }

    /**
     * Formats the distance value (kilometres) for display. A null value leaves the text unchanged.
     * A missing unit setting counts as non-metric, so the value is converted to miles.
     */
    private static final void onDistanceChanged(WorkoutMapFragment this$0, Float v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        String distanceStr;
        if (v != null) {
            float distance = v.floatValue();
            Boolean bool = (Boolean) this$0.getViewModel().getMetricUnits().getValue();
            if (bool == null) {
                bool = Boolean.FALSE;
            }
            Intrinsics.checkNotNullExpressionValue(bool, "viewModel.isMetric.value ?: false");
            // Example: 3.14159 with metric units shows "3.14". With imperial units, the converted
            // miles value is what gets formatted.
            if (!bool.booleanValue()) {
                distance = SpeedCalculator.kilometersToMiles(distance);
            }
            // String.format without a Locale uses the device default, so the decimal separator can
            // be a comma in some locales.
            distanceStr = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(distance)}, 1));
            Intrinsics.checkNotNullExpressionValue(distanceStr, "format(this, *args)");
            TextView textView = this$0.distanceText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("distanceTV");
                textView = null;
            }
            textView.setText(distanceStr);
        }
    }

    /**
     * Although named for steps, this handles the pace LiveData and writes a formatted time into
     * the slot 1 view. A null value changes nothing, and a missing unit setting counts as
     * non-metric.
     */
    private static final void onStepsChanged(WorkoutMapFragment this$0, Float v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (v != null) {
            float time = v.floatValue();
            Boolean bool = (Boolean) this$0.getViewModel().getMetricUnits().getValue();
            if (bool == null) {
                bool = Boolean.FALSE;
            }
            Intrinsics.checkNotNullExpressionValue(bool, "viewModel.isMetric.value ?: false");
            // calcPace gets 1 for imperial and 0 for metric; onMetricChanged passes the same flag
            // for the same setting.
            float pace = WorkoutUtils.calcPace(time, !bool.booleanValue() ? 1 : 0);

            // The pace is truncated to an int before formatting, so fractions are dropped: 325.7
            // is formatted as 325.
            String paceStr = DistanceFormatter.Companion.formatTime((int) pace);
            TextView textView = this$0.stepsText;
            // Unlike the distance path, an unset alias is skipped silently here; this can happen
            // if a value arrives before onActivityCreated has assigned stepsText.
            if (textView == null) {
                return;
            }
            textView.setText(paceStr);
        }
    }

    /**
     * Re-renders pace and distance with the new unit setting, then swaps the distance and speed
     * labels. isMetric must be non-null: the checks on it throw on null, and the one before the
     * label block runs on every call.
     */
    private static final void onMetricChanged(WorkoutMapFragment this$0, Boolean isMetric) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Reads the current pace and distance straight from the view model, because a unit change
        // does not re-emit those LiveData values.
        Float paceValue = (Float) this$0.getViewModel().getPace().getValue();
        TextView textView = null;
        String distanceStr = null;
        if (paceValue != null) {
            float steps = paceValue.floatValue();
            Intrinsics.checkNotNullExpressionValue(isMetric, "it");
            // Same conversion as onStepsChanged: flag 1 for imperial, 0 for metric, then truncate
            // and format.
            float pace = WorkoutUtils.calcPace(steps, !isMetric.booleanValue() ? 1 : 0);

            String paceStr = DistanceFormatter.Companion.formatTime((int) pace);
            TextView textView2 = this$0.stepsText;
            if (textView2 != null) {
                textView2.setText(paceStr);
            }
        }
        Float distanceValue = (Float) this$0.getViewModel().getDistance().getValue();
        if (distanceValue != null) {
            float distance2 = distanceValue.floatValue();
            Intrinsics.checkNotNullExpressionValue(isMetric, "it");
            if (!isMetric.booleanValue()) {
                distance2 = SpeedCalculator.kilometersToMiles(distance2);
            }
            // Same two-decimal format as onDistanceChanged, so switching units does not change how
            // the number looks.
            distanceStr = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(distance2)}, 1));
            Intrinsics.checkNotNullExpressionValue(distanceStr, "format(this, *args)");
            TextView textView3 = this$0.distanceText;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("distanceTV");
                textView3 = null;
            }
            textView3.setText(distanceStr);
        }
        Intrinsics.checkNotNullExpressionValue(isMetric, "it");
        TextView textView4;
        int labelRes;
        // Each unit system has its own pair of label resources for distance and speed. The
        // distance label is always set, while the speed label is skipped if speedLabelText is not
        // assigned yet.
        if (isMetric.booleanValue()) {
            TextView textView5 = this$0.distanceLabelText;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("distanceLabelTV");
                textView5 = null;
            }
            textView5.setText(this$0.getString(2131886921));
            textView4 = this$0.speedLabelText;
            if (textView4 == null) {
                return;
            }
            labelRes = 2131886925;
        } else {
            TextView textView6 = this$0.distanceLabelText;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("distanceLabelTV");
            } else {
                textView = textView6;
            }
            textView.setText(this$0.getString(2131886924));
            textView4 = this$0.speedLabelText;
            if (textView4 == null) {
                return;
            }
            labelRes = 2131886926;
        }
        textView4.setText(this$0.getString(labelRes));
    }

    /**
     * Colors are set again on every emission before the segments, so the bar always uses the
     * theme-based pair. The first color is the same in both themes; the second is white-based on
     * dark themes and black-based on light ones.
     */
    private static final void onSegmentsChanged(WorkoutMapFragment this$0, List segments) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ProgressSegmentView progressSegmentView;
        if (this$0.isDarkMode) {
            ProgressSegmentView progressSegmentView2 = this$0.segmentProgress;
            if (progressSegmentView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ps_progress");
                progressSegmentView2 = null;
            }
            progressSegmentView2.setColors(Color.parseColor("#01D878"), Color.parseColor("#16ffffff"));
        } else {
            ProgressSegmentView progressSegmentView3 = this$0.segmentProgress;
            if (progressSegmentView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ps_progress");
                progressSegmentView = null;
            } else {
                progressSegmentView = progressSegmentView3;
            }
            progressSegmentView.setColors(Color.parseColor("#01D878"), Color.parseColor("#16000000"));
        }
        ProgressSegmentView progressSegmentView4 = this$0.segmentProgress;
        if (progressSegmentView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ps_progress");
            progressSegmentView4 = null;
        }
        // The list is passed to the bar unchanged and unchecked.
        progressSegmentView4.setSegments(segments);
    }

    /**
     * Updates the segment bar position and shows the remaining time and stage name. The position
     * uses the current segment plus elapsed time truncated to an int.
     */
    private static final void onProgressChanged(WorkoutMapFragment this$0, ProgressData it2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ProgressSegmentView progressSegmentView = this$0.segmentProgress;
        TextView labelView = null;
        if (progressSegmentView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("ps_progress");
            progressSegmentView = null;
        }
        progressSegmentView.setProgress(it2.getCurrentSegment(), (int) it2.getTime());
        // Remaining time is total minus elapsed, truncated to an int. Example: total 600 and time
        // 135 give 465. Elapsed time past the total gives a negative number.
        String durationText = WorkoutUtils.formatDuration((int) (it2.getTotal() - it2.getTime()), false);
        AppCompatTextView appCompatTextView2 = this$0.mainStateText;
        if (appCompatTextView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_main_state");
            appCompatTextView2 = null;
        }
        appCompatTextView2.setText(durationText);
        // The stage name comes straight from the progress data with no fallback.
        TextView textView = this$0.mainStateLabel;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_main_state_label");
        } else {
            labelView = textView;
        }
        labelView.setText(it2.getStageName());
    }

    /**
     * Writes calories with one decimal, for example 12.345 shows "12.3". Uses the default locale
     * as the distance format does.
     */
    private static final void onKcalChanged(WorkoutMapFragment this$0, Float kcal) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        String kcalStr = String.format("%.1f", Arrays.copyOf(new Object[]{kcal}, 1));
        Intrinsics.checkNotNullExpressionValue(kcalStr, "format(this, *args)");
        TextView textView = this$0.kcalText;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("kcalTV");
            textView = null;
        }
        textView.setText(kcalStr);
    }

    /**
     * Picks the GPS icon: status 2 shows ic_gps_dot_2, status 1 shows ic_gps_dot_1, and null or
     * any other value shows ic_gps_dot_3.
     */
    private static final void onGpsStatusChanged(WorkoutMapFragment this$0, Integer gpsStatus) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        AppCompatImageView appCompatImageView = null;
        if (gpsStatus != null && gpsStatus.intValue() == 2) {
            AppCompatImageView appCompatImageView2 = this$0.gpsIcon;
            if (appCompatImageView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
            } else {
                appCompatImageView = appCompatImageView2;
            }
            appCompatImageView.setImageResource(R.drawable.ic_gps_dot_2);
        } else if (gpsStatus != null && gpsStatus.intValue() == 1) {
            AppCompatImageView appCompatImageView3 = this$0.gpsIcon;
            if (appCompatImageView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
            } else {
                appCompatImageView = appCompatImageView3;
            }
            appCompatImageView.setImageResource(R.drawable.ic_gps_dot_1);
        } else {
            AppCompatImageView appCompatImageView4 = this$0.gpsIcon;
            if (appCompatImageView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
            } else {
                appCompatImageView = appCompatImageView4;
            }
            appCompatImageView.setImageResource(R.drawable.ic_gps_dot_3);
        }
    }

    /**
     * Only reports the clicked view's id through sendEvent261; any reaction to it happens there.
     */
    private static final void onSettingsClick(WorkoutMapFragment this$0, View it2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.sendEvent261(it2.getId());
    }

    /**
     * Logs the click with the workout name, then publishes the no-map UI state as its ordinal
     * through uiStatus.
     */
    private static final void onMapCloseClick(WorkoutMapFragment this$0, View it2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        EventLogger.logEventWithTimestamp(this$0.getContext(), "点击", this$0.getWorkoutName(), "关闭地图", null);
        this$0.getViewModel().getUiStatus().setValue(UiState.UI_NoMap.ordinal());
    }

    /**
     * Logs the click, then sets pause status 1. The pauseStatus observer turns that into the
     * locked layout.
     */
    private static final void onLockClick(WorkoutMapFragment this$0, View it2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Context context = this$0.getContext();
        String workoutName = this$0.getWorkoutName();
        EventLogger.logEventWithTimestamp(context, "点击", workoutName, "Lock", null);

        this$0.getViewModel().getPauseStatus().setValue(1);
    }

    /**
     * Sets pause status 2, which the observer turns into the paused layout, then reports the
     * clicked view's id.
     */
    private static final void onPauseClick(WorkoutMapFragment this$0, View it2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getViewModel().getPauseStatus().setValue(2);
        this$0.sendEvent261(it2.getId());
    }

    /**
     * Sets pause status 0 to go back to the running layout, and reports the resume button id as a
     * constant rather than from the clicked view.
     */
    private static final void onResumeClick(WorkoutMapFragment this$0, View it2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.getViewModel().getPauseStatus().setValue(0);
        this$0.sendEvent261(R.id.tv_resume);
    }

    /**
     * Only reports the end id; this handler changes no pause status and no layout.
     */
    private static final void onEndClick(WorkoutMapFragment this$0, View it2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.sendEvent261(R.id.tv_end);
    }

    /**
     * Logs the click, then sets pause status 0, the same running state that resume sets.
     */
    private static final void onUnlockClick(WorkoutMapFragment this$0, View it2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Context context = this$0.getContext();
        String workoutName = this$0.getWorkoutName();
        EventLogger.logEventWithTimestamp(context, "点击", workoutName, "UnLock", null);

        this$0.getViewModel().getPauseStatus().setValue(0);
    }

    /**
     * Logs the click, then tells the map to follow the current location again.
     */
    private static final void onLocateClick(WorkoutMapFragment this$0, View it2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        EventLogger.logEventWithTimestamp(this$0.getContext(), "点击", this$0.getWorkoutName(), "定位", null);
        LocationLiveTrackerView mapController = this$0.mapTracker;
        if (mapController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController = null;
        }
        mapController.enableAutoFollow();
    }

    /**
     * Toggles map mode. Example: from false, isSatellite becomes true, the map gets
     * setLocationMode(true), and the button shows ic_workout_map_normal, which is the mode the
     * next tap switches to.
     */
    private static final void onSatelliteToggle(WorkoutMapFragment this$0, View it2) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        EventLogger.logEventWithTimestamp(this$0.getContext(), "点击", this$0.getWorkoutName(), "卫星切换", null);
        this$0.isSatellite = !this$0.isSatellite;
        LocationLiveTrackerView mapController = this$0.mapTracker;
        if (mapController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController = null;
        }
        mapController.setLocationMode(this$0.isSatellite);
        int resId = this$0.isSatellite ? R.drawable.ic_workout_map_normal : R.drawable.ic_workout_map_satellite;
        ImageView imageView = this$0.satelliteButton;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_satellite");
            imageView = null;
        }
        imageView.setImageResource(resId);
    }

    /**
     * Callers need onViewCreated to have set the controller first; until then this throws with the
     * field name.
     */
    public final MusicControllerFragment getMusicFragment() {
        MusicControllerFragment musicControllerFragment = musicFrag;
        if (musicControllerFragment != null) {
            return musicControllerFragment;
        }
        Intrinsics.throwUninitializedPropertyAccessException("musicFrag");
        return null;
    }

    /**
     * Order matters: the music fragment must exist before any pause status arrives, and the map
     * must receive onCreate before its overlay is added or its other lifecycle callbacks run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // getOrCreate reuses a controller already held by the child fragment manager, for example
        // one restored with the state, so no second copy is created.
        BaseFragment frag = BaseFragment.getOrCreate(getChildFragmentManager(), MusicControllerFragment.class);
        Intrinsics.checkNotNullExpressionValue(frag, "getFrag(childFragmentMan…llerFragment::class.java)");
        setMusicFragment((MusicControllerFragment) frag);
        Context ctx = getContext();
        // The theme is read once here; with no context it counts as not dark.
        isDarkMode = ctx != null ? ThemeUtils.Companion.isDarkMode(ctx) : false;
        // The dark or light bottom background is stored on the music controller before any state
        // handler attaches it.
        if (isDarkMode) getMusicFragment().saveBackgroundResId(R.drawable.shape_workout_bottom_bg_dark);
        else getMusicFragment().saveBackgroundResId(R.drawable.shape_workout_bottom_bg);

        // The map's nested state is null on a first creation, and the map's onCreate receives it
        // unchanged.
        Bundle mapState = savedInstanceState != null ? savedInstanceState.getBundle(mapStateKey) : null;
        LocationLiveTrackerView mapController = mapTracker;
        if (mapController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController = null;
        }
        mapController.onCreate(mapState);
        LocationLiveTrackerView mapController2 = mapTracker;
        if (mapController2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController2 = null;
        }
        // The overlay is created with the view's context; onStart later refreshes it and the
        // pause-status handler shows or hides it.
        mapController2.addOverlay(view.getContext());

        ImageView imageView = mapCloseButton;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_close");
            imageView = null;
        }
        // Each listener passes this fragment to a static handler, which reads the fragment's
        // fields through that reference.
        imageView.setOnClickListener(v -> WorkoutMapFragment.onMapCloseClick(this, v));

        ImageView mapLock = mapLockButton;
        if (mapLock == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_lock");
            mapLock = null;
        }
        // Lock and unlock are separate views: lock lives in the map controls, while unlock is the
        // PressImageView shown in the locked layout.
        mapLock.setOnClickListener(v -> WorkoutMapFragment.onLockClick(this, v));

        TextView mapPause = mapPauseButton;
        if (mapPause == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_map_pause");
            mapPause = null;
        }
        mapPause.setOnClickListener(v -> WorkoutMapFragment.onPauseClick(this, v));

        TextView tvResume = resumeButton;
        if (tvResume == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_resume");
            tvResume = null;
        }
        tvResume.setOnClickListener(v -> WorkoutMapFragment.onResumeClick(this, v));
        TextView tvEnd = endButton;
        if (tvEnd == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_end");
            tvEnd = null;
        }
        tvEnd.setOnClickListener(v -> WorkoutMapFragment.onEndClick(this, v));

        PressImageView locked = unlockButton;
        if (locked == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_unlock");
            locked = null;
        }
        locked.setOnClickListener(v -> WorkoutMapFragment.onUnlockClick(this, v));

        ImageView imageView2 = locateButton;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_locate");
            imageView2 = null;
        }
        imageView2.setOnClickListener(v -> WorkoutMapFragment.onLocateClick(this, v));

        ImageView imageView3 = satelliteButton;
        if (imageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_satellite");
            imageView3 = null;
        }
        imageView3.setOnClickListener(v -> WorkoutMapFragment.onSatelliteToggle(this, v));

        ImageView vSettings = settingsButton;
        if (vSettings == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_settings");
            vSettings = null;
        }
        vSettings.setOnClickListener(v -> WorkoutMapFragment.onSettingsClick(this, v));
    }

    /**
     * Forwards the low-memory signal so the map can free its own caches.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapTracker.onLowMemory();
    }

    /**
     * Rejects null through checkNotNullParameter; the field is otherwise replaced without any
     * checks.
     */
    public final void setMusicFragment(MusicControllerFragment musicControllerFragment) {
        Intrinsics.checkNotNullParameter(musicControllerFragment, "<set-?>");
        musicFrag = musicControllerFragment;
    }

    /**
     * Registers the observers for this view's lifecycle, so the subscriptions end when the view is
     * destroyed and are set up again for a recreated view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers use the fragment's view lifecycle as owner. LiveData only delivers once that
        // owner is started, which is after this method, so the aliases assigned below are in place
        // before the first callback.
        getViewModel().getPauseStatus().observe(getViewLifecycleOwner(), x -> {
            WorkoutMapFragment.onWorkoutStateChanged(this, x);
        });

        // Distance is shown in slot 0, converted to miles unless metric.
        getViewModel().getDistance().observe(getViewLifecycleOwner(), x -> {
            WorkoutMapFragment.onDistanceChanged(this, x);
        });

        // The pace stream goes to onStepsChanged, which writes into slot 1.
        getViewModel().getPace().observe(getViewLifecycleOwner(), x -> {
            WorkoutMapFragment.onStepsChanged(this, x);
        });

        // A unit change reformats the current values and swaps labels; the two handlers above
        // format new values as they arrive.
        getViewModel().getMetricUnits().observe(getViewLifecycleOwner(), x -> {
            WorkoutMapFragment.onMetricChanged(this, x);
        });

        // Segments set the bar's structure, and session data below moves its position.
        getViewModel().getSegments().observe(getViewLifecycleOwner(), x -> {
            WorkoutMapFragment.onSegmentsChanged(this, x);
        });

        // Session data drives the segment bar position and the remaining-time and stage-name
        // texts.
        getViewModel().getSessionData().observe(getViewLifecycleOwner(), x -> {
            WorkoutMapFragment.onProgressChanged(this, x);
        });

        // Slot 0 becomes the distance view, slot 1 the pace view (kept as stepsText), and slot 2
        // the calories view.
        TextView tv_data_0 = data0Text;
        distanceText = tv_data_0;
        TextView tv_data_1 = data1Text;
        stepsText = tv_data_1;
        TextView tv_data_2 = data2Text;
        kcalText = tv_data_2;

        // Label 0 is the distance label and label 1 the speed label; onMetricChanged rewrites
        // both.
        TextView tv_label_0 = label0Text;
        distanceLabelText = tv_label_0;
        TextView tv_label_1 = label1Text;
        speedLabelText = tv_label_1;
        TextView tv_label_2 = label2Text;
        // Label 2 is set once from a fixed resource and never changes with the unit setting.
        tv_label_2.setText(getString(2131886431));

        // This fragment tracks progress through segmentProgress and never updates progressView, so
        // the view is hidden for the view's lifetime.
        HorizontalProgressView horizontalProgressView = progressView;
        if (horizontalProgressView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress_view");
            horizontalProgressView = null;
        }
        horizontalProgressView.setVisibility(View.GONE);

        // Registered after kcalText is assigned, so onKcalChanged can read the alias directly.
        getViewModel().getCalories().observe(getViewLifecycleOwner(), x -> {
            WorkoutMapFragment.onKcalChanged(this, x);
        });

        // GPS signal values choose one of three icons in onGpsStatusChanged.
        getViewModel().getGpsSignal().observe(getViewLifecycleOwner(), x -> {
            WorkoutMapFragment.onGpsStatusChanged(this, x);
        });
    }
}
