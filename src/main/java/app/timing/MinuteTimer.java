/*
 * One-step timer that fills when elapsed reaches 60000 ms, logs every update, and lets callers
 * step its count up or down by hand.
 */
package app.timing;

import android.os.SystemClock;

import app.lifecycle.TextDecoder;
import app.logging.Logger;

public class MinuteTimer extends BaseTimer {
    public MinuteTimer() {
        super(1);
    }

    @Override
    protected int getMode() {
        return 16384;
    }

    @Override
    public int update(long time) {
        now = time;
        // Logs the reference and elapsed times before the count is recomputed.
        Logger.log(TextDecoder.decode("J0EzVDNH", "testflag"),
                TextDecoder.decode("IWUVZAsgJ28ZIA==", "testflag") + getReferenceTime()
                        + TextDecoder.decode("XyAXbwF0IA==", "testflag") + getElapsed());
        long eplasped = getElapsed();
        int limit = maxCount;
        if (count < limit && eplasped >= 60000) {
            count = limit;
            // Pins the reference where elapsed equals 60000 exactly.
            deadline = offset + pausedTotal + 60000;
        } else if (count != limit) {
            count = 0;
        }
        return count;
    }

    public MinuteTimer copy() {
        MinuteTimer copy = new MinuteTimer();
        copy.copyFrom(this);
        copy.detached = true;
        return copy;
    }

    @Override
    public String toString() {
        return TextDecoder.decode("IWUVZAssSWwLZhMg", "testflag") + getRemainingMillis() / 1000f;
    }

    public int getLimitSeconds() {
        return 60;
    }

    public long getRemainingMillis() {
        // There is no full check here, but getElapsed returns 0 once full, so a full timer reports
        // 60000; e.g. elapsed 45000 gives 15000, which toString shows as 15.0.
        return 60000 - getElapsed();
    }

    public int adjustCount(boolean add) {
        long t = SystemClock.elapsedRealtime();
        now = t;
        if (add) {
            if (count < maxCount) {
                count++;
                // Rebases offset so elapsed measured from t starts at zero after each manual step;
                // reaching maxCount also pins deadline, and decrements stop at 0.
                offset = t - pausedTotal;
                if (count == maxCount) deadline = offset + pausedTotal + 60000;
            }
        } else {
            if (count > 0) {
                count--;
                offset = t - pausedTotal;
            }
        }
        return count;
    }
}
