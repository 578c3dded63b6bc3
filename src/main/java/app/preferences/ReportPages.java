/*
 * Works like ReportPagerAdapter but accepts any Fragment subtype. Pages are looked up by position
 * in the caller's list, which is kept by reference. Only the visible page is resumed.
 */
package app.preferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of page fragments.
 */
public class ReportPages extends FragmentPagerAdapter {
    private final List<? extends Fragment> pages;

    public ReportPages(FragmentManager fm, List<? extends Fragment> pages) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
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
