/*
 * Adaptive threshold: getOffset returns baseOffset plus a variable offset, and applyScroll tests
 * each range against that limit. When a range exceeds the limit, the offset grows by doubling or
 * by one step. When a damped range falls within the smaller limit, the offset shrinks by halving
 * or by one step. The offset stays between 0 and maxOffset - baseOffset. The anchor keeps the last
 * range that fitted after growth.
 */
package app.ui;

public class ScrollLimiter
{
    private static final int MODE_EXPONENTIAL = 1;

    private final int mode; // MODE_EXPONENTIAL 或线性
    private final float baseOffset;
    private final float maxOffset;
    private final float step;
    private float anchor;
    private float offset;

    public ScrollLimiter(int baseOffset, int step, int maxOffset, int mode)
    {
        this.anchor = 0;
        this.mode = mode;
        this.baseOffset = baseOffset;
        this.step = step;

        // A max not above the base is replaced by base + step, so the offset has room to grow at
        // least once.
        this.maxOffset = maxOffset > baseOffset ? maxOffset : baseOffset + step;
        offset = 0;
    }

    private float nextOffset(boolean reverse, float offset)
    {
        float nextOffset;
        // Growth from zero starts at one step, since doubling 0 would stay 0.
        if (offset == 0 && !reverse)
        {
            nextOffset = step;
        }
        else
        {
            if (mode == MODE_EXPONENTIAL)
            {
                nextOffset = offset * (reverse ? 0.5f : 2.0f);
            }
            else
            {
                nextOffset = offset + (reverse ? -1.0f : 1.0f) * step;
            }

            // Clamps so that base + offset never passes maxOffset, then so that the offset is
            // never below 0.
            if (nextOffset + baseOffset > maxOffset)
            {
                nextOffset = maxOffset - baseOffset;
            }

            if (nextOffset < 0)
            {
                nextOffset = 0;
            }
        }
        return nextOffset;
    }

    public float getOffset()
    {
        return baseOffset + offset;
    }

    public boolean applyScroll(float range)
    {
        if (range <= getOffset())
        {
            float nextOffset = nextOffset(true, offset);
            // Damps the drop: the range is averaged with the current limit, that is averaged with
            // the anchor, and the result is never below the raw range. Example: anchor 100, limit
            // 120 and range 80 give (120+80)/2 = 100, then (100+100)/2 = 100, which is tested
            // against the shrunk limit.
            range = Math.max((anchor + (getOffset() + range) / 2.0f) / 2.0f, range);
            if (range <= baseOffset + nextOffset)
            {
                offset = nextOffset;
            }
        }
        else
        {
            offset = nextOffset(false, offset);
            // Returns false when even the grown limit is below the range; the grown offset is
            // kept.
            if (range > baseOffset + offset)
            {
                return false;
            }
            // The anchor changes only when the range fits after growth.
            anchor = range;
        }
        return true;
    }
}
