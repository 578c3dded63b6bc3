package com.zaldadex.stepcounter.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** The ring progress view: the drawable that replaces the ring at full progress. */
@RunWith(RobolectricTestRunner.class)
public class BgProgressViewTest {

    /** Records the matrix that fits the full-progress drawable to the view. */
    private static class RecordingCanvas extends Canvas {
        Matrix concatenated;

        RecordingCanvas() {
            super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void concat(Matrix matrix) {
            concatenated = new Matrix(matrix);
        }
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
