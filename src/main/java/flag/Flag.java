/*
 * Gives out the single version number of the saved workout state.
 */
package flag;

/** Versions of the data the workout screens store. */
public class Flag {
    /** Format version of the running-workout state kept in WorkoutPrefs. */
    private static final int WORKOUT_STATE_VERSION = 1;

    public static int getVersion() {
        return WORKOUT_STATE_VERSION;
    }
}
