/*
 * Publishes the provider class names that AdConfigFilter hands to the request factory, plus a flag
 * that lets SDK init run once.
 */
package app.ads3;

import android.content.Context;

public class AdRegistry {
    public static final String expressProviderName = ExpressAdProvider.class.getName();
    public static final String splashProviderName = BannerAdLoader.class.getName();
    public static final String nativeProviderName = NativeAdProvider.class.getName();

    public static final String rewardProviderName = RewardAdProvider.class.getName();
    public static final String interstitialProviderName = NamedHandler.class.getName();

    private static boolean initialized = false;
    /**
     * Only the first call flips initialized; later calls return at once.
     */
    public static void initAdSdk(Context context) {
        if (!initialized) {
            initialized = true;
        }
    }
}
