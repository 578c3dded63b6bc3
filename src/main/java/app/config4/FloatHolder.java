/*
 * Stores one float, assigned through setValue, including from the constructor.
 */
package app.config4;

public class FloatHolder {
    private float value;

    public FloatHolder(float value) {
        setValue(value);
    }

    public void setValue(float value) {
        this.value = value;
    }
}
