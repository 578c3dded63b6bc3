/*
 * Holds one layout resource id as a compile-time constant.
 */
package app.resources;

public final class DialogLayoutIds {
    public static final int LAYOUT_BOTTOM_BLUR_DIALOG = 2131558631;
}
