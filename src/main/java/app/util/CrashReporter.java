/*
 * Gates Crashlytics logging and exception recording behind feature flags, which are read once and
 * cached in a lazily created singleton. installExceptionHandler does its setup on a new thread: it
 * primes the cached state, enables Crashlytics collection, logs an install id, and then sets a
 * FilteringExceptionHandler as the default handler, also on the path where setup throws.
 * logMessage and recordException drop their input when the context is null, when
 * FeatureFlags.isEngineReady is true, when the matching cached flag is off, or when the cached
 * state is negative.
 */
package app.util;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import flags.FeatureFlags;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;

public class CrashReporter {

    /**
     * -2 means the state has not been read yet. Once FeatureFlags.getCountValue returns any other
     * value, that value is reused and not asked for again.
     */
    private int cachedState = -2;
    /**
     * For this field and cachedLogging, -1 means not yet read. After the first read, 1 or 0 caches
     * the flag result for the life of the instance.
     */
    private int cachedReporting = -1;
    private int cachedLogging = -1;
    public static CrashReporter instance;

    public static CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public int getCachedState(Context context) {
        if (cachedState == -2) {
            cachedState = FeatureFlags.getCountValue(context);
        }
        return cachedState;
    }

    public void installExceptionHandler(final Context context) {
        try {
            // The id is captured on the calling thread before the worker starts, so the handler
            // gets the caller's thread id and not the worker's.
            final long mainThreadId = Thread.currentThread().getId();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getCachedState(context);
                        Context appContext = MyFileProvider.getDeviceProtectedContext(context.getApplicationContext());
                        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
                        FirebaseCrashlytics.getInstance().log(CrashReporter2.getInstallId(appContext));

                    } catch (Throwable e) {
                        try {
                            e.printStackTrace();
                        } finally {
                            // The finally block installs the handler even if printing the stack
                            // trace fails, so a setup failure still ends with the handler in
                            // place.
                            Thread.setDefaultUncaughtExceptionHandler(new FilteringExceptionHandler(context, mainThreadId));
                        }
                        return;
                    }
                    Thread.setDefaultUncaughtExceptionHandler(new FilteringExceptionHandler(context, mainThreadId));
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public boolean isLoggingEnabled(Context context) {
        if (cachedLogging == -1) {
            cachedLogging = FeatureFlags.isMetricsEnabled(context) ? 1 : 0;
        }
        return (cachedLogging == 1);
    }

    public boolean isReportingEnabled(Context context) {
        if (cachedReporting == -1) {
            cachedReporting = FeatureFlags.isOptionalFlagEnabled(context) ? 1 : 0;
        }
        return (cachedReporting == 1);
    }

    /**
     * The cached state counts as initialized only when it is zero or more. For example, a value of
     * -1 from FeatureFlags.getCountValue keeps both logging and reporting silent.
     */
    public boolean isInitialized(Context context) {
        int state = getCachedState(context);
        return (state >= 0);
    }

    public void logMessage(Context context, String message) {
        try {
            if (message != null && !message.equals("")) {
                if (context == null) return;
                if (FeatureFlags.isEngineReady(context)) {
                    return;
                }
                if (!isLoggingEnabled(context)) {
                    return;
                }

                if (isInitialized(context)) {
                    FirebaseCrashlytics.getInstance().log(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void recordException(Context context, Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }

        if (e == null) return;
        if (context == null) return;
        if (FeatureFlags.isEngineReady(context)) {
            return;
        }
        if (!isReportingEnabled(context)) {
            return;
        }

        if (isInitialized(context)) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
