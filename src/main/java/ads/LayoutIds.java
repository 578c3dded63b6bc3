/*
 * Holds fixed layout resource ids that serve as the ad view's defaults.
 */
package ads;

public final class LayoutIds {
    static public final int ITEM_LAYOUT = 2131558486;
    static public final int CONTAINER_LAYOUT = 2131558487;
    static public final int BANNER_LAYOUT = 2131558488;
}
