/*
 * A Runnable that calls onRun with a weakly held target. It does nothing if setTarget was never
 * called or the target has been collected.
 */
package app.media;

import java.lang.ref.WeakReference;

public abstract class WeakRunnable<T> implements Runnable {
    private WeakReference<T> targetRef;
    public abstract void onRun(T targetRef);

    public void setTarget(T targetRef) {
        this.targetRef = new WeakReference<>(targetRef);
    }

    @Override
    public void run() {
        T target = targetRef == null ? null : targetRef.get();
        if (target != null) {
            onRun(target);
        }
    }
}
