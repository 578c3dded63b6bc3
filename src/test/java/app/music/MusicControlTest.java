/*
 * Grants MusicControllerService notification-listener access through the secure setting, picks a
 * preferred player, and answers binds to the service with the created instance. It then adds
 * MusicControllerFragment to a bare FragmentActivity and clicks its next button. Every broadcast
 * the application sent is scanned for KeyEvent extras, and exactly a media-next down followed by
 * its up is expected.
 */
package app.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.web.NotificationHelper;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import steptracker.stepcounter.pedometer.service.MusicControllerService;

/** Job: the music strip of a workout sends the chosen player its media keys. */
@RunWith(RobolectricTestRunner.class)
public class MusicControlTest {

    @Test
    public void nextButtonSendsTheMediaKey() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName listener = new ComponentName(app, MusicControllerService.class);
        // Notification access granted and a player chosen, as the music dialogs do.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        NotificationHelper.setPreferredPlayer(app, "org.example.player");
        MusicControllerService service = Robolectric.buildService(MusicControllerService.class).create().get();
        // Any bindService for this component now gets this service's own binder, so the fragment
        // talks to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(listener, service.onBind(null));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MusicControllerFragment fragment = new MusicControllerFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs what the fragment's setup posted, so its view is ready before the click.
        ShadowLooper.idleMainLooper();
        fragment.getView().findViewById(R.id.iv_music_next).performClick();

        // The service finds no media session (it asks for the session and audio managers by hidden names),
        // so the key goes out as the media-button press pair.
        List<Integer> actions = new ArrayList<>();
        // Every broadcast so far is checked, not just the last. Any extra holding a KeyEvent
        // counts, whatever its key.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            Bundle extras = intent.getExtras();
            if (extras == null) continue;
            for (String key : extras.keySet()) {
                if (extras.get(key) instanceof KeyEvent) {
                    KeyEvent event = (KeyEvent) extras.get(key);
                    // Every key event found must be media next, or the test fails here.
                    assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, event.getKeyCode());
                    actions.add(event.getAction());
                }
            }
        }
        // Order matters: one down then one up, and no other key events.
        assertEquals(List.of(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), actions);
    }
}
