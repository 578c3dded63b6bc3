package app.banner;

import android.app.Activity;

import app.update.UpdateStarter;
import app.upgrade.AppUpdateHelper;

/**
 * Opens what the profile tab's banner row points at: the update that Play offers.
 */
public class BannerHelper {

    /** Starts the offered update with the host's starter (MainActivity.bannerData). */
    public static void open(UpdateStarter starter, Activity activity) {
        AppUpdateHelper.checkForUpdate(starter, activity);
    }
}
