/*
 * Selects a TabLayout tab by index and returns true only when select was called. A null layout, a
 * negative or missing index, or an already selected tab without force all give false.
 */
package app.tabs;

import com.google.android.material.tabs.TabLayout;

public class TabSelector {

    public static boolean selectTabAt(TabLayout tabLayout, int index, boolean force) {
        if (tabLayout != null && index >= 0) {
            if (!force && index == tabLayout.getSelectedTabPosition()) {
                return false;
            }

            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.select();
                return true;
            }
        }
        return false;
    }
}
