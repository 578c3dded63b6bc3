package app.timing;

import android.os.SystemClock;

import java.util.List;

public class PlanItem extends BaseTimer {

    protected List<Chapter> chapters;
    protected int[] boundaries;
    protected long totalLength;

    protected float progress;
    protected int remainder;
    protected int lineIndex;
    protected String currentTitle;
    protected String currentLine;
    protected long elapsed;
    protected long played;

    public PlanItem(List<Chapter> planChapters) {
        // Two slots per chapter: a pause followed by the chapter itself.
        this(planChapters, planChapters.size() * 2);
    }

    public PlanItem(List<Chapter> planChapters, int maxCount) {
        super(maxCount);
        boundaries = null;
        totalLength = 0;
        progress = 0.0f;
        remainder = 0;
        lineIndex = 0;
        elapsed = 0;
        played = 0;
        currentTitle = "";
        currentLine = "";
        initChapters(planChapters);
    }

    public String getCurrentLine() {
        return currentLine;
    }

    public int getChapterBase() {
        // Slot index halved gives the chapter index, for the pause and the chapter alike.
        int idx = count / 2;
        if (chapters == null || chapters.size() <= idx) {
            return 0;
        }
        return chapters.get(idx).baseValue;
    }

    public String pickRandomWord() {
        int idx;
        if (chapters != null && chapters.size() > (idx = count / 2)) {
            Chapter ch = chapters.get(idx);
            if (ch.words != null) {
                int n = ch.words.size();
                if (n > 0) {
                    return ch.words.get(randomness.RandomSource.getInstance().nextIndex(n));
                }
            }
        }
        return "";
    }

