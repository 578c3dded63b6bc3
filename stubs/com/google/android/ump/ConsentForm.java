// Stand-in for com.google.android.ump.ConsentForm (user-messaging-platform, not served).
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

/** The consent form: a plain dialog that asks for consent, with "Consent" and "Do not consent". */
public class ConsentForm {
    /** Told when the form closes. */
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation information;

    ConsentForm(ConsentInformation information) {
        this.information = information;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("May ads use your data?")
                .setCancelable(false)
                .setPositiveButton("Consent", (d, w) -> {
                    information.answer(true);
                    listener.onConsentFormDismissed(null);
                })
                .setNegativeButton("Do not consent", (d, w) -> {
                    information.answer(false);
                    listener.onConsentFormDismissed(null);
                })
                .show();
    }
}
