/*
 * Slot-0 NumberTrack that reads host metric kind 1 and labels levels in steps; its thresholds and
 * level icons come from GoalTables, and the four alt icons are passed as step icons with step size
 * 4.
 */
package picker;

import android.content.Context;

import app.achievement3.IconIds;
import app.thresholds.GoalTables;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Total-steps track (slot 0): levels are lifetime step totals.
 */
public class BestCacheBundle extends NumberTrack {

    public BestCacheBundle(Context context) {
        super(context, GoalTables.calorieGoals, GoalTables.titleIds, new int[]{IconIds.ICON_LC_A_SET1, IconIds.ICON_LC_B_SET1, IconIds.ICON_LC_C_SET1, IconIds.ICON_LC_D_SET1}, 4);
    }

    @Override
    protected int getKind() {
        return 1;
    }

    @Override
    protected int getUnitPlural() {
        return R.plurals.ach_unit_steps;
    }

    @Override
    public int getTypeId() {
        return 0;
    }
}
