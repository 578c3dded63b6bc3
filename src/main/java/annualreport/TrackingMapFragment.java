/*
 * Runs the live-workout tracking screen in its map layout. onCreateView inflates the layout and
 * binds every view field. onViewCreated creates the map from any saved nested bundle, attaches the
 * music controller child fragment and wires the tap handlers. onActivityCreated then chooses which
 * text slot shows distance, duration, calories, steps or pace and registers the view-model
 * observers. Taps write values such as mode or UI state back into the view model. The mode
 * observer then toggles the four control groups, the map overlay and the music fragment, and each
 * Fragment lifecycle callback is forwarded to the map view.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentTransaction;

import com.zaldadex.stepcounter.activity.TrackingSettingActivity;
import com.zaldadex.stepcounter.view.HorizontalProgressView;

import format.DistanceFormatter;

import app.fragment.BaseFragment;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.maps.MapView;

import app.music.MusicControllerFragment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.view.PressImageView;

import steptracker.stepcounter.pedometer.view.LocationLiveTrackerView;

import viewmodel.TrackingUi;

import app.util.SpeedCalculator;

import app.util.EventLogger;

import app.workout2.FeatureChecks;
import app.workout2.ThemeUtils;
import app.workout2.WorkoutUtils;

/**
 * Tracking screen with a live map. View fields are set only in bindViews. Every read goes through
 * a throwUninitializedPropertyAccessException check, which throws an
 * UninitializedPropertyAccessException if bindViews has not run, so the null assignments after
 * those calls are never reached. The distance, duration, calorie and distance-label fields are
 * pointed at screen slots in onActivityCreated. The steps, pace and their label fields stay null unless trackType
 * selects them, and their readers skip silently when they are null.
 */
public final class TrackingMapFragment extends TrackingBaseFragment {
    /**
     * The four Group fields are toggled together by the mode observer. pauseHideGroup and
     * lockHideGroup are visible only in mode 0 and mode 2 respectively (lockHide in both 0 and 2),
     * pauseShowGroup only in mode 2, and lockShowGroup only in mode 1.
     */
    private Group pauseHideGroup;
    private AppCompatImageView captureIcon;
    private AppCompatImageView gpsIcon;
    private ConstraintLayout rootLayout;
    private AppCompatTextView data0Text;
    private AppCompatTextView data1Text;
    private AppCompatTextView data2Text;
    private TextView label0Text;
    private TextView label1Text;
    private TextView label2Text;
    private AppCompatImageView settingIcon;
    private AppCompatTextView mainStateText;
    private AppCompatTextView mainStateLabel;
    private HorizontalProgressView progressView;
    private LocationLiveTrackerView mapView;
    private ImageView locateIcon;
    private ImageView satelliteIcon;
    private TextView pauseText;
    private ImageView closeIcon;
    private ImageView lockIcon;
    private Group lockHideGroup;
    private Group lockShowGroup;
    private TextView endText;
    private TextView resumeText;
    private Group pauseShowGroup;
    private PressImageView unlockIcon;
    /**
     * Starts false and is flipped by onSatelliteClick. onSaveInstanceState stores only the map's
     * nested bundle, so a recreated fragment starts with false again.
     */
    private boolean isSatellite;
    /**
     * Read from the "key_type" argument with default 0. Value 0 routes slot 1 to steps, and any
     * other value routes it to pace.
     */
    private int trackType;
    /**
     * Read from the "key_target" argument with default 3. It selects which value fills the main
     * slot and whether the progress bar shows; the bar is hidden for values above 2.
     */
    private int targetType;
    /**
     * distanceText through kcalText are not views of their own. They are aliases to bound views,
     * assigned in onActivityCreated, and the observers write through them.
     */
    private TextView distanceText;
    private TextView distanceLabelText;
    private TextView durationText;
    /**
     * Despite its name, this slot receives the formatted pace from both the pace observer and the
     * isMetric observer, and only when trackType is not 0.
     */
    private TextView metricDistanceText;
    private TextView metricDistanceLabelText;
    private TextView stepsText;
    private TextView stepsLabelText;
    private TextView kcalText;
    /**
     * Key of the nested Bundle that carries the map's own saved state inside the fragment's
     * outState; onViewCreated reads it back under the same key.
     */
    private final String mapBundleKey="mapBundleKey";
    /**
     * Replaced by the return value of attachFragment or detachFragment on every handled mode
     * change, so callers should always go through getMusicFrag rather than hold an old reference.
     */
    public MusicControllerFragment musicFrag;

