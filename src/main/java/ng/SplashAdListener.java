/*
 * Bridges the interstitial manager's completion callback to SplashActivity.notifyAdDisplayed. It
 * reaches the splash only through a weak reference, so the callback does not keep a finished
 * splash screen in memory.
 */
package ng;

import java.lang.ref.WeakReference;

import app.ads2.InterstitialAdManager;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;

/**
 * Tells the splash screen that its full-screen ad is on screen. Holds the splash weakly, since the
 * ad outlives it.
 */
public class SplashAdListener implements InterstitialAdManager.OnAdDismissCallback {
    private final WeakReference<SplashActivity> splashRef;

    public SplashAdListener(SplashActivity splash) {
        splashRef = new WeakReference<>(splash);
    }

    @Override
    public void onComplete() {
        SplashActivity splash = splashRef.get();
        // The splash may already have been collected when the callback arrives; in that case the
        // notice is dropped.
        if (splash != null) {
            SplashActivity.notifyAdDisplayed(splash);
        }
    }
}
