/*
 * Pairs an orientation name with an integer code: "none" is -1, "landscape" is 0 and "portrait" is
 * 1, and toString gives back the name.
 */
package ads4;

public class Orientation {
    public final String name;
    public final int value;

    public Orientation() {
        this.value = -1;
        this.name = "none";
    }

    public Orientation(String str, int i) {
        this.name = str;
        this.value = i;
    }

    public static Orientation fromString(String str) {
        // Starts at 1 so "portrait" keeps it; any unlisted string returns null, and a null
        // argument throws from the string switch.
        int value = 1;
        switch (str) {
            case "none":
                value = -1;
                break;
            case "portrait":
                break;
            case "landscape":
                value = 0;
                break;
            default:
                return null;
        }
        return new Orientation(str, value);
    }

    public static Orientation createNone() {
        return new Orientation();
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
