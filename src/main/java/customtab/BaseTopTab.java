/*
 * The tabs must already exist, usually made by linking the TabLayout to a pager. bindTabs replaces
 * each tab's view with the subclass layout and registers this object as the selection listener.
 * Styling looks up the android.R.id.text1 TextView in the custom view each time, so a layout
 * without that id is never styled.
 */
package customtab;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;

import app.tab.TabPage;

/**
 * Top tabs of a pager: one text tab per page, the selected one in the selected colour and size.
 */
public abstract class BaseTopTab<T extends TabPage> implements TabLayout.OnTabSelectedListener {

    /** What a page tells the top tabs about itself. */
    public interface TabCallback {
        default String getPageName() {
            return "";
        }

        default String getScreenTag() {
            return "";
        }
    }

    private final int selectedColor;
    private final int unselectedColor;
    private final int selectedTextSize;
    private final int unselectedTextSize;
    private final boolean boldSelected;

    public BaseTopTab(int selectedColor, int unselectedColor, int selectedTextSize, int unselectedTextSize, boolean boldSelected) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.selectedTextSize = selectedTextSize;
        this.unselectedTextSize = unselectedTextSize;
        this.boldSelected = boldSelected;
    }

    public abstract int getLayoutId();

    /** Gives each tab of tabLayout (already set up with its pager) the custom view of its page. */
    public void bindTabs(TabLayout tabLayout, List<? extends T> pages) {
        LayoutInflater inflater = LayoutInflater.from(tabLayout.getContext());
        // Stops at the shorter of tabs and pages, so extra tabs keep their default view and extra
        // pages are ignored.
        for (int i = 0; i < tabLayout.getTabCount() && i < pages.size(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            // Inflated without a parent, so the layout root's XML layout params are not applied.
            View view = inflater.inflate(getLayoutId(), null);
            TextView textView = view.findViewById(android.R.id.text1);
            int titleRes = pages.get(i).getTitleResId();
            if (textView != null && titleRes != 0) {
                textView.setText(titleRes);
            }
            tab.setCustomView(view);
            // Styled from the tab's current state, because binding fires no selection event for
            // the tab that is already selected.
            updateTab(tab, tab.isSelected());
        }
        // Removing before adding keeps a repeated bindTabs from registering this listener twice.
        tabLayout.removeOnTabSelectedListener(this);
        tabLayout.addOnTabSelectedListener(this);
    }

    protected void updateTab(TabLayout.Tab tab, boolean selected) {
        View view = tab.getCustomView();
        TextView textView = view == null ? null : view.findViewById(android.R.id.text1);
        if (textView == null) {
            return;
        }
        textView.setTextColor(selected ? selectedColor : unselectedColor);
        // Sizes are applied as pixels, so the constructor's sizes must already be converted from
        // dp or sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize : unselectedTextSize);
        textView.getPaint().setFakeBoldText(selected && boldSelected);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        updateTab(tab, true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        updateTab(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
