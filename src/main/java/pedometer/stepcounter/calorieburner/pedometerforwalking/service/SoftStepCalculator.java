/*
 * Commits each positive step event to the CounterService at once and returns its count; the
 * committed duration is the event's interval plus all idle time that onIdle has gathered since the
 * last commit.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import app.steps.StepFilter;

/**
 * Counts hardware counter readings as they come, for devices whose counter policy is soft: every
 * positive delta is committed at once, with any idle time reported before it added to its
 * duration.
 */
public class SoftStepCalculator {
    private long idleMs = 0L;

    /** Returns the steps committed, or -1 when the counter went backwards. */
    public int calculate(StepFilter.StepEvent event, CounterService service) {
        if (event.steps < 0) {
            return -1;
        }
        if (event.steps > 0) {
            service.commitSteps(event.steps, event.intervalMs + idleMs);
            // Reset only after a commit, so idle time survives zero-step events; for example
            // onIdle(2000) then a 3-step, 500 ms event commits 3 steps over 2500 ms.
            idleMs = 0L;
        }
        return event.steps;
    }

    public void onIdle(long ms) {
        idleMs += ms;
    }
}
