// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which no registry
// here serves: no network; every answer comes on the main thread through the SDK's own callbacks.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Shared rules of the stand-in: a request with an ad unit id fills and one without fails; where
 * consent applies (the IAB TCF keys that the consent SDK keeps) ads fill only after consent to
 * purpose 1, as the real SDK serves none without it.
 */
public final class StandIn {
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** The error a load gets, or null when the request fills. */
    public static LoadAdError loadError(Context context, String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "no ad unit id", AdRequest.DOMAIN);
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        if (prefs.getInt("IABTCF_gdprApplies", 0) == 1 && !prefs.getString("IABTCF_PurposeConsents", "").startsWith("1")) {
            return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "no consent", AdRequest.DOMAIN);
        }
        return null;
    }
}
