/*
 * Layout ids; NativeAdProvider falls back to itemLayout and containerLayout when the config extras
 * omit them.
 */
package app.ads3;

public final class AdLayouts {
    public static final int altLayout = 2131558488;
    public static final int containerLayout = 2131558487;

    public static final int itemLayout = 2131558486;
}
