/*
 * Slot-4 NumberTrack labelling host metric kind 4 in miles, built like the kilometre track; both
 * report type id 4, so only one of the two is made for the slot.
 */
package picker;

import android.content.Context;

import app.achievement3.IconIds;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Total-distance track (slot 4) in miles, used while the host's isFirstRun (metric units) is off.
 */
public class TotalDistanceMarker extends NumberTrack {

    private static final int[] GOALS = {3, 13, 26, 62, 124, 310, 621, 1242, 3106};
    private static final int[] ICONS = {IconIds.ICON_LC_K, IconIds.ICON_LC_L, IconIds.ICON_LC_M, IconIds.ICON_LC_N, IconIds.ICON_LC_O, IconIds.ICON_LC_P, IconIds.ICON_LC_Q, IconIds.ICON_LC_R, IconIds.ICON_LC_S};

    public TotalDistanceMarker(Context context) {
        super(context, GOALS, ICONS, new int[]{IconIds.ICON_LC_K_ALT, IconIds.ICON_LC_L_ALT, IconIds.ICON_LC_M_ALT, IconIds.ICON_LC_N_ALT}, 3);
    }

    @Override
    protected int getKind() {
        return 4;
    }

    @Override
    protected int getUnitPlural() {
        return R.plurals.ach_unit_miles;
    }

    @Override
    public int getTypeId() {
        // Same id as TotalDistanceBoldMarker, so anything keyed by type id treats both as one
        // slot.
        return 4;
    }
}
