/*
 * Runs chapters as consecutive segments: for each chapter a 13 s lead-in, a work segment of
 * baseValue seconds and, except for the last chapter, a rest of sortOrder seconds, or 10 when that
 * is 0. initChapters lays out the boundaries in ms. update finds the segment holding the current
 * elapsed time and refreshes chapter, line, countdown and weighted time. adjustPosition and onSkip
 * move between segments. Only work segments carry a chapter weight.
 */
package app.timing;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import randomness.RandomSource;

public class SequenceTimer extends PlanItem {
    protected int chapterBase;
    int index = -1;
    Chapter currentItem;
    ArrayList<Integer> times;
    private int chapterTotal;
    /**
     * Weighted ms of the segment in progress; accumulatedMillis sums the weighted lengths of
     * segments already crossed.
     */
    private float pendingMillis = 0;
    private float accumulatedMillis = 0;
    /**
     * Pause-adjusted time at which the current lead-in began, kept through the work segment and
     * cleared in rest.
     */
    private long anchorTime = 0;

    public SequenceTimer(List<Chapter> chapters) {
        super(chapters, chapters.size() * 3 - 1);
    }

    @Override
    public int getChapterBase() {
        return chapterBase;
    }

    // Picks a random word from the current chapter's word list.
    @Override
    public String pickRandomWord() {
        // The chapter is (count + 1) / 3, so during a rest words come from the next chapter; an
        // empty string when none is available.
        if (chapters != null && chapters.size() > (count + 1) / 3) {
            Chapter item = chapters.get((count + 1) / 3);
            if (item.words != null) {
                int n = item.words.size();
                if (n > 0) {
                    int index = RandomSource.getInstance().nextIndex(n);
                    return item.words.get(index);
                }
            }
        }
        return "";
    }

    @Override
    public void adjustPosition(boolean next) {
        if (boundaries == null) return;
        long now = SystemClock.elapsedRealtime();
        update(now);
        long elapsed = getElapsed();

        // With base = ((count + 1) / 3) * 3, next goes to lead-in base during a rest and to base +
        // 3 otherwise, and back goes to base - 3. E.g. chapters of 30 s and 20 s, elapsed 20000 in
        // segment 1: next targets 3, giving diff 53000 - 20000 = 33000.
        int slot = count % 3;
        boolean m = 2 == slot;
        int index = next ? (m ? 0 : 3) : -3;
        int target = ((count + 1) / 3) * 3 + index;
        long diff = 0;
        // A target before the start means no move; past the last boundary the move is to the end,
        // never backward.
        if (target < 0) {
            diff = 0;
        } else if (target < boundaries.length) {
            diff = boundaries[target] - elapsed;
        } else {
            diff = boundaries[boundaries.length - 1] - elapsed;
            if (diff < 0) diff = 0;
        }
        advance(diff);
    }

    @Override
    protected void initChapters(List<Chapter> chapters) {
        this.chapters = chapters;
        times = new ArrayList<>(chapters.size());
        boundaries = new int[maxCount + 1];
        boundaries[0] = 0;
        int weight = 0;
        int elapsed = 0;
        // Each pass lays out chapter k starting at boundary 3k; e.g. base values 30 and 20 with
        // sortOrder 0 give boundaries 0, 13000, 43000, 53000, 66000, 86000.
        for (int i = -1; i < maxCount; i += 3) {
            int start = i + 1;
            int k = start / 3;
            Chapter chapter = this.chapters.get(k);
            int value = chapter.baseValue;
            weight += chapter.getScale();
            times.add(value);
            elapsed += 13000;
            weightAt(0, k);
            boundaries[start + 1] = elapsed;
            elapsed += value * 1000L;
            weightAt(1, k);
            boundaries[start + 2] = elapsed;
            if (start < boundaries.length - 3) {
                int limit = chapter.sortOrder;
                if (limit == 0) limit = 10;
                elapsed += limit * 1000L;
                weightAt(2, k);
                boundaries[start + 3] = elapsed;
            }
        }
        chapterTotal = weight;
        totalLength = elapsed;
    }

    public int getIndex() {
        return index < 0 ? 0 : index;
    }

    @Override
    public SequenceTimer copy() {
        SequenceTimer copy = new SequenceTimer(chapters);
        copy.copyState(this);
        copy.accumulatedMillis = accumulatedMillis;
        copy.pendingMillis = pendingMillis;
        copy.detached = true;
        return copy;
    }

    public float weightAt(int phase, int idx) {
        // Only work segments carry weight; lead-ins, rests and out-of-range chapters give 0.
        if (phase != 1 || idx < 0 || idx >= chapters.size())
            return 0;
        Chapter item = chapters.get(idx);
        return item.weight;
    }

    public ArrayList<Integer> getTimes() {
        return times;
    }

    public float getTotalSeconds() {
        return (accumulatedMillis + pendingMillis) / 1000f;
    }

    public Chapter getCurrentItem() {
        return currentItem;
    }

