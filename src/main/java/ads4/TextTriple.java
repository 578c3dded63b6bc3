/*
 * Immutable holder for up to three strings. ofOne leaves secondary and tertiary null, so readers
 * must handle null there; ofThree does the same as the constructor.
 */
package ads4;

public final class TextTriple {
    public final String primary;
    public final String secondary;
    public final String tertiary;

    public TextTriple(String primary, String secondary, String tertiary) {
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
    }

    public static TextTriple ofOne(String primary) {
        return new TextTriple(primary, null, null);
    }

    public static TextTriple ofThree(String primary, String secondary, String tertiary) {
        return new TextTriple(primary, secondary, tertiary);
    }
}
