/*
 * Pairs a fixed name and value with an enabled flag that starts true. ViewabilityTracker gathers
 * its stat subclasses as NamedValue lists and sends them through StatSender.
 */
package ads4;

public class NamedValue {
    public final String name;
    public final String value;
    public boolean enabled = true;

    public NamedValue(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static NamedValue create(String name, String value) {
        return new NamedValue(name, value);
    }

    public String getName() {
        return name;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getValue() {
        return value;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
