/*
 * Adds a slot id, a placement and a refresh interval to the ad data. Instances come only from
 * create, which sets the interval to 60 and leaves slot id and placement null.
 */
package ads4;

public class AdSettings extends AdData {
    private String slotId;
    private String placement;
    private int refreshInterval;

    private AdSettings() {
        // Stays 60 until setRefreshInterval is called. The setter has no range check, so zero or
        // negative values are stored as given.
        refreshInterval = 60;
    }

    public static AdSettings create() {
        return new AdSettings();
    }

    public String getPlacement() {
        return placement;
    }

    public String getSlotId() {
        return slotId;
    }

    public int getRefreshInterval() {
        return refreshInterval;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }
}
