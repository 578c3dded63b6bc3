/*
 * Holds the dimension id that NativeAdProvider reads to size its square ad icon.
 */
package app.ads3;

public final class AdDimens {
    public static final int adIconSize = 2131165271;
}
