/*
 * Drives the consent flow through the User Messaging Platform library as one shared instance.
 * requestConsent refreshes the consent information, and when the returned status is neither 1 nor
 * 3 and a form is available, it loads that form in the background. showConsentForm then displays
 * the stored form. The callback from the latest requestConsent call is kept in a field and
 * receives the loaded, showing, error and status-changed events, while each step also writes a log
 * message through ErrorReporter. The calls must run in that order, because showConsentForm only
 * reports an error until a form has been loaded, and reset clears all of this shared state.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.logging.ErrorReporter;
import app.lifecycle.TextDecoder;

public class ConsentManager {

    /**
     * Decoded once, when the class is initialized, from a fixed input and key.
     */
    static final String tag = TextDecoder.decode("MG8acxduHU0PbgZnA3I=", "testflag");

    /**
     * Shared instance, created lazily by getInstance and cleared by reset.
     */
    private static ConsentManager instance;

    /**
     * Set only by the load-success listener; showConsentForm checks it for null to decide whether
     * anything can be shown.
     */
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;
    /**
     * Holds the callback from the latest requestConsent call; showConsentForm reports through this
     * field because it takes no callback of its own.
     */
    private ConsentCallback callback;

    private ConsentManager() {}

    /**
     * Maps a raw consent status to a decoded label that only goes into log messages; 1, 2 and 3
     * each get their own label, and every other value, including 0 or a negative, gets the default
     * label.
     */
    public static String describeStatus(int status) {
        switch (status) {
            case 1:
                return TextDecoder.decode("IUUlVTtSLEQ=", "testflag");
            case 2:
                return TextDecoder.decode("PEIgQTtOLEQ=", "testflag");
            case 3:
                return TextDecoder.decode("PU8gXyBFOFUnUiJE", "testflag");
            default:
                return TextDecoder.decode("Jk4_Tj1XTg==", "testflag");
        }
    }

    /**
     * Creates the instance on the first call; after reset, the next call builds a fresh one, while
     * callers still holding the old reference keep an object whose fields were cleared.
     */
    public static ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    /**
     * Loads the form asynchronously. On success it stores the form and signals onFormLoaded; on
     * failure it logs and reports a message. If the load call itself throws, the throwable is
     * logged as an exception and its message is appended to a decoded prefix for onError.
     */
    private void loadConsentForm(final Context context, final ConsentCallback callback) {
        try {
            UserMessagingPlatform.loadConsentForm(
                    context,
                    new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                        @Override
                        public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                            // The listener's parameter shadows the field, so the outer instance is
                            // named explicitly to store the form.
                            ConsentManager.this.consentForm = consentForm;
                            if (callback != null) {
                                callback.onFormLoaded();
                            }
                        }
                    },
                    new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                        @Override
                        public void onConsentFormLoadFailure(FormError formError) {
                            String message = TextDecoder.decode("MG8acxduHU0PbgZnA3JPbwlDXm5BZTF0Mm8XbT9vFWQ1YR1sB3Jl", "testflag");
                            // A null error keeps the plain message; otherwise the library's
                            // message text is appended after a different decoded prefix.
                            if (formError != null) {
                                message = TextDecoder.decode("MG8acxduHU0PbgZnA3JPbwlDXm5BZTF0Mm8XbT9vFWQ1YR1sB3IMOg==", "testflag") + formError.getMessage();
                            }
                            ErrorReporter.getInstance().logMessage(context, message);
                            if (callback != null) {
                                callback.onError(message);
                            }
                        }
                    }
            );
        } catch (Throwable t) {
            ErrorReporter.getInstance().logException(context, t);
            if (callback != null) {
                callback.onError(TextDecoder.decode("H28VZDRvG21OZR9jA3AbaQhuIA==", "testflag") + t.getMessage());
            }
        }
    }

    /**
     * Clears the stored form, information and callback and drops the shared instance, so the flow
     * has to start again with requestConsent.
     */
    public void reset() {
        consentInformation = null;
        consentForm = null;
        callback = null;
        instance = null;
    }

    public void requestConsent(
            final Activity activity,
            final ConsentCallback callback,
            ConsentDebugSettings debugSettings) {
        // Logging and form loading use the application context; only the info-update request and
        // showing the form take the activity itself.
        final Context context = activity.getApplicationContext();
        // Stored before any asynchronous work, so the listeners and later showConsentForm calls
        // report to this callback; a later requestConsent replaces it.
        this.callback = callback;

        try {
            ErrorReporter.getInstance().logMessage(context, TextDecoder.decode("MG8acxduHU0PbgZnA3JPaQlpRS4cLg==", "testflag"));
            ConsentRequestParameters.Builder paramsBuilder = new ConsentRequestParameters.Builder();
            // Requests always carry the under-age tag set to false; debug settings are added only
            // when the caller passes them.
            paramsBuilder.setTagForUnderAgeOfConsent(false);
            if (debugSettings != null) {
                paramsBuilder.setConsentDebugSettings(debugSettings);
            }
            ConsentRequestParameters params = paramsBuilder.build();

            // Initialize the ConsentInformation instance.

            consentInformation = UserMessagingPlatform.getConsentInformation(context);
            consentInformation.requestConsentInfoUpdate(
                    activity,
                    params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            // If reset cleared the information before this asynchronous result
                            // arrives, nothing is logged or reported.
                            if (consentInformation != null) {
                                ErrorReporter.getInstance().logMessage(
                                        context,
                                        TextDecoder.decode("MG8acxduHU0PbgZnA3JPQwhuQmVcdAx0FXQQczo=", "testflag") + describeStatus(consentInformation.getConsentStatus())
                                );
                                // A form is sought only when the status is neither 1 nor 3. For
                                // example, status 2 with a form available leads to
                                // loadConsentForm, status 2 without a form ends with no callback
                                // at all, and status 1 or 3 is reported through onError.
                                if ((consentInformation.getConsentStatus() != 1) &&
                                        (consentInformation.getConsentStatus() != 3)) {
                                    ErrorReporter.getInstance().logMessage(
                                            context,
                                            TextDecoder.decode("MG8acxduHU0PbgZnA3JPaRRGXnJfQSlhHWwEYh9lOg==", "testflag") + consentInformation.isConsentFormAvailable()
                                    );
                                    if (consentInformation.isConsentFormAvailable()) {
                                        loadConsentForm(context, callback);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError(TextDecoder.decode("N28aJwYgB2ULZEd0CSADbwZkEWZdcm0=", "testflag"));
                                    }
                                }

                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            String message = TextDecoder.decode("MG8acxduHU0PbgZnA3JPRghyXEVAcjByOg==", "testflag") + formError.getMessage();
                            ErrorReporter.getInstance().logMessage(context, message);
                            if (callback != null) {
                                callback.onError(message);
                            }

                        }
                    });
        } catch (Throwable t) {
            // Any throw while building the parameters or starting the update is logged as an
            // exception and reported with its message appended to a decoded prefix.
            ErrorReporter.getInstance().logException(context, t);
            if (callback != null) {
                callback.onError(TextDecoder.decode("Gm4ddFJlEWMLcBNpCW4g", "testflag") + t.getMessage());
            }
        }

    }

    /**
     * Shows the form loaded by an earlier requestConsent. onFormShowing fires before show is
     * called, and the later dismissal reports either the new status or the form error.
     */
    public void showConsentForm(Activity activity) {
        final Context context = activity.getApplicationContext();

        try {
            if (consentForm != null) {
                if (callback != null) {
                    callback.onFormShowing();
                }
                consentForm.show(
                        activity,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                // A dismissal without error reports the current status only while
                                // the information is still present; if reset cleared it, no
                                // callback is made.
                                if ((formError == null) && (consentInformation != null)) {
                                    ErrorReporter.getInstance().logMessage(
                                            context,
                                            TextDecoder.decode("MG8acxduHU0PbgZnA3JPQwhuQmVcdAx0FXQQczo=", "testflag") + describeStatus(consentInformation.getConsentStatus())
                                    );
                                    if (callback != null) {
                                        callback.onStatusChanged(consentInformation.getConsentStatus());
                                    }
                                } else if (formError != null) {
                                    String message = TextDecoder.decode("MG8acxduHU0PbgZnA3JPbwlDXm5BZTF0Mm8XbTdpB20acwdlFjo=", "testflag") + formError.getMessage();
                                    ErrorReporter.getInstance().logMessage(context, message);
                                    if (callback != null) {
                                        callback.onError(message);
                                    }
                                }

                            }
                        });
            } else {
                // No form is loaded here, for example when the status was 1 or 3 or the load
                // failed or is still pending, so the call only reports an error.
                if (callback != null) {
                    callback.onError(TextDecoder.decode("EG8acxduHUYBcgogD3NPbhJsbA==", "testflag"));
                }
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().logException(context, t);
            if (callback != null) {
                callback.onError(TextDecoder.decode("AGgbdzFvB3MLbhNGCXICIAJ4UmVCdDZvGiA=", "testflag") + t.getMessage());
            }
        }
    }
}
