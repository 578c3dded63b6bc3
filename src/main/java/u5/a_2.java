package u5;

import android.util.Pair;

import v6.o0_2;

/**
 * {@link j3_2} made by concatenating child {@link j3_2}s.
 */
public abstract class a_2 extends j3_2 {
    private final int i;
    private final o0_2 j;
    private final boolean k;

    /**
     * The child count i is taken from the shuffle order, so the shuffle order must have exactly
     * one entry per child.
     */
    public a_2(boolean atomic, o0_2 shuffleOrder) {
        this.k = atomic;
        this.j = shuffleOrder;
        i = shuffleOrder.a();
    }

    /**
     * Returns the inner uid held in {@code concatenatedUid}.
     */
    public static Object A(Object concatenatedUid) {
        return ((Pair<?, ?>) concatenatedUid).second;
    }

    /**
     * Returns the child uid held in {@code concatenatedUid}.
     */
    public static Object B(Object concatenatedUid) {
        return ((Pair<?, ?>) concatenatedUid).first;
    }

    /**
     * Returns the concatenated uid for the given child and inner uid.
     */
    public static Object D(Object childUid, Object innerUid) {
        // A Pair with the child uid first and the inner uid second, as read back by B and A.
        return Pair.create(childUid, innerUid);
    }

    @Override
    public int e(boolean shuffleModeEnabled) {
        // No children means no windows, so -1 is returned.
        if (i == 0) {
            return -1;
        }
        int index = 0;
        // Atomic concatenations always start from child 0, whatever the shuffle mode.
        if (k) {
            shuffleModeEnabled = false;
        } else {
            index = shuffleModeEnabled ? j.c() : 0;
        }
        while (I(index).u()) {
            index = G(index, shuffleModeEnabled);
            if (index == -1) {
                return -1;
            }
        }
        return F(index)
                + I(index).e(shuffleModeEnabled);
    }

    @Override
    public int g(boolean shuffleModeEnabled) {
        if (i == 0) {
            return -1;
        }
        int index = i - 1;
        if (k) {
            shuffleModeEnabled = false;
        } else {
            index = shuffleModeEnabled ? j.g() : i - 1;
        }
        while (I(index).u()) {
            index = H(index, shuffleModeEnabled);
            if (index == -1) {
                return -1;
            }
        }
        return F(index) + I(index).g(
                shuffleModeEnabled);
    }

    @Override
    public int i(int windowIndex, int repeatMode,
                 boolean shuffleModeEnabled) {
        if (k) {
            // When atomic, shuffle is ignored and repeat mode 1 is treated as 2. The whole
            // concatenation then repeats as one unit.
            repeatMode = repeatMode == 1 ? 2 : repeatMode;
            shuffleModeEnabled = false;
        }
        int childIndex = z(windowIndex);
        int firstWindowIndex = F(childIndex);
        j3_2 childTimeline = I(childIndex);
        // Children get mode 0 in place of mode 2, so wrapping is decided here across all children
        // and never inside one child.
        int nextWindowIndex = childTimeline.i(
                windowIndex - firstWindowIndex, repeatMode == 2 ? 0 : repeatMode,
                shuffleModeEnabled);
        // Child-local indices are offset by the child's first window. E.g. window 7 in a child
        // starting at 5 is local index 2, and local result 3 maps back to 8.
        if (nextWindowIndex != -1) {
            return firstWindowIndex + nextWindowIndex;
        }
        int nextChildIndex = G(childIndex, shuffleModeEnabled);
        // Children whose u() is true have no windows and are skipped. If none remain, mode 2 wraps
        // to the first window and any other mode returns -1.
        while (nextChildIndex != -1 && I(nextChildIndex).u()) {
            nextChildIndex = G(nextChildIndex, shuffleModeEnabled);
        }

        return nextChildIndex != -1
                ? F(nextChildIndex) + I(nextChildIndex)
                .e(shuffleModeEnabled)
                : (repeatMode == 2 ? e(shuffleModeEnabled) : -1);
    }

    @Override
    public int p(int windowIndex, int repeatMode,
                 boolean shuffleModeEnabled) {
        if (k) {
            repeatMode = repeatMode == 1 ? 2 : repeatMode;
            shuffleModeEnabled = false;
        }
        int childIndex = z(windowIndex);
        int firstWindowIndex = F(childIndex);
        j3_2 childTimeline = I(childIndex);
        int previousWindowIndex = childTimeline.p(
                windowIndex - firstWindowIndex,
                repeatMode == 2 ? 0 : repeatMode,
                shuffleModeEnabled);
        if (previousWindowIndex != -1) {
            return firstWindowIndex + previousWindowIndex;
        }
        // This mirrors i(), walking backwards and wrapping to the last window in mode 2.
        int previousChildIndex = H(childIndex, shuffleModeEnabled);
        while (previousChildIndex != -1
                && I(previousChildIndex).u()) {
            previousChildIndex = H(previousChildIndex, shuffleModeEnabled);
        }
        if (previousChildIndex != -1) {
            return F(previousChildIndex)
                    + I(previousChildIndex).g(shuffleModeEnabled);
        }
        return repeatMode == 2 ? g(shuffleModeEnabled) : -1;
    }

