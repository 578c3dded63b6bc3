/*
 * Adapter that feeds step-goal tables to UnlockTrack and formats its level texts, labels and
 * descriptions from resources. The current value comes from metric 0 of the held achievement.
 * refreshLevel also records which levels count as reached in the shared GoalTables.lastTimes
 * array.
 */
package picker;

import android.content.Context;

import app.achievement3.PickerIds;
import app.achievement3.PickerStringIds;
import app.achievement4.AchievementHolder;
import app.thresholds.GoalTables;
import app.unlock.UnlockText;
import app.unlock.UnlockTrack;

public class ValuePickerAdapter extends UnlockTrack {

    public ValuePickerAdapter(Context context) {
        super(context, GoalTables.stepGoals, GoalTables.iconIds, GoalTables.levelStarts, GoalTables.levelStep);
    }


    @Override
    protected int getTextIndex(int level) {
        // Maps a level to its text tier; level must be a valid index into tierIndex.
        return GoalTables.tierIndex[level];
    }

    @Override
    public CharSequence formatLevelText(Context context, float value, int textLevel) {
        // Level 0 uses the highlighted format and every other level the bold one; the value is
        // truncated to an int first.
        switch (textLevel) {
            case 0:
                return UnlockText.formatQuantityHighlight(context, PickerIds.levelValueFormat, (int) value, UnlockText.formatCount((int) value), "");
            default:
                return UnlockText.formatQuantityBold(context, PickerIds.levelValueFormat, (int) value, UnlockText.formatCount((int) value), "");
        }
    }


    @Override
    protected CharSequence formatLabel(Context context, int labelId, int level) {
        return context.getString(PickerStringIds.labelFormat, context.getString(labelId), context.getString(PickerStringIds.labelSuffix));
    }

    @Override
    public double getValue() {
        return AchievementHolder.getAchievement().getMetric(contextRef.get(), 0);
    }


    @Override
    public int refreshLevel() {
        int level = super.refreshLevel();

        // Allocated once with the label count; later calls reuse it and keep that length.
        if (GoalTables.lastTimes == null) {
            GoalTables.lastTimes = new long[(labels.length)];
        }
        // mark all levels lower than or equal to the current one as reached
        for (int i = 0; i < GoalTables.lastTimes.length; i++) {
            // With level 2 and five entries this gives 1,1,1,0,0; a negative level leaves all
            // zeros.
            GoalTables.lastTimes[i] = i <= level ? 1 : 0;
        }
        return level;
    }

    @Override
    public int getTypeId() {
        return 1;
    }

    @Override
    protected void initLabels(Context context, String[] labels) {
        int size = labels.length;
        int labelsSize = GoalTables.labelIds.length;
        // Only the first min(labels.length, labelIds.length) slots are filled; extra slots keep
        // their previous values.
        for (int i = 0; i < size; i++) {
            if (i < labelsSize) {
                labels[i] = context.getString(GoalTables.labelIds[i]);
            }
        }
    }

    @Override
    protected CharSequence formatLabelAt(Context context, int labelId, int i) {
        return UnlockText.formatQuantityText(context, PickerIds.labelGoalFormat, (context.getString(labelId)), GoalTables.stepGoals[i], UnlockText.formatCount(GoalTables.stepGoals[i]));
    }

    @Override
    public CharSequence formatLevelDescription(Context context, float value, int level) {
        // Levels past the last label get the max-level text instead of a description.
        if (level <= labels.length - 1) {
            return UnlockText.formatQuantityBold(context, PickerIds.levelDescriptionFormat, (int) value, UnlockText.formatCount((int) value), labels[level]);
        } else {
            return context.getString(PickerStringIds.maxLevelText);
        }
    }


}
