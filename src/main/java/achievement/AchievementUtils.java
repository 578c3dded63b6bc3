/*
 * Checks UnlockTrack objects for levels a given source has not shown, indexing the array from
 * UnlockTrack.getAllTracks by type.
 */
package achievement;

import android.content.Context;

import app.unlock.UnlockTrack;

/**
 * Newly reached achievement levels per source: a level counts as pending for a source until that
 * source has shown it.
 */
public class AchievementUtils {

    /**
     * type when its track has a level that the source "_source_ui" has not shown yet, else -1. A
     * negative type looks through every track and gives the first one with such a level.
     */
    public static int findNewType(Context context, int type) {
        UnlockTrack[] tracks = UnlockTrack.getAllTracks(context);
        // With type ≥ 0 the loop runs at most once, at index type, and an out-of-range type gives
        // -1; with type < 0 it scans from index 0 and skips null entries.
        for (int i = type < 0 ? 0 : type; i < tracks.length && (type < 0 || i == type); i++) {
            if (tracks[i] != null && tracks[i].isSourceUnlocked("_source_ui")) {
                return i;
            }
        }
        return -1;
    }

    /** Records every track's current level as shown for source, so none is pending there any more. */
    public static void clearPending(Context context, String source) {
        for (UnlockTrack track : UnlockTrack.getAllTracks(context)) {
            track.isSourceTested(source);
        }
    }
}
