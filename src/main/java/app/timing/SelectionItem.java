/*
 * Workout subclass whose getters remap inherited fields: type value from week, goal from day and
 * target from level, with sequence fixed at 1 and index at 0.
 */
package app.timing;

import app.track.Workout;

public class SelectionItem extends Workout {
    protected SelectionItem(int level, int seconds, int record) {
        super(level, seconds, record);
    }

    public static SelectionItem create(int level, int seconds, int record) {
        return new SelectionItem(level, seconds, record);
    }

    @Override
    public int getTypeValue() {
        return week;
    }

    @Override
    public int getSequence() {
        return 1;
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public int getGoalMillis() {
        return day;
    }

    @Override
    public int getWorkoutTarget() {
        return level;
    }
}
