// Stand-in for com.google.android.ump.ConsentInformation (user-messaging-platform, not served).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent state. The stand-in treats the device as one where consent is required and keeps
 * the answer, as the real SDK does, in the app's default preferences under the IAB TCF keys that
 * the ads SDK reads: IABTCF_gdprApplies and IABTCF_PurposeConsents.
 */
public class ConsentInformation {
    public static final String KEY_GDPR_APPLIES = "IABTCF_gdprApplies";
    public static final String KEY_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";

    /** Consent states. */
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    /** Told that the consent state is up to date. */
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    /** Told that the consent state could not be updated. */
    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        // Always marks consent as required, whatever the device's region or the parameters say.
        // The failure listener is never called, whereas the real SDK asks its server.
        prefs.edit().putInt(KEY_GDPR_APPLIES, 1).apply();
        new Handler(Looper.getMainLooper()).post(success::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        if (!prefs.contains(KEY_GDPR_APPLIES)) return ConsentStatus.UNKNOWN;
        return prefs.contains(KEY_PURPOSE_CONSENTS) ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    public boolean isConsentFormAvailable() {
        return prefs.contains(KEY_GDPR_APPLIES);
    }

    /** Forgets the answer, as on a fresh install. */
    public void reset() {
        prefs.edit().remove(KEY_GDPR_APPLIES).remove(KEY_PURPOSE_CONSENTS).apply();
    }

    void answer(boolean consent) {
        prefs.edit().putString(KEY_PURPOSE_CONSENTS, consent ? "1111111111" : "0000000000").apply();
    }
}
