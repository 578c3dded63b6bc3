/*
 * Tracks every activity of the application through the framework lifecycle callbacks and keeps
 * process-wide counters in static fields: live activities, started activities and splash
 * creations. The constructor registers the instance with the application, so callbacks begin with
 * the next lifecycle event. Creation and destruction adjust the live count and an activity stack,
 * while start and stop drive foreground detection through startedCount, which also gates
 * open-event analytics and a stored open counter. Static setters, also reached through Companion,
 * arm one-shot flags that the destroy and resume callbacks consume and reset.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import android.ab.cf.ac.AppGuideActivity;

import app.dialog.OpenNotificationDialog;
import app.dialog2.BaseGuideDialog;
import app.dialog2.InterstitialManager;
import app.upgrade.AppUpdateHelper;
import app.util.ActivityStack;
import app.util.DailyUsageTracker;
import app.util.FileLogger;
import app.util.LocaleLogger;
import app.util.StepUtils;
import app.util.AnalyticsLogger;

import com.google.android.gms.ads.AdActivity;

import pedometer.stepcounter.calorieburner.pedometerforwalking.ads.AdBannerManager;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private final Application application;
    /**
     * Per-instance time of the last counted open event; it starts at 0, so the first qualifying
     * start passes the 500 ms window check.
     */
    private long lastStartTime;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Incremented on create and decremented on destroy, so it equals activities created but not
     * yet destroyed; it is public and writable from elsewhere.
     */
    public static int activityCount = 0;
    /**
     * One-shot flag: consumed and cleared only when an AdActivity is destroyed while it is true.
     */
    private static boolean adPending = false;
    /**
     * Only compared with zero, so several calls to the setter before the next qualifying resume
     * still yield a single report.
     */
    private static int pendingReportCount = 0;
    /**
     * Only ever grows; it counts SplashActivity creations over the life of the process.
     */
    private static int splashCount = 0;
    /**
     * Started minus stopped activities; 0 means nothing is visible, and the change from 0 to 1
     * marks entry to the foreground.
     */
    private static int startedCount = 0;

    /**
     * Each instance registers itself separately, and all instances share the static counters.
     */
    public AppLifecycleTracker(Application application2) {
        Intrinsics.checkNotNullParameter(application2, TextDecoder.decode("EnAEbBtjCHQHb24=", "testflag"));
        this.application = application2;
        application2.registerActivityLifecycleCallbacks(this);
    }

    public static final int getStartedCount() {
        return startedCount;
    }

    public static final int getSplashCount() {
        return splashCount;
    }

    public static final void setAdPending(boolean z10) {
        adPending = z10;
    }

    public static final void setPendingReportCount(int i10) {
        pendingReportCount = i10;
    }

    /**
     * Writes str at debug level under a fixed tag; the callbacks check StepUtils.isLogEnabled
     * before calling it.
     */
    public final void logMessage(String str) {
        Intrinsics.checkNotNullParameter(str, TextDecoder.decode("cw==", "testflag"));
        FileLogger.getInstance().debug(TextDecoder.decode("MmMAaQRpHXkiaQFlJXkMbAJJXHBs", "testflag"), str);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("EmMAaQRpHXk=", "testflag"));
        if (StepUtils.isLogEnabled()) {
            logMessage(TextDecoder.decode("Xi1ZPh1uKGMaaRFpEnkscgJhRWVWOiA=", "testflag") + activity.getClass().getSimpleName());
        }
        if (StepUtils.isLogEnabled()) {
            FileLogger instance = FileLogger.getInstance();
            instance.error(TextDecoder.decode("NnYRbgZVHWkCcw==", "testflag"), TextDecoder.decode("HG41YwZpH2kaeSRyA2EbZQM6IA==", "testflag") + activity.getClass().getSimpleName());
        }
        // The count and the stack push run for every activity, whether or not logging is on.
        activityCount++;
        ActivityStack.getInstance().push(activity);
        if (activity instanceof AppGuideActivity) {
            InterstitialManager.resetFlags();
        }
        if (activity instanceof SplashActivity) {
            splashCount++;
        }
        // Runs on every activity creation, not only the first, always passing false.
        AppUpdateHelper.initialize(this.application, false);
        LocaleLogger.saveLocaleOnce(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("EmMAaQRpHXk=", "testflag"));
        if (StepUtils.isLogEnabled()) {
            logMessage(TextDecoder.decode("Xi1ZPh1uKGMaaRFpEnkrZRR0Q29LZTs6IA==", "testflag") + activity.getClass().getSimpleName());
        }
        // Mirrors onActivityCreated so that the count and the stack stay balanced.
        activityCount--;
        ActivityStack.getInstance().removeActivity(activity);
        // The flag is cleared before the broadcast, so a second ad screen closing without a new
        // setAdPending call sends nothing.
        if ((activity instanceof AdActivity) && adPending) {
            adPending = false;
            androidx.localbroadcastmanager.content.LocalBroadcastManager instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity);
            instance.sendBroadcast(new Intent(TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABBMF8hRSBUJk8qXzdIN0MiXypJJkwpRw==", "testflag")));
        }
        if (activity instanceof AppGuideActivity) {
            // The mode code chooses which of two analytics events is counted; both pass
            // currentSource as the extra value.
            String modeCode = BaseGuideDialog.getModeCode();
            Intrinsics.checkNotNullExpressionValue(modeCode, TextDecoder.decode("FGUAUwZ5BWU6eRdlTik=", "testflag"));
            if (TextDecoder.decode("MQ==", "testflag").equals(modeCode)) {
                AnalyticsLogger instance2 = AnalyticsLogger.instance;
                String a10 = TextDecoder.decode("B3IVYxlfDnUHZGU=", "testflag");
                String a11 = TextDecoder.decode("A2cBaRZlNmcbaQNlOXMHb3c=", "testflag");
                String str = BaseGuideDialog.currentSource;
                Intrinsics.checkNotNullExpressionValue(str, TextDecoder.decode("A2UGbRtzGmkBbiFyCW0=", "testflag"));
                instance2.incrementCountPair(activity, a10, a11, str);
            } else {
                AnalyticsLogger instance3 = AnalyticsLogger.instance;
                String a12 = TextDecoder.decode("B3IVYxlfDnUHZGU=", "testflag");
                String a13 = TextDecoder.decode("A2cBaRZlW18JdQ5kA18caAh3", "testflag");
                String str2 = BaseGuideDialog.currentSource;
                Intrinsics.checkNotNullExpressionValue(str2, TextDecoder.decode("A2UGbRtzGmkBbiFyCW0=", "testflag"));
                instance3.incrementCountPair(activity, a12, a13, str2);
            }
            // Runs after either branch, so pending flags are cleared whenever a guide screen is
            // destroyed.
            InterstitialManager.clearPendingFlags();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("EmMAaQRpHXk=", "testflag"));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("EmMAaQRpHXk=", "testflag"));
        // Daily usage is tracked on every resume, including the splash screen.
        DailyUsageTracker.INSTANCE.track(activity);
        if (StepUtils.isLogEnabled()) {
            FileLogger instance = FileLogger.getInstance();
            instance.error(TextDecoder.decode("NnYRbgZVHWkCcw==", "testflag"), TextDecoder.decode("HG41YwZpH2kaeTVlFXUCZQM6IA==", "testflag") + activity.getClass().getSimpleName());
        }
        if (!(activity instanceof SplashActivity)) {
            // Example: after setPendingReportCount(3), the next resumed BaseAdActivity that is not
            // a splash counts one event and resets the value to 0; resuming any other activity
            // leaves it untouched.
            if ((activity instanceof BaseAdActivity) && pendingReportCount > 0) {
                AnalyticsLogger instance2 = AnalyticsLogger.instance;
                String a10 = TextDecoder.decode("B3IVYxlfCm8cZQ==", "testflag");
                String a11 = TextDecoder.decode("AHAYYQFoNnAPc3M=", "testflag");
                instance2.incrementCount(activity, a10, a11);
                pendingReportCount = 0;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("EmMAaQRpHXk=", "testflag"));
        Intrinsics.checkNotNullParameter(bundle, TextDecoder.decode("HHUAUwZhHWU=", "testflag"));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("EmMAaQRpHXk=", "testflag"));
        if (StepUtils.isLogEnabled()) {
            FileLogger instance = FileLogger.getInstance();
            instance.error(TextDecoder.decode("NnYRbgZVHWkCcw==", "testflag"), TextDecoder.decode("HG41YwZpH2kaeTR0B3IbZQM6IA==", "testflag") + activity.getClass().getSimpleName());
        }
        // Count an app open at most once per 500 ms
        if ((startedCount == 0 || (activity instanceof SplashActivity)) && Math.abs(System.currentTimeMillis() - this.lastStartTime) > 500) {
            AnalyticsLogger instance2 = AnalyticsLogger.instance;
            String a10 = TextDecoder.decode("B3IVYxlfCm8cZQ==", "testflag");
            String a11 = TextDecoder.decode("HHARbg==", "testflag");
            instance2.incrementCount(activity, a10, a11);
            // The timestamp moves only when an event is counted, so the window is measured from
            // the last counted open.
            this.lastStartTime = System.currentTimeMillis();
        }
        // App comes to the foreground
        if (startedCount == 0) {
            // A shown notification dialog suppresses exactly one increment; the flag is cleared so
            // that the next return to the foreground counts again.
            if (OpenNotificationDialog.shown) {
                OpenNotificationDialog.shown = false;
            } else {
                String a12 = TextDecoder.decode("GGUNXxxvHWkIeThhFnAwcxNhQ3RtYzB1GnQ=", "testflag");
                // Reads the stored counter with a default of 0; it is incremented and written back
                // below, so a stored 4 becomes 5.
                int accessIntPref = StepUtils.accessIntPref(activity, a12, null, 0);
                if (accessIntPref <= Integer.MAX_VALUE) {
                    accessIntPref++;
                }
                // Logs the new value only when ads are enabled; the write-back below happens
                // either way.
                if (StepUtils.isAdEnabled()) {
                    FileLogger instance3 = FileLogger.getInstance();
                    String a13 = TextDecoder.decode("PW8AaRR5OWUcbQ5zFWkAbg==", "testflag");
                    instance3.error(a13, TextDecoder.decode("m67E5c-VgID05_iljq7f5dqV2b-p5dqlkqzE5uawVD0g", "testflag") + accessIntPref);
                }
                StepUtils.accessIntPref(activity, a12, accessIntPref, 0);
            }
        }
        // Incremented after the foreground checks, so they see 0 for the first started activity.
        startedCount++;
        // The banner is prepared on every start, and again on the stop that sends the app to the
        // background.
        AdBannerManager.getInstance().prepareBanner(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, TextDecoder.decode("EmMAaQRpHXk=", "testflag"));
        // i10 holds the value after the decrement, and the test below reads that value.
        int i10 = startedCount - 1;
        startedCount = i10;
        // App goes to the background
        if (i10 == 0) {
            AdBannerManager.getInstance().prepareBanner(activity);
            // Only state 1 becomes 2 when the app leaves the foreground; any other state is left
            // as it is.
            if (MainActivity.StepState.state == 1) {
                MainActivity.StepState.state = 2;
            }
        }
    }

    /**
     * Exposes the same static accessors through the Companion instance; each method only forwards
     * to the matching static method.
     */
    public static final class Companion {
        private Companion() {
        }

        public final int getSplashCount() {
            return AppLifecycleTracker.getSplashCount();
        }

        public final int getStartedCount() {
            return AppLifecycleTracker.getStartedCount();
        }

        public final void setAdPending(boolean z10) {
            AppLifecycleTracker.setAdPending(z10);
        }

        public final void setPendingReportCount(int i10) {
            AppLifecycleTracker.setPendingReportCount(i10);
        }

        /**
         * Only delegates to the private constructor; the static Companion field is created through
         * it with a null marker.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
