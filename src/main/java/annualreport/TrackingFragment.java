/*
 * Runs the live workout tracking screen. onCreateView inflates the layout and caches its views,
 * onViewCreated wires the buttons and reads the goal arguments, and onActivityCreated subscribes
 * to the view model's LiveData so that each update method rewrites one part of the screen. Which
 * text view gets distance, time or calories depends on the goal type argument. Whether the middle
 * cell shows steps or pace depends on the display type argument. The mode value, set by the lock
 * and pause buttons, swaps the music, lock and pause child fragments in a single transaction.
 * These steps must run in lifecycle order, because later ones read the views and unit strings that
 * earlier ones fill.
 */
package annualreport;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.BaseFragment;

import com.zaldadex.stepcounter.activity.TrackingSettingActivity;

import app.workout2.FeatureChecks;
import app.workout2.ThemeUtils;
import app.workout2.WorkoutUtils;

import app.util.DimenUtil;
import app.web.NotificationHelper;

import app.drawable.PulseDrawable;

import format.DistanceFormatter;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import app.music.MusicControllerFragment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import steptracker.stepcounter.pedometer.view.ProgressRectFrameLayout;

import app.util.EventLogger;
import app.util.SpeedCalculator;
import app.util.StepUtils;

import viewmodel.TrackingUi;

public final class TrackingFragment extends TrackingBaseFragment {
   private ConstraintLayout root;
   private View vLockBg;
   private View vGpsBg;
   private TextView tvGps;
   private ImageView ivGps;
   private ImageView ivSettings;
   private ImageView ivCapture;
   private TextView tvTimeLeft;
   private TextView tvPause;
   private ImageView ivLock;
   private ImageView ivMapRipple;
   private ImageView ivMap;
   private Group gPauseHide;
   private ProgressRectFrameLayout prlProgress;
   private TextView tvNowStatus;
   private TextView tvGoalStatus;
   private TextView tvNowStatusNoGoal;
   private TextView tvNoGoalUnit;
   private Group gWithGoal;
   private Group gNoGoal;
   private TextView tvData0;
   private TextView tvLabel0;
   private TextView tvData1;
   private TextView tvLabel1;
   private TextView tvData2;
   private TextView tvLabel2;
   /**
    * Each of these three child fragment fields is overwritten with whatever
    * BaseFragment.attachFragment or detachFragment returns, so it always holds the instance from
    * the latest mode change.
    */
   private TrackingPauseFragment pauseFrag;
   private LockFragment lockFrag;
   private MusicControllerFragment musicFrag;
   /**
    * Filled by initViews with index 0 kilometres, 1 miles, 2 hours, 3 minutes and 4 kcal. The
    * update methods pick index 0 or 1 from the metric flag and use 2 to 4 by position, so this
    * order must not change.
    */
   public String[] distUnitArray;
   /**
    * Taken from the key_target argument: 0 is a distance goal, 1 a time goal and 2 a calorie goal.
    * Any other value, including the default 3, falls into the no-goal branch of updateGoalUi and
    * updateCurrentValue.
    */
   private int goalType;
   /**
    * Taken from key_type. A value of 0 lets updateStepCount fill the middle cell, and 1 lets
    * updateDistance fill it with pace. Any other value leaves both observers idle, so that cell is
    * never written.
    */
   private int displayType;
   /**
    * The goal amount from key_metric_goal. Distance goals read it in kilometres and convert it to
    * miles when not metric. Time goals read it as minutes, which updateElapsed multiplies by 60.
    * Calorie goals truncate it to an int for display.
    */
   private float metricGoal;
   private boolean isMetric;
   /**
    * Holds the result of FeatureChecks.hasPendingWorkout. It decides whether the capture click
    * listener is attached at all, and updateCaptureVisibility reads it again on every mode change.
    */
   private boolean captureSupported;

   /**
    * The theme attribute supplies the drawable whenever the fragment has a context. The fixed
    * tracker drawable is used only while it is detached.
    */
   @Override
   public int getBackgroundRes() {
      Context ctx = this.getContext();
      return ctx != null ? ThemeUtils.Companion.resolveThemeAttr(ctx, R.attr.plan_workout_bg_drawable) : R.drawable.shape_tracker_bg;
   }

   @Override
   public boolean isLightStatusBar() {
      return false;
   }

