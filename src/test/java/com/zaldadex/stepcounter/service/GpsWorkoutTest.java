package com.zaldadex.stepcounter.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import androidx.test.core.app.ApplicationProvider;

import app.track.Workout;
import app.workout2.WorkoutSession;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import app.timing.ExerciseList;

/** Job 14: a GPS workout records its route and distance from LocationManager fixes. */
@RunWith(RobolectricTestRunner.class)
public class GpsWorkoutTest {

    private static Location fix(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(13.0);
        location.setAccuracy(5f);
        location.setSpeed(1.5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void gpsFixesBecomeTheWorkoutRoute() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        WorkOutService service = Robolectric.buildService(WorkOutService.class).create().startCommand(0, 1).get();
        service.setSession(new ExerciseList(Workout.create(3, 0, 0f)));
        service.pauseResume(service.getSession(), true);

        // Five fixes about 11 m apart, ten seconds each: a walk of some 44 m.
        for (int i = 0; i < 5; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            shadowOf(locationManager).simulateLocation(fix(52.0 + i * 0.0001));
            shadowOf(Looper.getMainLooper()).idle();
        }

        WorkoutSession route = WorkoutSession.getInstance();
        assertTrue(route.getPoints().size() >= 2);
        assertTrue(route.getDistance() > 30f);
    }
}
