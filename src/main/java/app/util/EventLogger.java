/*
 * Sends analytics events through one gate and one formatter. Most public entry points forward to
 * logEventWithDetails, which checks canLog and joins the value, sub-value and timestamp into one
 * parameter string. It hands that string to sendEvent, which reports to AnalyticsLogger and, when
 * StepUtils enables logging, also writes to Logcat and to the FileLogger secondary file.
 * Exceptions go through the same gate in logException, while recordCrash sends straight to
 * Crashlytics.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

import pg.AdUtils;
import app.lifecycle.TextDecoder;
import app.telemetry.AnalyticsLogger;
import flags.FeatureFlags;

public class EventLogger {

    private static EventLogger instance;

    private EventLogger() {
    }

    /**
     * Lazily creates the instance on first use and returns that same instance on every later call.
     */
    private static EventLogger getInstance() {
        if (instance == null) {
            instance = new EventLogger();
        }
        return instance;
    }

    /**
     * Logging is refused when AdUtils.checkContext throws for this context, and also when
     * FeatureFlags.isEngineReady reports true. Otherwise it is allowed.
     */
    private boolean canLog(Context context) {
        boolean canLog = true;

        try {
            AdUtils.checkContext(context);
        } catch (Exception e) {
            return false;
        }
        if (FeatureFlags.isEngineReady(context)) {
            canLog = false;
        }
        return canLog;
    }

    public static void configure(boolean enabled, boolean debug) {
    }

    public static void logEvent(Context context, String event) {
        logEventWithDetails(context, event, "", "", null);
    }

    public static void logEventWithValue(Context context, String event, String value) {
        logEventWithDetails(context, event, value, "", null);
    }

    public static void logEventWithValues(Context context, String event, String value, String subValue) {
        logEventWithDetails(context, event, value, subValue, null);
    }

    public static void logEventWithDetails(Context context, String event, String value,
                                           String subValue, Long timestamp) {
        EventLogger loggerInstance = getInstance();
        if (loggerInstance != null && loggerInstance.canLog(context)) {
            String mainValue = value;
            // An empty value becomes null so that it is not joined with a separator below.
            if (TextUtils.isEmpty(value)) {
                mainValue = null;
            }
            String parameters = null;
            // A decoded separator is placed between two parts only when both are non-empty. For
            // example, value "a", subValue "b" and timestamp 7 give a, separator, b, separator, 7.
            // Value "" with subValue "b" and no timestamp gives just "b". All parts empty with no
            // timestamp leaves parameters null.
            if (!TextUtils.isEmpty(subValue)) {
                if (!TextUtils.isEmpty(mainValue)) {
                    parameters = mainValue + TextDecoder.decode("Xw==", "testflag") + subValue;
                } else {
                    parameters = subValue;
                }
            } else {
                parameters = mainValue;
            }
            if (timestamp != null) {
                if (TextUtils.isEmpty(parameters)) {
                    parameters = String.valueOf(timestamp);
                } else {
                    parameters = parameters + TextDecoder.decode("Xw==", "testflag") + timestamp;
                }
            }
            // Reached only when canLog allowed it, because sendEvent does no gating of its own.
            sendEvent(context, event, parameters);
        }
    }

    public static void logEventWithTimestamp(Context context, String event, String value,
                                             String subValue, Long timestamp) {
        logEventWithDetails(context, event, value, subValue, timestamp);
    }

    public static void logEventWithTag(Context context, String event, String value, String subValue,
                                       Long timestamp) {
        logEventWithDetails(context, event, value, subValue, timestamp);
    }

    public static void sendEvent(Context context, String event, String parameters) {
        try {
            // With no parameters the event is still sent, with an empty key and value. Otherwise
            // the parameter string is sent under a decoded key.
            if (TextUtils.isEmpty(parameters)) {
                AnalyticsLogger.logKeyValue(context, event, "", "");
            } else {
                AnalyticsLogger
                        .logKeyValue(context, event, TextDecoder.decode("EmMAaR1u", "testflag"),
                                parameters);
            }
            // Debug echo: the same formatted line goes to Logcat and is also appended through
            // FileLogger.appendSecondaryRaw.
            if (StepUtils.isLogEnabled()) {
                Log.e(TextDecoder.decode("NEEhdBtscw==", "testflag"),
                        String.format(Locale.getDefault(),
                                TextDecoder.decode("VnNYIFdz", "testflag"), event, parameters));
                FileLogger.getInstance().appendSecondaryRaw(context, String
                        .format(Locale.getDefault(), TextDecoder.decode("VnNYIFdz", "testflag"),
                                event, parameters));
            }
        } catch (Exception e) {
            // Errors are caught here as well as exceptions, so a failure in analytics or file
            // logging never reaches the caller.
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * t must not be null, because its stack trace is printed before the gate. The message sent
     * joins title, a decoded separator and t.getMessage(), and a missing message appears as the
     * text null.
     */
    public static void logException(Context context, String title, Throwable t, boolean isFatal) {
        t.printStackTrace();
        EventLogger loggerInstance = getInstance();
        if (loggerInstance != null && loggerInstance.canLog(context)) {
            try {
                sendEvent(context,
                        TextDecoder.decode("NngXZQJ0AG8A59yfjq6h", "testflag"),
                        title + TextDecoder.decode("Og==", "testflag") + t.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Does not consult canLog: any non-null throwable is printed and recorded with Crashlytics.
     * getInstance never returns null, so the check below always passes.
     */
    public static void recordCrash(Throwable t) {
        if (t == null) {
            return;
        }
        t.printStackTrace();
        if (getInstance() != null) {
            try {
                FirebaseCrashlytics.getInstance().recordException(t);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Skips canLog and sends the event with no parameters.
     */
    public static void logSimpleEvent(Context context, String event) {
        sendEvent(context, event, null);
    }

    /**
     * Sends the message as the parameter of a fixed decoded event name, under the same canLog gate
     * as logEventWithDetails.
     */
    private static void logInternal(Context context, String message) {
        EventLogger loggerInstance = getInstance();
        if (loggerInstance != null && loggerInstance.canLog(context)) {
            try {
                sendEvent(context, TextDecoder.decode("mqHB6e-ijrvx6Mmh", "testflag"),
                        message);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
    }

    public static void logMessage(Context context, String message) {
        logInternal(context, message);
    }

    /**
     * The sync services (Fit, Drive) mark their run: true from onCreate, false from onDestroy. The
     * first flag says whether the run was started from the screen.
     */
    public static volatile boolean syncSessionActive;

    /**
     * Writes the volatile field, so readers on other threads see the new state without locking.
     */
    public static void setSessionActive(boolean interactive, boolean active) {
        syncSessionActive = active;
    }
}