    /**
     * Looks up each view by id and casts it to its field type. A missing id fails the not-null
     * check and a mismatched view type fails the cast, both at inflation time. It is called only
     * from onCreateView, so every field is set before onViewCreated and onActivityCreated read
     * them. One local is reused across lookups only as scratch.
     */
    private void bindViews(View rootView) {
        View view= rootView.findViewById(R.id.g_pause_hide);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.g_pause_hide)");
        pauseHideGroup=(Group) view;
        view=rootView.findViewById(R.id.iv_capture);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.iv_capture)");
        captureIcon=(AppCompatImageView)view;
        View view2= rootView.findViewById(R.id.iv_gps);
        Intrinsics.checkNotNullExpressionValue(view2,"rootView.findViewById(R.id.iv_gps)");
        gpsIcon=(AppCompatImageView)view2;
        View view3= rootView.findViewById(R.id.root);
        Intrinsics.checkNotNullExpressionValue(view3,"rootView.findViewById(R.id.root)");
        rootLayout=(ConstraintLayout) view3;
        view3= rootView.findViewById(R.id.tv_data_0);
        Intrinsics.checkNotNullExpressionValue(view3,"rootView.findViewById(R.id.tv_data_0)");
        data0Text=(AppCompatTextView) view3;
        view3= rootView.findViewById(R.id.tv_data_1);
        Intrinsics.checkNotNullExpressionValue(view3,"rootView.findViewById(R.id.tv_data_1)");
        data1Text=(AppCompatTextView) view3;
        view3= rootView.findViewById(R.id.tv_data_2);
        Intrinsics.checkNotNullExpressionValue(view3,"rootView.findViewById(R.id.tv_data_2)");
        data2Text=(AppCompatTextView) view3;
        view3= rootView.findViewById(R.id.tv_label_0);
        Intrinsics.checkNotNullExpressionValue(view3,"rootView.findViewById(R.id.tv_label_0)");
        label0Text=(TextView) view3;
        view2= rootView.findViewById(R.id.tv_label_1);
        Intrinsics.checkNotNullExpressionValue(view2,"rootView.findViewById(R.id.tv_label_1)");
        label1Text=(TextView) view2;
        view2= rootView.findViewById(R.id.tv_label_2);
        Intrinsics.checkNotNullExpressionValue(view2,"rootView.findViewById(R.id.tv_label_2)");
        label2Text=(TextView) view2;
        view2= rootView.findViewById(R.id.iv_setting);
        Intrinsics.checkNotNullExpressionValue(view2,"rootView.findViewById(R.id.iv_setting)");
        settingIcon=(AppCompatImageView) view2;
        view2= rootView.findViewById(R.id.tv_main_state);
        Intrinsics.checkNotNullExpressionValue(view2,"rootView.findViewById(R.id.tv_main_state)");
        mainStateText=(AppCompatTextView) view2;
        view2= rootView.findViewById(R.id.tv_main_state_label);
        Intrinsics.checkNotNullExpressionValue(view2,"rootView.findViewById(R.id.tv_main_state_label)");
        mainStateLabel=(AppCompatTextView) view2;
        view2= rootView.findViewById(R.id.progress_view);
        Intrinsics.checkNotNullExpressionValue(view2,"rootView.findViewById(R.id.progress_view)");
        progressView=(HorizontalProgressView)view2;
        // Assigning this LocationLiveTrackerView to MapView locals elsewhere compiles only because
        // it is a MapView subtype, which is why the lifecycle forwarding below can call MapView
        // methods on it.
        view2=rootView.findViewById(R.id.lt_map);
        Intrinsics.checkNotNullExpressionValue(view2,"rootView.findViewById(R.id.lt_map)");
        mapView=(LocationLiveTrackerView) view2;
        view= rootView.findViewById(R.id.iv_map_locate);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.iv_map_locate)");
        locateIcon=(ImageView) view;
        view= rootView.findViewById(R.id.iv_map_satellite);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.iv_map_satellite)");
        satelliteIcon=(ImageView) view;
        view= rootView.findViewById(R.id.tv_map_pause);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.tv_map_pause)");
        pauseText=(TextView) view;
        view= rootView.findViewById(R.id.iv_map_close);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.iv_map_close)");
        closeIcon=(ImageView) view;
        view= rootView.findViewById(R.id.iv_map_lock);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.iv_map_lock)");
        lockIcon=(ImageView) view;
        view= rootView.findViewById(R.id.g_lock_hide);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.g_lock_hide)");
        lockHideGroup=(Group) view;
        view= rootView.findViewById(R.id.g_lock_show);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.g_lock_show)");
        lockShowGroup=(Group) view;
        view= rootView.findViewById(R.id.tv_end);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.tv_end)");
        endText=(TextView) view;
        view= rootView.findViewById(R.id.tv_resume);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.tv_resume)");
        resumeText=(TextView) view;
        view= rootView.findViewById(R.id.g_pause_show);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.g_pause_show)");
        pauseShowGroup=(Group) view;
        view= rootView.findViewById(R.id.iv_unlock);
        Intrinsics.checkNotNullExpressionValue(view,"rootView.findViewById(R.id.iv_unlock)");
        unlockIcon=(PressImageView) view;
    }

    /**
     * Returns true unless a context exists and the theme reports dark mode, so a detached fragment
     * with no context counts as light.
     */
    @Override
    public boolean isLightStatusBar() {
        Context ctx=getContext();
        return !(ctx!=null?ThemeUtils.Companion.isDarkMode(ctx):false);
    }

    /**
     * With a context it returns whatever resolveThemeAttr yields for drawable_plan_start_pause_bg.
     * Without one it falls back to the resource id of R.color.white.
     */
    public int getStatusColor() {
        Context ctx=getContext();
        return ctx!=null?ThemeUtils.Companion.resolveThemeAttr(ctx,R.attr.drawable_plan_start_pause_bg):R.color.white;
    }

    /**
     * Inflates with attachToRoot false so the container only supplies layout parameters, and binds
     * the views before returning. Every later callback in this class depends on that binding
     * having run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view=inflater.inflate(R.layout.frag_tracking_with_map2, container, false);
        Intrinsics.checkNotNullExpressionValue(view,"view");
        bindViews(view);
        return view;
    }

    /**
     * The Google Maps MapView expects its host to forward each lifecycle callback (onCreate,
     * onStart, onResume, onPause, onStop, onDestroy, onSaveInstanceState, onLowMemory). This class
     * forwards all of them to the tracker view, each after the superclass call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tracker view is used as a MapView throughout. Here its onDestroy runs after
        // the superclass call.
        MapView mapController=mapView;
        if(mapController==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController=null;
        }
        mapController.onDestroy();
    }

    /**
     * Forwards pause to the map after the fragment has paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        MapView mapController=mapView;
        if(mapController==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController=null;
        }
        mapController.onPause();
    }

    /**
     * Forwards resume to the map after the fragment has resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        MapView mapController=mapView;
        if(mapController==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController=null;
        }
        mapController.onResume();
    }

    /**
     * Stores the map state inside a nested Bundle under mapBundleKey rather than directly in
     * outState, so map keys cannot collide with the fragment's own keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        MapView mapController=mapView;
        if(mapController==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController=null;
        }
        // An existing nested bundle is reused; otherwise a new one is created and put into
        // outState before the map fills it. Because the Bundle is stored by reference, what the
        // map writes afterwards still ends up in outState. For example, on a first save getBundle
        // returns null, and an empty bundle is inserted and then populated by the map.
        Bundle bundle=outState.getBundle(mapBundleKey);
        if (bundle==null) {
            bundle=new Bundle();
            outState.putBundle(mapBundleKey,bundle);
        }
        mapController.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        // Drawing is re-enabled and the map refreshed before the controller's onStart. onStop reverses
        // this by setting the skip flag before onStop.
        super.onStart();
        LocationLiveTrackerView locationLiveTrackerView=mapView;
        // The local starts null and is set only in the else branch. The if branch throws, so
        // onStart is reached only with the bound view.
        MapView mapController=null;
        if(locationLiveTrackerView==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            locationLiveTrackerView=null;
        }
        locationLiveTrackerView.setShouldSkipDraw(false);
        LocationLiveTrackerView locationLiveTrackerView2=mapView;
        if(locationLiveTrackerView2==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            locationLiveTrackerView2=null;
        }
        locationLiveTrackerView2.refreshOverlay();
        MapView mapController2=mapView;
        if(mapController2==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
        }else{
            mapController=mapController2;
        }
        mapController.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The skip-draw flag is set before the controller's onStop, mirroring onStart.
        LocationLiveTrackerView locationLiveTrackerView=mapView;
        // As in onStart, the local is set only when mapView is bound; otherwise the access
        // exception ends the call.
        MapView mapController=null;
        if(locationLiveTrackerView==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            locationLiveTrackerView=null;
        }
        locationLiveTrackerView.setShouldSkipDraw(true);
        MapView mapController2=mapView;
        if(mapController2==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
        }else{
            mapController=mapController2;
        }
        mapController.onStop();
    }

    /**
     * Order matters here. The map gets onCreate before the overlay is added and before any click
     * can reach it, and the music fragment is stored before getMusicFrag is read for its
     * background.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Records that the map screen was shown, with an empty value argument.
        EventLogger.logEventWithValues(view.getContext(),"锻炼页-地图模式","training_map_show","");
        // Fetches or creates the music controller in the child fragment manager. The cast assumes
        // getOrCreate returns an instance of the requested class.
        BaseFragment attached= BaseFragment.getOrCreate(getChildFragmentManager(),MusicControllerFragment.class);
        Intrinsics.checkNotNullExpressionValue(attached,"getFrag(childFragmentMan\u2026llerFragment::class.java)");
        setMusicFrag((MusicControllerFragment) attached);
        Context ctx=getContext();
        // A null context is treated as light mode, so the light bottom background is saved.
        if(ctx!=null?ThemeUtils.Companion.isDarkMode(ctx):false){
            getMusicFrag().saveBackgroundResId(R.drawable.shape_workout_bottom_bg_dark);
        }else{
            getMusicFrag().saveBackgroundResId(R.drawable.shape_workout_bottom_bg);
        }
        // savedInstanceState is null on first creation, so the map receives onCreate(null). After
        // recreation it receives the nested bundle written by onSaveInstanceState.
        Bundle bundle=savedInstanceState!=null?savedInstanceState.getBundle(mapBundleKey):null;
        MapView mapController=mapView;
        if(mapController==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController=null;
        }
        mapController.onCreate(bundle);
        LocationLiveTrackerView locationLiveTrackerView=mapView;
        if(locationLiveTrackerView==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            locationLiveTrackerView=null;
        }
        // Adds the tracker overlay using the view's context. Whether it is visible is later
        // decided by the mode observer through showOverlay and hideOverlay.
        locationLiveTrackerView.addOverlay(view.getContext());
        ImageView imageView=closeIcon;
        // The fragment and the root view are captured by the lambdas below and handed to the
        // static handlers. The root view supplies the context for event logging.
        TrackingMapFragment trackingMapFragment=this;
        if(imageView==null){
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_close");
            imageView=null;
        }
        // Close, lock, pause, locate and satellite handlers also take the root view, because they
        // log an event. Resume, end, unlock, setting and capture handlers do not log from the root
        // view.
        imageView.setOnClickListener(view2->{
            onCloseClick(view,trackingMapFragment,view2);
        });
        ImageView imageView2=lockIcon;
        if(imageView2==null){
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_lock");
            imageView2=null;
        }
        imageView2.setOnClickListener(view2->{
            onLockClick(view,trackingMapFragment,view2);
        });
        TextView textView=pauseText;
        if(textView==null){
            Intrinsics.throwUninitializedPropertyAccessException("tv_map_pause");
            textView=null;
        }
        textView.setOnClickListener(view2->{
            onPauseClick(view,trackingMapFragment,view2);
        });
        TextView textView2=resumeText;
        if(textView2==null){
            Intrinsics.throwUninitializedPropertyAccessException("tv_resume");
            textView2=null;
        }
        // Resume and unlock both set mode 0, but only resume also calls sendEvent261.
        textView2.setOnClickListener(view2->{
            onResumeClick(trackingMapFragment,view2);
        });
        TextView textView3=endText;
        if(textView3==null){
            Intrinsics.throwUninitializedPropertyAccessException("tv_end");
            textView3=null;
        }
        // End only calls sendEvent261 with the end id and does not change mode here.
        textView3.setOnClickListener(view2->{
            onEndClick(trackingMapFragment,view2);
        });
        ImageView imageView3=unlockIcon;
        if(imageView3==null){
            Intrinsics.throwUninitializedPropertyAccessException("iv_unlock");
            imageView3=null;
        }
        imageView3.setOnClickListener(view2->{
            onUnlockClick(trackingMapFragment,view2);
        });
        ImageView imageView4=locateIcon;
        if(imageView4==null){
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_locate");
            imageView4=null;
        }
        imageView4.setOnClickListener(view2->{
            onLocateClick(view,trackingMapFragment,view2);
        });
        ImageView imageView5=satelliteIcon;
        if(imageView5==null){
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_satellite");
            imageView5=null;
        }
        imageView5.setOnClickListener(view2->{
            onSatelliteClick(view,trackingMapFragment,view2);
        });
        ImageView imageView6=settingIcon;
        if(imageView6==null){
            Intrinsics.throwUninitializedPropertyAccessException("iv_setting");
            imageView6=null;
        }
        // The setting handler needs only the tapped view, since it logs and starts the activity
        // from that view's context.
        imageView6.setOnClickListener(view2->{
            onSettingClick(view2);
        });
        Context ctx2=getContext();
        // The capture icon is made visible and gets a listener only when hasPendingWorkout is
        // true. Otherwise it keeps its layout visibility and has no listener. A null context is
        // passed through as is.
        if(FeatureChecks.hasPendingWorkout(ctx2)){
            ImageView imageView7=captureIcon;
            if(imageView7==null){
                Intrinsics.throwUninitializedPropertyAccessException("iv_capture");
                imageView7=null;
            }
            imageView7.setVisibility(View.VISIBLE);
            ImageView imageView8=captureIcon;
            if(imageView8==null){
                Intrinsics.throwUninitializedPropertyAccessException("iv_capture");
                imageView8=null;
            }
            imageView8.setOnClickListener(view2->{
                onCaptureClick(trackingMapFragment,view2);
            });
        }
    }

    /**
     * Throws through the Kotlin intrinsic when musicFrag has not been set, so the final return
     * null is never reached. onViewCreated sets the field before any read in this class.
     */
    public final MusicControllerFragment getMusicFrag() {
        MusicControllerFragment musicControllerFragment = musicFrag;
        if (musicControllerFragment != null) {
            return musicControllerFragment;
        }
        Intrinsics.throwUninitializedPropertyAccessException("musicFrag");
        return null;
    }

    /**
     * Forwards low-memory to the map after the fragment handles it.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MapView mapController=mapView;
        if(mapController==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            mapController=null;
        }
        mapController.onLowMemory();
    }

    /**
     * Rejects null with checkNotNullParameter, so the field only ever holds a non-null fragment
     * once set.
     */
    public final void setMusicFrag(MusicControllerFragment musicControllerFragment) {
        Intrinsics.checkNotNullParameter(musicControllerFragment, "<set-?>");
        musicFrag = musicControllerFragment;
    }

    /**
     * Reads the target and track type, registers every view-model observer and points the slot
     * aliases at bound views. The observers use the fragment itself as LifecycleOwner, so their
     * lifetime follows the fragment rather than its view. The distance, time and calorie observers
     * throw if their alias is still null, which is why the slot mapping must set those aliases.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // getArgInt comes from the superclass. The defaults of 3 and 0 give distance in the main
        // slot and steps in slot 1 when no arguments are passed.
        targetType = getArgInt("key_target", 3);
        trackType = getArgInt("key_type", 0);

        final TrackingMapFragment trackingMapFragment = this;
        // 0: running, 1: screen locked, 2: paused
        getViewModel().getMode().observe(trackingMapFragment, v -> {
            // A null mode is ignored. Any value other than 0, 1 or 2 reaches the final else and
            // returns before any visibility change or music fragment transaction.
            if (v == null) return;

            int intValue = v.intValue();
            if (intValue != 0) {
                if (intValue != 1) {
                    // Mode 2 (paused): the settings icon and lockShowGroup are hidden,
                    // pauseShowGroup and lockHideGroup are shown, and pauseHideGroup is hidden.
                    // Each setVisibility is followed by updatePreLayout so the group's visibility
                    // is applied to its referenced views.
                    if (intValue== 2) {
                        ImageView imageView = this.settingIcon;
                        if (imageView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("iv_setting");
                            imageView = null;
                        }
                        imageView.setVisibility(View.INVISIBLE);
                        View view = this.lockShowGroup;
                        if (view == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                            view = null;
                        }
                        view.setVisibility(View.INVISIBLE);
                        Group group = this.lockShowGroup;
                        if (group == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                            group = null;
                        }
                        ConstraintLayout constraintLayout = this.rootLayout;
                        if (constraintLayout == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("root");
                            constraintLayout = null;
                        }
                        // updatePreLayout pushes the Group's new visibility onto the views it
                        // references in the root ConstraintLayout. Without it, the member views
                        // keep their old visibility until the next layout pass.
                        group.updatePreLayout(constraintLayout);
                        View view2 = this.pauseShowGroup;
                        if (view2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                            view2 = null;
                        }
                        view2.setVisibility(View.VISIBLE);
                        Group group2 = this.pauseShowGroup;
                        if (group2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                            group2 = null;
                        }
                        ConstraintLayout constraintLayout2 = this.rootLayout;
                        if (constraintLayout2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("root");
                            constraintLayout2 = null;
                        }
                        group2.updatePreLayout(constraintLayout2);
                        View view3 = this.lockHideGroup;
                        if (view3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                            view3 = null;
                        }
                        view3.setVisibility(View.VISIBLE);
                        Group group3 = this.lockHideGroup;
                        if (group3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                            group3 = null;
                        }
                        ConstraintLayout constraintLayout3 = this.rootLayout;
                        if (constraintLayout3 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("root");
                            constraintLayout3 = null;
                        }
                        group3.updatePreLayout(constraintLayout3);
                        View view4 = this.pauseHideGroup;
                        if (view4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                            view4 = null;
                        }
                        view4.setVisibility(View.INVISIBLE);
                        Group group4 = this.pauseHideGroup;
                        if (group4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                            group4 = null;
                        }
                        ConstraintLayout constraintLayout4 = this.rootLayout;
                        if (constraintLayout4 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("root");
                            constraintLayout4 = null;
                        }
                        group4.updatePreLayout(constraintLayout4);
                    } else {
                        return;
                    }
                } else {
                    // Mode 1 (locked): only lockShowGroup is visible. The settings icon,
                    // pauseShowGroup, lockHideGroup and pauseHideGroup are all hidden, and the map
                    // overlay is shown.
                    ImageView imageView2 = this.settingIcon;
                    if (imageView2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("iv_setting");
                        imageView2 = null;
                    }
                    imageView2.setVisibility(View.INVISIBLE);
                    View view5 = this.lockShowGroup;
                    if (view5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                        view5 = null;
                    }
                    view5.setVisibility(View.VISIBLE);
                    Group group5 = this.lockShowGroup;
                    if (group5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                        group5 = null;
                    }
                    ConstraintLayout constraintLayout5 = this.rootLayout;
                    if (constraintLayout5 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        constraintLayout5 = null;
                    }
                    group5.updatePreLayout(constraintLayout5);
                    View view6 = this.pauseShowGroup;
                    if (view6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                        view6 = null;
                    }
                    view6.setVisibility(View.INVISIBLE);
                    Group group6 = this.pauseShowGroup;
                    if (group6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                        group6 = null;
                    }
                    ConstraintLayout constraintLayout6 = this.rootLayout;
                    if (constraintLayout6 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        constraintLayout6 = null;
                    }
                    group6.updatePreLayout(constraintLayout6);
                    View view7 = this.lockHideGroup;
                    if (view7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                        view7 = null;
                    }
                    view7.setVisibility(View.INVISIBLE);
                    Group group7 = this.lockHideGroup;
                    if (group7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                        group7 = null;
                    }
                    ConstraintLayout constraintLayout7 = this.rootLayout;
                    if (constraintLayout7 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        constraintLayout7 = null;
                    }
                    group7.updatePreLayout(constraintLayout7);
                    View view8 = this.pauseHideGroup;
                    if (view8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                        view8 = null;
                    }
                    view8.setVisibility(View.INVISIBLE);
                    Group group8 = this.pauseHideGroup;
                    if (group8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                        group8 = null;
                    }
                    ConstraintLayout constraintLayout8 = this.rootLayout;
                    if (constraintLayout8 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("root");
                        constraintLayout8 = null;
                    }
                    group8.updatePreLayout(constraintLayout8);
                    LocationLiveTrackerView locationLiveTrackerView = this.mapView;
                    if (locationLiveTrackerView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("lt_map");
                        locationLiveTrackerView = null;
                    }
                    LocationLiveTrackerView view9 =  locationLiveTrackerView;
                    // The throw above leaves this check with only the bound view to see, so
                    // showOverlay runs whenever this branch completes.
                    if (view9 != null) {
                        view9.showOverlay();
                    }
                }
                // Both mode 1 and mode 2 reach this block and detach the music controller from
                // fl_music_area. commitAllowingStateLoss lets the transaction commit even after
                // the fragment's state has been saved, which a plain commit would reject.
                FragmentTransaction transaction = trackingMapFragment.getChildFragmentManager().beginTransaction();
                Intrinsics.checkNotNullExpressionValue(transaction, "childFragmentManager.beginTransaction()");
                BaseFragment attached= BaseFragment.detachFragment(trackingMapFragment.getMusicFrag(), trackingMapFragment.getChildFragmentManager(), transaction, R.id.fl_music_area);
                Intrinsics.checkNotNullExpressionValue(attached,"hideFrag(\n              \u2026                        )");
                // detachFragment returns the fragment to keep. It replaces musicFrag so that later
                // attach calls operate on the same instance.
                trackingMapFragment.setMusicFrag((MusicControllerFragment) attached);
                transaction.commitAllowingStateLoss();
            } else {
                // Mode 0 (running): the settings icon, lockHideGroup and pauseHideGroup are
                // visible, lockShowGroup and pauseShowGroup are hidden, the overlay is hidden, and
                // the music controller is attached again.
                ImageView imageView3 = this.settingIcon;
                if (imageView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iv_setting");
                    imageView3 = null;
                }
                imageView3.setVisibility(View.VISIBLE);
                View view10 = this.lockShowGroup;
                if (view10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                    view10 = null;
                }
                view10.setVisibility(View.INVISIBLE);
                Group group9 = this.lockShowGroup;
                if (group9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("g_lock_show");
                    group9 = null;
                }
                ConstraintLayout constraintLayout9 = this.rootLayout;
                if (constraintLayout9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    constraintLayout9 = null;
                }
                group9.updatePreLayout(constraintLayout9);
                View view11 = this.pauseShowGroup;
                if (view11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                    view11 = null;
                }
                view11.setVisibility(View.INVISIBLE);
                Group group10 = this.pauseShowGroup;
                if (group10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("g_pause_show");
                    group10 = null;
                }
                ConstraintLayout constraintLayout10 = this.rootLayout;
                if (constraintLayout10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    constraintLayout10 = null;
                }
                group10.updatePreLayout(constraintLayout10);
                View view12 = this.lockHideGroup;
                if (view12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                    view12 = null;
                }
                view12.setVisibility(View.VISIBLE);
                Group group11 = this.lockHideGroup;
                if (group11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("g_lock_hide");
                    group11 = null;
                }
                ConstraintLayout constraintLayout11 = this.rootLayout;
                if (constraintLayout11 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    constraintLayout11 = null;
                }
                group11.updatePreLayout(constraintLayout11);
                View view13 = this.pauseHideGroup;
                if (view13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                    view13 = null;
                }
                view13.setVisibility(View.VISIBLE);
                Group group12 = this.pauseHideGroup;
                if (group12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("g_pause_hide");
                    group12 = null;
                }
                ConstraintLayout constraintLayout12 = this.rootLayout;
                if (constraintLayout12 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("root");
                    constraintLayout12 = null;
                }
                group12.updatePreLayout(constraintLayout12);
                LocationLiveTrackerView locationLiveTrackerView2 = this.mapView;
                if (locationLiveTrackerView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("lt_map");
                    locationLiveTrackerView2 = null;
                }
                LocationLiveTrackerView view14 =  locationLiveTrackerView2;
                if (view14 != null) {
                    view14.hideOverlay();
                }
                FragmentTransaction transaction = trackingMapFragment.getChildFragmentManager().beginTransaction();
                Intrinsics.checkNotNullExpressionValue(transaction, "childFragmentManager.beginTransaction()");
                // attachFragment mirrors the detach path above. Its result becomes musicFrag
                // before the transaction is committed.
                BaseFragment attached= BaseFragment.attachFragment(trackingMapFragment.getMusicFrag(), trackingMapFragment.getChildFragmentManager(), transaction, R.id.fl_music_area);
                Intrinsics.checkNotNullExpressionValue(attached,"showFrag(\n              \u2026                        )");
                MusicControllerFragment frag=(MusicControllerFragment)attached;
                trackingMapFragment.setMusicFrag(frag);
                transaction.commitAllowingStateLoss();
            }
        });

        getViewModel().getDistance().observe(trackingMapFragment, v -> {
            // The incoming value is used in kilometres when isMetric is true and converted with
            // kilometersToMiles otherwise. An unset isMetric counts as false, so it shows miles.
            if (v == null) return;

            float floatValue = v.floatValue();
            Boolean isMetric = (Boolean) trackingMapFragment.getViewModel().isMetric().getValue();
            if (isMetric == null) {
                isMetric = false;
            }
            Intrinsics.checkNotNullExpressionValue(isMetric,"viewModel.isMetric.value ?: false");
            float value = isMetric.booleanValue() ? floatValue : SpeedCalculator.kilometersToMiles(floatValue);

            // Two decimals, formatted with the default locale because no Locale is passed. For
            // example, metric 5.4321 becomes "5.43". The Arrays.copyOf call only builds the
            // one-element varargs array.
            String format = String.format("%.2f", Arrays.copyOf(new Object[]{value}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(this, *args)");
            TextView textView = trackingMapFragment.distanceText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("distanceTV");
                textView = null;
            }
            textView.setText(format);
        });

        getViewModel().getPace().observe(trackingMapFragment, v -> {
            if (v == null) return;

            float floatValue = v.floatValue();
            Boolean value2 = (Boolean) trackingMapFragment.getViewModel().isMetric().getValue();
            if (value2 == null) {
                value2 = false;
            }
            Intrinsics.checkNotNullExpressionValue(value2,"viewModel.isMetric.value ?: false");
            // calcPace receives the unit flag 0 for metric and 1 otherwise, with an unset isMetric
            // giving 1. Its float result is truncated to int before formatPace, so fractional
            // parts are dropped, not rounded.
            String formatDuration = DistanceFormatter.Companion.formatPace((int) WorkoutUtils.calcPace(floatValue, !value2.booleanValue() ? 1 : 0));
            // The pace slot exists only when trackType is not 0. Otherwise this update is skipped
            // without error.
            TextView textView = trackingMapFragment.metricDistanceText;
            if (textView != null) {
                textView.setText(formatDuration);
            }
        });

        getViewModel().getTime().observe(trackingMapFragment, v -> {
            if (v == null) return;

            int formatDuration = v.intValue();
            // The time value is passed to formatTime as an int, and the result is written to
            // whichever slot the targetType mapping gave durationText.
            String formatDuration2 = DistanceFormatter.Companion.formatTime(formatDuration);
            TextView textView = trackingMapFragment.durationText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("durationTV");
                textView = null;
            }
            textView.setText(formatDuration2);
        });

        getViewModel().isMetric().observe(trackingMapFragment, isMetric -> {
            // On a unit change, pace and distance are re-rendered from the current LiveData values
            // with the same formulas as their own observers, so switching units does not wait for
            // the next tracking update. A null current value skips that part.
            Float floatValue = (Float) trackingMapFragment.getViewModel().getPace().getValue();
            if (floatValue != null) {
                // A null isMetric emission fails this not-null check and throws, unlike the other
                // observers, which treat null as false.
                Intrinsics.checkNotNullExpressionValue(isMetric,"it");
                String formatDuration = DistanceFormatter.Companion.formatPace((int) WorkoutUtils.calcPace(floatValue.floatValue(), !isMetric.booleanValue() ? 1 : 0));
                TextView textView = trackingMapFragment.metricDistanceText;
                if (textView != null) {
                    textView.setText(formatDuration);
                }
            }

            Float floatValue2 = (Float) trackingMapFragment.getViewModel().getDistance().getValue();
            if (floatValue2 != null) {
                Intrinsics.checkNotNullExpressionValue(isMetric,"it");
                float value = isMetric.booleanValue() ? floatValue2.floatValue() : SpeedCalculator.kilometersToMiles(floatValue2.floatValue());
                String format = String.format("%.2f", Arrays.copyOf(new Object[]{value}, 1));
                Intrinsics.checkNotNullExpressionValue(format, "format(this, *args)");
                TextView textView2 = trackingMapFragment.distanceText;
                if (textView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("distanceTV");
                    textView2 = null;
                }
                textView2.setText(format);
            }

            Intrinsics.checkNotNullExpressionValue(isMetric,"it");
            TextView textView3=null;
            // The distance label is always written, with one of two unit strings. The pace label
            // is written only if the pace slot exists, and the early returns end the observer
            // there.
            if (isMetric.booleanValue()) {
                TextView textView4 = trackingMapFragment.distanceLabelText;
                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("distanceLabelTV");
                } else {
                    textView3 = textView4;
                }
                textView3.setText(trackingMapFragment.getString(2131886921));
                TextView textView5 = trackingMapFragment.metricDistanceLabelText;
                if (textView5 == null) {
                    return;
                }
                textView5.setText(trackingMapFragment.getString(2131886925));
                return;
            }
            TextView textView6 = trackingMapFragment.distanceLabelText;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("distanceLabelTV");
            } else {
                textView3 = textView6;
            }
            textView3.setText(trackingMapFragment.getString(2131886924));
            TextView textView7 = trackingMapFragment.metricDistanceLabelText;
            if (textView7 == null) {
                return;
            }
            textView7.setText(trackingMapFragment.getString(2131886926));
        });

        // the target decides which value is shown in the main slot
        int i = this.targetType;

        // Slot mapping by targetType. For 1, duration takes the main slot, distance slot 0, and
        // calories slot 2. For 2, calories take the main slot, duration slot 0, and distance slot
        // 2. For any other value, including the default 3, distance takes the main slot, duration
        // slot 0, and calories slot 2. Slot 1 holds steps when trackType is 0 and pace otherwise.
        // Every branch sets distanceText, durationText, kcalText and distanceLabelText, because
        // their observers throw when these are null. Only the duration and calorie labels get
        // fixed text here. The distance, pace and steps labels are written by observers. This
        // block reads bound views, so onActivityCreated must run after bindViews.
        if (i == 1) {
            AppCompatTextView appCompatTextView = trackingMapFragment.mainStateText;
            if (appCompatTextView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_main_state");
                appCompatTextView = null;
            }
            trackingMapFragment.durationText = appCompatTextView;
            TextView textView2 = trackingMapFragment.mainStateLabel;
            if (textView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_main_state_label");
                textView2 = null;
            }
            textView2.setText(trackingMapFragment.getString(2131886292));
            AppCompatTextView appCompatTextView2 = trackingMapFragment.data0Text;
            if (appCompatTextView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
                appCompatTextView2 = null;
            }
            trackingMapFragment.distanceText = appCompatTextView2;
            TextView textView3 = trackingMapFragment.label0Text;
            if (textView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
                textView3 = null;
            }
            trackingMapFragment.distanceLabelText = textView3;
            if (trackingMapFragment.trackType == 0) {
                AppCompatTextView appCompatTextView3 = trackingMapFragment.data1Text;
                if (appCompatTextView3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
                    appCompatTextView3 = null;
                }
                trackingMapFragment.stepsText = appCompatTextView3;
                TextView textView4 = trackingMapFragment.label1Text;
                if (textView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
                    textView4 = null;
                }
                trackingMapFragment.stepsLabelText = textView4;
            } else {
                AppCompatTextView appCompatTextView4 = trackingMapFragment.data1Text;
                if (appCompatTextView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
                    appCompatTextView4 = null;
                }
                trackingMapFragment.metricDistanceText = appCompatTextView4;
                TextView textView5 = trackingMapFragment.label1Text;
                if (textView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
                    textView5 = null;
                }
                trackingMapFragment.metricDistanceLabelText = textView5;
            }
            AppCompatTextView appCompatTextView5 = trackingMapFragment.data2Text;
            if (appCompatTextView5 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_data_2");
                appCompatTextView5 = null;
            }
            trackingMapFragment.kcalText = appCompatTextView5;
            TextView textView6 = trackingMapFragment.label2Text;
            if (textView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
                textView6 = null;
            }
            textView6.setText(trackingMapFragment.getString(2131886431));
        } else if (i == 2) {
            AppCompatTextView appCompatTextView6 = trackingMapFragment.mainStateText;
            if (appCompatTextView6 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_main_state");
                appCompatTextView6 = null;
            }
            trackingMapFragment.kcalText = appCompatTextView6;
            TextView textView7 = trackingMapFragment.mainStateLabel;
            if (textView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_main_state_label");
                textView7 = null;
            }
            textView7.setText(trackingMapFragment.getString(2131886431));
            AppCompatTextView appCompatTextView7 = trackingMapFragment.data0Text;
            if (appCompatTextView7 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
                appCompatTextView7 = null;
            }
            trackingMapFragment.durationText = appCompatTextView7;
            TextView textView8 = trackingMapFragment.label0Text;
            if (textView8 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
                textView8 = null;
            }
            textView8.setText(trackingMapFragment.getString(2131886292));
            if (trackingMapFragment.trackType == 0) {
                AppCompatTextView appCompatTextView8 = trackingMapFragment.data1Text;
                if (appCompatTextView8 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
                    appCompatTextView8 = null;
                }
                trackingMapFragment.stepsText = appCompatTextView8;
                TextView textView9 = trackingMapFragment.label1Text;
                if (textView9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
                    textView9 = null;
                }
                trackingMapFragment.stepsLabelText = textView9;
            } else {
                AppCompatTextView appCompatTextView9 = trackingMapFragment.data1Text;
                if (appCompatTextView9 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
                    appCompatTextView9 = null;
                }
                trackingMapFragment.metricDistanceText = appCompatTextView9;
                TextView textView10 = trackingMapFragment.label1Text;
                if (textView10 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
                    textView10 = null;
                }
                trackingMapFragment.metricDistanceLabelText = textView10;
            }
            AppCompatTextView appCompatTextView10 = trackingMapFragment.data2Text;
            if (appCompatTextView10 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_data_2");
                appCompatTextView10 = null;
            }
            trackingMapFragment.distanceText = appCompatTextView10;
            TextView textView11 = trackingMapFragment.label2Text;
            if (textView11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
                textView11 = null;
            }
            trackingMapFragment.distanceLabelText = textView11;
        } else {
            AppCompatTextView appCompatTextView11 = trackingMapFragment.mainStateText;
            if (appCompatTextView11 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_main_state");
                appCompatTextView11 = null;
            }
            trackingMapFragment.distanceText = appCompatTextView11;
            TextView textView12 = trackingMapFragment.mainStateLabel;
            if (textView12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_main_state_label");
                textView12 = null;
            }
            trackingMapFragment.distanceLabelText = textView12;
            AppCompatTextView appCompatTextView12 = trackingMapFragment.data0Text;
            if (appCompatTextView12 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_data_0");
                appCompatTextView12 = null;
            }
            trackingMapFragment.durationText = appCompatTextView12;
            TextView textView13 = trackingMapFragment.label0Text;
            if (textView13 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_0");
                textView13 = null;
            }
            textView13.setText(trackingMapFragment.getString(2131886292));
            if (trackingMapFragment.trackType == 0) {
                AppCompatTextView appCompatTextView13 = trackingMapFragment.data1Text;
                if (appCompatTextView13 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
                    appCompatTextView13 = null;
                }
                trackingMapFragment.stepsText = appCompatTextView13;
                TextView textView14 = trackingMapFragment.label1Text;
                if (textView14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
                    textView14 = null;
                }
                trackingMapFragment.stepsLabelText = textView14;
            } else {
                AppCompatTextView appCompatTextView14 = trackingMapFragment.data1Text;
                if (appCompatTextView14 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_data_1");
                    appCompatTextView14 = null;
                }
                trackingMapFragment.metricDistanceText = appCompatTextView14;
                TextView textView15 = trackingMapFragment.label1Text;
                if (textView15 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tv_label_1");
                    textView15 = null;
                }
                trackingMapFragment.metricDistanceLabelText = textView15;
            }
            AppCompatTextView appCompatTextView15 = trackingMapFragment.data2Text;
            if (appCompatTextView15 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_data_2");
                appCompatTextView15 = null;
            }
            trackingMapFragment.kcalText = appCompatTextView15;
            TextView textView16 = trackingMapFragment.label2Text;
            if (textView16 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tv_label_2");
                textView16 = null;
            }
            textView16.setText(trackingMapFragment.getString(2131886431));
        }

        View view15 = null;
        // Example: the default targetType 3 hides the progress bar with GONE, so it takes no
        // space. Targets 1 and 2, and also 0 or negative values, show it.
        if (this.targetType > 2) {
            View view16 = trackingMapFragment.progressView;
            if (view16 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progress_view");
            } else {
                view15 = view16;
            }
            view15.setVisibility(View.GONE);
        } else {
            View view17 = trackingMapFragment.progressView;
            if (view17 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progress_view");
                view17 = null;
            }
            view17.setVisibility(View.VISIBLE);
        }

        // String.valueOf writes "null" if an empty value is posted and the steps slot exists. The
        // label picks one resource when the count is exactly 1 and the other for every other
        // value, including 0 and null.
        getViewModel().getSteps().observe(trackingMapFragment, v -> {
            TextView textView = trackingMapFragment.stepsText;
            if (textView != null) {
                textView.setText(String.valueOf(v));
            }

            if (v == null || v.intValue() != 1) {
                TextView textView3 = trackingMapFragment.stepsLabelText;
                if (textView3 == null) {
                    return;
                }
                textView3.setText(trackingMapFragment.getString(2131886823));
                return;
            }
            TextView textView4 = trackingMapFragment.stepsLabelText;
            if (textView4 == null) {
                return;
            }
            textView4.setText(trackingMapFragment.getString(2131886731));
        });

        getViewModel().getCalories().observe(trackingMapFragment, v -> {
            // One decimal with the default locale; for example 123.46 becomes "123.5". A null
            // value is formatted by java.util.Formatter as the text "null".
            String format = String.format("%.1f", Arrays.copyOf(new Object[]{v}, 1));
            Intrinsics.checkNotNullExpressionValue(format, "format(this, *args)");
            TextView textView = trackingMapFragment.kcalText;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("kcalTV");
                textView = null;
            }
            textView.setText(format);
        });

        getViewModel().getProgress().observe(trackingMapFragment, v -> {
            HorizontalProgressView horizontalProgressView = trackingMapFragment.progressView;
            if (horizontalProgressView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("progress_view");
                horizontalProgressView = null;
            }
            // A null progress value throws here before it could be unboxed into setProgress.
            Intrinsics.checkNotNullExpressionValue(v,"it");
            horizontalProgressView.setProgress(v);
        });
        // GPS signal: 1 and 2 have their own icons, anything else uses the third one
        getViewModel().getSignalLevel().observe(trackingMapFragment, v -> {
            AppCompatImageView appCompatImageView;
            int i2;

            // Value 2 is checked first and value 1 second. Every other value, including null and
            // 0, falls through to the third icon.
            if (v == null || v.intValue() != 2) {
                if (v == null || v.intValue() != 1) {
                    appCompatImageView = trackingMapFragment.gpsIcon;
                    if (appCompatImageView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
                        appCompatImageView = null;
                    }
                    i2 = R.drawable.ic_gps_dot_3;
                } else {
                    appCompatImageView = trackingMapFragment.gpsIcon;
                    if (appCompatImageView == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
                        appCompatImageView = null;
                    }
                    i2 = R.drawable.ic_gps_dot_1;
                }
            } else {
                appCompatImageView = trackingMapFragment.gpsIcon;
                if (appCompatImageView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("iv_gps");
                    appCompatImageView = null;
                }
                i2 = R.drawable.ic_gps_dot_2;
            }
            // A single image update runs after the branch has chosen both the view and the
            // drawable.
            appCompatImageView.setImageResource(i2);
        });

    }
    /**
     * Logs the close tap, then sets uiState to the ordinal of UI_NoMap. Whatever reads uiState
     * depends on that ordinal, so reordering the TrackingUi constants changes the value sent.
     */
    private static final void onCloseClick(View view,TrackingMapFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        EventLogger.logEventWithValues(view.getContext(), "锻炼页-地图模式", "training_map_click_close", "");
        fragment.getViewModel().getUiState().setValue(TrackingUi.UI_NoMap.ordinal());
    }
    /**
     * Setting mode 1 makes the mode observer show only the lock group, show the overlay and detach
     * the music controller.
     */
    private static final void onLockClick( View view,TrackingMapFragment fragment,View it) {
        Intrinsics.checkNotNullParameter(view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        EventLogger.logEventWithValues(view.getContext(), "锻炼页-地图模式", "training_map_click_lock", "");
        fragment.getViewModel().getMode().setValue(1);
    }
    /**
     * The mode is set to 2 before sendEvent261 receives the tapped view's id, so the paused layout
     * is already requested when the superclass handles the event.
     */
    private static final void onPauseClick( View view,TrackingMapFragment fragment,View v) {
        Intrinsics.checkNotNullParameter(view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        EventLogger.logEventWithValues(view.getContext(), "锻炼页-地图模式", "training_map_click_pause", "");
        fragment.getViewModel().getMode().setValue(2);
        fragment.sendEvent261(v.getId());
    }
    /**
     * Returns to mode 0 and passes the fixed tv_resume id, which matches the view this listener is
     * attached to. It does not log an event.
     */
    private static final void onResumeClick(TrackingMapFragment fragment,View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.getViewModel().getMode().setValue(0);
        fragment.sendEvent261(R.id.tv_resume);

    }

    /**
     * Leaves the mode untouched and only hands the tv_end id to sendEvent261.
     */
    private static final void onEndClick(TrackingMapFragment fragment,View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.sendEvent261(R.id.tv_end);
    }

    /**
     * Unlocking only sets mode 0. It sends no event and logs nothing, unlike resume.
     */
    private static final void onUnlockClick(TrackingMapFragment fragment,View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.getViewModel().getMode().setValue(0);
    }

    /**
     * Logs the tap and turns auto-follow back on in the tracker view. No state is kept in this
     * fragment.
     */
    private static final void onLocateClick( View view,TrackingMapFragment fragment,View v) {
        Intrinsics.checkNotNullParameter(view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        EventLogger.logEventWithValues(view.getContext(), "锻炼页-地图模式", "training_map_click_position", "");
        LocationLiveTrackerView  map=fragment.mapView;
        if(map==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            map=null;
        }
        map.enableAutoFollow();
    }

    /**
     * Flips isSatellite, passes the new value to setLocationMode, and sets the icon to the other
     * mode. For example, the first tap turns false into true, enables satellite mode and shows
     * ic_workout_map_normal; a second tap restores ic_workout_map_satellite.
     */
    private static final void onSatelliteClick( View view,TrackingMapFragment fragment,View v) {
        Intrinsics.checkNotNullParameter(view, "$view");
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        EventLogger.logEventWithValues(view.getContext(), "锻炼页-地图模式", "training_map_real_show", "");
        fragment.isSatellite=!fragment.isSatellite;
        LocationLiveTrackerView map=fragment.mapView;
        if(map==null){
            Intrinsics.throwUninitializedPropertyAccessException("lt_map");
            map=null;
        }
        map.setLocationMode(fragment.isSatellite);
        int i = fragment.isSatellite ? R.drawable.ic_workout_map_normal : R.drawable.ic_workout_map_satellite;
        ImageView satelliteView= fragment.satelliteIcon;
        if(satelliteView==null){
            Intrinsics.throwUninitializedPropertyAccessException("iv_map_satellite");
            satelliteView=null;
        }
        satelliteView.setImageResource(i);
    }

    /**
     * Static because it needs only the tapped view's context. It logs under a different page
     * category from the other map events, then starts TrackingSettingActivity with true.
     */
    private static final void onSettingClick(View it) {
        EventLogger.logEventWithValues(it.getContext(), "锻炼页", "training_map_click_setting", "");
        TrackingSettingActivity.Companion companion=TrackingSettingActivity.Companion;
        Context ctx=it.getContext();
        Intrinsics.checkNotNullExpressionValue(ctx,"it.context");
        companion.start(ctx, true);
    }

    /**
     * Reachable only when onViewCreated attached this listener, that is, when hasPendingWorkout
     * was true. It forwards the capture view's id to sendEvent261.
     */
    private static final void onCaptureClick(TrackingMapFragment fragment,View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        fragment.sendEvent261(it.getId());
    }
}
