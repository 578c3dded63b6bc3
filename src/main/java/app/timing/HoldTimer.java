/*
 * One-step timer that latches count from 0 to 1 once 4000 ms of elapsed time accrue, and reports
 * its state under mode bit 8192.
 */
package app.timing;

import app.lifecycle.TextDecoder;

public class HoldTimer extends BaseTimer {
    public HoldTimer() {
        super(1);
    }

    @Override
    protected int getMode() {
        return 8192;
    }

    @Override
    public int update(long time) {
        now = time;
        long eplasped = getElapsed();
        if (count == 0 && eplasped >= 4000) {
            count = 1;
            // Pins the reference at the moment elapsed reached exactly 4000.
            deadline = offset + pausedTotal + 4000;
        } else if (count != 1) {
            count = 0;
        }
        return count;
    }

    public HoldTimer copy() {
        HoldTimer copy = new HoldTimer();
        copy.copyFrom(this);
        copy.detached = true;
        return copy;
    }

    @Override
    public String toString() {
        return TextDecoder.decode("MG8BbgZEBncALEdsA2YbIA==", "testflag") + getRemainingMillis() / 1000f;
    }

    public long getRemainingMillis() {
        if (count == maxCount) return 0;
        return 4000 - getElapsed();
    }

    public void alignToSecond() {
        if (isRunning()) {
            long elapsed = getElapsed();
            // When running, adds the ms left to the next whole second, e.g. elapsed 2300 adds 700,
            // and then pauses.
            long offset = 1000 - (elapsed % 1000);
            pausedTotal += offset;
            pause();
        }
    }
}
