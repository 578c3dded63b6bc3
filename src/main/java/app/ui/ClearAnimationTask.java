/*
 * Runnable that clears any animation on a weakly held view when it runs. It acts only if the view
 * is still reachable and the stored visibility is 0; alpha and mark are kept but never read by
 * run.
 */
package app.ui;

import android.view.View;

import java.lang.ref.WeakReference;

public class ClearAnimationTask implements Runnable
{
    final WeakReference<View> viewRef;
    final int visibility;
    final int alpha;
    final Object mark;

    public ClearAnimationTask(View view, int visibility)
    {
        this(view, visibility, 0, null);
    }

    public ClearAnimationTask(View view, int visibility, int alpha, Object mark)
    {
        // The weak reference stops a posted task from keeping the view alive.
        this.viewRef = new WeakReference<>(view);
        this.visibility = visibility;
        this.alpha = alpha;
        this.mark = mark;
    }

    @Override
    public void run()
    {
        View view = viewRef.get();
        // View.VISIBLE is 0, so only a task made for a visible state clears the animation.
        if (view != null && visibility == 0)
        {
            view.clearAnimation();
        }
    }
}
