/*
 * Builds a looping AnimationDrawable from a Chapter's asset image paths and shows it in this view.
 * Each asset that opens and decodes becomes a 500 ms frame, and the rest are skipped, so the loop
 * can be shorter than the path list.
 */
package steptracker.stepcounter.pedometer.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.io.InputStream;

import app.timing.Chapter;

/** Plays an exercise's demonstration: its frames (asset images) in a loop, half a second each. */
public class WarmupActionImageView extends AppCompatImageView {
    private static final int FRAME_MILLIS = 500;

    public WarmupActionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWarmUpAction(Chapter action) {
        // A new drawable on every call replaces the previous animation rather than adding to it.
        AnimationDrawable frames = new AnimationDrawable();
        if (action != null && action.getImagePaths() != null) {
            for (String path : action.getImagePaths()) {
                // Assets are opened and decoded on the calling thread.
                try (InputStream in = getContext().getAssets().open(path)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) frames.addFrame(new BitmapDrawable(getResources(), bitmap), FRAME_MILLIS);
                } catch (IOException e) {
                    // a missing frame is left out
                }
            }
        }
        frames.setOneShot(false);
        // With no usable frame the image is cleared, as for a null action.
        setImageDrawable(frames.getNumberOfFrames() > 0 ? frames : null);
        // A single frame is shown as a still image; the animation is started only when there is
        // more than one frame to cycle.
        if (frames.getNumberOfFrames() > 1) frames.start();
    }
}
