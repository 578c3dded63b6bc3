/*
 * The loop replaces the current activity with one built from the intent it last started, for at
 * most eight steps, so a stall or a cycle ends the test instead of hanging it. nextStarted
 * advances the main looper in 100 ms steps so that screen timers fire. saveScreen lays out the
 * decor view at a fixed phone size before drawing it with native graphics.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.ProfileActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;

/**
 * The start (README "Start"): opens SplashActivity as the launcher does, follows each activity it
 * starts until MainActivity shows, prints the activities passed and saves a PNG of each screen
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherReachesMainActivity() throws Exception {
        // The intent matches a launcher start, with MAIN, the LAUNCHER category and an explicit
        // component, so code that reads these sees a normal launch.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("pedometer.stepcounter.calorieburner.pedometerforwalking",
                        SplashActivity.class.getName());
        List<String> passed = new ArrayList<>();
        Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // At most 8 hops. The loop stops early once MainActivity is reached.
        for (int step = 0; step < 8 && !(current instanceof MainActivity); step++) {
            passed.add(current.getClass().getSimpleName());
            // The index is the number of activities passed so far, so files sort in visiting
            // order, e.g. 1-SplashActivity.png first.
            saveScreen(current, passed.size());
            if (current instanceof ProfileActivity) {
                // First run: onboarding waits for the user; take the default profile, press Next, then Start.
                current.findViewById(R.id.button).performClick();
                current.findViewById(R.id.button).performClick();
            }
            Intent next = nextStarted(current);
            assertTrue("no next activity after " + current.getClass().getSimpleName(), next != null);
            // The class is loaded by name from the started component, and asSubclass throws if it
            // is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
            // The previous activity is left as it is. The next one is built from the started
            // intent, keeping its extras.
            current = controller.setup().get();
        }
        // The final activity is recorded and captured too, including when the step limit ended the
        // loop.
        passed.add(current.getClass().getSimpleName());
        saveScreen(current, passed.size());
        System.out.println("Start: " + String.join(" -> ", passed));
        // If eight hops did not reach MainActivity, this fails and names the class that was
        // reached.
        assertEquals(MainActivity.class, current.getClass());
    }

    /** Lets the screen's timers run (at most 10 s of clock) until it starts another activity. */
    private static Intent nextStarted(Activity activity) {
        // Returns null after 100 idle rounds, which the caller turns into a failed assertion
        // naming the stuck screen.
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    private static void saveScreen(Activity activity, int index) throws Exception {
        // Pending main-thread work runs first, so the screen draws its latest state.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int w = 1080;
        int h = 1920;
        // EXACTLY specs force a 1080 by 1920 pixel layout, whatever size the window itself has.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, index + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
