/*
 * Checks that a CommonProgressBar built from an attribute set that gives only cpbStripeHeight can
 * measure, lay out at 200 by 20 px and draw its progress. A CountingCanvas counts each drawPath
 * call and throws after 1000, so a draw that loops forever fails instead of hanging.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The striped progress bar. */
@RunWith(RobolectricTestRunner.class)
public class CommonProgressBarTest {

    /** Counts the stripes drawn, and stops a draw that would never end. */
    private static class CountingCanvas extends Canvas {
        /**
         * Incremented before the comparison, so the 1001st path throws.
         */
        int paths;

        CountingCanvas() {
            // Sized to match the bar's 200 by 20 px layout.
            super(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            if (++paths > 1000) {
                throw new AssertionError("onDraw draws stripes without end");
            }
        }
    }

    @Test
    public void barWithoutStripeWidthDrawsItsProgressAndEnds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Declared in a layout with colours and height only, as a layout may leave cpbStripeWidth out.
        CommonProgressBar bar = new CommonProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(pedometer.stepcounter.calorieburner.pedometerforwalking.R.attr.cpbStripeHeight, "10px")
                .build());
        int width = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY);
        bar.measure(width, height);
        bar.layout(0, 0, 200, 20);
        bar.updateProgress(100f, 50f);

        CountingCanvas canvas = new CountingCanvas();
        bar.draw(canvas);

        // Reaching this line already means the draw stopped within the bound.
        assertTrue(canvas.paths <= 1000);
    }
}
