/*
 * Named value always called "orientation" that also carries an orientation string, which
 * SlotCollection uses to file it as portrait or landscape.
 */
package ads4;

public class OrientationItem extends NamedValue {
    public final String orientationValue;

    public OrientationItem(String str, String orientationValue) {
        super("orientation", str);
        this.orientationValue = orientationValue;
    }

    public static OrientationItem create2(String str, String orientationValue) {
        return new OrientationItem(str, orientationValue);
    }

    public String getOrientationValue() {
        return this.orientationValue;
    }
}
