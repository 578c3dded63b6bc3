/*
 * Feeds a ViewPager from the caller's list of BasePositionFragment pages. getItem indexes the list
 * directly and getCount returns its size. The list is kept by reference, not copied. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
 */
package app.preferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import annualreport.BasePositionFragment;

/**
 * Pages of the annual report, one fragment per page in list order.
 */
public class ReportPagerAdapter extends FragmentPagerAdapter {
    private final List<BasePositionFragment> pages;

    public ReportPagerAdapter(FragmentManager fragmentManager, List<BasePositionFragment> pages) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
