/*
 * Drives a consent form through ConsentManager and tracks its state in static fields shared by the
 * singleton. showForm starts loading, at most once at a time, and stores a weak reference to the
 * application context. Callback methods then set the loaded, opened and loading flags.
 * showFormIfLoaded opens the form only after onFormLoaded has fired, so the two calls must come in
 * that order. When the form is dismissed, the manager is reset and a local broadcast is sent, so a
 * later showForm call starts a fresh load.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import kotlin.jvm.internal.Intrinsics;
import app.consent.ConsentCallback;
import app.consent.ConsentManager;
import app.lifecycle.TextDecoder;
import com.google.android.ump.UserMessagingPlatform;

import java.lang.ref.WeakReference;

public final class GdprHelper {
    public static final String TAG = TextDecoder.decode("PWUDRxZwG0gLbBdlcg==", "testflag");
    public static final GdprHelper INSTANCE = new GdprHelper();
    /**
     * Only the application context is held, and only weakly; if it has been collected, the dismiss
     * broadcast is skipped.
     */
    private static WeakReference<Context> contextRef = null;

    /**
     * Stays -1 until a status callback sets it to 1 for status 3 or to 0 otherwise.
     */
    private static int dismissResult = -1;
    private static boolean formLoaded = false;
    private static boolean formOpened = false;

    /**
     * Set from the request until the form loads or fails, so repeated showForm calls do not start
     * overlapping requests.
     */
    private static boolean loading = false;

    private GdprHelper() {
    }

    public static final WeakReference getContextRef() {
        return contextRef;
    }

    public static final void setDismissResult(int value) {
        dismissResult = value;
    }

    public static final void setFormLoaded(boolean value) {
        formLoaded = value;
    }

    public static final void setFormOpened(boolean value) {
        formOpened = value;
    }

    public static final void setLoading(boolean value) {
        loading = value;
    }

    public final boolean isEnabled() {
        return false;
    }

    public final void showForm(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("EmMAaQRpHXk=", "testflag"));
        // A form that is loaded or still loading is not requested again.
        if (formLoaded || GdprHelper.loading) {
            return;
        }

        loading = true;
        // The application context is stored instead of the activity so the activity is not held by
        // this static field.
        contextRef = new WeakReference<>(activity.getApplicationContext());
        FileLogger.getInstance().error(TAG, TextDecoder.decode("Gm4ddDVEOVI=", "testflag"));

        ConsentManager.getInstance().requestConsent(activity, new ConsentCallback() {
            @Override
            public void onFormShowing() {
                FileLogger.getInstance().error("NewGdprHelper", "onFormOpened");
                GdprHelper.setFormOpened(true);
            }

            @Override
            public void onFormLoaded() {
                FileLogger.getInstance().error("NewGdprHelper", "onFormLoaded");
                GdprHelper.setFormLoaded(true);
                GdprHelper.setLoading(false);
            }

            @Override
            public void onError(String error) {
                FileLogger.getInstance().error("NewGdprHelper", "onFormLoadFailed = " + error);
                // On failure every flag is cleared and the manager reset, so the next showForm
                // call can try again.
                ConsentManager.getInstance().reset();
                GdprHelper.setFormLoaded(false);
                GdprHelper.setFormOpened(false);
                GdprHelper.setLoading(false);
            }

            @Override
            public void onStatusChanged(int status) {
                GdprHelper.setFormOpened(false);
                FileLogger.getInstance().error("NewGdprHelper", "onFormDismissed = " + status);
                // Status 3 is recorded as dismissResult 1; every other status is recorded as 0.
                if (3 == status) {
                    GdprHelper.setDismissResult(1);
                } else {
                    GdprHelper.setDismissResult(0);
                }
                ConsentManager.getInstance().reset();
                // Clearing formLoaded after dismissal makes showFormIfLoaded return false until a
                // new load finishes.
                GdprHelper.setFormLoaded(false);
                WeakReference reference = GdprHelper.getContextRef();

                if (reference != null) {
                    Context context = (Context) reference.get();
                    if (context != null) {
                        // Listeners registered with LocalBroadcastManager for this action learn
                        // that the form was dismissed.
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_LOCAL_BROADCAST_DISMISS_GDPR"));
                    }
                }
            }
        }, null);
    }

    public final boolean isFormOpened() {
        return formOpened;
    }

    /**
     * A null context does nothing, and exceptions from the reset are only logged.
     */
    public final void resetConsent(Context context) {
        if (context != null) {
            try {
                UserMessagingPlatform.getConsentInformation(context).reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a loaded form was handed to ConsentManager to show; otherwise it
     * returns false and shows nothing.
     */
    public final boolean showFormIfLoaded(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("EmMAaQRpHXk=", "testflag"));
        FileLogger.getInstance().error(TAG, TextDecoder.decode("AGgbdzVEOVJOaRRHIlA9TAhhVSAPIA==", "testflag") + formLoaded);
        if (!formLoaded) {
            return false;
        }
        ConsentManager.getInstance().showConsentForm(activity);
        return true;
    }
}