   /**
    * Must run after bindViews, because every view field read here throws
    * UninitializedPropertyAccessException while it is still null. The three child fragments are
    * fetched once here, so that updatePauseState attaches and detaches these same instances later.
    */
   private final void initViews(Context context) {
      BaseFragment fragment = BaseFragment.getOrCreate(this.getChildFragmentManager(), MusicControllerFragment.class);
      Intrinsics.checkNotNullExpressionValue(fragment, "getFrag(childFragmentMan\u2026llerFragment::class.java)");
      this.musicFrag = (MusicControllerFragment)fragment;
      fragment = BaseFragment.getOrCreate(this.getChildFragmentManager(), TrackingPauseFragment.class);
      Intrinsics.checkNotNullExpressionValue(fragment, "getFrag(childFragmentMan\u2026auseFragment::class.java)");
      this.pauseFrag = (TrackingPauseFragment)fragment;
      fragment = BaseFragment.getOrCreate(this.getChildFragmentManager(), LockFragment.class);
      Intrinsics.checkNotNullExpressionValue(fragment, "getFrag(childFragmentMan\u2026LockFragment::class.java)");
      this.lockFrag = (LockFragment)fragment;
      this.isMetric = StepUtils.hasLocationPermission(context);
      // The array is built before any observer runs, since updateGoalUi indexes it right after the
      // isMetric LiveData delivers its first value.
      String[] units = new String[5];
      String unitKm = context.getString(R.string.unit_km);
      Intrinsics.checkNotNullExpressionValue(unitKm, "context.getString(R.string.unit_km)");
      units[0] = unitKm;
      String unitMiles = context.getString(R.string.unit_miles);
      Intrinsics.checkNotNullExpressionValue(unitMiles, "context.getString(R.string.unit_miles)");
      units[1] = unitMiles;
      String timeHour = context.getString(R.string.time_hour);
      Intrinsics.checkNotNullExpressionValue(timeHour, "context.getString(R.string.time_hour)");
      units[2] = timeHour;
      String min = context.getString(R.string.min);
      Intrinsics.checkNotNullExpressionValue(min, "context.getString(R.string.min)");
      units[3] = min;
      String kcal = context.getString(R.string.kcal);
      Intrinsics.checkNotNullExpressionValue(kcal, "context.getString(R.string.kcal)");
      units[4] = kcal;
      this.setDistUnitArray(units);
      // With no arguments, the defaults give goalType 3 (the no-goal layout), displayType 0 (steps
      // in the middle cell) and a goal of 0.
      this.goalType = this.getArgInt("key_target", 3);
      this.displayType = this.getArgInt("key_type", 0);
      this.metricGoal = this.getArgFloat("key_metric_goal", 0.0F);
      ImageView mapView = this.ivMap;
      if (mapView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("iv_map");
      }

      mapView.setOnClickListener(it -> onMapClick(this, it));
      ImageView lockView = this.ivLock;
      if (lockView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("iv_lock");
      }

      lockView.setOnClickListener(it -> onLockClick(this, it));
      TextView pauseView = this.tvPause;
      if (pauseView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("tv_pause");
      }

      pauseView.setOnClickListener(it -> onPauseClick(this, it));
      ImageView settingsView = this.ivSettings;
      if (settingsView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("iv_settings");
      }

      settingsView.setOnClickListener(it -> onSettingsClick(it));
      // When capture is unsupported, no listener is set and the icon stays invisible. Clicks on
      // its space therefore do nothing.
      this.captureSupported = FeatureChecks.hasPendingWorkout(context);
      if (this.captureSupported) {
         ImageView captureView = this.ivCapture;
         if (captureView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_capture");
         }

         captureView.setOnClickListener(it -> onCaptureClick(this, it));
      }

      // Starts in the running state: the icon is VISIBLE only when supported, matching what mode 0
      // in updatePauseState sets later.
      this.updateCaptureVisibility(this.captureSupported, false);
      // On a treadmill, the GPS indicator is made INVISIBLE (value 4) so that it keeps its layout
      // space. The map icon is dimmed to 30% alpha and disabled, so onMapClick cannot fire, and
      // the ripple is made GONE (value 8).
      if (WorkoutUtils.isTreadmill(context)) {
         View gpsBg = this.vGpsBg;
         if (gpsBg == null) {
            Intrinsics.throwUninitializedPropertyAccessException("v_gps_bg");
         }

         gpsBg.setVisibility(4);
         TextView gpsText = this.tvGps;
         if (gpsText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_gps");
         }

         gpsText.setVisibility(4);
         ImageView gpsIcon = this.ivGps;
         if (gpsIcon == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
         }

         gpsIcon.setVisibility(4);
         mapView = this.ivMap;
         if (mapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map");
         }

         mapView.setAlpha(0.3F);
         mapView = this.ivMap;
         if (mapView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map");
         }

         mapView.setEnabled(false);
         ImageView rippleView = this.ivMapRipple;
         if (rippleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_ripple");
         }

         rippleView.setVisibility(8);
      } else if (!WorkoutUtils.mapClickedFlag(context, null)) {
         // Reached only when not on a treadmill and mapClickedFlag returns false. The ripple view
         // then gets a PulseDrawable built from 50 and 30, each passed through DimenUtil.dpToPx
         // with this context.
         float startDegree = DimenUtil.dpToPx(context, 50.0F);
         float distance = DimenUtil.dpToPx(context, 30.0F);
         PulseDrawable backDrawable = new PulseDrawable(startDegree, distance);
         ImageView rippleView = this.ivMapRipple;
         if (rippleView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_ripple");
         }

         rippleView.setBackground(backDrawable);
      }
   }

