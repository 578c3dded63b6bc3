/*
 * Both methods only clear the public static flag and ignore their context; the flag is shared by
 * the whole process, not kept per screen.
 */
package tracker;

import android.content.Context;

/**
 * State of the GPS prompts of a workout screen: once the user cancels the "turn on GPS" dialog,
 * no further GPS dialog is shown until the next workout.
 */
public class GpsPrompts {
    public static boolean gpsDialogCanceled = false;

    /** A new workout starts with the GPS prompts allowed again. */
    public static void checkSetup(Context context) {
        gpsDialogCanceled = false;
    }

    /** The workout is over: the next one prompts again. */
    public static void reset(Context context) {
        gpsDialogCanceled = false;
    }
}
