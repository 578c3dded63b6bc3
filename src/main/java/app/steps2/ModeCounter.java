/*
 * Holds a label and two integers, and returns the day value while enabled and the night value
 * otherwise.
 */
package app.steps2;

public class ModeCounter {
    private int dayValue;
    private int nightValue;
    public String label;
    public boolean enabled;

    public ModeCounter(String label, boolean enabled) {
        this.label = label;
        this.enabled = enabled;
    }

    public int getValue() {
        return enabled ? dayValue : nightValue;
    }

    public void setValues(int dayValue, int nightValue) {
        this.dayValue = dayValue;
        this.nightValue = nightValue;
    }

}
