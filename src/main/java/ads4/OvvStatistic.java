/*
 * A named priority item with start and end times and a flag. create tags it with the item type
 * "ovvStat".
 */
package ads4;

public final class OvvStatistic extends PriorityAdItem {
    public float endTime;
    public boolean enabled2;
    public float startTime;

    public OvvStatistic(String itemType, String name, int priority) {
        super(itemType, name, priority);
        // Both times stay at -1 until their setters run, and enabled2 starts false.
        this.startTime = -1.0f;
        this.endTime = -1.0f;
    }

    public static OvvStatistic create(String str, int i) {
        return new OvvStatistic("ovvStat", str, i);
    }

    public void setEndTime(float f) {
        this.endTime = f;
    }

    public void setStartTime(float f) {
        this.startTime = f;
    }

    public void setEnabled2(boolean enabled) {
        this.enabled2 = enabled;
    }

    public float getEndTime() {
        return this.endTime;
    }

    public float getStartTime() {
        return this.startTime;
    }

    public boolean isEnabled2() {
        return this.enabled2;
    }
}
