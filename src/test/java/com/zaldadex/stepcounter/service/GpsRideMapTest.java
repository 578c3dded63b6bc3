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
import androidx.lifecycle.ViewModelProvider;

import annualreport.RidingMapFragment;
import app.workout2.WorkoutUtils;

import com.zaldadex.stepcounter.activity.NewTrainingActivity;
import com.zaldadex.stepcounter.activity.TrackingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import viewmodel.TrackingViewModel;

/** Job: a ride shown on its map page fills the page's kcal field with the ride's calories. */
@RunWith(RobolectricTestRunner.class)
public class GpsRideMapTest {

    @Test
    public void ridingMapPageShowsTheCalories() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Voice off, as in GpsWorkoutTest: a spoken tip would throw on the blank encoder key.
        boolean[] voice = WorkoutUtils.getAudioFlags(app, 2);
        voice[0] = true;
        WorkoutUtils.loadOrSaveAudioFlags(app, voice, 2);
        WorkOutService service = Robolectric.buildService(WorkOutService.class).create().get();
        LocationManager locationManager = service.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, WorkOutService.class), service.onBind(null));

        // An open ride from the start page, then its map page after the countdown.
        NewTrainingActivity startPage = Robolectric.buildActivity(NewTrainingActivity.class,
                new Intent(app, NewTrainingActivity.class).putExtra("type", 1)).setup().get();
        startPage.findViewById(R.id.rb_type_ride).performClick();
        startPage.findViewById(R.id.rb_target_open).performClick();
        startPage.findViewById(R.id.btn_start).performClick();
        TrackingActivity activity = Robolectric.buildActivity(TrackingActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // the countdown
        activity.findViewById(R.id.iv_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Five fixes 11.1 m apart, ten seconds each.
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
        voice[0] = false;
        WorkoutUtils.loadOrSaveAudioFlags(app, voice, 2);
    }
}
