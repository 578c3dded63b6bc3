/*
 * Drives the riding workout screen shown without a map: it binds the layout's views, then mirrors
 * a shared tracking ViewModel's LiveData into text, a progress bar, a GPS icon and overlay child
 * fragments. onCreateView binds the views, onViewCreated runs initViews to read the target and
 * other arguments and wire click listeners, and onActivityCreated registers observers tied to the
 * view lifecycle, so target is already set when the first values arrive. Clicks write back into
 * the same ViewModel (mode, UI state), and the mode observer swaps the music, pause and lock child
 * fragments in one transaction. Speed and distance observers read the metric flag when each value
 * arrives to pick units.
 */
package annualreport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.BaseFragment;

import com.zaldadex.stepcounter.activity.TrackingSettingActivity;
import com.zaldadex.stepcounter.view.HorizontalProgressView;

import app.drawable.PulseDrawable;
import app.font.FontProvider;
import format.DistanceFormatter;
import app.music.MusicControllerFragment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import app.util.DimenUtil;
import viewmodel.TrackingUi;
import app.util.EventLogger;
import app.util.SpeedCalculator;
import app.util.StepUtils;
import app.workout2.ThemeUtils;
import app.workout2.WorkoutUtils;

public final class RidingNoMapFragment extends TrackingBaseFragment {
   private ImageView ivSettings;
   private TextView tvPause;
   private ImageView ivLock;
   private ImageView ivMapRipple;
   private ImageView ivMap;
   private Group groupPauseHide;
   private TextView tvDataAvgSpeed;
   private TextView tvLabelAvgSpeed;
   private TextView tvLabel3;
   private TextView tvData3;
   private HorizontalProgressView progressView;
   private Group groupWithGoal;
   private Group groupNoGoal;
   private TextView tvData0;
   private TextView tvLabel0;
   private TextView tvData1;
   private TextView tvLabel1;
   private TextView tvData2;
   private TextView tvLabel2;
   /**
    * Child fragments kept across mode changes; pauseFrag and lockFrag are both attached to the
    * cover container, while musicFrag lives in the music area.
    */
   public TrackingPauseFragment pauseFrag;
   public LockFragment lockFrag;
   public MusicControllerFragment musicFrag;
   public String[] unitLabels;
   /**
    * Goal kind from the key_target argument, default 3; 0, 1 and 2 switch to the goal layout in
    * onUnitChanged, and 1 alone makes tvData3 show the remaining time instead of the elapsed time.
    */
   private int target;
   private int type;
   private float metricGoal;
   private boolean locationPermissionGranted;
   private ConstraintLayout root;
   private View vLockBg;
   private View vGpsBg;
   private TextView tvGps;
   private ImageView ivGps;

   /**
    * Looks up every view from the inflated layout; it must run before initViews or any observer,
    * since all of them use these fields without null checks.
    */
   private final void bindViews(View rootView) {
      this.root = (ConstraintLayout)rootView.findViewById(R.id.root);
      this.vLockBg = rootView.findViewById(R.id.v_lock_bg);
      this.vGpsBg = rootView.findViewById(R.id.v_gps_bg);
      this.tvGps = (TextView)rootView.findViewById(R.id.tv_gps);
      this.ivGps = (ImageView)rootView.findViewById(R.id.iv_gps);
      this.ivSettings = (ImageView)rootView.findViewById(R.id.iv_settings);
      this.tvPause = (TextView)rootView.findViewById(R.id.tv_pause);
      this.ivLock = (ImageView)rootView.findViewById(R.id.iv_lock);
      this.ivMapRipple = (ImageView)rootView.findViewById(R.id.iv_map_ripple);
      this.ivMap = (ImageView)rootView.findViewById(R.id.iv_map);
      this.groupPauseHide = (Group)rootView.findViewById(R.id.g_pause_hide);
      this.tvDataAvgSpeed = (TextView)rootView.findViewById(R.id.tv_data_avg_speed);
      this.tvLabelAvgSpeed = (TextView)rootView.findViewById(R.id.tv_label_avg_speed);
      this.tvLabel3 = (TextView)rootView.findViewById(R.id.tv_label_3);
      this.tvData3 = (TextView)rootView.findViewById(R.id.tv_data_3);
      this.progressView = (HorizontalProgressView)rootView.findViewById(R.id.progress_view);
      this.groupWithGoal = (Group)rootView.findViewById(R.id.g_with_goal);
      this.groupNoGoal = (Group)rootView.findViewById(R.id.g_no_goal);
      this.tvData0 = (TextView)rootView.findViewById(R.id.tv_data_0);
      this.tvLabel0 = (TextView)rootView.findViewById(R.id.tv_label_0);
      this.tvData1 = (TextView)rootView.findViewById(R.id.tv_data_1);
      this.tvLabel1 = (TextView)rootView.findViewById(R.id.tv_label_1);
      this.tvData2 = (TextView)rootView.findViewById(R.id.tv_data_2);
      this.tvLabel2 = (TextView)rootView.findViewById(R.id.tv_label_2);
   }

