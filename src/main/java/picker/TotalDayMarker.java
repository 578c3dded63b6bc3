/*
 * Slot-3 NumberTrack reading host metric kind 3, with eight day thresholds, one level icon each,
 * labels in days, and three alt icons passed as step icons with step size 4.
 */
package picker;

import android.content.Context;

import app.achievement3.IconIds;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Active-days track (slot 3): levels are days with any steps.
 */
public class TotalDayMarker extends NumberTrack {

    /**
     * Must stay as long as ICONS, since thresholds and level icons are matched by index.
     */
    private static final int[] GOALS = {7, 30, 60, 100, 200, 365, 500, 1000};
    private static final int[] ICONS = {IconIds.ICON_R, IconIds.ICON_S, IconIds.ICON_T, IconIds.ICON_U, IconIds.ICON_V, IconIds.ICON_W, IconIds.ICON_X, IconIds.ICON_Y};

    public TotalDayMarker(Context context) {
        super(context, GOALS, ICONS, new int[]{IconIds.ICON_R_ALT, IconIds.ICON_S_ALT, IconIds.ICON_T_ALT}, 4);
    }

    @Override
    protected int getKind() {
        return 3;
    }

    @Override
    protected int getUnitPlural() {
        return R.plurals.ach_unit_days;
    }

    @Override
    public int getTypeId() {
        return 3;
    }
}
