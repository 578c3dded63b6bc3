/*
 * Mutable box for one string, assigned through setValue, including from the constructor.
 */
package app.config4;

public class StringHolder {
    private String value;

    public StringHolder(String value) {
        setValue(value);
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
