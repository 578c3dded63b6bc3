/*
 * Builds an explicit intent aimed at the download service and returns it unsent, leaving delivery
 * to the caller.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import ltd.sd.common.core.service.DownloadService;

public class DownloadIntents {
    public static Intent create(Context context) {
        Intent intent = new Intent(context, DownloadService.class);
        return intent;
    }
}
