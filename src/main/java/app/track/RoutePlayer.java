/*
 * Plays a route of chapters on a timeline that gives each chapter two slots: an even slot before
 * it (the lead-in or a gap) and an odd slot that runs the chapter's baseValue seconds. setSegments
 * builds the table of slot starts. update maps the elapsed milliseconds to the current slot and
 * fills the label, hint and countdown fields. seekBy shifts time through pausedDuration and then
 * updates.
 */
package app.track;

import android.os.SystemClock;

import app.timing.Chapter;
import randomness.RandomSource;

import java.util.ArrayList;
import java.util.List;

public class RoutePlayer extends ActivityTimer {

    protected List<Chapter> segments;
    /**
     * Slot i spans from segmentStarts[i] up to segmentStarts[i + 1], and the last entry equals
     * totalTime.
     */
    protected int[] segmentStarts = null;
    protected long totalTime = 0;

    protected float averageSpeed = 0;
    protected int remainingKm = 0;
    protected int metersToNext = 0;
    protected long segmentElapsed = 0;

    protected long skippedTime = 0L;

    protected String currentLabel = "", currentHint = "";

    public RoutePlayer(List<Chapter> segments) {
        this(segments, segments.size() * 2);
    }

    public RoutePlayer(List<Chapter> segments, int countdown) {
        super(countdown);
        setSegments(segments);
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public long getSegmentElapsed() {
        return segmentElapsed;
    }

    public int getRemainingKm() {
        return remainingKm;
    }

    public String getCurrentLabel() {
        return currentLabel;
    }

    public int getMetersToNext() {
        return metersToNext;
    }

    protected void setSegments(List<Chapter> segments) {
        this.segments = segments;

        this.segmentStarts = new int[limit + 1];
        this.segmentStarts[0] = 0;

        // Only the first gap lasts 15 s, and the later gaps are empty. For example, chapters of 60
        // and 30 s with limit 4 give 0, 15000, 75000, 75000, 105000.
        int time = 0;
        for (int i = 0; i < limit; i += 2) {
            int duration = this.segments.get(i / 2).baseValue;  // seconds
            if (i == 0) {
                time += 15000;  // lead-in before the first segment
            }
            this.segmentStarts[i + 1] = time;
            time += (duration * 1000);
            this.segmentStarts[i + 2] = time;
        }

        this.totalTime = time;
    }

    @Override
    public int getSecondsElapsed() {
        return (int) (0.001f * getElapsedMillis());
    }

    @Override
    public long getElapsedMillis() {
        // Reads getReferenceTime rather than the timestamp passed to update, and subtracts the
        // paused time.
        return getReferenceTime() - baseTime - pausedDuration;
    }

    @Override
    protected int getExtraFlags() {
        return 32768;
    }

    @Override
    public boolean hasStarted() {
        return startTime > 0 && baseTime != 0;
    }

    @Override
    public void reset(long t) {
        super.reset(t);
        // Updating right after the reset fills the slot, label and countdown fields for the new
        // base.
        update(t + 1);
    }

    @Override
    public int update(long t) {
        lastTimestamp = t;
        final long et = getReferenceTime() - baseTime - pausedDuration;
        long remain = (totalTime - et);

        count = limit;
        // Empty slots never match. Past the end, count stays at limit, so the check below finds no
        // chapter.
        for (int i = limit - 1; i >= 0; --i) {
            if (et >= segmentStarts[i] && et < segmentStarts[i + 1]) {
                count = i;
            }
        }

        Chapter chapter = null;
        if (segments != null && segments.size() > (count / 2)) {
            chapter = segments.get(count / 2);
            currentLabel = chapter.title;

            segmentElapsed = et - segmentStarts[count];
        }
        if (chapter != null) {
            // Starts from the ms left until the next whole second (2300 gives 700), then keeps the
            // smaller of that and the part of locate's result above its low 8 bits; the low 8 bits
            // pick the hint line.
            metersToNext = 1000 - ((int) segmentElapsed % 1000);
            int res = chapter.locate((int) segmentElapsed);
            int meters = res & 0xFF;
            int mtn = res >> 8;
            if (mtn < metersToNext) {
                metersToNext = mtn;
            }
            currentHint = chapter.getLine(meters);
        }

        if (count < limit) {
            // In an odd slot, the whole seconds left are truncated. In an even slot, the seconds
            // left are rounded and then scaled: 9600 ms gives 10, and 10 + 10 / 15.001 is about
            // 10.67.
            if (count % 2 != 0) {
                averageSpeed = 0;
                remainingKm = (int) (segmentStarts[count + 1] - et) / 1000;  // seconds
            } else {
                int km = (int) (segmentStarts[count + 1] - et + 500) / 1000;  // seconds
                averageSpeed = km + km / (15f + 0.001f);
                remainingKm = 0;
            }
        } else {
            averageSpeed = 0;
            remainingKm = 0;
        }

        // Once past the total, endTime is moved back by the overrun to the moment the route ended.
        if (remain <= 0L) {
            endTime = lastTimestamp + remain;
        }

        return count;
    }

    protected void onSeek(long t) {
    }

    public void copyStateFrom(RoutePlayer other) {
        super.copyFrom(other);
        averageSpeed = other.averageSpeed;
        remainingKm = other.remainingKm;
        metersToNext = other.metersToNext;
        currentLabel = other.currentLabel;
        currentHint = other.currentHint;
        segmentElapsed = other.segmentElapsed;
    }

    public void seekBy(long offset) {
        final long et = getElapsedMillis();
        final long remain = getRemainingTime();

        // The clamp keeps elapsed time between 0 and totalTime. At 5000 ms elapsed, an offset of
        // -8000 becomes -5000; with 3000 ms left, an offset of 10000 becomes 3000.
        if (et + offset < 0) {
            offset = -et;
        }
        if (remain - offset < 0) {
            offset = remain;
        }

        onSeek(offset);

        pausedDuration -= offset;
        skippedTime += offset;
        update(SystemClock.elapsedRealtime());
    }

    public RoutePlayer copy() {
        final RoutePlayer timer = new RoutePlayer(segments);
        // The snapshot is marked frozen and reuses the same chapter list.
        timer.copyStateFrom(this);
        timer.frozen = true;
        return timer;
    }

    public long getRemainingTime() {
        final long et = getElapsedMillis();
        return totalTime - et;
    }

    /**
     * Returns the current chapter's baseValue in seconds, or 0 once count has passed the last
     * chapter.
     */
    public int getSegmentDuration() {
        final int segment = count / 2;
        if (segments != null && segments.size() > segment) {
            return segments.get(segment).baseValue;
        } else {
            return 0;
        }
    }

    /**
     * Returns a random entry from the current chapter's words, or an empty string when the chapter
     * has none or the route has ended.
     */
    public String pickRandomHint() {
        if (segments != null && segments.size() > (count / 2)) {
            final Chapter chapter = segments.get(count / 2);
            final ArrayList<String> words = chapter.words;
            if (words != null && words.size() > 0) {
                final int next = RandomSource.getInstance().nextIndex(words.size());
                return chapter.words.get(next);
            }
        }
        return "";
    }
}
