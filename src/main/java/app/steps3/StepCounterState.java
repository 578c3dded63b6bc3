/*
 * Mutable holder for step-counter state: goal, count, speed, elapsed ticker, running flag and
 * status text, plus references to sensor, cache, listener and store objects. Among the fields only
 * sensor and stepCount have setters, and sensor has no getter.
 */
package app.steps3;

import app.config4.EmptyPlaceholder;
import app.config4.EmptyPlaceholderTwo;
import app.config4.FloatHolder;
import app.config4.StepCache;

public final class StepCounterState {

    private FloatHolder sensor;
    private StepCache cache;
    private EmptyPlaceholder listener;
    private EmptyPlaceholderTwo store;

    private int stepGoal;
    private int stepCount;
    /**
     * Speed starts at 1, while the other ints start at 0 and the status text starts empty rather
     * than null.
     */
    private int stepSpeed = 1;
    private int ticker;

    private boolean active;
    private String statusText = "";

    public final int getSpeed() {
        return stepSpeed;
    }

    public final boolean isRunning() {
        return active;
    }

    public final int getElapsed() {
        return ticker;
    }

    public final StepCache getCache() {
        return cache;
    }

    public final String getLabel() {
        return statusText;
    }

    public final EmptyPlaceholder getListener() {
        return listener;
    }

    public final int getStepCount() {
        return stepCount;
    }

    public final int getStepGoal() {
        return stepGoal;
    }

    public final EmptyPlaceholderTwo getStore() {
        return store;
    }

    public final void setSensor(FloatHolder sensor) {
        this.sensor = sensor;
    }

    public final void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }
}
