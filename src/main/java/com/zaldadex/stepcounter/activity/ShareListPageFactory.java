/*
 * Lazily creates the annual report's share page, placed after the pages in the shared list.
 */
package com.zaldadex.stepcounter.activity;

import java.util.List;

import annualreport.AnnualReportShareFragment;
import annualreport.BasePositionFragment;
import kotlin.jvm.functions.Function0;

/**
 * Makes the annual report's share page, placed after the pages built so far.
 */
public class ShareListPageFactory implements Function0<BasePositionFragment> {
    private final List<BasePositionFragment> pages;

    public ShareListPageFactory(List<BasePositionFragment> pages) {
        this.pages = pages;
    }

    @Override
    public BasePositionFragment invoke() {
        // The list size is read when invoke runs: with 7 pages already built, the share page gets
        // position 7.
        return AnnualReportShareFragment.Companion.newInstance().setPos(pages.size());
    }
}
