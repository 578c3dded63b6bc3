/*
 * Keeps AdSlotConfig items in descending priority and hands them out highest first, along with an
 * interval setting that defaults to 60.
 */
package ads4;

import java.util.ArrayList;

public class ItemQueue {

    public final ArrayList<AdSlotConfig> items = new ArrayList<>();

    public int intervalSeconds = 60;

    public static final ItemQueue create() {
        return new ItemQueue();
    }

    public int getIntervalSeconds() {
        return intervalSeconds;
    }

    public void setIntervalSeconds(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public void insertSorted(AdSlotConfig item) {
        int listSize = this.items.size();
        for (int i = 0; i < listSize; i++) {
            AdSlotConfig itemAtI = this.items.get(i);
            // Strict greater-than puts a new item after existing items of equal priority, so ties
            // come out in insertion order. [5,3] plus a 4 gives [5,4,3], and adding another 3
            // gives [5,3,3] with the new one last.
            if (item.getPriority() > itemAtI.getPriority()) {
                this.items.add(i, item);
                return;
            }
        }
        this.items.add(item);
    }

    public boolean hasItems() {
        return !this.items.isEmpty();
    }

    public AdSlotConfig poll() {
        // Returns null rather than throwing when the queue is empty.
        if (this.items.isEmpty()) {
            return null;
        }
        return this.items.remove(0);
    }
}
