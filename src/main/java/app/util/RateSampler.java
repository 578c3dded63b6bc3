/*
 * Keeps a sliding window of recent count and duration samples, stamped in whole seconds, and turns
 * their sums into a speed through SpeedCalculator. Each recordSample call merges or appends its
 * input, drops entries more than 10 seconds old and totals the timed samples. It updates lastValue
 * only when enough calls have contributed; otherwise it returns the previous value. reset empties
 * the window and sets lastValue to 0.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import app.lifecycle.TextDecoder;

import java.util.Iterator;
import java.util.LinkedList;

public class RateSampler {

    static LinkedList<Sample> samples = new LinkedList<>();
    private static final String TAG = TextDecoder.decode("IHARZRZVHWkCcw==", "testflag");

    /**
     * count and duration accumulate merged inputs. hits counts how many calls were folded into the
     * sample and starts at 1.
     */
    static class Sample {
        int count;
        long duration;
        int timestamp;
        int hits;

        public Sample(int c, long d, int t) {
            count = c;
            duration = d;
            timestamp = t;
            hits = 1;
        }
    }

    public static double lastValue;

    public static double recordSample(Context context, int count, long duration) {
        int now = (int) (System.currentTimeMillis() / 1000);
        Sample last = samples.peekLast();
        // Samples older than 10 seconds reset the whole window.
        if (last != null) {
            if (last.timestamp + 10 < now) {
                reset();
                last = null;
            }
        }
        if (count != 0 && duration != 0) {
            // A timed input merges into the last sample when that sample has no duration or comes
            // from the same second; otherwise a new sample starts. For example, two timed calls
            // within second 100 become one sample with hits 2.
            if (last == null || (last.duration != 0 && last.timestamp != now)) {
                samples.add(new Sample(count, duration, now));
            } else {
                last.count += count;
                last.duration += duration;
                last.hits += 1;
                last.timestamp = now;
            }
        } else if (count != 0) {
            // Inputs with a count but no duration collect in one untimed sample until a timed
            // input follows. An input with a zero count is not stored at all.
            if (last == null || last.duration != 0) {
                samples.add(new Sample(count, 0, now));
            } else {
                last.count += count;
                last.timestamp = now;
            }
        }
        int total = 0;
        int totalDur = 0;
        int hits = 0;
        int ind = 0;
        boolean prevNoTail = false;
        for (Iterator<Sample> iter = samples.iterator(); iter.hasNext(); ) {
            ind++;
            Sample s = iter.next();
            if (s.timestamp + 10 < now) {
                iter.remove();
                continue;
            }
            if (prevNoTail) {
                if (ind != 1) {
                    Log.d(TAG, TextDecoder.decode("HmURdFJFB2ROYRMgBW8abhMg", "testflag") + ind);
                }
            }

            if (s.duration != 0) {
                total += s.count;
                totalDur += s.duration;
                hits += s.hits;
            } else {
                prevNoTail = true;
            }
        }

        Log.d(TAG, TextDecoder.decode("AHQRcCA=", "testflag") + total + TextDecoder.decode("XyAXbwF0IA==", "testflag") + totalDur + TextDecoder.decode("U2MbdRx0PWkDZRQg", "testflag") + hits + TextDecoder.decode("U3Mdehcg", "testflag") + ind);

        // The window must hold at least 5 timed hits. Duration is divided by 1000 with integer
        // division before createStats. The speed replaces lastValue only if the duration total
        // reaches 3000 or the speed is below 10.
        if (hits >= 5) {
            SpeedCalculator sp = SpeedCalculator.getInstance(context);
            SpeedCalculator.TripStats se = sp.createStats(total, totalDur / 1000);
            double r2 = se.speed;
            if (totalDur >= 3000 || r2 < 10) {
                lastValue = r2;
            }
        }

        return lastValue;
    }

    public static void reset() {
        samples.clear();
        lastValue = 0;
    }
}
