/*
 * Wraps one Workout2 and reads or writes either its totals or one of four per-split entries,
 * chosen by position. Nothing is copied: edits change the wrapped object itself, and toData
 * returns that object. Each setter increments a counter, so comparing version() before and after
 * shows whether any edit happened.
 */
package workout;

import java.util.List;

import app.track.GeoPoint;
import app.track.Workout2;

/**
 * The figures of one saved workout route (its Workout2), for the result and history pages: a
 * position from 0 to 3 reads that split, any other position (-1) the whole workout. Edits write
 * back into the same Workout2, which toData hands back for saving.
 */
public class LocationTracker {
    private final Workout2 data;
    /** Moves on with every edit, so that a page can tell whether to save. */
    private int version;

    private LocationTracker(Workout2 data) {
        // A null workout is replaced by new Workout2(0), so data itself is never null.
        this.data = data != null ? data : new Workout2(0);
    }

    public static LocationTracker fromData(Workout2 data) {
        return new LocationTracker(data);
    }

    public Workout2 toData() {
        return data;
    }

    private static boolean isSplit(int pos) {
        // Positions 0 to 3 pick a split. Any other value, such as -1 or 4, picks the totals.
        return pos >= 0 && pos <= 3;
    }

    /** Metres. */
    public float getDistance(int pos) {
        return isSplit(pos) ? data.distSplits[pos] : data.distance;
    }

    public float getCalories(int pos) {
        return isSplit(pos) ? data.kcalSplits[pos] : data.kcal;
    }

    /** Seconds. */
    public float getDuration(int pos) {
        return isSplit(pos) ? data.timeSplits[pos] : data.timeSeconds;
    }

    /** Seconds in motion. */
    public float getMovingTime(int pos) {
        return isSplit(pos) ? data.motionSplits[pos] : data.motionSeconds;
    }

    /** Sets a split's distance in metres and moves the total by the same amount; -1 sets the total. */
    public void setDistance(int pos, float metres) {
        if (isSplit(pos)) {
            // The total moves by the split's change: a total of 5000 with split 1200 set to 1500
            // becomes 5300. The old split must be read before it is overwritten, or the change
            // would come out as zero.
            data.distance += metres - data.distSplits[pos];
            data.distSplits[pos] = metres;
        } else {
            // Setting the total leaves the splits unchanged, so afterwards they may no longer add
            // up to it.
            data.distance = metres;
        }
        // Incremented even when the new value equals the old one.
        version++;
    }

    public void setCalories(int pos, float kcal) {
        if (isSplit(pos)) {
            // Same rule as setDistance, in kilocalories: the total moves by the split's change.
            data.kcal += kcal - data.kcalSplits[pos];
            data.kcalSplits[pos] = kcal;
        } else {
            data.kcal = kcal;
        }
        version++;
    }

    /** Metres per second. */
    public float getMaxSpeed() {
        return data.maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        data.maxSpeed = maxSpeed;
        version++;
    }

    public int getSteps() {
        return data.steps;
    }

    /** Points of the route as recorded. */
    public int getCount() {
        return data.pointCount;
    }

    public String getNote() {
        return data.note;
    }

    public void setNote(String note) {
        data.note = note;
        version++;
    }

    public int version() {
        return version;
    }

    /** Whether the workout has split figures (a distance in any of its first four splits). */
    public boolean hasDetails() {
        // Only the first four splits are checked, the same four that isSplit accepts.
        for (int i = 0; i <= 3; i++) {
            if (data.distSplits[i] > 0) return true;
        }
        return false;
    }

    /** The route, or null for a workout without GPS. */
    public List<GeoPoint> getLocations() {
        // Returns the workout's own list, so changing it changes the workout.
        return data.points;
    }
}
