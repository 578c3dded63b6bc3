// Stand-in for com.google.android.ump.UserMessagingPlatform (user-messaging-platform, not served).
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Entry point of the consent SDK. */
public final class UserMessagingPlatform {
    /** Told that a form has loaded. */
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    /** Told that no form could be loaded. */
    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    /** Loads the form, which is only there once a consent update found consent required. */
    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
            OnConsentFormLoadFailureListener failure) {
        ConsentInformation information = getConsentInformation(context);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (information.isConsentFormAvailable()) success.onConsentFormLoadSuccess(new ConsentForm(information));
            else failure.onConsentFormLoadFailure(new FormError(2, "No available form can be built."));
        });
    }
}
