/*
 * Slot-2 NumberTrack reading host metric kind 2, with nine day thresholds, one level icon each,
 * labels in days, and four alt icons passed as step icons with step size 3.
 */
package picker;

import android.content.Context;

import app.achievement3.IconIds;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Combo-days track (slot 2): levels are days in a row at the step goal.
 */
public class ComboLevelMarker extends NumberTrack {

    /**
     * Ascending and matched index by index to ICONS; each number also becomes a label, such as 3
     * shown with the days plural.
     */
    private static final int[] GOALS = {3, 7, 14, 21, 30, 60, 100, 180, 365};
    private static final int[] ICONS = {IconIds.ICON_I, IconIds.ICON_J, IconIds.ICON_K, IconIds.ICON_L, IconIds.ICON_M, IconIds.ICON_N, IconIds.ICON_O, IconIds.ICON_P, IconIds.ICON_Q};

    public ComboLevelMarker(Context context) {
        super(context, GOALS, ICONS, new int[]{IconIds.ICON_I_ALT, IconIds.ICON_J_ALT, IconIds.ICON_K_ALT, IconIds.ICON_L_ALT}, 3);
    }

    @Override
    protected int getKind() {
        return 2;
    }

    @Override
    protected int getUnitPlural() {
        return R.plurals.ach_unit_days;
    }

    @Override
    public int getTypeId() {
        return 2;
    }
}
