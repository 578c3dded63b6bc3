// Stand-in for Play Billing's internal logger (com.android.billingclient:billing, not served).
package com.google.android.gms.internal.play_billing;

import android.util.Log;

/** The billing library's warning log. */
public final class zzb {
    private zzb() {
    }

    public static void zzk(String tag, String message) {
        Log.w(tag, message);
    }
}
