package app.dialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the keep-running guide (BaseGuideDialog), one entry per system setting the user is
 * led to, with the row that was tapped last and a flag saying why it became current.
 */
public class AdState {
    /** The current entry was settled: it was cleared after its result was read. */
    public static final int FLAG_FIRST = 1;
    /** A row was tapped: its settings page is to be opened. */
    public static final int FLAG_SECOND = 2;

    public List<StateEntry> items = new ArrayList<>();
    /** Set once the "got it" state has been reached, so it is handled only once. */
    public boolean ready;
    private StateEntry current;
    private int flags;

    public StateEntry getCurrent() {
        return current;
    }

    public void setCurrent(StateEntry entry, int flag) {
        current = entry;
        flags = flag;
    }

    /** Whether flag is set; clear removes it, so the next call answers false. */
    public boolean consumeFlag(int flag, boolean clear) {
        boolean set = (flags & flag) != 0;
        if (set && clear) {
            flags &= ~flag;
        }
        return set;
    }

    public StateEntry findItem(String key) {
        for (StateEntry entry : items) {
            if (entry.key.equals(key)) {
                return entry;
            }
        }
        return null;
    }

    public int size() {
        return items.size();
    }

    public boolean allItemsShown() {
        for (StateEntry entry : items) {
            if (!entry.shown) {
                return false;
            }
        }
        return !items.isEmpty();
    }

    public boolean hasShownItem() {
        for (StateEntry entry : items) {
            if (entry.shown) {
                return true;
            }
        }
        return false;
    }

    /** Every row's settings page was opened. */
    public boolean allItemsReady() {
        for (StateEntry entry : items) {
            if (!entry.loaded) {
                return false;
            }
        }
        return !items.isEmpty();
    }

    public static class StateEntry {
        public final String key;
        /** The result can be read back (SettingChecker); otherwise a return from the page counts. */
        public final boolean enabled;
        /** Done: the row shows its check. */
        public boolean shown;
        /** Tapped, but the setting was still off when read back. */
        public boolean pending;
        /** Its settings page was opened. */
        public boolean loaded;

        public StateEntry(String key, boolean enabled) {
            this.key = key;
            this.enabled = enabled;
        }

        @Override
        public String toString() {
            return key + " shown=" + shown + " pending=" + pending + " loaded=" + loaded;
        }
    }
}
