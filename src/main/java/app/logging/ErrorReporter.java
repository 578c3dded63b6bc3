/*
 * Singleton that sends log messages and exceptions to Crashlytics, or to the Android log in debug
 * mode, and also to an optional listener. Failures inside the reporting are printed and swallowed.
 */
package app.logging;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.lifecycle.TextDecoder;
import crashreporting.CrashReporter;

public class ErrorReporter {

    private ErrorReporter() {
    }

    private static ErrorReporter instance;

    private ErrorListener listener;

    public static ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }
    /**
     * Null or empty messages are ignored entirely; in debug mode messages go to the Android error
     * log instead of Crashlytics.
     */
    public void logMessage(Context context, String message) {
        try {
            if (!TextUtils.isEmpty(message)) {
                if (!CrashReporter.debug) {
                    FirebaseCrashlytics.getInstance().log(message);
                } else {
                    Log.e(TextDecoder.decode("EmQrbB1n", "testflag"), message);
                }
                if (listener != null) {
                    listener.onLog(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stack trace is always printed; the exception is recorded remotely only outside debug
     * mode, and the listener receives it in both modes.
     */
    public void logException(Context context, Throwable e) {
        try {
            e.printStackTrace();
            if (!CrashReporter.debug) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            if (listener != null) {
                listener.onException(e);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public interface ErrorListener {
        void onLog(String message);

        void onException(Throwable e);
    }
}
