/*
 * Mutable holder of three booleans with value equality, so instances holding the same three values
 * compare equal and hash alike.
 */
package app.uiflags;

import app.lifecycle.TextDecoder;

public final class FlagTriple {
    private boolean enabled;
    private boolean visible;
    private boolean pinned;

    /**
     * Stores the three values as given; FlagFactory builds the defaults through this constructor.
     */
    public FlagTriple(boolean enabled, boolean visible, boolean pinned) {
        this.enabled = enabled;
        this.visible = visible;
        this.pinned = pinned;
    }

    public final boolean getEnabled() { return this.enabled; }
    public final boolean getVisible() { return this.visible; }
    public final boolean getPinned() { return this.pinned; }

    public final void setEnabled(boolean value) { this.enabled = value; }
    public final void setVisible(boolean value) { this.visible = value; }
    public final void setPinned(boolean value) { this.pinned = value; }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FlagTriple)) return false;
        FlagTriple o = (FlagTriple) other;
        if (this.enabled != o.enabled) return false;
        if (this.visible != o.visible) return false;
        return this.pinned == o.pinned;
    }

    @Override
    public int hashCode() {
        // Folds the fields in order with factor 31. For enabled true, visible false, pinned true,
        // h1 is 31, h2 is (31+0)*31 = 961, and the result is 962.
        int h1 = (this.enabled ? 1 : 0) * 31;
        int h2 = (h1 + (this.visible ? 1 : 0)) * 31;
        return h2 + (this.pinned ? 1 : 0);
    }

    @Override
    public String toString() {
        // Joins decoded label text with each field value and closes with a parenthesis.
        return TextDecoder.decode("IHkHQhNyKm8AZg5nTm0OaQlCUG5cZS1TA2kRYxs9", "testflag") + this.enabled
                + TextDecoder.decode("XyAZYRtuK2EcUxBpEmMHPQ==", "testflag") + this.visible
                + TextDecoder.decode("XyAHcB5hGmgsYRVTEWkbYw89", "testflag") + this.pinned + ")";
    }
}
