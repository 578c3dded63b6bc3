/*
 * Static no-op handlers that take a callback and ignore it; the private constructor keeps the
 * class from being instantiated.
 */
package admanager;

import pedometer.stepcounter.calorieburner.pedometerforwalking.ads.AdBannerManager;

/** What an AdBannerManager.AdBannerCallback does by default on a click or a failed load: nothing more. */
public final class AdCallbackDefaults {
    private AdCallbackDefaults() {
    }

    public static void onAdClicked(AdBannerManager.AdBannerCallback callback) {
    }

    public static void onLoadFailed(AdBannerManager.AdBannerCallback callback) {
    }
}
