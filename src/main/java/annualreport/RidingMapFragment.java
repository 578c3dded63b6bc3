/*
 * Shows a riding workout over a live map: it inflates the layout, stores its views in fields,
 * passes the host's lifecycle on to the embedded map view, and copies the shared view model's
 * values onto the screen. The flow is fixed: onCreateView binds every view field, onViewCreated
 * creates the map from any saved nested bundle and wires the buttons and fonts, and
 * onActivityCreated reads the target arguments and registers the LiveData observers. Each observer
 * is a static helper that receives the fragment and writes one value into its text, progress or
 * icon views. The lock, unlock, pause and resume buttons do not touch the layout groups
 * themselves. They write a new mode into the view model, and the mode observer then renders that
 * mode by switching four ConstraintLayout groups.
 */
package annualreport;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;

import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import app.util.EventLogger;
import app.util.SpeedCalculator;
import app.workout2.ThemeUtils;

import com.zaldadex.stepcounter.activity.TrackingSettingActivity;
import com.zaldadex.stepcounter.view.HorizontalProgressView;

import format.DistanceFormatter;

import java.util.Arrays;

import app.font.FontProvider;

import com.google.android.gms.maps.MapView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.PressImageView;

import steptracker.stepcounter.pedometer.view.LocationLiveTrackerView;

import kotlin.jvm.internal.Intrinsics;

import viewmodel.TrackingUi;

/**
 * Subclass of TrackingBaseFragment, which supplies getViewModel, getArgInt and sendEvent261. Every
 * view field is null until bindViews runs from onCreateView. Each read checks the field and throws
 * UninitializedPropertyAccessException, naming the view id, if it is still null. So no observer,
 * listener or lifecycle forwarder here may run before the view has been created.
 */
public final class RidingMapFragment extends TrackingBaseFragment {

    /**
     * Root of the inflated layout. Every Group.updatePreLayout call receives it, so the group can
     * push its new visibility onto the views it references inside this root.
     */
    private ConstraintLayout rootLayout;
    private AppCompatImageView settingButton;
    /**
     * Set to GONE once in onViewCreated and never shown again in this fragment.
     */
    private Group gpsGroup;
    private AppCompatImageView gpsIcon;
    private TextView tvData3;
    private TextView tvLabel3;
    /**
     * Shown only when targetType is 2 or less. Its value comes from the view model's progress
     * stream.
     */
    private HorizontalProgressView progressView;
    private TextView tvData0;
    private TextView tvData1;
    private TextView tvData2;
    private TextView tvLabel0;
    private TextView tvLabel1;
    private TextView tvLabel2;
    /**
     * Also assigned into MapView locals for the lifecycle forwarders, so this tracker view is a
     * MapView subclass. The same object receives overlay calls, draw skipping, and every forwarded
     * host callback.
     */
    private LocationLiveTrackerView mapView;
    private ImageView locateButton;
    private ImageView satelliteButton;
    private ImageView closeButton;
    private ImageView lockButton;
    private TextView pauseButton;
    /**
     * VISIBLE only in mode 0. Set INVISIBLE in modes 1 and 2.
     */
    private Group pauseHideGroup;
    private PressImageView unlockButton;
    /**
     * VISIBLE in modes 0 and 2. INVISIBLE in mode 1.
     */
    private Group lockHideGroup;
    /**
     * VISIBLE only in mode 1. It holds the unlock control that returns the screen to mode 0.
     */
    private Group lockShowGroup;
    /**
     * VISIBLE only in mode 2. It holds the resume and end buttons shown while paused.
     */
    private Group pauseShowGroup;
    private TextView resumeButton;
    private TextView endButton;
    /**
     * Starts false and flips on each satellite tap. It is not written to the saved state, so a
     * recreated fragment starts in the normal map style again.
     */
    private boolean satelliteOn;
    /**
     * Read from the "key_target" argument, with 3 when the argument is absent. It picks the label
     * set, decides which of the two time observers writes tv_data_3, and hides the progress bar
     * when it is above 2.
     */
    private int targetType;
    /**
     * Read from the "key_type" argument, with 0 when absent.
     */
    private int trainingType;
    /**
     * Key of a nested Bundle inside the fragment's saved state that holds only the map view's own
     * state. onSaveInstanceState writes it and onViewCreated reads it back for MapView.onCreate.
     */
    private final String mapBundleKey = "mapBundleKey";

