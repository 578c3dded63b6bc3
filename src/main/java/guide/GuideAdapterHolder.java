/*
 * Fills a ViewPager with guide pages. setItems installs a new PagerAdapter each time. For every
 * position the pager shows, that adapter asks the factory for a fresh page object and lets it
 * build that position's view. The view itself serves as the pager's key object for that page.
 */
package guide;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the guide pages into a ViewPager, one page object per item.
 */
public class GuideAdapterHolder<T extends GuidePage> {
    private final ViewPager viewPager;

    public GuideAdapterHolder(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setItems(final List<GuideItem> items, final ItemFactory<T> factory) {
        // The list is copied, so later changes to the caller's list do not change getCount while
        // the pager is showing.
        final List<GuideItem> pages = new ArrayList<>(items);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each instantiation makes a new page object, so page objects keep no state
                // between positions; the view is added to the container before it is returned.
                View view = factory.create().createView(container, pages.get(position));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The key object is the view from instantiateItem, so the cast always holds.
                container.removeView((View) object);
            }
        });
    }
}
