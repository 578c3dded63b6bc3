/*
 * Position of an ad in its waterfall, formatted for logs.
 */
package admodel;

/** Where in its waterfall an ad came from: the step, the number of steps and that step's type. */
public class AdInfo {
    private final int index;
    private final int total;
    private final String type;

    public AdInfo(int index, int total, String type) {
        this.index = index;
        this.total = total;
        this.type = type;
    }

    @Override
    public String toString() {
        // index is zero-based and printed one-based, e.g. index 0 of 3 with type x gives "1/3:x".
        return (index + 1) + "/" + total + ":" + type;
    }
}
