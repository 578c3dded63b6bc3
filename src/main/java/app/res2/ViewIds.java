package app.res2;

/**
 * Holds a view identifier resource value.
 */
final public class ViewIds {

    public static final int viewId;
    static {
        // This is a literal resource id. It does not follow regenerated resources.
        viewId = 2131363425;
    }
}