   /**
    * Runs on each metric-flag change and relabels the data slots; a null value leaves the labels
    * as they are. The label in slot 3 and the choice of row depend on target, so this relies on
    * initViews having set target first.
    */
   private static final void onUnitChanged(RidingNoMapFragment fragment, Boolean isMetric) {
      if (isMetric != null) {
         Context context = fragment.tvData0.getContext();
         int avgSpeedLabel = isMetric ? 2131886922 : 2131886927;
         fragment.tvLabelAvgSpeed.setText(context.getString(avgSpeedLabel));
         int distanceUnit;
         if (isMetric) {
            distanceUnit = 2131886921;
         } else {
            distanceUnit = 2131886924;
         }

         // targets 0..2 show the goal row, any other target shows the plain row
         int withGoalVisibility = 4;
         // Visibility codes are View.VISIBLE (0) and View.INVISIBLE (4); INVISIBLE keeps the
         // hidden group's views in layout, so constraints anchored to them still resolve.
         int noGoalVisibility = 0;
         // Example: target 1 puts the second label string in tvLabel3 and shows the goal row,
         // while the default target 3 keeps the plain row.
         if (fragment.target == 0) {
            fragment.tvLabel3.setText(context.getString(2131886416));
            fragment.tvLabel2.setText(context.getString(2131886431));
            fragment.tvLabel0.setText(context.getString(distanceUnit));
            withGoalVisibility = 0;
            noGoalVisibility = 4;
         } else if (fragment.target == 1) {
            fragment.tvLabel0.setText(context.getString(distanceUnit));
            fragment.tvLabel2.setText(context.getString(2131886431));
            fragment.tvLabel3.setText(context.getString(2131886292));
            withGoalVisibility = 0;
            noGoalVisibility = 4;
         } else if (fragment.target == 2) {
            fragment.tvLabel3.setText(context.getString(2131886416));
            fragment.tvLabel0.setText(context.getString(distanceUnit));
            fragment.tvLabel2.setText(context.getString(2131886431));
            withGoalVisibility = 0;
            noGoalVisibility = 4;
         } else {
            fragment.tvLabel0.setText(context.getString(distanceUnit));
            fragment.tvLabel2.setText(context.getString(2131886431));
            fragment.tvLabel3.setText(context.getString(2131886416));
         }

         fragment.tvLabel1.setText(context.getString(2131886242));
         // A Group's visibility reaches its referenced views through updatePreLayout, which is why
         // each setVisibility call here is followed by one against the root layout.
         fragment.groupWithGoal.setVisibility(withGoalVisibility);
         fragment.groupWithGoal.updatePreLayout(fragment.root);
         fragment.groupNoGoal.setVisibility(noGoalVisibility);
         fragment.groupNoGoal.updatePreLayout(fragment.root);
      }
   }

   private static final void onCaloriesChanged(RidingNoMapFragment fragment, Float calories) {
      if (calories != null) {
         // One decimal in the default locale, so 123.456 shows as 123.5, with a comma separator in
         // locales that use one.
         String text = String.format("%.1f", calories.floatValue());
         fragment.tvData2.setText(text);
      }
   }

