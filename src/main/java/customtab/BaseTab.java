/*
 * Subclasses supply the tab layout resource; a host sets the page list, then attach rebuilds the
 * TabLayout from it. Each tab's custom view carries a ViewHolder as its tag, which updateTab reads
 * later to restyle the tab. A selection change therefore runs from the internal listener to
 * updateTab to updateTabView. Colours and scales are fixed at construction.
 */
package customtab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import app.tab.TabPage;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Bottom tab bar of a tab host: one tab per page with its icon and title, the selected tab in the
 * selected colour and scale. A page that holds the tab bar attaches it here.
 */
public abstract class BaseTab<T extends TabPage> {

    /** The views of one tab. */
    public static class ViewHolder {
        public final TextView textView;
        public final ImageView iconView;
        public final LottieAnimationView animView;
        public final View indicatorView;

        /**
         * Any of the four views is null when the inflated layout lacks its id; the binding and
         * styling code checks textView and iconView before using them.
         */
        ViewHolder(View view) {
            textView = view.findViewById(R.id.tv_tab_title);
            iconView = view.findViewById(R.id.iv_tab_icon);
            animView = view.findViewById(R.id.lav_tab_anim);
            indicatorView = view.findViewById(R.id.v_tab_dot);
        }
    }

    private final int selectedColor;
    private final int unselectedColor;
    private final float selectedScale;
    private final float unselectedScale;
    /**
     * setPages replaces this list's contents, and getPages returns the live list, not a copy.
     */
    private final List<T> pages = new ArrayList<>();

    public BaseTab(int selectedColor, int unselectedColor, float selectedScale, float unselectedScale) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.selectedScale = selectedScale;
        this.unselectedScale = unselectedScale;
    }

    public abstract int getTabLayoutId(Context context);

    public void setPages(List<? extends T> newPages) {
        // Clearing first means repeated calls replace the pages instead of appending; a page
        // listed twice gets two tabs.
        pages.clear();
        pages.addAll(newPages);
    }

    public List<T> getPages() {
        return pages;
    }

    /**
     * Fills tabLayout with the pages' tabs and selects currentTab before listener is added, so the
     * listener hears only the user's choices. Without tab mode the bar is hidden.
     */
    public void attach(TabLayout tabLayout, boolean isTabMode, int currentTab, TabLayout.OnTabSelectedListener listener) {
        // Old listeners and tabs are removed first, so calling attach again neither duplicates
        // tabs nor leaves a listener on stale views. It also keeps the caller's listener from
        // hearing the rebuild.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        if (!isTabMode) {
            tabLayout.setVisibility(View.GONE);
            return;
        }
        tabLayout.setVisibility(View.VISIBLE);
        Context context = tabLayout.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (T page : pages) {
            // The TabLayout is passed as parent only for layout params; the view is attached later
            // by addTab.
            View view = inflater.inflate(getTabLayoutId(context), tabLayout, false);
            view.setTag(new ViewHolder(view));
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(view);
            ViewHolder holder = (ViewHolder) view.getTag();
            // A resource id of 0 means the page has no title or icon, so the layout's default
            // stays.
            if (holder.textView != null && page.getTitleResId() != 0) {
                holder.textView.setText(page.getTitleResId());
            }
            if (holder.iconView != null && page.getIconResId() != 0) {
                holder.iconView.setImageResource(page.getIconResId());
            }
            // Added unselected, so no tab is selected until currentTab is picked below.
            tabLayout.addTab(tab, false);
        }
        // An out-of-range currentTab gives null and leaves no tab selected. The loop below then
        // styles every tab as unselected, for example currentTab 5 with three pages.
        TabLayout.Tab selected = tabLayout.getTabAt(currentTab);
        if (selected != null) {
            selected.select();
        }
        // Every tab is styled explicitly because the selection above happened before the styling
        // listener existed.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            updateTab(tabLayout.getTabAt(i), i == currentTab);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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
        });
        if (listener != null) {
            tabLayout.addOnTabSelectedListener(listener);
        }
    }

    protected void updateTab(TabLayout.Tab tab, boolean selected) {
        // A null tab or a tab without a custom view is ignored. A custom view not built by attach
        // has no ViewHolder tag, so it is skipped too.
        View view = tab == null ? null : tab.getCustomView();
        if (view != null && view.getTag() instanceof ViewHolder) {
            updateTabView((ViewHolder) view.getTag(), selected);
        }
    }

    public void updateTabView(ViewHolder holder, boolean selected) {
        // The two states differ only in colour, scale and the icon's selected flag, so a
        // state-list drawable on the icon can react as well.
        int color = selected ? selectedColor : unselectedColor;
        float scale = selected ? selectedScale : unselectedScale;
        if (holder.textView != null) {
            holder.textView.setTextColor(color);
            holder.textView.setScaleX(scale);
            holder.textView.setScaleY(scale);
        }
        if (holder.iconView != null) {
            holder.iconView.setColorFilter(color);
            holder.iconView.setSelected(selected);
        }
    }
}
