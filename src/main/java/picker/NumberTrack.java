/*
 * Base of the count-based tracks: subclasses only name a host metric kind and a unit plural.
 * getValue asks AchievementHolder's achievement for that metric, and initLabels turns each
 * threshold into a unit phrase. The label, level text and description formatters build on those
 * phrases and on the PickerIds and PickerStringIds formats.
 */
package picker;

import android.content.Context;

import app.achievement3.PickerIds;
import app.achievement3.PickerStringIds;
import app.achievement4.AchievementHolder;
import app.thresholds.GoalTables;
import app.unlock.UnlockText;
import app.unlock.UnlockTrack;

/**
 * A level track whose levels are plain counts (steps, days, distance) read from the app host's
 * totals; labels are the counts in the track's unit.
 */
abstract class NumberTrack extends UnlockTrack {

    NumberTrack(Context context, int[] thresholds, int[] levelIcons, int[] stepIcons, int stepSize) {
        super(context, thresholds, levelIcons, stepIcons, stepSize);
    }

    /** Which host metric (AppHostBridge.getMetric type) this track counts. */
    protected abstract int getKind();

    /** Plural of the track's unit with the count as its argument. */
    protected abstract int getUnitPlural();

    @Override
    public double getValue() {
        return AchievementHolder.getAchievement().getMetric(contextRef.get(), getKind());
    }

    @Override
    protected int getTextIndex(int level) {
        // Spreads levels evenly over the GoalTables texts: with 8 texts and 9 levels, level 4
        // gives 4 * 8 / 9 = 3 by integer division.
        return level * GoalTables.textIds.length / levelCount();
    }

    @Override
    public CharSequence formatLevelText(Context context, float gap, int step) {
        // The int cast only picks the plural form, so a gap of 2.7 uses the form for 2, while
        // formatFloat gives the number shown.
        return UnlockText.formatQuantityBold(context, PickerIds.levelValueFormat, (int) gap, UnlockText.formatFloat(gap), "");
    }

    @Override
    protected CharSequence formatLabel(Context context, int labelId, int level) {
        return context.getString(PickerStringIds.labelFormat, context.getString(labelId), labels[level]);
    }

    @Override
    protected void initLabels(Context context, String[] labels) {
        for (int i = 0; i < labels.length; i++) {
            // Each threshold both picks the plural form and is the shown count, so thresholds must
            // hold at least as many entries as labels.
            labels[i] = context.getResources().getQuantityString(getUnitPlural(), thresholds[i], UnlockText.formatCount(thresholds[i]));
        }
    }

    @Override
    protected CharSequence formatLabelAt(Context context, int labelId, int i) {
        return formatLabel(context, labelId, i);
    }

    @Override
    public CharSequence formatLevelDescription(Context context, float gap, int level) {
        // Levels past the last label have no remaining amount to show, so they get the max-level
        // text.
        if (level <= labels.length - 1) {
            return UnlockText.formatQuantityBold(context, PickerIds.levelDescriptionFormat, (int) gap, UnlockText.formatFloat(gap), labels[level]);
        }
        return context.getString(PickerStringIds.maxLevelText);
    }
}
