// Stand-in for the myTarget SDK (com.my.target:mytarget-sdk), which no registry here serves. The
// member names are those that the app calls.
package com.my.target;

import android.os.Handler;
import android.os.Looper;

import com.my.target.common.models.IAdLoadingError;

/** Shared rules of the stand-in: answers come on the main thread; slot ids above 0 fill. */
public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** The error of a load for this slot, or null when it fills. */
    public static IAdLoadingError loadError(int slotId) {
        // Fill depends only on the slot id's sign here; myTarget's server decides whether a slot
        // fills.
        if (slotId > 0) return null;
        return new IAdLoadingError() {
            @Override
            public int getCode() {
                return 1;
            }

            @Override
            public String getMessage() {
                return "no ad for slot " + slotId;
            }
        };
    }
}