    /**
     * Looks up each view by id in the freshly inflated root and stores it in its field. A missing
     * id fails the not-null check with a message naming the id. A view of another type fails the
     * cast with ClassCastException. This must complete before any other method touches a field.
     */
    private void bindViews(View rootView) {
        View view = rootView.findViewById(R.id.root);
        Intrinsics.checkNotNullExpressionValue(view, "rootView.findViewById(R.id.root)");
        this.rootLayout = (ConstraintLayout) view;

        View settingView = rootView.findViewById(R.id.iv_setting);
        Intrinsics.checkNotNullExpressionValue(settingView, "rootView.findViewById(R.id.iv_setting)");
        this.settingButton = (AppCompatImageView) settingView;

        View gpsGroupView = rootView.findViewById(R.id.group_top_gps_set_ride);
        Intrinsics.checkNotNullExpressionValue(gpsGroupView, "rootView.findViewById(R.id.group_top_gps_set_ride)");
        this.gpsGroup = (Group) gpsGroupView;

        View gpsIconView = rootView.findViewById(R.id.iv_gps);
        Intrinsics.checkNotNullExpressionValue(gpsIconView, "rootView.findViewById(R.id.iv_gps)");
        this.gpsIcon = (AppCompatImageView) gpsIconView;

        View tvData3View = rootView.findViewById(R.id.tv_data_3);
        Intrinsics.checkNotNullExpressionValue(tvData3View, "rootView.findViewById(R.id.tv_data_3)");
        this.tvData3 = (TextView) tvData3View;

        View tvLabel3View = rootView.findViewById(R.id.tv_label_3);
        Intrinsics.checkNotNullExpressionValue(tvLabel3View, "rootView.findViewById(R.id.tv_label_3)");
        this.tvLabel3 = (TextView) tvLabel3View;

        View progressView = rootView.findViewById(R.id.progress_view);
        Intrinsics.checkNotNullExpressionValue(progressView, "rootView.findViewById(R.id.progress_view)");
        this.progressView = (HorizontalProgressView) progressView;

        View tvData0View = rootView.findViewById(R.id.tv_data_0);
        Intrinsics.checkNotNullExpressionValue(tvData0View, "rootView.findViewById(R.id.tv_data_0)");
        this.tvData0 = (TextView) tvData0View;

        View tvData1View = rootView.findViewById(R.id.tv_data_1);
        Intrinsics.checkNotNullExpressionValue(tvData1View, "rootView.findViewById(R.id.tv_data_1)");
        this.tvData1 = (TextView) tvData1View;

        View tvData2View = rootView.findViewById(R.id.tv_data_2);
        Intrinsics.checkNotNullExpressionValue(tvData2View, "rootView.findViewById(R.id.tv_data_2)");
        this.tvData2 = (TextView) tvData2View;

        View tvLabel0View = rootView.findViewById(R.id.tv_label_0);
        Intrinsics.checkNotNullExpressionValue(tvLabel0View, "rootView.findViewById(R.id.tv_label_0)");
        this.tvLabel0 = (TextView) tvLabel0View;

        View tvLabel1View = rootView.findViewById(R.id.tv_label_1);
        Intrinsics.checkNotNullExpressionValue(tvLabel1View, "rootView.findViewById(R.id.tv_label_1)");
        this.tvLabel1 = (TextView) tvLabel1View;

        View tvLabel2View = rootView.findViewById(R.id.tv_label_2);
        Intrinsics.checkNotNullExpressionValue(tvLabel2View, "rootView.findViewById(R.id.tv_label_2)");
        this.tvLabel2 = (TextView) tvLabel2View;

        // The map view is bound like the others, but every lifecycle forwarder below depends on
        // this field being set.
        View mapViewView = rootView.findViewById(R.id.lt_map);
        Intrinsics.checkNotNullExpressionValue(mapViewView, "rootView.findViewById(R.id.lt_map)");
        this.mapView = (LocationLiveTrackerView) mapViewView;

        View locateButtonView = rootView.findViewById(R.id.iv_map_locate);
        Intrinsics.checkNotNullExpressionValue(locateButtonView, "rootView.findViewById(R.id.iv_map_locate)");
        this.locateButton = (ImageView) locateButtonView;

        View satelliteButtonView = rootView.findViewById(R.id.iv_map_satellite);
        Intrinsics.checkNotNullExpressionValue(satelliteButtonView, "rootView.findViewById(R.id.iv_map_satellite)");
        this.satelliteButton = (ImageView) satelliteButtonView;

        View closeButtonView = rootView.findViewById(R.id.iv_map_close);
        Intrinsics.checkNotNullExpressionValue(closeButtonView, "rootView.findViewById(R.id.iv_map_close)");
        this.closeButton = (ImageView) closeButtonView;

        View lockButtonView = rootView.findViewById(R.id.iv_map_lock);
        Intrinsics.checkNotNullExpressionValue(lockButtonView, "rootView.findViewById(R.id.iv_map_lock)");
        this.lockButton = (ImageView) lockButtonView;

        View pauseButtonView = rootView.findViewById(R.id.tv_map_pause);
        Intrinsics.checkNotNullExpressionValue(pauseButtonView, "rootView.findViewById(R.id.tv_map_pause)");
        this.pauseButton = (TextView) pauseButtonView;

        View pauseHideGroupView = rootView.findViewById(R.id.g_pause_hide);
        Intrinsics.checkNotNullExpressionValue(pauseHideGroupView, "rootView.findViewById(R.id.g_pause_hide)");
        this.pauseHideGroup = (Group) pauseHideGroupView;

        View lockHideGroupView = rootView.findViewById(R.id.g_lock_hide);
        Intrinsics.checkNotNullExpressionValue(lockHideGroupView, "rootView.findViewById(R.id.g_lock_hide)");
        this.lockHideGroup = (Group) lockHideGroupView;

        View lockShowGroupView = rootView.findViewById(R.id.g_lock_show);
        Intrinsics.checkNotNullExpressionValue(lockShowGroupView, "rootView.findViewById(R.id.g_lock_show)");
        this.lockShowGroup = (Group) lockShowGroupView;

        View endButtonView = rootView.findViewById(R.id.tv_end);
        Intrinsics.checkNotNullExpressionValue(endButtonView, "rootView.findViewById(R.id.tv_end)");
        this.endButton = (TextView) endButtonView;

        View resumeButtonView = rootView.findViewById(R.id.tv_resume);
        Intrinsics.checkNotNullExpressionValue(resumeButtonView, "rootView.findViewById(R.id.tv_resume)");
        this.resumeButton = (TextView) resumeButtonView;

        View pauseShowGroupView = rootView.findViewById(R.id.g_pause_show);
        Intrinsics.checkNotNullExpressionValue(pauseShowGroupView, "rootView.findViewById(R.id.g_pause_show)");
        this.pauseShowGroup = (Group) pauseShowGroupView;

        View unlockButtonView = rootView.findViewById(R.id.iv_unlock);
        Intrinsics.checkNotNullExpressionValue(unlockButtonView, "rootView.findViewById(R.id.iv_unlock)");
        this.unlockButton = (PressImageView) unlockButtonView;
    }