    public float getProgress() {
        return progress;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public long getElapsed2() {
        return elapsed;
    }

    public int getRemainder() {
        return remainder;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    public int getLineIndex() {
        return lineIndex;
    }

    public void adjustPosition(boolean forward) {
        if (boundaries == null) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        update(now);
        long position = getElapsed();
        // From a pause the forward target is the next chapter slot. From a chapter it is the next
        // pause. Going back moves to the pause before the previous chapter, clamped to slot 1 at
        // the start.
        int step = count % 2 == 0 ? 1 : 2;
        if (!forward) {
            step = -2;
        }
        int target = ((count / 2) * 2) + step;
        long delta;
        if (target < boundaries.length) {
            int idx = target < 1 ? 1 : target;
            delta = boundaries[idx] - position;
        } else {
            // Past the last slot, jump to the final boundary but never move backwards.
            long delta2 = boundaries[boundaries.length - 1] - position;
            delta = delta2 >= 0 ? delta2 : 0;
        }
        advance(delta);
    }

    // Even slots are the pauses before a chapter (15 s before the first), odd slots the chapters themselves.
    protected void initChapters(java.util.List<Chapter> planChapters) {
        chapters = planChapters;
        // maxCount must be even and at most twice the chapter count, or the loop reads past the
        // chapters or the array. Chapters with baseValue 5 and 3 and maxCount 4 give {0, 15000,
        // 20000, 20000, 23000}. Only the first pause has length; later pauses are empty.
        boundaries = new int[maxCount + 1];
        boundaries[0] = 0;
        int cursor = 0;
        int i = 0;
        while (i < maxCount) {
            int chapterMinutes = chapters.get(i / 2).baseValue;
            if (i == 0) {
                cursor += 15 * 1000;
            }
            boundaries[i + 1] = cursor;
            cursor += chapterMinutes * 1000;
            i += 2;
            boundaries[i] = cursor;
        }
        totalLength = cursor;
    }

    @Override
    public int getSeconds() {
        return (int) (getElapsed() * 0.001f);
    }

    @Override
    public long getElapsed() {
        return getReferenceTime() - offset - pausedTotal;
    }

    @Override
    protected int getMode() {
        return 32768;
    }

    @Override
    public boolean isStarted() {
        return limit > 0 && offset != 0;
    }

    @Override
    public void reset(long value) {
        super.reset(value);
        // Refreshes the derived fields so they reflect the reset at once.
        update(value + 1);
    }

    @Override
    public int update(long now) {
        this.now = now;
        long elapsedTime = getReferenceTime() - offset - pausedTotal;
        long total = totalLength - elapsedTime;
        int newIdx = maxCount;
        // Scans downward so the lowest matching slot wins. Empty slots never match because start
        // equals end. Time outside all slots leaves newIdx at maxCount.
        for (int i = newIdx - 1; i >= 0; i--) {
            if (elapsedTime >= boundaries[i] && elapsedTime < boundaries[i + 1]) {
                newIdx = i;
            }
        }
        if (chapters != null && chapters.size() > newIdx / 2) {
            Chapter ch = chapters.get(newIdx / 2);
            currentTitle = ch.subtitle;
            int inChapter = (int) (elapsed = elapsedTime - boundaries[newIdx]);
            // Milliseconds to the next whole second, lowered below if the next line comes sooner.
            // 2300 ms into the chapter gives 700.
            lineIndex = 1000 - inChapter % 1000;
            int decoded = ch.locate(inChapter);
            int lineIdx = decoded & 255;
            int rem = decoded >> 8;
            if (rem < lineIndex) {
                lineIndex = rem;
            }
            currentLine = ch.getLine(lineIdx);
        }
        count = newIdx;
        if (newIdx < maxCount) {
            if (newIdx % 2 != 0) {
                progress = 0.0f;
                remainder = (int) (boundaries[newIdx + 1] - elapsedTime) / 1000;
            } else {
                // The int cast makes this whole seconds rounded to nearest. 14600 ms left gives
                // 15, so progress is about 15.999.
                float sec = (int) ((boundaries[newIdx + 1] - elapsedTime) + 500) / 1000;
                progress = sec + (sec / 15.001f);
                remainder = 0;
            }
        } else {
            progress = 0.0f;
            remainder = 0;
        }
        if (total <= 0) {
            // Once the plan has run out, the deadline lies at or before now by the overrun.
            deadline = this.now + total;
        }
        return newIdx;
    }

    protected void onSkip(long amount) {
    }

    @Override
    public String toString() {
        return app.lifecycle.TextDecoder.decode("JGEGbSdwRSAHZB8g", "testflag") + count
                + app.lifecycle.TextDecoder.decode("XyAGZRNkECACZQF0IA==", "testflag") + getProgress()
                + app.lifecycle.TextDecoder.decode("XyAVYwZpBm5ObAJmEiA=", "testflag") + getRemainder()
                + app.lifecycle.TextDecoder.decode("XyAHcBdlDSA=", "testflag") + getLineIndex();
    }

    public void copyState(PlanItem other) {
        copyFrom(other);
        progress = other.progress;
        remainder = other.remainder;
        lineIndex = other.lineIndex;
        currentTitle = other.currentTitle;
        currentLine = other.currentLine;
        elapsed = other.elapsed;
    }

    public void advance(long requestedDelta) {
        long position = getElapsed();
        long remaining = getRemaining();
        long delta = requestedDelta;
        // Clamps the skip so the position stays between 0 and totalLength.
        if (position + delta < 0) {
            delta = -position;
        }
        if (remaining - delta < 0) {
            delta = remaining;
        }
        onSkip(delta);
        // Lowering pausedTotal moves the elapsed time forward by delta. played records skipped
        // time so getPlayedTime() leaves it out.
        pausedTotal -= delta;
        played += delta;
        long now = SystemClock.elapsedRealtime();
        update(now);
    }

    public PlanItem copy() {
        PlanItem result = new PlanItem(chapters);
        result.copyState(this);
        result.detached = true;
        return result;
    }

    public long getRemaining() {
        return totalLength - getElapsed();
    }

    public long getPlayedTime() {
        return getElapsed() - played;
    }

    public long getSecondLastBoundary() {
        if (boundaries == null) {
            return 0;
        }
        if (boundaries.length <= 2) {
            return 0;
        }
        int last = boundaries.length;
        // In the 4-slot example above this is 20000, the start of the last slot.
        return boundaries[last - 2];
    }
}
