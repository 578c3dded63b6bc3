/*
 * Seeds today's cached step count and a stored status bundle, builds the widget's RemoteViews for
 * the given sizes, and applies them to a throwaway FrameLayout so the steps label can be read as a
 * real TextView.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.featureflag.DateUtils;
import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** Job: the home-screen widget shows the steps of the counter's last status broadcast. */
@RunWith(RobolectricTestRunner.class)
public class WidgetStepsTest {

    @Test
    public void widgetShowsBroadcastSteps() {
        Context context = RuntimeEnvironment.getApplication();
        StepUtils.sLoadDate = DateUtils.getTodayDateNumber();
        // The cache is given 1000 for today while the bundle holds 1234, so the assertion below
        // tells which of the two sources the label shows.
        StepUtils.sTodaySteps = 1000;
        Bundle status = new Bundle();
        status.putInt("bundle_key_steps", 1234);
        AppWidgetBase.storeOptions(status);

        View shown = PedometerAppWidget1.buildViews(context, 250, 40, 320, 110)
                .apply(context, new FrameLayout(context));

        assertEquals("1234", ((TextView) shown.findViewById(R.id.aa_tv_steps)).getText().toString());
    }
}
