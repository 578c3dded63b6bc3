package app.tabs;

import annualreport.AnnualFragment;

import customtab.TabFactoryBase;

/**
 * Factory for bottom tabs whose pages are AnnualFragment.
 */
public interface BottomTabProvider extends TabFactoryBase<AnnualFragment> {
    BottomTab createTab();
}
