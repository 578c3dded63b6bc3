package app.anim;

import hh.t_2;

import app.callback.a_2;

// Abstract animator-like base class
public abstract class Animator2 {
    /**
     * May be null; callers must check it before invoking.
     */
    private a_2<t_2> callback;

    public abstract void update(float delta);
    public final a_2<t_2> getCallback() {
        return this.callback;
    }

    public abstract boolean isDone();
    public final void setCallback(a_2<t_2> value) {
        this.callback = value;
    }
}
