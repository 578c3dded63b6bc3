/*
 * Lazily creates the report page for one Config, placed after the intro page.
 */
package com.zaldadex.stepcounter.activity;

import annualreport.AnnualReportFragment;
import annualreport.BasePositionFragment;
import app.track.Config;
import kotlin.jvm.functions.Function0;

/**
 * Makes the annual report page of one figure (page index + 1).
 */
public class ConfigPageFactory implements Function0<BasePositionFragment> {
    private final Config config;
    private final int index;

    public ConfigPageFactory(Config config, int index) {
        this.config = config;
        this.index = index;
    }

    @Override
    public BasePositionFragment invoke() {
        // Position 0 belongs to the intro page, so index 0 gets position 1 and index 4 gets
        // position 5.
        return AnnualReportFragment.Companion.newInstance(config).setPos(index + 1);
    }
}
