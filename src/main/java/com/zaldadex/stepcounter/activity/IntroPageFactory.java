/*
 * Lazily creates the annual report's opening page at position 0, ahead of the Config pages, which
 * are numbered from 1.
 */
package com.zaldadex.stepcounter.activity;

import annualreport.AnnualReportStartFragment;
import annualreport.BasePositionFragment;
import kotlin.jvm.functions.Function0;

/**
 * Makes the annual report's first page (page 0).
 */
public class IntroPageFactory implements Function0<BasePositionFragment> {

    @Override
    public BasePositionFragment invoke() {
        return AnnualReportStartFragment.Companion.newInstance().setPos(0);
    }
}
