/*
 * Opens this app's Play Store listing through AssetReader.openUrl and returns the boolean that
 * call gives back.
 */
package app.store;

import android.app.Activity;

import app.util.AssetReader;

public class PlayStoreOpener {

    public static boolean openPlayStore(Activity ctx) {
        return AssetReader.openUrl(ctx, "https://play.google.com/store/apps/details?id=pedometer.stepcounter.calorieburner.pedometerforwalking");
    }
}
