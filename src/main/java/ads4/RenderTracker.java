/*
 * Sends stats through StatSender when its b callback fires with a view, and leaves its other
 * callbacks empty.
 */
package ads4;

import android.view.View;

import com.my.target.b0_2;
import com.my.target.s2_2;

import java.util.ArrayList;

/**
 * Sends the render stats once the view is tracked, then stops tracking.
 */
public final class RenderTracker extends s2_2 {

    public RenderTracker(b0_2 adConfig, ArrayList<NamedValue> trackStats) {
        super(adConfig, trackStats);
    }

    public static RenderTracker create(b0_2 adConfig, ArrayList<NamedValue> trackStats) {
        return new RenderTracker(adConfig, trackStats);
    }

    @Override
    public void b(View view) {
        // Field a is the inherited stats list; the view's context is passed along with it, and d
        // is called after logging.
        StatSender.send(a, view.getContext());
        AdLogger.d("ViewabilityTracker: RenderStatTracker", "Render tracked, kill self");
        d();
    }

    /**
     * Visibility updates are ignored here, and so is e.
     */
    @Override
    public void c(boolean isVisible, float percent, View view) {
    }

    @Override
    public void e() {
    }
}