   private static final void onAvgSpeedChanged(RidingNoMapFragment fragment, Float speed) {
      if (speed != null) {
         float value = speed.floatValue();
         // The unit is read when the speed arrives rather than observed here; a missing flag falls
         // back to imperial. A unit switch alone does not redraw the number until the next speed
         // update.
         Boolean isMetric = (Boolean)fragment.getViewModel().isMetric().getValue();
         if (isMetric == null) {
            isMetric = Boolean.FALSE;
         }

         // m/s to km/h
         float converted = value * 3.6F;
         // Example: 5 m/s becomes 18.0 km/h; for imperial that km/h figure is passed to
         // SpeedCalculator.kilometersToMiles before formatting.
         if (!isMetric) {
            converted = SpeedCalculator.kilometersToMiles(converted);
         }

         fragment.tvDataAvgSpeed.setText(String.format("%.1f", converted));
      }
   }

   /**
    * Same conversion as onAvgSpeedChanged, fed by the same speed LiveData, but written to tvData1.
    */
   private static final void onCurrentSpeedChanged(RidingNoMapFragment fragment, Float speed) {
      if (speed != null) {
         float value = speed.floatValue();
         Boolean isMetric = (Boolean)fragment.getViewModel().isMetric().getValue();
         if (isMetric == null) {
            isMetric = Boolean.FALSE;
         }

         // m/s to km/h
         float converted = value * 3.6F;
         if (!isMetric) {
            converted = SpeedCalculator.kilometersToMiles(converted);
         }

         fragment.tvData1.setText(String.format("%.1f", converted));
      }
   }

   /**
    * Maps GPS status to one of three dot icons: 2 picks ic_gps_dot_2, 1 picks ic_gps_dot_1, and
    * null or any other value falls back to ic_gps_dot_3.
    */
   private static final void updateGpsIcon(RidingNoMapFragment fragment, Integer state) {
      int icon;
      if (state == null || state.intValue() != 2) {
         if (state == null || state.intValue() != 1) {
            icon = R.drawable.ic_gps_dot_3;
         } else {
            icon = R.drawable.ic_gps_dot_1;
         }
      } else {
         icon = R.drawable.ic_gps_dot_2;
      }

      fragment.ivGps.setImageResource(icon);
   }

   /**
    * Null progress is ignored, so the bar keeps its last value.
    */
   private static final void updateProgress(RidingNoMapFragment fragment, Float progress) {
      if (progress != null) {
         fragment.progressView.setProgress(progress.floatValue());
      }
   }