    // State 0: running, 1: locked, 2: paused
    private static final void applyMapState(RidingMapFragment fragment, Integer state) {
        // Renders the mode stream: 0 is running, 1 is locked, 2 is paused. Null or any other
        // number matches no branch and leaves every view as it was. Settings visibility, the four
        // groups and the map overlay are set per mode. Each group's setVisibility is followed at
        // once by updatePreLayout(root), so the referenced views take the new visibility in the
        // same pass. Otherwise they would wait for the next layout.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Mode 0 makes the settings button and both "hide" groups VISIBLE and both "show" groups
        // INVISIBLE, then hides the map overlay. INVISIBLE keeps the views' space, so the
        // constraints around them do not move when the groups swap.
        if (state != null && state.intValue() == 0) {
            ImageView imageView = fragment.settingButton;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_setting");
                imageView = null;
            }
            imageView.setVisibility(0);
            Group group = fragment.lockShowGroup;
            if (group == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group = null;
            }
            group.setVisibility(4);
            Group group2 = fragment.lockShowGroup;
            if (group2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group2 = null;
            }
            ConstraintLayout constraintLayout = fragment.rootLayout;
            if (constraintLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout = null;
            }
            // Each group must be refreshed against the same root after its own visibility change.
            // Reversing the two calls would push the old visibility onto its views.
            group2.updatePreLayout(constraintLayout);
            Group group3 = fragment.pauseShowGroup;
            if (group3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group3 = null;
            }
            group3.setVisibility(4);
            Group group4 = fragment.pauseShowGroup;
            if (group4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group4 = null;
            }
            ConstraintLayout constraintLayout2 = fragment.rootLayout;
            if (constraintLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout2 = null;
            }
            group4.updatePreLayout(constraintLayout2);
            Group group5 = fragment.lockHideGroup;
            if (group5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group5 = null;
            }
            group5.setVisibility(0);
            Group group6 = fragment.lockHideGroup;
            if (group6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group6 = null;
            }
            ConstraintLayout constraintLayout3 = fragment.rootLayout;
            if (constraintLayout3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout3 = null;
            }
            group6.updatePreLayout(constraintLayout3);
            Group group7 = fragment.pauseHideGroup;
            if (group7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group7 = null;
            }
            group7.setVisibility(0);
            Group group8 = fragment.pauseHideGroup;
            if (group8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group8 = null;
            }
            ConstraintLayout constraintLayout4 = fragment.rootLayout;
            if (constraintLayout4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout4 = null;
            }
            group8.updatePreLayout(constraintLayout4);
            LocationLiveTrackerView locationLiveTrackerView = fragment.mapView;
            if (locationLiveTrackerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lt_map");
                locationLiveTrackerView = null;
            }
            locationLiveTrackerView.hideOverlay();
        } else if (state != null && state.intValue() == 1) {
            ImageView imageView = fragment.settingButton;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_setting");
                imageView = null;
            }
            imageView.setVisibility(4);
            Group group = fragment.lockShowGroup;
            if (group == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group = null;
            }
            group.setVisibility(0);
            Group group2 = fragment.lockShowGroup;
            if (group2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group2 = null;
            }
            ConstraintLayout constraintLayout = fragment.rootLayout;
            if (constraintLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout = null;
            }
            group2.updatePreLayout(constraintLayout);
            Group group3 = fragment.pauseShowGroup;
            if (group3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group3 = null;
            }
            group3.setVisibility(4);
            Group group4 = fragment.pauseShowGroup;
            if (group4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group4 = null;
            }
            ConstraintLayout constraintLayout2 = fragment.rootLayout;
            if (constraintLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout2 = null;
            }
            group4.updatePreLayout(constraintLayout2);
            Group group5 = fragment.lockHideGroup;
            if (group5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group5 = null;
            }
            group5.setVisibility(4);
            Group group6 = fragment.lockHideGroup;
            if (group6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group6 = null;
            }
            ConstraintLayout constraintLayout3 = fragment.rootLayout;
            if (constraintLayout3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout3 = null;
            }
            group6.updatePreLayout(constraintLayout3);
            Group group7 = fragment.pauseHideGroup;
            if (group7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group7 = null;
            }
            group7.setVisibility(4);
            Group group8 = fragment.pauseHideGroup;
            if (group8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group8 = null;
            }
            ConstraintLayout constraintLayout4 = fragment.rootLayout;
            if (constraintLayout4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout4 = null;
            }
            group8.updatePreLayout(constraintLayout4);
            LocationLiveTrackerView locationLiveTrackerView = fragment.mapView;
            if (locationLiveTrackerView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("lt_map");
                locationLiveTrackerView = null;
            }
            locationLiveTrackerView.showOverlay();
        } else if (state != null && state.intValue() == 2) {
            ImageView imageView = fragment.settingButton;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_setting");
                imageView = null;
            }
            imageView.setVisibility(0);
            Group group = fragment.lockShowGroup;
            if (group == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group = null;
            }
            group.setVisibility(4);
            Group group2 = fragment.lockShowGroup;
            if (group2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                group2 = null;
            }
            ConstraintLayout constraintLayout = fragment.rootLayout;
            if (constraintLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout = null;
            }
            group2.updatePreLayout(constraintLayout);
            Group group3 = fragment.pauseShowGroup;
            if (group3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group3 = null;
            }
            group3.setVisibility(0);
            Group group4 = fragment.pauseShowGroup;
            if (group4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                group4 = null;
            }
            ConstraintLayout constraintLayout2 = fragment.rootLayout;
            if (constraintLayout2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout2 = null;
            }
            group4.updatePreLayout(constraintLayout2);
            Group group5 = fragment.lockHideGroup;
            if (group5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group5 = null;
            }
            group5.setVisibility(0);
            Group group6 = fragment.lockHideGroup;
            if (group6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                group6 = null;
            }
            ConstraintLayout constraintLayout3 = fragment.rootLayout;
            if (constraintLayout3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout3 = null;
            }
            group6.updatePreLayout(constraintLayout3);
            Group group7 = fragment.pauseHideGroup;
            if (group7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group7 = null;
            }
            group7.setVisibility(4);
            Group group8 = fragment.pauseHideGroup;
            if (group8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                group8 = null;
            }
            ConstraintLayout constraintLayout4 = fragment.rootLayout;
            if (constraintLayout4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("root");
                constraintLayout4 = null;
            }
            group8.updatePreLayout(constraintLayout4);
        }
    }

    private static final void showDistance(RidingMapFragment fragment, Float distance) {
        // Observer for the distance stream. A null value is skipped, so the text keeps its
        // previous number. The incoming value is treated as kilometres, and that raw number is
        // shown when the unit is metric.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (distance != null) {
            float totalDistanceKm = distance.floatValue();
            // The unit is read at the moment each distance arrives, and a null unit counts as not
            // metric. A later unit change only relabels the field through updateLabels. The number
            // itself is reformatted on the next distance update.
            Boolean isMetric = (Boolean) fragment.getViewModel().isMetric().getValue();
            if (isMetric == null) {
                isMetric = Boolean.FALSE;
            }
            Intrinsics.checkNotNullExpressionValue(isMetric, "viewModel.isMetric.value ?: false");
            boolean metricEnabled = isMetric.booleanValue();
            // In metric mode the value passes unchanged. Otherwise it goes through
            // SpeedCalculator.kilometersToMiles, the same helper showSpeed uses.
            float displayDistance = metricEnabled ? totalDistanceKm : SpeedCalculator.kilometersToMiles(totalDistanceKm);
            // Two decimals, e.g. 3.456 becomes "3.46". String.format without a locale uses the
            // default locale, so the decimal separator can be a comma on some devices.
            String distanceText = String.format("%.2f", Arrays.copyOf(new Object[]{Float.valueOf(displayDistance)}, 1));
            Intrinsics.checkNotNullExpressionValue(distanceText, "format(this, *args)");
            TextView textView = fragment.tvData0;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
                textView = null;
            }
            textView.setText(distanceText);
        }
    }

    private static final void showSpeed(RidingMapFragment fragment, Float speed) {
        // Observer for the current speed. A null value is skipped. Like showDistance, it samples
        // the unit at each update and treats a null unit as not metric.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (speed != null) {
            float speedMps = speed.floatValue();
            Boolean isMetric = (Boolean) fragment.getViewModel().isMetric().getValue();
            if (isMetric == null) {
                isMetric = Boolean.FALSE;
            }
            Intrinsics.checkNotNullExpressionValue(isMetric, "viewModel.isMetric.value ?: false");
            boolean metricEnabled = isMetric.booleanValue();
            // m/s to km/h
            float displaySpeed = speedMps * 3.6f;
            // Worked example: 5.0 becomes 18.0 after the scaling. Metric shows "18.0". Otherwise
            // 18.0 first passes through kilometersToMiles, then is formatted.
            float displaySpeed2 = metricEnabled ? displaySpeed : SpeedCalculator.kilometersToMiles(displaySpeed);
            TextView view = fragment.tvData1;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
                view = null;
            }
            // One decimal, locale-dependent like the distance text.
            String text = String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(displaySpeed2)}, 1));
            Intrinsics.checkNotNullExpressionValue(text, "format(this, *args)");
            view.setText(text);
        }
    }

    private static final void showDurationData(RidingMapFragment fragment, Integer value) {
        // Observer for the remaining-time stream. It writes tv_data_3 only when targetType is 1.
        // For every other target type the getTime observer owns that view, so each target type has
        // exactly one writer for it.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (value != null) {
            int timeMillis = value.intValue();
            if (fragment.targetType == 1) {
                // DistanceFormatter.formatTime turns the integer into display text. Its unit is
                // whatever the view model supplies.
                String timeText = DistanceFormatter.formatTime(timeMillis);
                TextView textView = fragment.tvData3;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_data_3");
                    textView = null;
                }
                textView.setText(timeText);
            }
        }
    }

    private static final void showDurationLabel(RidingMapFragment fragment, Integer value) {
        // Observer for the getTime stream. It is the counterpart of showDurationData: it writes
        // formatted time into tv_data_3 for every targetType except 1, including the default 3. A
        // null value is skipped.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (value != null) {
            int timeMillis = (int) value.intValue();
            if (fragment.targetType != 1) {
                String timeFormatted = DistanceFormatter.formatTime(timeMillis);
                if (fragment.targetType == 0 || fragment.targetType == 2) {
                    TextView textView = fragment.tvData3;
                    if (textView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tv_data_3");
                        textView = null;
                    }
                    textView.setText(timeFormatted);
                } else {
                    TextView textView2 = fragment.tvData3;
                    if (textView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("tv_data_3");
                        textView2 = null;
                    }
                    textView2.setText(timeFormatted);
                }
            }
        }
    }

    // Label texts are string resource ids
    private static final void updateLabels(RidingMapFragment fragment, Boolean isMetric) {
        // Re-runs whenever the unit stream changes and sets the static captions under the four
        // data fields. The Context comes from tv_data_0, so this needs bindViews to have run. A
        // null unit value fails the not-null check and throws, unlike the number observers, which
        // treat null as not metric.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        TextView labelView = fragment.tvData0;
        if (labelView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
            labelView = null;
        }
        Context context = labelView.getContext();
        Intrinsics.checkNotNullExpressionValue(isMetric, "it");
        boolean metricEnabled = isMetric.booleanValue();
        // The distance caption resource is chosen by unit alone: metric takes the first id,
        // imperial the second. The same choice applies in every target branch.
        int distanceLabelRes = metricEnabled ? 2131886921 : 2131886924;
        // Labels 0 and 2 get the same resources in all four branches. Only label 3 differs: target
        // type 1 gets its own caption, and 0, 2 and any other value, such as the default 3, share
        // one caption. That matches tv_data_3 showing remaining time only for target 1.
        if (fragment.targetType == 0) {
            TextView textView = fragment.tvLabel3;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_3");
                textView = null;
            }
            textView.setText(context.getString(2131886416));
            TextView textView2 = fragment.tvLabel2;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
                textView2 = null;
            }
            textView2.setText(context.getString(2131886431));
            TextView textView3 = fragment.tvLabel0;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
                textView3 = null;
            }
            textView3.setText(context.getString(distanceLabelRes));
        } else if (fragment.targetType == 1) {
            TextView textView4 = fragment.tvLabel0;
            if (textView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
                textView4 = null;
            }
            textView4.setText(context.getString(distanceLabelRes));
            TextView textView5 = fragment.tvLabel2;
            if (textView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
                textView5 = null;
            }
            textView5.setText(context.getString(2131886431));
            TextView textView6 = fragment.tvLabel3;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_3");
                textView6 = null;
            }
            textView6.setText(context.getString(2131886292));
        } else if (fragment.targetType == 2) {
            TextView textView7 = fragment.tvLabel3;
            if (textView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_3");
                textView7 = null;
            }
            textView7.setText(context.getString(2131886416));
            TextView textView8 = fragment.tvLabel0;
            if (textView8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
                textView8 = null;
            }
            textView8.setText(context.getString(distanceLabelRes));
            TextView textView9 = fragment.tvLabel2;
            if (textView9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
                textView9 = null;
            }
            textView9.setText(context.getString(2131886431));
        } else {
            TextView textView12 = fragment.tvLabel0;
            if (textView12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
                textView12 = null;
            }
            textView12.setText(context.getString(distanceLabelRes));
            TextView textView11 = fragment.tvLabel2;
            if (textView11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
                textView11 = null;
            }
            textView11.setText(context.getString(2131886431));
            TextView textView10 = fragment.tvLabel3;
            if (textView10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_3");
                textView10 = null;
            }
            textView10.setText(context.getString(2131886416));
        }
        // Label 1 sits under the speed field and has one fixed caption, whatever the target type
        // or unit.
        TextView textView13 = fragment.tvLabel1;
        if (textView13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
            textView13 = null;
        }
        textView13.setText(context.getString(2131886169));
    }

    private static final void showAverage(RidingMapFragment fragment, Float speed) {
        // Observer wired to the calories stream in onActivityCreated. It writes to tv_data_2 with
        // one decimal and no unit conversion, e.g. 87.26 becomes "87.3". A null value is skipped.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (speed != null) {
            float avgSpeed = speed.floatValue();
            String avgSpeedText = String.format("%.1f", Arrays.copyOf(new Object[]{Float.valueOf(avgSpeed)}, 1));
            Intrinsics.checkNotNullExpressionValue(avgSpeedText, "format(this, *args)");
            TextView textView = fragment.tvData2;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_data_2");
                textView = null;
            }
            textView.setText(avgSpeedText);
        }
    }

    private static final void updateProgress(RidingMapFragment fragment, Float progress) {
        // Observer for the progress stream. Unlike the number observers it has no null guard: a
        // null value fails the not-null check and throws NullPointerException before reaching the
        // view. The float is passed through to HorizontalProgressView unchanged.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        HorizontalProgressView horizontalProgressView = fragment.progressView;
        if (horizontalProgressView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("progress_view");
            horizontalProgressView = null;
        }
        Intrinsics.checkNotNullExpressionValue(progress, "it");
        horizontalProgressView.setProgress(progress.floatValue());
    }

    private static final void updateGpsIcon(RidingMapFragment fragment, Integer gpsState) {
        // Maps the GPS status to one of three dot icons: 2 gives the first drawable, 1 the second,
        // and any other value, including null, the third. A status outside 1 and 2 always shows
        // the same fallback icon.
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (gpsState != null && gpsState.intValue() == 2) {
            AppCompatImageView view = fragment.gpsIcon;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
                view = null;
            }
            view.setImageResource(R.drawable.ic_gps_dot_2);
        } else if (gpsState != null && gpsState.intValue() == 1) {
            AppCompatImageView view2 = fragment.gpsIcon;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
                view2 = null;
            }
            view2.setImageResource(R.drawable.ic_gps_dot_1);
        } else {
            AppCompatImageView view3 = fragment.gpsIcon;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
                view3 = null;
            }
            view3.setImageResource(R.drawable.ic_gps_dot_3);
        }
    }

    private static final void onMapCloseClick(View $view, RidingMapFragment fragment, View v) {
        // The first parameter is the fragment root captured in onViewCreated and is used only for
        // its Context. The clicked view is not read.
        Intrinsics.checkNotNullParameter($view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        EventLogger.logEventWithValues($view.getContext(), "锻炼页-地图模式", "training_map_click_close", "");
        // Writes the UI_NoMap ordinal into the shared UI state. This fragment does not observe
        // that stream itself, so any layout switch happens outside these observers.
        fragment.getViewModel().getUiState().setValue(TrackingUi.UI_NoMap.ordinal());
    }

    private static final void onLockClick(View $view, RidingMapFragment fragment, View v) {
        Intrinsics.checkNotNullParameter($view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Setting mode 1 does not change any views here. The mode observer then runs
        // applyMapState, which hides the controls and shows the overlay.
        EventLogger.logEventWithValues($view.getContext(), "锻炼页-地图模式", "training_map_click_lock", "");
        fragment.getViewModel().getMode().setValue(1);
    }

    private static final void onPauseClick(View $view, RidingMapFragment fragment, View view) {
        Intrinsics.checkNotNullParameter($view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        EventLogger.logEventWithValues($view.getContext(), "锻炼页-地图模式", "training_map_click_pause", "");
        // The mode is set to 2 before the event is sent, so anything reacting to sendEvent261 sees
        // the paused mode. The id passed is that of the clicked view, which is the pause button
        // this listener is attached to.
        fragment.getViewModel().getMode().setValue(2);
        fragment.sendEvent261(view.getId());
    }

    private static final void onResumeClick(RidingMapFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Returns to running mode, then sends the fixed resume id. Unlike pause, no EventLogger
        // call is made here.
        fragment.getViewModel().getMode().setValue(0);
        fragment.sendEvent261(R.id.tv_resume);
    }

    private static final void onEndClick(RidingMapFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Only forwards the end button id to sendEvent261. The mode is left as it is, so the
        // paused controls stay on screen until something else changes the mode.
        fragment.sendEvent261(R.id.tv_end);
    }

    private static final void onUnlockClick(RidingMapFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Sets running mode like resume, but sends no event. Only the mode observer reacts, so
        // unlocking restores the controls and hides the overlay without the resume side effects.
        fragment.getViewModel().getMode().setValue(0);
    }

    private static final void onLocateClick(View $view, RidingMapFragment fragment, View v) {
        Intrinsics.checkNotNullParameter($view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        // Logs the tap, then asks the map view to follow the current location again.
        EventLogger.logEventWithValues($view.getContext(), "锻炼页-地图模式", "training_map_click_position", "");
        LocationLiveTrackerView locationLiveTrackerView = fragment.mapView;
        if (locationLiveTrackerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            locationLiveTrackerView = null;
        }
        // Only the map view's follow flag changes. No field or view model value in this fragment
        // is touched.
        locationLiveTrackerView.enableAutoFollow();
    }

    private static final void onSatelliteClick(View $view, RidingMapFragment fragment, View v) {
        Intrinsics.checkNotNullParameter($view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        EventLogger.logEventWithValues($view.getContext(), "锻炼页-地图模式", "training_map_real_show", "");
        // The flag flips before it is used, so the map and icon both get the new state. Example:
        // starting at false, the first tap sets true, calls setLocationMode(true), and shows the
        // normal-map icon. A second tap restores false and the satellite icon, so the button
        // always shows the style the next tap switches to.
        fragment.satelliteOn = !fragment.satelliteOn;
        LocationLiveTrackerView locationLiveTrackerView = fragment.mapView;
        if (locationLiveTrackerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            locationLiveTrackerView = null;
        }
        locationLiveTrackerView.setLocationMode(fragment.satelliteOn);
        int icon = fragment.satelliteOn ? R.drawable.ic_workout_map_normal : R.drawable.ic_workout_map_satellite;
        ImageView imageView = fragment.satelliteButton;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_satellite");
            imageView = null;
        }
        imageView.setImageResource(icon);
    }

    private static final void onSettingClick(View it) {
        // Static because it needs only the clicked view's Context. It logs the tap, records the
        // TRAINING_MAP / CLICK_SETTING slot with ShowOnceTracker, then starts
        // TrackingSettingActivity through its companion with the flag set to true.
        EventLogger.logEventWithValues(it.getContext(), "锻炼页", "training_map_click_setting", "");
        ShowOnceTracker.logEvent(it.getContext(), AdPlacement.TRAINING_MAP, AdSlot.CLICK_SETTING);
        TrackingSettingActivity.Companion companion = TrackingSettingActivity.Companion;
        Context context = it.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "it.context");
        companion.start(context, true);
    }

    @Override
    public boolean isLightStatusBar() {
        // The status bar uses light styling unless the theme is in dark mode. If the fragment has
        // no activity yet, it falls back to true.
        FragmentActivity it = getActivity();
        if (it != null) {
            return !ThemeUtils.Companion.isDarkMode(it);
        }
        return true;
    }

    @Override
    public int getBackgroundRes() {
        // Resolves the background drawable from the plan_workout_bg_drawable theme attribute while
        // attached. With no Context it returns the fixed tracking background drawable.
        Context it = getContext();
        if (it != null) {
            return ThemeUtils.Companion.resolveThemeAttr(it, R.attr.plan_workout_bg_drawable);
        }
        return R.drawable.shape_tracking_bg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // Inflated with attachToRoot false: the container only supplies layout params, and the
        // fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.frag_riding_with_map, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");
        // Must run before returning, because onViewCreated, onActivityCreated and every forwarder
        // read the fields it fills.
        bindViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // super runs first, then the map is destroyed. That pairs with the map's onCreate in
        // onViewCreated, so every new fragment view gets exactly one create and one destroy for
        // its map.
        super.onDestroyView();
        // The map view is used as a MapView and needs each host lifecycle callback
        // forwarded: create, start, resume, pause, stop, destroy, save state and low memory.
        MapView mapController = this.mapView;
        if (mapController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController = null;
        }
        mapController.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume after the fragment's own onResume, matching the order used in onStart.
        MapView mapController = this.mapView;
        if (mapController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController = null;
        }
        mapController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards pause after the fragment's own onPause has run.
        MapView mapController = this.mapView;
        if (mapController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController = null;
        }
        mapController.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        // The fragment's own state is written first. The map state then goes into a separate
        // nested bundle, so its keys cannot collide with the fragment's keys.
        super.onSaveInstanceState(outState);
        MapView mapController = this.mapView;
        if (mapController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController = null;
        }
        // An existing nested bundle is reused. Otherwise a new one is put into outState before the
        // map writes into it. Putting it first still works, because outState holds the same Bundle
        // object that the map fills afterwards.
        Bundle mapBundle = outState.getBundle(this.mapBundleKey);
        if (mapBundle == null) {
            mapBundle = new Bundle();
            outState.putBundle(this.mapBundleKey, mapBundle);
        }
        mapController.onSaveInstanceState(mapBundle);
    }

    @Override
    public void onStart() {
        super.onStart();
        LocationLiveTrackerView locationLiveTrackerView = this.mapView;
        MapView mapController = null;
        if (locationLiveTrackerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            locationLiveTrackerView = null;
        }
        // Drawing is turned back on and the overlay refreshed before the map's onStart. This
        // undoes the skip set in onStop, so the first frame after returning shows current overlay
        // data.
        locationLiveTrackerView.setShouldSkipDraw(false);
        LocationLiveTrackerView locationLiveTrackerView2 = this.mapView;
        if (locationLiveTrackerView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            locationLiveTrackerView2 = null;
        }
        locationLiveTrackerView2.refreshOverlay();
        MapView mapController2 = this.mapView;
        if (mapController2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
        } else {
            mapController = mapController2;
        }
        mapController.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        LocationLiveTrackerView locationLiveTrackerView = this.mapView;
        MapView mapController = null;
        if (locationLiveTrackerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            locationLiveTrackerView = null;
        }
        // Drawing is turned off before the map itself stops, so no overlay drawing happens while
        // the fragment is not visible. onStart restores it.
        locationLiveTrackerView.setShouldSkipDraw(true);
        MapView mapController2 = this.mapView;
        if (mapController2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
        } else {
            mapController = mapController2;
        }
        mapController.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Logs that the map screen was shown, once per view creation.
        EventLogger.logEventWithValues(view.getContext(), "锻炼页-地图模式", "training_map_show", "");
        // On a fresh start there is no saved state and the map is created with null. After
        // recreation it gets only the nested bundle that onSaveInstanceState wrote under
        // mapBundleKey.
        Bundle mapSavedState = savedInstanceState != null ? savedInstanceState.getBundle(this.mapBundleKey) : null;
        Group group = this.gpsGroup;
        if (group == null) {
            Intrinsics.throwUninitializedPropertyAccessException("group_top_gps_set_ride");
            group = null;
        }
        // The GPS group is set to GONE, which removes its space from the constraint layout, not
        // just hides it.
        group.setVisibility(8);
        MapView mapController = this.mapView;
        if (mapController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController = null;
        }
        // The map's onCreate must come before addOverlay and before the onStart and onResume
        // forwarders run, since those drive the same MapView.
        mapController.onCreate(mapSavedState);
        LocationLiveTrackerView locationLiveTrackerView = this.mapView;
        if (locationLiveTrackerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            locationLiveTrackerView = null;
        }
        // The overlay is attached right after the map is created, so applyMapState and onStart can
        // show, hide or refresh it.
        locationLiveTrackerView.addOverlay(view.getContext());
        ImageView imageView = this.closeButton;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_close");
            imageView = null;
        }
        // The close, lock, pause, locate and satellite lambdas capture the root view for
        // EventLogger's Context. Resume, end and unlock do not log, so they take only the
        // fragment.
        imageView.setOnClickListener(v -> onMapCloseClick(view, this, v));
        ImageView imageView2 = this.lockButton;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_lock");
            imageView2 = null;
        }
        imageView2.setOnClickListener(v -> onLockClick(view, this, v));
        TextView textView = this.pauseButton;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_map_pause");
            textView = null;
        }
        textView.setOnClickListener(v -> onPauseClick(view, this, v));
        TextView textView2 = this.resumeButton;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_resume");
            textView2 = null;
        }
        textView2.setOnClickListener(v -> onResumeClick(this, v));
        TextView textView3 = this.endButton;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_end");
            textView3 = null;
        }
        textView3.setOnClickListener(v -> onEndClick(this, v));
        ImageView imageView3 = this.unlockButton;
        if (imageView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_unlock");
            imageView3 = null;
        }
        imageView3.setOnClickListener(v -> onUnlockClick(this, v));
        ImageView imageView4 = this.locateButton;
        if (imageView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_locate");
            imageView4 = null;
        }
        imageView4.setOnClickListener(v -> onLocateClick(view, this, v));
        ImageView imageView5 = this.satelliteButton;
        if (imageView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_satellite");
            imageView5 = null;
        }
        imageView5.setOnClickListener(v -> onSatelliteClick(view, this, v));
        ImageView imageView6 = this.settingButton;
        if (imageView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("iv_setting");
            imageView6 = null;
        }
        // Settings needs only the clicked view, so the fragment is not captured.
        imageView6.setOnClickListener(v -> onSettingClick(v));
        TextView textView4 = this.pauseButton;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_map_pause");
            textView4 = null;
        }
        // The three action buttons and the four data fields use the value typeface. The four
        // captions below use the label typeface.
        textView4.setTypeface(FontProvider.getInstance().getValueTypeface(view.getContext()));
        TextView textView5 = this.resumeButton;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_resume");
            textView5 = null;
        }
        textView5.setTypeface(FontProvider.getInstance().getValueTypeface(view.getContext()));
        TextView textView6 = this.endButton;
        if (textView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_end");
            textView6 = null;
        }
        textView6.setTypeface(FontProvider.getInstance().getValueTypeface(view.getContext()));
        TextView textView7 = this.tvData3;
        if (textView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_3");
            textView7 = null;
        }
        textView7.setTypeface(FontProvider.getInstance().getValueTypeface(view.getContext()));
        TextView textView8 = this.tvData0;
        if (textView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
            textView8 = null;
        }
        textView8.setTypeface(FontProvider.getInstance().getValueTypeface(view.getContext()));
        TextView textView9 = this.tvData1;
        if (textView9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
            textView9 = null;
        }
        textView9.setTypeface(FontProvider.getInstance().getValueTypeface(view.getContext()));
        TextView textView10 = this.tvData2;
        if (textView10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_data_2");
            textView10 = null;
        }
        textView10.setTypeface(FontProvider.getInstance().getValueTypeface(view.getContext()));
        TextView textView11 = this.tvLabel3;
        if (textView11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_label_3");
            textView11 = null;
        }
        // FontProvider is fetched per view. The typeface is looked up again for each call with the
        // same Context.
        textView11.setTypeface(FontProvider.getInstance().getLabelTypeface(view.getContext()));
        TextView textView12 = this.tvLabel0;
        if (textView12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
            textView12 = null;
        }
        textView12.setTypeface(FontProvider.getInstance().getLabelTypeface(view.getContext()));
        TextView textView13 = this.tvLabel1;
        if (textView13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
            textView13 = null;
        }
        textView13.setTypeface(FontProvider.getInstance().getLabelTypeface(view.getContext()));
        TextView textView14 = this.tvLabel2;
        if (textView14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
            textView14 = null;
        }
        textView14.setTypeface(FontProvider.getInstance().getLabelTypeface(view.getContext()));
    }

    @Override
    public void onLowMemory() {
        // Forwards the system low-memory callback so the map view can release its caches.
        super.onLowMemory();
        MapView mapController = this.mapView;
        if (mapController == null) {
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController = null;
        }
        mapController.onLowMemory();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read before the observers are registered, because updateLabels and both
        // time observers branch on targetType. Registering first could let a delivered value see
        // the field still at 0.
        this.targetType = getArgInt("key_target", 3);
        this.trainingType = getArgInt("key_type", 0);
        RidingMapFragment fragment = this;
        // Every observer uses the fragment as lifecycle owner. LiveData delivers the current value
        // once the owner is started, which happens after onCreateView has bound the views.
        getViewModel().getMode().observe(fragment, value -> applyMapState(fragment, value));
        getViewModel().getDistance().observe(fragment, value -> showDistance(fragment, value));
        getViewModel().getSpeed().observe(fragment, value -> showSpeed(fragment, value));
        getViewModel().getRemainingTime().observe(fragment, value -> showDurationData(fragment, value));
        getViewModel().getTime().observe(fragment, value -> showDurationLabel(fragment, value));
        getViewModel().isMetric().observe(fragment, value -> updateLabels(fragment, value));
        // The progress bar is hidden (GONE) for target types above 2, including the default 3, and
        // shown for 0, 1 and 2, e.g. target 1 shows it and target 3 hides it.
        if (this.targetType > 2) {
            HorizontalProgressView progressView = this.progressView;
            if (progressView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progress_view");
                progressView = null;
            }
            progressView.setVisibility(8);
        } else {
            HorizontalProgressView horizontalProgressView = this.progressView;
            if (horizontalProgressView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progress_view");
                horizontalProgressView = null;
            }
            horizontalProgressView.setVisibility(0);
        }
        // These three observers are registered after the visibility choice above. Progress values
        // still reach the bar even when it is hidden.
        getViewModel().getCalories().observe(fragment, value -> showAverage(fragment, value));
        getViewModel().getProgress().observe(fragment, value -> updateProgress(fragment, value));
        getViewModel().getGpsStatus().observe(fragment, value -> updateGpsIcon(fragment, value));
    }
}
