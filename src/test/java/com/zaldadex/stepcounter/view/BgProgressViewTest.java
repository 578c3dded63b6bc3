package com.zaldadex.stepcounter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** The ring progress view: the knob at the progress head and the drawable that replaces the ring at full progress. */
@RunWith(RobolectricTestRunner.class)
public class BgProgressViewTest {

    /** Records the knob's radius and the matrix that fits the full-progress drawable to the view. */
    private static class RecordingCanvas extends Canvas {
        float circleRadius = -1;
        Matrix concatenated;

        RecordingCanvas() {
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circleRadius = radius;
        }

        @Override
        public void concat(Matrix matrix) {
            concatenated = new Matrix(matrix);
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void knobRadiusIsThePixelRadiusLessThePixelKnobWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BgProgressView view = new BgProgressView(activity);
        int spec = MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 200, 200);
        view.setProgress(0.5f);

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);

        // Defaults at density 2: radius 8dp = 16 px, knob width 3.5dp = 7 px.
        assertEquals(9f, canvas.circleRadius, 0.001f);
    }

    @Test
    public void drawableSetAfterTheFirstLayoutIsFittedToTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BgProgressView view = new BgProgressView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(200, 200));
        activity.setContentView(root);
        ShadowLooper.idleMainLooper();
        assertEquals(200, view.getMeasuredWidth());

        // A 24dp x 24dp oval (24 px at the default density), set once the view has its size.
        view.setProgressMaxRes(R.drawable.a_calorie_counter);
        view.setProgress(1f);
        ShadowLooper.idleMainLooper();

        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);

        assertNotNull(canvas.concatenated);
        float[] values = new float[9];
        canvas.concatenated.getValues(values);
        assertEquals(200f / 24f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(200f / 24f, values[Matrix.MSCALE_Y], 0.001f);
    }
}