   /**
    * Reacts to the mode LiveData, which onLockClicked sets to 1 and onPauseClicked to 2. Mode 0
    * shows the running controls and music, 1 shows the lock overlay, 2 the pause overlay, and all
    * fragment changes go into one child transaction. Values outside 0..2 return before a
    * transaction is begun.
    */
   private static final void onPauseStateChanged(RidingNoMapFragment fragment, Integer state) {
      if (state != null) {
         int value = state;
         FragmentTransaction transaction;
         if (value != 0) {
            if (value != 1) {
               if (value != 2) {
                  return;
               }

               // Pause mode: the running controls and the lock background are hidden, music is
               // detached and the pause fragment goes into the cover container.
               fragment.groupPauseHide.setVisibility(4);
               fragment.groupPauseHide.updatePreLayout(fragment.root);
               fragment.vLockBg.setVisibility(4);
               transaction = fragment.getChildFragmentManager().beginTransaction();
               // The helper's return value is stored back, so the next mode change works on that
               // same instance.
               fragment.setMusicFrag((MusicControllerFragment)BaseFragment.detachFragment(fragment.getMusicFrag(), fragment.getChildFragmentManager(), transaction, R.id.fl_music_area));
               fragment.setPauseFrag((TrackingPauseFragment)BaseFragment.attachFragment(fragment.getPauseFrag(), fragment.getChildFragmentManager(), transaction, R.id.cover));
            } else {
               fragment.groupPauseHide.setVisibility(4);
               fragment.groupPauseHide.updatePreLayout(fragment.root);
               // Lock mode differs from pause mode in showing the lock background and putting the
               // lock fragment, not the pause fragment, into the cover container.
               fragment.vLockBg.setVisibility(0);
               transaction = fragment.getChildFragmentManager().beginTransaction();
               fragment.setMusicFrag((MusicControllerFragment)BaseFragment.detachFragment(fragment.getMusicFrag(), fragment.getChildFragmentManager(), transaction, R.id.fl_music_area));
               fragment.setLockFrag((LockFragment)BaseFragment.attachFragment(fragment.getLockFrag(), fragment.getChildFragmentManager(), transaction, R.id.cover));
            }
         } else {
            fragment.groupPauseHide.setVisibility(0);
            fragment.groupPauseHide.updatePreLayout(fragment.root);
            fragment.vLockBg.setVisibility(4);
            transaction = fragment.getChildFragmentManager().beginTransaction();
            fragment.setMusicFrag((MusicControllerFragment)BaseFragment.attachFragment(fragment.getMusicFrag(), fragment.getChildFragmentManager(), transaction, R.id.fl_music_area));
            // Both overlays are detached on return to mode 0 because either one may be the
            // fragment in the cover container.
            fragment.setPauseFrag((TrackingPauseFragment)BaseFragment.detachFragment(fragment.getPauseFrag(), fragment.getChildFragmentManager(), transaction, R.id.cover));
            fragment.setLockFrag((LockFragment)BaseFragment.detachFragment(fragment.getLockFrag(), fragment.getChildFragmentManager(), transaction, R.id.cover));
         }

         // commitAllowingStateLoss lets the commit go through even after the fragment state has
         // been saved, where commit would throw; the change may then be lost on restore.
         transaction.commitAllowingStateLoss();
      }
   }

   /**
    * Shown with two decimals, as given when metric or through kilometersToMiles otherwise; unlike
    * the speeds it gets no 3.6 factor.
    */
   private static final void onDistanceChanged(RidingNoMapFragment fragment, Float distance) {
      if (distance != null) {
         float value = distance.floatValue();
         Boolean isMetric = (Boolean)fragment.getViewModel().isMetric().getValue();
         if (isMetric == null) {
            isMetric = Boolean.FALSE;
         }

         String text = String.format("%.2f", !isMetric ? SpeedCalculator.kilometersToMiles(value) : value);
         fragment.tvData0.setText(text);
      }
   }

   /**
    * Only target 1 shows remaining time in tvData3; for other targets onTimeChanged writes that
    * view, so the two observers never both write it.
    */
   private static final void onTargetTimeChanged(RidingNoMapFragment fragment, Integer time) {
      if (time != null) {
         int value = time;
         if (fragment.target == 1) {
            String text = DistanceFormatter.Companion.formatTime(value);
            fragment.tvData3.setText(text);
         }
      }
   }

   /**
    * Writes the formatted elapsed time to tvData3 for every target except 1.
    */
   private static final void onTimeChanged(RidingNoMapFragment fragment, Integer time) {
      if (time != null) {
         int value = time;
         if (fragment.target != 1) {
            String text = DistanceFormatter.Companion.formatTime(value);
            if (fragment.target != 0 && fragment.target != 2) {
               fragment.tvData3.setText(text);
            } else {
               fragment.tvData3.setText(text);
            }
         }
      }
   }

