/*
 * Abstract base for frame-driven animations: subclasses advance in update(delta), report
 * completion through isDone, and can invoke the stored Kotlin callback.
 */
package app.anim;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

// Abstract animator-like base class
public abstract class Animator2 {
    private Function0<Unit> callback;

    public abstract void update(float delta);
    public final Function0<Unit> getCallback() {
        return this.callback;
    }

    public abstract boolean isDone();
    public final void setCallback(Function0<Unit> value) {
        this.callback = value;
    }
}
