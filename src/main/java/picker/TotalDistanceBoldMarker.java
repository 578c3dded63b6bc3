/*
 * Slot-4 NumberTrack labelling host metric kind 4 in kilometres. It shares its icons, step icons,
 * step size and type id with TotalDistanceMarker, so only the thresholds and the unit differ.
 */
package picker;

import android.content.Context;

import app.achievement3.IconIds;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Total-distance track (slot 4) in kilometres, used while the host's isFirstRun (metric units) is on.
 */
public class TotalDistanceBoldMarker extends NumberTrack {

    /**
     * Same count and order as TotalDistanceMarker's goals, so both tracks have the same nine
     * levels and share ICONS level for level.
     */
    private static final int[] GOALS = {5, 21, 42, 100, 200, 500, 1000, 2000, 5000};
    private static final int[] ICONS = {IconIds.ICON_LC_K, IconIds.ICON_LC_L, IconIds.ICON_LC_M, IconIds.ICON_LC_N, IconIds.ICON_LC_O, IconIds.ICON_LC_P, IconIds.ICON_LC_Q, IconIds.ICON_LC_R, IconIds.ICON_LC_S};

    public TotalDistanceBoldMarker(Context context) {
        super(context, GOALS, ICONS, new int[]{IconIds.ICON_LC_K_ALT, IconIds.ICON_LC_L_ALT, IconIds.ICON_LC_M_ALT, IconIds.ICON_LC_N_ALT}, 3);
    }

    @Override
    protected int getKind() {
        return 4;
    }

    @Override
    protected int getUnitPlural() {
        return R.plurals.ach_unit_km;
    }

    @Override
    public int getTypeId() {
        return 4;
    }
}