   /**
    * Called from onViewCreated after bindViews. Reuses child fragments where getOrCreate finds
    * them, reads the arguments that choose the layout, builds the unit label array, wires clicks
    * and fonts, and sets up the map button.
    */
   private final void initViews(Context context) {
      this.setMusicFrag((MusicControllerFragment)BaseFragment.getOrCreate(this.getChildFragmentManager(), MusicControllerFragment.class));
      this.setPauseFrag((TrackingPauseFragment)BaseFragment.getOrCreate(this.getChildFragmentManager(), TrackingPauseFragment.class));
      this.setLockFrag((LockFragment)BaseFragment.getOrCreate(this.getChildFragmentManager(), LockFragment.class));
      this.locationPermissionGranted = StepUtils.hasLocationPermission(context);
      String[] labels = new String[5];
      labels[0] = context.getString(2131886921);
      labels[1] = context.getString(2131886924);
      labels[2] = context.getString(2131886866);
      labels[3] = context.getString(2131886471);
      labels[4] = context.getString(2131886431);
      this.setUnitLabels(labels);
      // Defaults when an argument is absent: target 3 (plain row), type 0, goal 0.0.
      this.target = this.getArgInt("key_target", 3);
      this.type = this.getArgInt("key_type", 0);
      this.metricGoal = this.getArgFloat("key_metric_goal", 0.0F);
      this.progressView.setColors(451998454, -1, -1);
      this.ivMap.setOnClickListener(v -> onMapClicked(context, this, v));
      this.ivLock.setOnClickListener(v -> onLockClicked(this, v));
      this.tvPause.setOnClickListener(v -> onPauseClicked(this, v));
      this.ivSettings.setOnClickListener(v -> onSettingsClicked(v));
      this.tvGps.setTypeface(FontProvider.getInstance().getLabelTypeface(context));
      this.tvDataAvgSpeed.setTypeface(FontProvider.getInstance().getDataTypeface(context));
      this.tvLabelAvgSpeed.setTypeface(FontProvider.getInstance().getLabelTypeface(context));
      this.tvData0.setTypeface(FontProvider.getInstance().getDataTypeface(context));
      this.tvData1.setTypeface(FontProvider.getInstance().getDataTypeface(context));
      this.tvData2.setTypeface(FontProvider.getInstance().getDataTypeface(context));
      this.tvLabel0.setTypeface(FontProvider.getInstance().getLabelTypeface(context));
      this.tvLabel1.setTypeface(FontProvider.getInstance().getLabelTypeface(context));
      this.tvLabel2.setTypeface(FontProvider.getInstance().getLabelTypeface(context));
      this.tvPause.setTypeface(FontProvider.getInstance().getDataTypeface(context));
      // On a treadmill the GPS indicator is hidden, the map button is dimmed and disabled, and its
      // ripple is set to GONE so no layout space is kept for it.
      if (WorkoutUtils.isTreadmill(context)) {
         this.vGpsBg.setVisibility(4);
         this.tvGps.setVisibility(4);
         this.ivGps.setVisibility(4);
         this.ivMap.setAlpha(0.3F);
         this.ivMap.setEnabled(false);
         this.ivMapRipple.setVisibility(8);
      } else if (!WorkoutUtils.mapClickedFlag(context, null)) {
         float largeSize = DimenUtil.dpToPx(context, 50.0F);
         float smallSize = DimenUtil.dpToPx(context, 30.0F);
         PulseDrawable ripple = new PulseDrawable(largeSize, smallSize);
         this.ivMapRipple.setBackground(ripple);
      }
   }

   /**
    * Logs the click, records the tracking map slot with ShowOnceTracker, then asks for the map
    * screen by writing UI_ShowMap's ordinal to the shared UI state.
    */
   private static final void onMapClicked(Context context, RidingNoMapFragment fragment, View view) {
      EventLogger.logEventWithValues(view.getContext(), "锻炼页", "training_click_map", "");
      ShowOnceTracker.logEvent(context, AdPlacement.TRACKING, AdSlot.MAP);
      fragment.getViewModel().getUiState().setValue(TrackingUi.UI_ShowMap.ordinal());
   }

   /**
    * Setting mode 1 reaches the lock branch of onPauseStateChanged through the mode observer.
    */
   private static final void onLockClicked(RidingNoMapFragment fragment, View view) {
      EventLogger.logEventWithValues(view.getContext(), "锻炼页", "training_click_lock", "");
      fragment.getViewModel().getMode().setValue(1);
   }

   /**
    * Mode 2 routes through the observer to the pause overlay; the clicked view's id is also passed
    * to sendEvent261.
    */
   private static final void onPauseClicked(RidingNoMapFragment fragment, View view) {
      EventLogger.logEventWithValues(view.getContext(), "锻炼页", "training_click_pause", "");
      fragment.getViewModel().getMode().setValue(2);
      fragment.sendEvent261(view.getId());
   }