    @Override
    public final j3_2.d_2 s(int windowIndex, j3_2.d_2 window, long defaultPositionProjectionUs) {
        int childIndex = z(windowIndex);
        int firstWindowIndex = F(childIndex);
        int firstPeriodIndex = E(childIndex);
        I(childIndex).s(windowIndex - firstWindowIndex, window,
                defaultPositionProjectionUs);
        Object childUid = C(childIndex);
        window.g =
                j3_2.d_2.x.equals(window.g) ? childUid : D(childUid, window.g);
        // The window's period range is shifted into the concatenated period numbering.
        window.u += firstPeriodIndex;
        window.v += firstPeriodIndex;
        return window;
    }

    @Override
    public final int f(Object uid) {
        // Only Pairs built by D can match; any other uid, or an unknown child, yields -1.
        if (!(uid instanceof Pair)) {
            return -1;
        }
        Object childUid = B(uid);
        Object periodUid = A(uid);
        int childIndex = x(childUid);
        if (childIndex == -1) {
            return -1;
        }
        int periodIndex = I(childIndex).f(periodUid);
        return periodIndex == -1 ? -1
                : E(childIndex) + periodIndex;
    }

    @Override
    public final j3_2.b_2 k(int periodIndex, j3_2.b_2 period, boolean setIds) {
        int childIndex = y(periodIndex);
        int firstWindowIndex = F(childIndex);
        int firstPeriodIndex = E(childIndex);
        I(childIndex).k(periodIndex - firstPeriodIndex, period, setIds);
        period.i += firstWindowIndex;
        if (setIds) {
            // Period uids are wrapped only when ids are requested; the window index is always
            // offset.
            period.h = D(C(childIndex), m7.a_2.e(period.h));
        }
        return period;
    }

    @Override
    public final j3_2.b_2 l(Object uid, j3_2.b_2 period) {
        // uid must be a Pair from D that names an existing child.
        Object childUid = B(uid);
        Object periodUid = A(uid);
        int childIndex = x(childUid);
        int firstWindowIndex = F(childIndex);
        I(childIndex).l(periodUid, period);
        period.i += firstWindowIndex;
        period.h = uid;
        return period;
    }

    @Override
    public final Object q(int periodIndex) {
        int childIndex = y(periodIndex);
        int firstPeriodIndex = E(childIndex);
        Object periodUid =
                I(childIndex).q(periodIndex - firstPeriodIndex);
        return D(C(childIndex), periodUid);
    }

    /**
     * Returns the index of the first period in the child with the given index.
     *
     * @param childIndex The child index.
     * @return The index of the first period in the child with the given index.
     */
    protected abstract int E(int childIndex);

    /**
     * Returns the index of the first window in the child with the given index.
     *
     * @param childIndex The child index.
     * @return The index of the first window in the child with the given index.
     */
    protected abstract int F(int childIndex);

    /**
     * Returns the index of the child that contains the given window index.
     *
     * @param windowIndex The window index.
     * @return The index of the child that contains the window.
     */
    protected abstract int z(int windowIndex);

    /**
     * Returns the index of the child that contains the given period index.
     *
     * @param periodIndex The period index.
     * @return The index of the child that contains the period.
     */
    protected abstract int y(int periodIndex);

    /**
     * Returns the index of the child with the given uid, or -1 if not found.
     *
     * @param childUid The uid of the child to find.
     * @return The index of the corresponding child or -1.
     */
    protected abstract int x(Object childUid);

    /**
     * Returns the uid of the child with the given index.
     *
     * @param childIndex The index of the child.
     * @return The uid of the child at this index.
     */
    protected abstract Object C(int childIndex);

    /**
     * Returns the child with the given index.
     *
     * @param childIndex The index of the child.
     * @return The child at this index.
     */
    protected abstract j3_2 I(int childIndex);

    // Internal methods.

    private int G(int childIndex, boolean shuffleModeEnabled) {
        // With shuffle on, the next child comes from the shuffle order. Otherwise it is the
        // following child, or -1 after the last.
        return shuffleModeEnabled ? j.e(childIndex)
                : childIndex < i - 1 ? childIndex + 1 : -1;
    }

    private int H(int childIndex, boolean shuffleModeEnabled) {
        // This mirrors G, giving -1 before child 0.
        return shuffleModeEnabled ? j.d(childIndex)
                : childIndex > 0 ? childIndex - 1 : -1;
    }
}
