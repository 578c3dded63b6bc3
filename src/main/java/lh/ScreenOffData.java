/*
 * Keeps the steps counted while the screen is off in a DailySteps of their own. addSteps adds to
 * it, and serialize and restore save and load it as text. When the screen is back on, applyTo
 * merges it into the day's record. Call order: construct or restore, add steps, then apply.
 */
package lh;

import android.content.Context;

import app.steps2.DailySteps;

/**
 * Steps the soft counter collects while the screen is off. When the screen comes back on they
 * replace the day's hours where they are higher than what the hardware counter recorded.
 */
public class ScreenOffData {
    private DailySteps steps;

    public ScreenOffData(Context context, long now) {
        // The DailySteps is built for the day that contains now.
        steps = new DailySteps(context, now);
    }

    private ScreenOffData(DailySteps steps) {
        this.steps = steps;
    }

    /** Null when the saved text is empty or unreadable. */
    public static ScreenOffData restore(Context context, String saved) {
        if (saved == null || saved.length() == 0) {
            return null;
        }
        // Only the first ':' splits the text, so the encoded part may contain colons of its own.
        int split = saved.indexOf(':');
        // A split of -1 (no colon) or 0 (an empty day part) is unreadable.
        if (split <= 0) {
            return null;
        }
        DailySteps steps = DailySteps.decodeFromString(context, saved.substring(split + 1),
                Long.parseLong(saved.substring(0, split)));
        return steps == null ? null : new ScreenOffData(steps);
    }

    public String serialize() {
        // The saved text is dayStart, then ':', then the encoded hours; restore takes it apart in
        // that order.
        return steps.dayStart + ":" + steps.encodeToString();
    }

    public int getSteps() {
        return steps.getTotalSteps();
    }

    public void addSteps(Context context, long now, int count, long ms) {
        steps.addStepsForDay(context, now, count, ms);
    }

    /** Merges the collected hours into the day's data (the larger count wins per hour). */
    public DailySteps applyTo(Context context, DailySteps day) {
        // The merge writes into day itself, and that same object is returned.
        day.mergeHourRecords(steps, day.dayStart);
        return day;
    }
}
