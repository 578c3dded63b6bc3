/*
 * Supplies BottomTab instances for the fragment-based tab factory.
 */
package app.tabs;

import annualreport.BasePositionFragment;

import customtab.TabFactoryBase;

public interface BottomTabProvider extends TabFactoryBase<BasePositionFragment> {
    BottomTab createTab();
}