    /** The first frame of the current exercise's demonstration, or null before one is known. */
    public String getImagePath() {
        return currentItem == null || currentItem.getImagePaths() == null || currentItem.getImagePaths().isEmpty()
                ? null : currentItem.getImagePaths().get(0);
    }

    public int getSlotRemainder() {
        int m = count % 3;
        // In work, the seconds done so far, e.g. base 30 with 12 left gives 18; otherwise 0.
        return m == 1 ? chapterBase - remainder : 0;
    }

    @Override
    public int update(long now) {
        this.now = now;
        // Elapsed is computed directly rather than through getElapsed, so it is not zeroed when
        // count is full.
        long ref = getReferenceTime();
        long elapsed = ref - offset - pausedTotal;
        long remaining = totalLength - elapsed;
        int index = maxCount;
        // Finds the segment holding elapsed; outside every segment index stays maxCount and no
        // chapter fields change.
        for (int i = index - 1; i >= 0; i--) {
            if (elapsed >= boundaries[i] && elapsed < boundaries[i + 1]) {
                index = i;
                break;
            }
        }
        int k = (index + 1) / 3;
        long passed = 0;
        if (chapters != null && chapters.size() > k) {
            Chapter item = chapters.get(k);
            currentItem = item;
            currentTitle = item.subtitle;
            chapterBase = item.baseValue;
            passed = elapsed - boundaries[index];
            int ticks = (int) passed;
            // In a work segment ticks run from the start of the preceding lead-in, so the line
            // lookup sees lead-in plus work time.
            if (anchorTime != 0 && index % 3 == 1) ticks = (int) (ref - pausedTotal - anchorTime);
            // Ms until the next whole tick second, lowered to the part of locate's result above
            // the low byte when that is smaller; the low byte selects the line.
            lineIndex = 1000 - (ticks % 1000);
            int m = index % 3;
            int lineIndex = 0;
            if (m != 2) {
                if (0 == m) anchorTime = ref - pausedTotal - passed;
                int result = item.locate(ticks);
                int value = result & 255;
                int remaining1 = result >> 8;
                if (remaining1 < this.lineIndex) this.lineIndex = remaining1;
                lineIndex = value;
            } else {
                anchorTime = 0;
            }
            this.elapsed = passed;
            currentLine = currentItem.getLine(lineIndex);
            this.index = k;
        }
        pendingMillis = passed * weightAt(index % 3, k);
        if (index < maxCount + 1) {
            // Moving forward, adds each crossed segment's full length times its weight, e.g. from
            // 0 to 2 with weight w: 30000w for work, 0 for the lead-in.
            for (int i = index; i > count && count >= 0; i--) {
                int d = boundaries[i] - boundaries[i - 1];
                accumulatedMillis += d * weightAt((i - 1) % 3, i / 3);
            }
        }
        count = index;
        if (index < maxCount) {
            int m = index % 3;
            if (m != 0) {
                if (m == 1) {
                    progress = 0;
                    float remainingTicks = (int)(boundaries[index + 1] - elapsed) / 1000;
                    remainder = (int)remainingTicks;
                } else if (m == 2) {
                    float off = (int)(boundaries[index + 1] - elapsed + 500) / 1000;
                    // Rest: rounded seconds left plus that count over the segment length in ms,
                    // e.g. 4200 of 10000 ms left gives 4 + 4/10000.001.
                    progress = off + (off / ((boundaries[index + 1] - boundaries[index]) + 0.001f));
                    remainder = 0;
                }
            } else {
                // Lead-in: rounded seconds left plus that count over 13, e.g. 6500 ms left gives 7
                // + 7/13.001.
                float off = (int)(boundaries[index + 1] - elapsed + 500) / 1000;
                progress = off + (off / 13.001f);
                remainder = 0;
            }
        } else {
            progress = 0;
            remainder = 0;
        }
        if (remaining <= 0) {
            // When ref is now, this pins the reference at the point where the total length was
            // reached.
            deadline = this.now + remaining;
        }
        return index;
    }

    @Override
    protected void onSkip(long gap) {
        long remaining = gap;
        // Folds the pending weighted time into the total, then walks forward over gap ms. It
        // subtracts the weighted length of each segment whose end the gap reaches, and the
        // weighted remainder where the gap ends, offsetting what update adds when it crosses those
        // boundaries. A negative gap ends the walk.
        long previous = getElapsed();
        int m = count;
        accumulatedMillis += pendingMillis;
        pendingMillis = 0;
        while (remaining != 0) {
            if (remaining <= 0) {
                remaining = 0;
                continue;
            }
            long d = boundaries[m + 1] - previous;
            if (d <= 0) {
                break;
            }
            if (d > remaining) {
                accumulatedMillis -= remaining * weightAt(m % 3, (m + 1) / 3);
                break;
            }
            accumulatedMillis -= (boundaries[m + 1] - boundaries[m]) * weightAt(m % 3, (m + 1) / 3);
            remaining -= d;
            previous += d;
            m += 1;
        }
    }
}
