/*
 * Static register and unregister hooks for banner callbacks; both method bodies are empty, so
 * calls have no effect.
 */
package app.ads2;

import pedometer.stepcounter.calorieburner.pedometerforwalking.ads.AdBannerManager;

public final class AdEvents {
    public static void register(AdBannerManager.AdBannerCallback callback) {
    }

    public static void unregister(AdBannerManager.AdBannerCallback callback) {
    }
}
