/*
 * Holds one reason's label and its mutable selected flag, with value equality over both fields.
 */
package feedback;

import app.lifecycle.TextDecoder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ReasonItem {
    private final String text;
    /**
     * Mutable and part of equals and hashCode, so an item's hash changes each time it is toggled.
     * Keep that in mind before putting items in hash-based collections.
     */
    private boolean selected;

    public ReasonItem(String text, boolean selected) {
        this.text = text;
        this.selected = selected;
    }

    public final String getText() {
        return this.text;
    }

    public final boolean getSelected() {
        return this.selected;
    }

    public final void setSelected(boolean z) {
        this.selected = z;
    }

    /**
     * Bit 2 of i forces selected to false whatever z says. For example, ReasonItem(s, true, 2,
     * null) gives an unselected item.
     */
    public ReasonItem(String str, boolean z, int i, DefaultConstructorMarker marker) {
        this(str, (i & 2) != 0 ? false : z);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ReasonItem)) {
            return false;
        }
        ReasonItem reasonItem = (ReasonItem) other;
        if (!Intrinsics.areEqual(text, reasonItem.text)) {
            return false;
        }
        return this.selected == reasonItem.selected;
    }

    @Override
    public int hashCode() {
        String str = this.text;
        // Example: null text with selected true gives 0 * 31 + 1 = 1.
        int hashCode = (str == null ? 0 : str.hashCode()) * 31;
        int i = this.selected ? 1 : 0;
        return hashCode + i;
    }

    @Override
    public String toString() {
        return TextDecoder.decode("IWUVcx1uPXkeZU9jCW4bZQl0PQ==", "testflag") + this.text + TextDecoder.decode("XyAHZR5lCnQLZD0=", "testflag") + this.selected + ")";
    }
}
