package com.zaldadex.stepcounter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import annualreport.RidingMapFragment;
import annualreport.TrackerFragment;
import app.track.Workout;
import app.workout2.WorkoutDbUtils;
import app.workout2.WorkoutUtils;

import com.zaldadex.stepcounter.activity.NewTrainingActivity;
import com.zaldadex.stepcounter.activity.ShareActivity;
import com.zaldadex.stepcounter.activity.TrackingActivity;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import viewmodel.TrackingViewModel;

/**
 * Job: a ride started from the tracker page records its route from GPS fixes, shows its calories on its map page and is
 * saved with its distance when ended.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsWorkoutTest {

    @Test
    public void gpsRideIsSavedWithItsDistance() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Voice off: the audio log's encoder key is blank in the source (WorkoutUtils.encodeMessage),
        // so a spoken tip would throw.
        boolean[] voice = WorkoutUtils.getAudioFlags(app, 2);
        voice[0] = true;
        WorkoutUtils.loadOrSaveAudioFlags(app, voice, 2);
        WorkOutService service = Robolectric.buildService(WorkOutService.class).create().get();
        // The service runs in a locale context whose LocationManager is its own under Robolectric.
        LocationManager locationManager = service.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WorkOutService.class), service.onBind(null));

        // The tracker page beside Today: its history entry opens the workout history, its start the start page.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TrackerFragment tracker = new TrackerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tracker).commitNow();
        tracker.getView().findViewById(R.id.tv_history).performClick();
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("type", 0));
        tracker.getView().findViewById(R.id.tv_start_workout).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(1, opened.getIntExtra("type", 0));
        NewTrainingActivity startPage = Robolectric.buildActivity(NewTrainingActivity.class, opened).setup().get();
        // An open ride; walk and run pages show a hidden colour (ProgressRectFrameLayout:42) that the
        // TextDecoder stand-in hands back.
        startPage.findViewById(R.id.rb_type_ride).performClick();
        startPage.findViewById(R.id.rb_target_open).performClick();
        startPage.findViewById(R.id.btn_start).performClick();
        TrackingActivity activity = Robolectric.buildActivity(TrackingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the countdown
        activity.findViewById(R.id.iv_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Five fixes 11.1 m apart, ten seconds each: a ride of 44.5 m.
        long start = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52.0 + i * 0.0001);
            fix.setLongitude(13.0);
            fix.setAltitude(30.0);
            fix.setAccuracy(5f);
            fix.setTime(start + i * 10_000L);
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        // The map page's kcal field shows the ride's calories.
        RidingMapFragment mapPage = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RidingMapFragment) {
                mapPage = (RidingMapFragment) f;
            }
        }
        assertNotNull(mapPage);
        TrackingViewModel model = new ViewModelProvider(activity).get(TrackingViewModel.class);
        TextView kcal = mapPage.getView().findViewById(R.id.tv_data_2);
        assertEquals(String.format("%.1f", model.getCalories().getValue()), kcal.getText().toString());
        activity.findViewById(R.id.tv_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_end).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The ended ride hands on to its share page (which cannot open here: see the README).
        assertEquals(ShareActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        List<Workout> saved = WorkoutDbUtils.loadAllWorkouts(app);
        assertEquals(1, saved.size());
        assertEquals(44.5f, saved.get(0).getAccuracy(), 1f);
        voice[0] = false;
        WorkoutUtils.loadOrSaveAudioFlags(app, voice, 2);
    }
}