   /**
    * Looks up every view by id in the freshly inflated layout. Each lookup is checked for
    * non-null, so a layout missing one of these ids fails here and not in a later observer. Each
    * cast fails with ClassCastException if the view in the layout has a different type.
    */
   private final void bindViews(View root) {
      View findViewById = root.findViewById(R.id.root);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.root)");
      this.root = (ConstraintLayout)findViewById;
      findViewById = root.findViewById(R.id.v_lock_bg);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.v_lock_bg)");
      this.vLockBg = findViewById;
      findViewById = root.findViewById(R.id.v_gps_bg);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.v_gps_bg)");
      this.vGpsBg = findViewById;
      findViewById = root.findViewById(R.id.tv_gps);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_gps)");
      this.tvGps = (TextView)findViewById;
      findViewById = root.findViewById(R.id.iv_gps);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.iv_gps)");
      this.ivGps = (ImageView)findViewById;
      findViewById = root.findViewById(R.id.iv_settings);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.iv_settings)");
      this.ivSettings = (ImageView)findViewById;
      findViewById = root.findViewById(R.id.iv_capture);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.iv_capture)");
      this.ivCapture = (ImageView)findViewById;
      findViewById = root.findViewById(R.id.tv_time_left);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_time_left)");
      this.tvTimeLeft = (TextView)findViewById;
      findViewById = root.findViewById(R.id.tv_pause);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_pause)");
      this.tvPause = (TextView)findViewById;
      findViewById = root.findViewById(R.id.iv_lock);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.iv_lock)");
      this.ivLock = (ImageView)findViewById;
      findViewById = root.findViewById(R.id.iv_map_ripple);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.iv_map_ripple)");
      this.ivMapRipple = (ImageView)findViewById;
      findViewById = root.findViewById(R.id.iv_map);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.iv_map)");
      this.ivMap = (ImageView)findViewById;
      findViewById = root.findViewById(R.id.g_pause_hide);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.g_pause_hide)");
      this.gPauseHide = (Group)findViewById;
      findViewById = root.findViewById(R.id.prl_progress);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.prl_progress)");
      this.prlProgress = (ProgressRectFrameLayout)findViewById;
      findViewById = root.findViewById(R.id.tv_now_status);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_now_status)");
      this.tvNowStatus = (TextView)findViewById;
      findViewById = root.findViewById(R.id.tv_goal_status);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_goal_status)");
      this.tvGoalStatus = (TextView)findViewById;
      findViewById = root.findViewById(R.id.tv_now_status_no_goal);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_now_status_no_goal)");
      this.tvNowStatusNoGoal = (TextView)findViewById;
      findViewById = root.findViewById(R.id.tv_no_goal_unit);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_no_goal_unit)");
      this.tvNoGoalUnit = (TextView)findViewById;
      findViewById = root.findViewById(R.id.g_with_goal);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.g_with_goal)");
      this.gWithGoal = (Group)findViewById;
      findViewById = root.findViewById(R.id.g_no_goal);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.g_no_goal)");
      this.gNoGoal = (Group)findViewById;
      findViewById = root.findViewById(R.id.tv_data_0);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_data_0)");
      this.tvData0 = (TextView)findViewById;
      findViewById = root.findViewById(R.id.tv_label_0);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_label_0)");
      this.tvLabel0 = (TextView)findViewById;
      findViewById = root.findViewById(R.id.tv_data_1);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_data_1)");
      this.tvData1 = (TextView)findViewById;
      findViewById = root.findViewById(R.id.tv_label_1);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_label_1)");
      this.tvLabel1 = (TextView)findViewById;
      findViewById = root.findViewById(R.id.tv_data_2);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_data_2)");
      this.tvData2 = (TextView)findViewById;
      findViewById = root.findViewById(R.id.tv_label_2);
      Intrinsics.checkNotNullExpressionValue(findViewById, "rootView.findViewById(R.id.tv_label_2)");
      this.tvLabel2 = (TextView)findViewById;
   }

   /**
    * Logs the click and publishes the show-map ordinal to the view model's uiState. This fragment
    * registers no observer for uiState, so nothing on this screen changes directly.
    */
   private static final void onMapClick(TrackingFragment this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      EventLogger.logEventWithValues(it.getContext(), "锻炼页", "training_click_map", "");
      this$0.getViewModel().getUiState().setValue(TrackingUi.UI_ShowMap.ordinal());
   }

   /**
    * Sets mode 1. The mode observer registered in onActivityCreated then runs updatePauseState,
    * which shows the lock cover, so the screen changes only through this LiveData round trip.
    */
   private static final void onLockClick(TrackingFragment this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      EventLogger.logEventWithValues(it.getContext(), "锻炼页", "training_click_lock", "");
      this$0.getViewModel().getMode().setValue(1);
   }

   /**
    * Logs the click, then starts the tracking settings activity from the clicked view's context,
    * passing true.
    */
   private static final void onSettingsClick(View it) {
      EventLogger.logEventWithValues(it.getContext(), "锻炼页", "training_click_setting", "");
      TrackingSettingActivity.Companion companion = TrackingSettingActivity.Companion;
      Context ctx = it.getContext();
      Intrinsics.checkNotNullExpressionValue(ctx, "it.context");
      companion.start(ctx, true);
   }

   /**
    * Only forwards the clicked view's id to sendEvent261, with no logging and no mode change.
    */
   private static final void onCaptureClick(TrackingFragment this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      this$0.sendEvent261(it.getId());
   }

   /**
    * LiveData.setValue notifies active observers synchronously, so updatePauseState has already
    * switched to the pause cover by the time sendEvent261 receives the button id.
    */
   private static final void onPauseClick(TrackingFragment this$0, View it) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      EventLogger.logEventWithValues(it.getContext(), "锻炼页", "training_click_pause", "");
      this$0.getViewModel().getMode().setValue(2);
      this$0.sendEvent261(it.getId());
   }

   /**
    * Only supported and not paused gives VISIBLE (0). Every other case gives INVISIBLE (4), which
    * keeps the layout stable. For example, supported with mode 1 passes paused as true and hides
    * the icon.
    */
   private final void updateCaptureVisibility(boolean supported, boolean paused) {
      int vis = supported && !paused ? 0 : 4;
      ImageView it = this.ivCapture;
      if (it == null) {
         Intrinsics.throwUninitializedPropertyAccessException("iv_capture");
      }

      it.setVisibility(vis);
   }

   /**
    * Observer of the view model's isMetric. A null value is ignored until a real one arrives. It
    * indexes distUnitArray, so it depends on initViews having run. unitIndex is 0 for metric and 1
    * for imperial, which matches the distance unit slots of that array.
    */
   private static final void updateGoalUi(TrackingFragment this$0, Boolean isMetric) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      if (isMetric != null) {
         TextView dataView = this$0.tvData0;
         if (dataView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
         }

         Context ctx = dataView.getContext();
         int unitIndex = !isMetric ? 1 : 0;
         // goal types 0..2 show the goal group, any other type the no-goal group
         int withGoalVisibility = 4;
         // The default branch keeps these starting values, so with no goal the goal group is
         // hidden and the no-goal group is shown.
         int noGoalVisibility = 0;
         switch(this$0.goalType) {
         case 0: {
            float goalDistance = isMetric ? this$0.metricGoal : SpeedCalculator.kilometersToMiles(this$0.metricGoal);
            // Uses two decimals only when the hundredths digit is non-zero. For example, 5.25
            // gives roundToInt(525.0) = 525, and 525 % 10 = 5, so the text is "5.25". A goal of
            // 5.3 gives 530, which ends in 0, so the text is "5.3". The text uses the default
            // locale's decimal separator.
            String valueStr = String.format(MathKt.roundToInt(100 * goalDistance) % 10 != 0 ? "%.2f" : "%.1f", Arrays.copyOf(new Object[]{goalDistance}, 1));
            Intrinsics.checkNotNullExpressionValue(valueStr, "format(this, *args)");
            TextView goalView = this$0.tvGoalStatus;
            if (goalView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_goal_status");
            }

            Intrinsics.checkNotNullExpressionValue(ctx, "context");
            String goalString = ctx.getString(2131886373, valueStr, this$0.getDistUnitArray()[unitIndex]);
            Intrinsics.checkNotNullExpressionValue(goalString, "context.getString(R.stri\u2026lue, distUnitArray[type])");
            goalView.setText(this$0.buildGoalText(ctx, goalString));
            TextView label0 = this$0.tvLabel0;
            if (label0 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
            }

            label0.setText(ctx.getString(2131886292));
            TextView label2 = this$0.tvLabel2;
            if (label2 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
            }

            label2.setText(ctx.getString(R.string.kcal));
            withGoalVisibility = 0;
            noGoalVisibility = 4;
            break;
         }
         case 1: {
            TextView goalView = this$0.tvGoalStatus;
            if (goalView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_goal_status");
            }

            Intrinsics.checkNotNullExpressionValue(ctx, "context");
            // The time goal truncates metricGoal to whole minutes before formatting it with the
            // hour and minute unit strings. tvLabel0 gets the distance unit because
            // updateCurrentValue writes distance into tvData0 for this goal type.
            String str = DistanceFormatter.Companion.formatGoalTime((int)this$0.metricGoal, this$0.getDistUnitArray()[2], this$0.getDistUnitArray()[3]);
            goalView.setText(this$0.buildGoalText(ctx, str));
            TextView label0 = this$0.tvLabel0;
            if (label0 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
            }

            label0.setText(this$0.getDistUnitArray()[unitIndex]);
            TextView label2 = this$0.tvLabel2;
            if (label2 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
            }

            label2.setText(ctx.getString(R.string.kcal));
            withGoalVisibility = 0;
            noGoalVisibility = 4;
            break;
         }
         case 2: {
            // A calorie goal is shown truncated, so 150.9 displays as "150". tvLabel2 gets the
            // distance unit because updateCurrentValue writes distance into tvData2 for this goal
            // type.
            String valueStr = String.valueOf((int)this$0.metricGoal);
            TextView goalView = this$0.tvGoalStatus;
            if (goalView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_goal_status");
            }

            Intrinsics.checkNotNullExpressionValue(ctx, "context");
            String goalString = ctx.getString(2131886373, valueStr, this$0.getDistUnitArray()[4]);
            Intrinsics.checkNotNullExpressionValue(goalString, "context.getString(R.stri\u2026 value, distUnitArray[4])");
            goalView.setText(this$0.buildGoalText(ctx, goalString));
            TextView label0 = this$0.tvLabel0;
            if (label0 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
            }

            label0.setText(ctx.getString(2131886292));
            TextView label2 = this$0.tvLabel2;
            if (label2 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
            }

            label2.setText(this$0.getDistUnitArray()[unitIndex]);
            withGoalVisibility = 0;
            noGoalVisibility = 4;
            break;
         }
         default: {
            // Without a goal, distance goes to the large tvNowStatusNoGoal number, and this unit
            // label sits beside it.
            TextView unitView = this$0.tvNoGoalUnit;
            if (unitView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_no_goal_unit");
            }

            unitView.setText(this$0.getDistUnitArray()[unitIndex]);
            TextView label0 = this$0.tvLabel0;
            if (label0 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
            }

            label0.setText(ctx.getString(2131886292));
            TextView label2 = this$0.tvLabel2;
            if (label2 == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
            }

            label2.setText(ctx.getString(R.string.kcal));
            break;
         }
         }

         TextView label1 = this$0.tvLabel1;
         if (label1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
         }

         // Display type 0 uses the same label resource that updateStepCount uses for any count
         // other than 1. Every other display type picks one of two resources by the metric flag,
         // matching the pace text from updateDistance.
         if (this$0.displayType == 0) {
            label1.setText(ctx.getString(2131886823));
         } else {
            int labelRes = isMetric ? 2131886925 : 2131886926;
            label1.setText(ctx.getString(labelRes));
         }

         Group withGoal = this$0.gWithGoal;
         if (withGoal == null) {
            Intrinsics.throwUninitializedPropertyAccessException("g_with_goal");
         }

         withGoal.setVisibility(withGoalVisibility);
         ConstraintLayout rootLayout = this$0.root;
         if (rootLayout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
         }

         // Setting a Group's visibility alone does not change its members. updatePreLayout pushes
         // the visibility onto the referenced views inside root.
         withGoal.updatePreLayout(rootLayout);
         Group noGoal = this$0.gNoGoal;
         if (noGoal == null) {
            Intrinsics.throwUninitializedPropertyAccessException("g_no_goal");
         }

         noGoal.setVisibility(noGoalVisibility);
         noGoal.updatePreLayout(rootLayout);
      }
   }

   // Dims the text around the value: the part before it, or the part after it when the value leads.
   private final CharSequence buildGoalText(Context ctx, String status) {
      // indexOf is case-sensitive and searches from position 0. Example: for "Goal 5 km" with
      // status "5 km", end = 5, so the range [0, 5) is dimmed. If status is at index 0 or is
      // absent (-1), the range becomes [status.length(), str.length()). For an absent status that
      // range is not tied to where the value really is.
      int start = 0;
      String str = ctx.getString(R.string.goal_with_value, status);
      Intrinsics.checkNotNullExpressionValue(str, "context.getString(R.stri\u2026.goal_with_value, status)");
      SpannableString wholeStr = new SpannableString(str);
      int end = StringsKt.indexOf(str, status, 0, false);
      if (end <= 0) {
         start = status.length();
         end = str.length();
      }

      // Keeps the colour's RGB bits and replaces the alpha with 0x99, which is 153 of 255, or
      // about 60% opacity.
      int color = ContextCompat.getColor(ctx, R.color.tracking_text_color) & 0xffffff | 0x99000000;
      // A null family, style 0 and size -1 leave the typeface and size unchanged, so this span
      // alters only the text colour.
      TextAppearanceSpan span = new TextAppearanceSpan(null, 0, -1, ColorStateList.valueOf(color), null);
      // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the range does
      // not take on the dim colour.
      wholeStr.setSpan(span, start, end, 33);
      return wholeStr;
   }

   // 0 = running, 1 = locked, 2 = paused
   private static final void updatePauseState(TrackingFragment this$0, Integer pauseState) {
      // Observer of the view model's mode. A null value is ignored. Unknown values hit the default
      // branch and return before any transaction exists, so nothing is committed. The lock and
      // pause fragments share the R.id.cover container. Mode 0 detaches both of them, while modes
      // 1 and 2 attach only their own fragment and detach the music fragment.
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      if (pauseState != null) {
         int state = pauseState;
         FragmentTransaction transaction;
         switch(state) {
         case 0: {
            Group pauseHide = this$0.gPauseHide;
            if (pauseHide == null) {
               Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
            }

            pauseHide.setVisibility(0);
            ConstraintLayout rootLayout = this$0.root;
            if (rootLayout == null) {
               Intrinsics.throwUninitializedPropertyAccessException("root");
            }

            pauseHide.updatePreLayout(rootLayout);
            View lockBg = this$0.vLockBg;
            if (lockBg == null) {
               Intrinsics.throwUninitializedPropertyAccessException("v_lock_bg");
            }

            lockBg.setVisibility(4);
            this$0.updateCaptureVisibility(this$0.captureSupported, false);
            // All fragment changes for one mode change go into a single transaction. The screen
            // therefore never shows the music area and a cover from two different modes at once.
            transaction = this$0.getChildFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, "childFragmentManager.beginTransaction()");
            MusicControllerFragment music = this$0.musicFrag;
            if (music == null) {
               Intrinsics.throwUninitializedPropertyAccessException("musicFrag");
            }

            BaseFragment shown = BaseFragment.attachFragment(music, this$0.getChildFragmentManager(), transaction, R.id.fl_music_area);
            Intrinsics.checkNotNullExpressionValue(shown, "showFrag(\n              \u2026                        )");
            this$0.musicFrag = (MusicControllerFragment)shown;
            TrackingPauseFragment pause = this$0.pauseFrag;
            if (pause == null) {
               Intrinsics.throwUninitializedPropertyAccessException("pauseFrag");
            }

            BaseFragment hiddenPause = BaseFragment.detachFragment(pause, this$0.getChildFragmentManager(), transaction, R.id.cover);
            Intrinsics.checkNotNullExpressionValue(hiddenPause, "hideFrag(pauseFrag, chil\u2026 transaction, R.id.cover)");
            this$0.pauseFrag = (TrackingPauseFragment)hiddenPause;
            LockFragment lock = this$0.lockFrag;
            if (lock == null) {
               Intrinsics.throwUninitializedPropertyAccessException("lockFrag");
            }

            BaseFragment hiddenLock = BaseFragment.detachFragment(lock, this$0.getChildFragmentManager(), transaction, R.id.cover);
            Intrinsics.checkNotNullExpressionValue(hiddenLock, "hideFrag(lockFrag, child\u2026 transaction, R.id.cover)");
            this$0.lockFrag = (LockFragment)hiddenLock;
            break;
         }
         case 1: {
            Group pauseHide = this$0.gPauseHide;
            if (pauseHide == null) {
               Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
            }

            pauseHide.setVisibility(4);
            ConstraintLayout rootLayout = this$0.root;
            if (rootLayout == null) {
               Intrinsics.throwUninitializedPropertyAccessException("root");
            }

            pauseHide.updatePreLayout(rootLayout);
            View lockBg = this$0.vLockBg;
            if (lockBg == null) {
               Intrinsics.throwUninitializedPropertyAccessException("v_lock_bg");
            }

            lockBg.setVisibility(0);
            this$0.updateCaptureVisibility(this$0.captureSupported, true);
            transaction = this$0.getChildFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, "childFragmentManager.beginTransaction()");
            MusicControllerFragment music = this$0.musicFrag;
            if (music == null) {
               Intrinsics.throwUninitializedPropertyAccessException("musicFrag");
            }

            BaseFragment hidden = BaseFragment.detachFragment(music, this$0.getChildFragmentManager(), transaction, R.id.fl_music_area);
            Intrinsics.checkNotNullExpressionValue(hidden, "hideFrag(\n              \u2026                        )");
            this$0.musicFrag = (MusicControllerFragment)hidden;
            LockFragment lock = this$0.lockFrag;
            if (lock == null) {
               Intrinsics.throwUninitializedPropertyAccessException("lockFrag");
            }

            BaseFragment shownLock = BaseFragment.attachFragment(lock, this$0.getChildFragmentManager(), transaction, R.id.cover);
            Intrinsics.checkNotNullExpressionValue(shownLock, "showFrag(lockFrag, child\u2026 transaction, R.id.cover)");
            this$0.lockFrag = (LockFragment)shownLock;
            break;
         }
         case 2: {
            Group pauseHide = this$0.gPauseHide;
            if (pauseHide == null) {
               Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
            }

            pauseHide.setVisibility(4);
            ConstraintLayout rootLayout = this$0.root;
            if (rootLayout == null) {
               Intrinsics.throwUninitializedPropertyAccessException("root");
            }

            pauseHide.updatePreLayout(rootLayout);
            View lockBg = this$0.vLockBg;
            if (lockBg == null) {
               Intrinsics.throwUninitializedPropertyAccessException("v_lock_bg");
            }

            lockBg.setVisibility(4);
            this$0.updateCaptureVisibility(this$0.captureSupported, true);
            transaction = this$0.getChildFragmentManager().beginTransaction();
            Intrinsics.checkNotNullExpressionValue(transaction, "childFragmentManager.beginTransaction()");
            MusicControllerFragment music = this$0.musicFrag;
            if (music == null) {
               Intrinsics.throwUninitializedPropertyAccessException("musicFrag");
            }

            BaseFragment hidden = BaseFragment.detachFragment(music, this$0.getChildFragmentManager(), transaction, R.id.fl_music_area);
            Intrinsics.checkNotNullExpressionValue(hidden, "hideFrag(\n              \u2026                        )");
            this$0.musicFrag = (MusicControllerFragment)hidden;
            TrackingPauseFragment pause = this$0.pauseFrag;
            if (pause == null) {
               Intrinsics.throwUninitializedPropertyAccessException("pauseFrag");
            }

            BaseFragment shownPause = BaseFragment.attachFragment(pause, this$0.getChildFragmentManager(), transaction, R.id.cover);
            Intrinsics.checkNotNullExpressionValue(shownPause, "showFrag(pauseFrag, chil\u2026 transaction, R.id.cover)");
            this$0.pauseFrag = (TrackingPauseFragment)shownPause;
            break;
         }
         default:
            return;
         }

         // commitAllowingStateLoss does not throw when the host state is already saved. In that
         // case the change can be lost if the fragment is later restored from that state.
         transaction.commitAllowingStateLoss();
      }
   }

   /**
    * Observer of the view model's distance. The value is formatted to two decimals, converted to
    * miles when isMetric is false or not yet set; for example, 3.456 km in metric gives "3.46". It
    * always writes the no-goal number first, then the view for the goal type: tvNowStatus for 0,
    * tvData0 for 1 and tvData2 for 2. Any other goal type returns, since only the no-goal group is
    * visible then.
    */
   private static final void updateCurrentValue(TrackingFragment this$0, Float finiteValue) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      if (finiteValue != null) {
         float value = finiteValue;
         Boolean metric = this$0.getViewModel().isMetric().getValue();
         if (metric == null) {
            metric = Boolean.FALSE;
         }

         Intrinsics.checkNotNullExpressionValue(metric, "viewModel.isMetric.value ?: false");
         String currentValue = String.format("%.2f", Arrays.copyOf(new Object[]{!metric ? SpeedCalculator.kilometersToMiles(value) : value}, 1));
         Intrinsics.checkNotNullExpressionValue(currentValue, "format(this, *args)");
         TextView textView = this$0.tvNowStatusNoGoal;
         if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_now_status_no_goal");
         }

         textView.setText(currentValue);
         switch(this$0.goalType) {
         case 0:
            textView = this$0.tvNowStatus;
            if (textView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_now_status");
            }
            break;
         case 1:
            textView = this$0.tvData0;
            if (textView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
            }
            break;
         case 2:
            textView = this$0.tvData2;
            if (textView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_data_2");
            }
            break;
         default:
            return;
         }

         textView.setText(currentValue);
      }
   }

   /**
    * Observer of elapsed seconds. For a time goal, elapsed time goes to the large status view, and
    * the remaining time is the goal minutes × 60 minus elapsed, clamped at zero. The int cast
    * applies before the multiplication, so a goal of 30.9 counts as 1800 s. At 1750 s, 50 s
    * remain; at 1900 s, the value shows 0. For any other goal type, elapsed time goes to tvData0.
    */
   private static final void updateElapsed(TrackingFragment this$0, Integer sec) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      if (sec != null) {
         int seconds = sec;
         String timeStr = DistanceFormatter.Companion.formatTime(seconds);
         if (this$0.goalType == 1) {
            TextView statusView = this$0.tvNowStatus;
            if (statusView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_now_status");
            }

            statusView.setText(timeStr);
            int left = (int)this$0.metricGoal * 60 - seconds;
            if (left < 0) {
               left = 0;
            }

            TextView timeLeftView = this$0.tvTimeLeft;
            if (timeLeftView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_time_left");
            }

            timeLeftView.setText(NotificationHelper.formatDuration(left, false));
         } else {
            TextView dataView = this$0.tvData0;
            if (dataView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
            }

            dataView.setText(timeStr);
         }
      }
   }

   /**
    * Observer of calories, formatted to one decimal, so 87.26 becomes "87.3". The value fills the
    * large status view for a calorie goal and tvData2 otherwise, matching the labels set in
    * updateGoalUi.
    */
   private static final void updateAverage(TrackingFragment this$0, Float finiteValue) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      if (finiteValue != null) {
         String averageStr = String.format("%.1f", Arrays.copyOf(new Object[]{finiteValue.floatValue()}, 1));
         Intrinsics.checkNotNullExpressionValue(averageStr, "format(this, *args)");
         if (this$0.goalType == 2) {
            TextView statusView = this$0.tvNowStatus;
            if (statusView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_now_status");
            }

            statusView.setText(averageStr);
         } else {
            TextView dataView = this$0.tvData2;
            if (dataView == null) {
               Intrinsics.throwUninitializedPropertyAccessException("tv_data_2");
            }

            dataView.setText(averageStr);
         }
      }
   }

   /**
    * Observer of speed, active only when displayType is 1. calcPace receives unit flag 1 for
    * imperial and 0 for metric, and a missing isMetric value counts as imperial. The pace is
    * truncated to an int before formatPace, so fractions are dropped and never rounded up.
    */
   private static final void updateDistance(TrackingFragment this$0, Float finiteValue) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      if (this$0.displayType == 1 && finiteValue != null) {
         float value = finiteValue;
         Boolean metric = this$0.getViewModel().isMetric().getValue();
         if (metric == null) {
            metric = Boolean.FALSE;
         }

         Intrinsics.checkNotNullExpressionValue(metric, "viewModel.isMetric.value ?: false");
         float pace = WorkoutUtils.calcPace(value, !metric ? 1 : 0);
         String paceStr = DistanceFormatter.Companion.formatPace((int)pace);
         TextView dataView = this$0.tvData1;
         if (dataView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
         }

         dataView.setText(paceStr);
      }
   }

   /**
    * Observer of the step count, active only when displayType is 0. The label uses a separate
    * resource for exactly 1 step and the same resource as updateGoalUi for every other count,
    * including 0.
    */
   private static final void updateStepCount(TrackingFragment this$0, Integer cnt) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      if (this$0.displayType == 0 && cnt != null) {
         int steps = cnt;
         TextView dataView = this$0.tvData1;
         if (dataView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
         }

         dataView.setText(String.valueOf(steps));
         TextView labelView = this$0.tvLabel1;
         if (labelView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
         }

         labelView.setText(steps != 1 ? 2131886823 : 2131886731);
      }
   }

   /**
    * State 2 and state 1 each get their own dot icon. Null and every other value, including 0,
    * fall back to the third icon.
    */
   private static final void updateGpsIcon(TrackingFragment this$0, Integer state) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      ImageView gpsView = this$0.ivGps;
      if (gpsView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
      }

      if (state != null && state == 2) {
         gpsView.setImageResource(R.drawable.ic_gps_dot_2);
      } else if (state != null && state == 1) {
         gpsView.setImageResource(R.drawable.ic_gps_dot_1);
      } else {
         gpsView.setImageResource(R.drawable.ic_gps_dot_3);
      }
   }

   /**
    * Observer of the view model's progress. A null value is ignored. After setting the percent,
    * postInvalidate queues a redraw of the progress frame on the UI thread.
    */
   private static final void updateProgress(TrackingFragment this$0, Float finiteValue) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      if (finiteValue != null) {
         float percent = finiteValue;
         ProgressRectFrameLayout progressView = this$0.prlProgress;
         if (progressView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prl_progress");
         }

         progressView.setProgressPercent(percent);
         progressView = this$0.prlProgress;
         if (progressView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("prl_progress");
         }

         progressView.postInvalidate();
      }
   }

   /**
    * The layout is inflated without attaching it to the container, because the fragment manager
    * adds the returned view. bindViews runs here so every view field is set before onViewCreated
    * calls initViews.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      View rootView = inflater.inflate(R.layout.frag_tracking_no_map, container, false);
      Intrinsics.checkNotNullExpressionValue(rootView, "view");
      this.bindViews(rootView);
      return rootView;
   }

   /**
    * Throws UninitializedPropertyAccessException if called before initViews has stored the array.
    * The final return is never reached, because that call always throws.
    */
   public final String[] getDistUnitArray() {
      String[] units = this.distUnitArray;
      if (units != null) {
         return units;
      }

      Intrinsics.throwUninitializedPropertyAccessException("distUnitArray");
      return null;
   }

   /**
    * The superclass runs first, then the show event is logged, then initViews wires the listeners
    * and reads the arguments. Those arguments must be in place before onActivityCreated registers
    * the observers.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      EventLogger.logEventWithValues(view.getContext(), "锻炼页", "training_show", "");
      Context context = view.getContext();
      Intrinsics.checkNotNullExpressionValue(context, "view.context");
      this.initViews(context);
   }

   /**
    * Rejects null through checkNotNullParameter, so the field only ever holds a real array once
    * set.
    */
   public final void setDistUnitArray(String[] distUnitArray) {
      Intrinsics.checkNotNullParameter(distUnitArray, "<set-?>");
      this.distUnitArray = distUnitArray;
   }

   /**
    * All nine observers are bound to the view lifecycle owner, so they are removed when the view
    * is destroyed and registered again for a new view. Each one receives the current LiveData
    * value once the view is started. That is safe here only because onViewCreated has already
    * bound the views and filled the unit array.
    */
   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.getViewModel().isMetric().observe(this.getViewLifecycleOwner(), metric -> updateGoalUi(this, metric));
      this.getViewModel().getMode().observe(this.getViewLifecycleOwner(), state -> updatePauseState(this, state));
      this.getViewModel().getDistance().observe(this.getViewLifecycleOwner(), value -> updateCurrentValue(this, value));
      this.getViewModel().getTime().observe(this.getViewLifecycleOwner(), seconds -> updateElapsed(this, seconds));
      this.getViewModel().getCalories().observe(this.getViewLifecycleOwner(), value -> updateAverage(this, value));
      this.getViewModel().getSpeed().observe(this.getViewLifecycleOwner(), value -> updateDistance(this, value));
      this.getViewModel().getSteps().observe(this.getViewLifecycleOwner(), steps -> updateStepCount(this, steps));
      this.getViewModel().getGpsStatus().observe(this.getViewLifecycleOwner(), state -> updateGpsIcon(this, state));
      this.getViewModel().getProgress().observe(this.getViewLifecycleOwner(), value -> updateProgress(this, value));
   }
}
