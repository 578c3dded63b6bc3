/*
 * Fires the inherited callback at a fixed rate. update adds each frame's delta, turns whole
 * multiples of stepInterval into ticks, and keeps the remainder. Each tick increments count and
 * invokes the callback until targetCount is reached. elapsedMs advances in milliseconds, and
 * durationMs both stops further ticks and drives isDone. configure sets the rate and limits and
 * should be called before update.
 */
package app.anim;

import kotlin.Unit;

import kotlin.collections.IntIterator;

import java.util.Iterator;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.ranges.IntRange;

public final class IntervalAnimator extends Animator2 {
    public static final Companion Companion;
    public static final long UNSET;
    private int count;
    private int targetCount = -1;
    private long durationMs;
    private float stepInterval;
    private float elapsedMs;
    private float accumulated;

    static {
        Companion = new Companion(null);
        // A duration equal to UNSET never stops ticking, and isDone returns false for it.
        UNSET = -2L;
    }
    
    /**
     * Mask bit 2 defaults durationMs to 0, and bit 4 defaults countLimit to -1. stepsPerSecond is
     * always taken as given, and marker is ignored.
     */
    public static IntervalAnimator configure$default(IntervalAnimator animator, int stepsPerSecond, long durationMs, int countLimit, int mask, Object marker) {


        return animator.configure(stepsPerSecond, (mask & 2) != 0 ? 0L : durationMs, (mask & 4) != 0 ? -1 : countLimit);
    }

    private void tick() {
        int c;
        if (isCountReached()) return;
        c = this.count;
        this.count = c + 1;

        Function0<Unit> callback = IntervalAnimator.this.getCallback();
            if (callback != null) callback.invoke();

    }

    private boolean isCountReached() {
        int c;
        // A targetCount below 1 means ticks are never limited by count.
        if (1 <= this.targetCount) {
            int i;
            c = this.count;
            i = this.targetCount;
            if (c >= i) return true;
        }

        return false;
    }

    private boolean isDurationReached() {
        long long1, long2;
        float f1, f2;
        boolean boolean0 = false;
        long1 = this.durationMs;

        if (long1 != 0L) {
            long2 = this.durationMs;

            if (long2 != IntervalAnimator.UNSET) {
                f1 = this.elapsedMs;
                f2 = long2;

                if (f1 >= f2) {
                    boolean0 = true;
                }
            }
        }

        return boolean0;
    }

    @Override
    public void update(float delta) {
        // 1️ accumulate time
        this.accumulated += delta;

        // 2️ fire ticks while interval elapsed
        if (this.accumulated >= this.stepInterval && !isDurationReached()) {
            // For example, stepsPerSecond 10 gives a stepInterval of 0.1. A delta of 0.35 with
            // nothing accumulated fires 3 ticks, and about 0.05 carries over to the next frame.
            int c = (int) (this.accumulated / this.stepInterval);

            Iterator iter = new IntRange(1, c).iterator();
            while (iter.hasNext()) {
                ((IntIterator) iter).nextInt();
                tick();
            }

            this.accumulated %= this.stepInterval;
        }

        // 3️ advance global clock
        this.elapsedMs += delta * 1000;
    }

    /**
     * A positive duration finishes once elapsedMs reaches it, and UNSET never finishes. A duration
     * of 0 finishes when count reaches targetCount; for example, a limit of 5 is done after the
     * fifth tick.
     */
    @Override
    public boolean isDone() {
        long l1 = this.durationMs;

        if (l1 > 0) return this.elapsedMs >= l1;

        long l2 = this.durationMs;

        if (l2 == IntervalAnimator.UNSET) return false;


        int c = this.count;
        return c >= this.targetCount;
    }

    public final IntervalAnimator configure(int stepsPerSecond, long durationMs, int countLimit) {
        this.targetCount = countLimit;
        this.durationMs = durationMs;

        // Integer rates give the seconds per tick; for example, 4 gives 0.25. The method returns
        // this so calls can be chained.
        this.stepInterval = 1.0F / stepsPerSecond;

        return this;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
