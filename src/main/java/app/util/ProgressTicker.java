/*
 * Interpolates an int linearly from "from" to "to" over "duration" milliseconds, measured from
 * construction with SystemClock.elapsedRealtime. Each run call computes the value for the current
 * time and reports it through Listener: onUpdate and onValue while running, then onComplete once
 * the time is up. Nothing is scheduled here, so the caller must call run repeatedly and stop once
 * isFinished is true.
 */
package app.util;

import android.os.SystemClock;

public class ProgressTicker implements Runnable {

    public interface Listener {
        void onUpdate(int id);
        void onValue(int value);
        void onComplete();
    }

    private final int id;
    private final int from;
    private final int to;
    private final int duration;
    /**
     * Fixed at construction, so any delay before the first run shortens the visible animation.
     */
    private final long startTime;
    private int current = 0;
    private final Listener listener;
    private boolean ascending = true;

    public ProgressTicker(final int id, final int from, final int to, final int duration, final Listener listener) {
        this.id = id;
        this.from = from;
        this.duration = duration;
        this.to = to;
        this.startTime = SystemClock.elapsedRealtime();
        // When from equals to, the ticker counts as descending; delta is then always 0.
        ascending = (to - from > 0) ? true : false;
        current = from;
        this.listener = listener;
    }

    public boolean isFinished() {
        final long now = SystemClock.elapsedRealtime();
        return ((now - startTime >= duration));
    }

    public int getId() {
        return id;
    }

    @Override
    public void run() {

        boolean doCallback = false;

        final long now = SystemClock.elapsedRealtime();

        // A duration of 0 or less finishes on the first run.
        if(now - startTime >= duration) {
            // onValue(to) is sent only if current is not there yet, but onComplete fires again on
            // every later run.
            if (current != to) {
                current = to;
                doCallback = true;
            }
            if(null != listener){
                listener.onComplete();
            }
        } else {
            // Multiplies as long before dividing. For example, 0 to 100 over 1000 ms after 250 ms
            // gives delta 250*100/1000 = 25, so current is 25; from 100 to 0 it gives 75.
            final int delta = (int)(((now - startTime) * (Math.abs(to - from)))/duration);
            if(ascending) {
                if (from <= delta + from) {
                    current = delta + from;
                    doCallback = true;
                }
            } else {
                if (to <= from - delta) {
                    current = from - delta;
                    doCallback = true;
                }
            }

            if(null != listener){
                // onUpdate receives the id rather than the value, so one listener can tell several
                // tickers apart.
                listener.onUpdate(id);
            }
        }

        // On the final tick onValue arrives after onComplete.
        if(doCallback && null != listener){
            listener.onValue(current);
        }
    }

}
