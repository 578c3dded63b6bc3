/*
 * Configures top tabs with a fixed blue, a theme-resolved primary text color and two dimension
 * sizes in pixels, and inflates custom_top_tab.
 */
package app.tabs;

import android.content.Context;

import androidx.core.content.ContextCompat;

import annualreport.BasePositionFragment;

import customtab.BaseTopTab;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.workout2.ThemeUtils;

public class TopTab extends BaseTopTab<BasePositionFragment> {

    /**
     * getDimensionPixelSize converts both dimension resources to whole pixels for the current
     * screen density.
     */
    public TopTab(Context context) {
        super(ContextCompat.getColor(context, R.color.blue_1478ef),
                ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.textColorPrimary)),
                context.getResources().getDimensionPixelSize(R.dimen.cm_dp_16),
                context.getResources().getDimensionPixelSize(R.dimen.cm_dp_13), true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.custom_top_tab;
    }
}
