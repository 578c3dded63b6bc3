/*
 * Lazily creates the closing page of the annual report and gives it the next position after the
 * pages already in the list.
 */
package com.zaldadex.stepcounter.activity;

import java.util.List;

import annualreport.AnnualReportEndFragment;
import annualreport.BasePositionFragment;
import kotlin.jvm.functions.Function0;

/**
 * Makes the annual report's closing page, placed after the pages built so far.
 */
public class ClosingPageFactory implements Function0<BasePositionFragment> {
    private final List<BasePositionFragment> pages;

    public ClosingPageFactory(List<BasePositionFragment> pages) {
        this.pages = pages;
    }

    @Override
    public BasePositionFragment invoke() {
        // The size is read when invoke runs, not when the factory is built, so pages added in the
        // meantime count. With 6 pages, this page gets position 6.
        return AnnualReportEndFragment.Companion.newInstance().setPos(pages.size());
    }
}
