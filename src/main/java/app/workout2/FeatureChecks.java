/*
 * Thin wrappers that screens call before showing a feature. They cover device hardware through the
 * package manager, how long the app has been in use through the first-used date, and remote
 * switches read from two different FeatureFlags classes.
 */
package app.workout2;

import android.content.Context;
import android.content.pm.PackageManager;

import app.featureflag.DateUtils;
import app.util.StepUtils;
import flags.FeatureFlags;

/**
 * Device and remote-switch checks that screens ask before showing a feature.
 */
public class FeatureChecks {

    /** The hardware step counter is declared by the device. */
    public static boolean hasStepSensor(Context context) {
        // Only the value 2 counts as having the sensor; any other value means no sensor.
        return StepUtils.getDefaultSavePower(context) == 2;
    }

    /** The workout screen offers its photo button only with a camera. */
    public static boolean hasPendingWorkout(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** A user whose first day of use lies before today. */
    public static boolean isOldUser(Context context) {
        // A first-used date of today gives 0 days and so false; yesterday gives 1 and so true.
        return DateUtils.daysBetween(StepUtils.getFirstUsedDate(context), DateUtils.getTodayDateNumber()) > 0;
    }

    public static boolean isEnabled(Context context) {
        // The config3 class is written out in full because the imported flags.FeatureFlags has the
        // same simple name. isFeatureEnabled below returns this same value.
        return app.config3.FeatureFlags.isFeatureEnabled(context);
    }

    /** Analytics events of the dialogs are sent only while this is on. */
    public static boolean isFeatureEnabled(Context context) {
        return app.config3.FeatureFlags.isFeatureEnabled(context);
    }

    public static boolean isReady(Context context) {
        return FeatureFlags.isReady(context);
    }

    /** Remote switch 38: the dark mode may follow the system setting. */
    public static boolean isFlag38On(Context context) {
        // The third argument is true here, whereas flag 73 passes false.
        return FeatureFlags.getBoolean(context, "flag_38", true);
    }

    public static boolean isFlag38Off(Context context) {
        // Exact inverse of isFlag38On.
        return !isFlag38On(context);
    }

    /** Remote switch 73: the insight tab shows no unread dot. */
    public static boolean isFlag73On(Context context) {
        return FeatureFlags.getBoolean(context, "flag_73", false);
    }
}