   /**
    * Logs the click and the settings slot, then opens TrackingSettingActivity with true as its
    * second argument.
    */
   private static final void onSettingsClicked(View view) {
      EventLogger.logEventWithValues(view.getContext(), "锻炼页", "training_click_setting", "");
      ShowOnceTracker.logEvent(view.getContext(), AdPlacement.TRACKING, AdSlot.SETTINGS);
      TrackingSettingActivity.Companion companion = TrackingSettingActivity.Companion;
      Context context = view.getContext();
      companion.start(context, true);
   }

   public boolean isFullScreen() {
      return false;
   }

   /**
    * Resolves the themed workout background, and falls back to shape_tracking_bg while the
    * fragment has no context.
    */
   @Override
   public int getBackgroundRes() {
      Context context = this.getContext();
      return context != null ? ThemeUtils.Companion.resolveThemeAttr(context, R.attr.plan_workout_bg_drawable) : R.drawable.shape_tracking_bg;
   }

   /**
    * Inflates without attaching to the container, since the FragmentManager adds the view itself,
    * and binds fields at once so later callbacks can use them.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.frag_riding_no_map, container, false);
      this.bindViews(view);
      return view;
   }

   public final LockFragment getLockFrag() {
      return this.lockFrag;
   }

   public final MusicControllerFragment getMusicFrag() {
      return this.musicFrag;
   }

   public final TrackingPauseFragment getPauseFrag() {
      return this.pauseFrag;
   }

   /**
    * Logs the screen-show event each time the view is created, then initialises views and
    * arguments.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      EventLogger.logEventWithValues(view.getContext(), "锻炼页", "training_show", "");
      Context context = view.getContext();
      this.initViews(context);
   }

   public final void setUnitLabels(String[] unitLabels) {
      this.unitLabels = unitLabels;
   }

   public final void setLockFrag(LockFragment lockFrag) {
      this.lockFrag = lockFrag;
   }

   public final void setMusicFrag(MusicControllerFragment musicFrag) {
      this.musicFrag = musicFrag;
   }

   public final void setPauseFrag(TrackingPauseFragment pauseFrag) {
      this.pauseFrag = pauseFrag;
   }

   /**
    * Observers use the view lifecycle owner, so they are dropped when the view is destroyed and
    * registered again for a new one. This runs after onViewCreated, so target and the child
    * fragments are set before any observer fires. getSpeed has two observers, one for each speed
    * view.
    */
   @Override
   public void onActivityCreated(Bundle bundle) {
      super.onActivityCreated(bundle);
      this.getViewModel().isMetric().observe(this.getViewLifecycleOwner(), isMetric -> onUnitChanged(this, isMetric));
      this.getViewModel().getMode().observe(this.getViewLifecycleOwner(), state -> onPauseStateChanged(this, state));
      this.getViewModel().getDistance().observe(this.getViewLifecycleOwner(), distance -> onDistanceChanged(this, distance));
      this.getViewModel().getRemainingTime().observe(this.getViewLifecycleOwner(), time -> onTargetTimeChanged(this, time));
      this.getViewModel().getTime().observe(this.getViewLifecycleOwner(), time -> onTimeChanged(this, time));
      this.getViewModel().getCalories().observe(this.getViewLifecycleOwner(), calories -> onCaloriesChanged(this, calories));
      this.getViewModel().getSpeed().observe(this.getViewLifecycleOwner(), speed -> onAvgSpeedChanged(this, speed));
      this.getViewModel().getSpeed().observe(this.getViewLifecycleOwner(), speed -> onCurrentSpeedChanged(this, speed));
      this.getViewModel().getGpsStatus().observe(this.getViewLifecycleOwner(), state -> updateGpsIcon(this, state));
      this.getViewModel().getProgress().observe(this.getViewLifecycleOwner(), progress -> updateProgress(this, progress));
   }
}
