/*
 * Runs a count as a Runnable driven from outside: the caller posts it, and onScheduleNext tells
 * the caller to post it again after the interval. The only state that changes is the step count,
 * so a timer cannot restart, and once finished it ignores further runs.
 */
package utils;

/**
 * Counts from one value to another in even steps: each run() moves one step and reports the
 * value, then asks to be posted again after the interval, until the last step reports the end
 * value and onFinish. The number of steps is duration / interval (at least one).
 */
public class CountUpTimer implements Runnable {

    public interface Listener {
        void onUpdate(int countUp);

        void onFinish();

        void onScheduleNext(int countUpTime);
    }

    private final int interval;
    private final int from;
    private final int to;
    private final int steps;
    private final Listener listener;
    private int step = 0;

    public CountUpTimer(int interval, int from, int to, int duration, Listener listener) {
        this.interval = interval;
        this.from = from;
        this.to = to;
        // Duration 1000 and interval 300 give 3 steps; an interval of 0 or below counts as 1 here.
        this.steps = Math.max(1, duration / Math.max(1, interval));
        this.listener = listener;
    }

    public int getDelay() {
        return interval;
    }

    public boolean isFinished() {
        return step >= steps;
    }

    @Override
    public void run() {
        if (isFinished()) {
            return;
        }
        step++;
        // Widening to long keeps (to - from) * step from overflowing int. From 0 to 100 in 3 steps
        // gives 33, then 66, then exactly 100 on the last step.
        int value = step >= steps ? to : from + (int) ((long) (to - from) * step / steps);
        listener.onUpdate(value);
        if (isFinished()) {
            listener.onFinish();
        } else {
            // The delay passed on is the same interval that getDelay returns.
            listener.onScheduleNext(interval);
        }
    }
}
