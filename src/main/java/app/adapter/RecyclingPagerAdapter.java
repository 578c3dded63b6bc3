/*
 * Pages of a ViewPager are plain views wrapped in holders and reused through per-type stacks.
 * instantiateItem pops a parked holder of the position's type or creates a new one, binds it and
 * adds its view. destroyItem removes the view and pushes the holder back onto its stack.
 * Subclasses supply creation, binding and the page count.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * 简化View，直接重用内部的所有View，不与Fragment做关联
 */
public abstract class RecyclingPagerAdapter<VH extends RecyclingPagerAdapter.PageHolder> extends PagerAdapter {

    /**
     * Parked holders per view type. A stack grows as pages are destroyed and shrinks only when a
     * holder is reused.
     */
    Map<Integer, ArrayDeque<VH>> viewPool = new HashMap<>();

    /**
     * Creates and stores an empty stack the first time a type is seen.
     */
    private ArrayDeque<VH> getPool(int viewType) {
        ArrayDeque<VH> holders = viewPool.get(viewType);
        if (holders == null) {
            holders = new ArrayDeque<>();
            viewPool.put(viewType, holders);
        }
        return holders;
    }

    public abstract VH createView(ViewGroup container, int viewType);

    public abstract void bindView(VH view, int position);

    public int getViewType(int position) {
        return 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageHolder holder = (PageHolder) object;
        container.removeView(holder.view);
        int viewType = getViewType(position);
        // The type is recomputed from the position, so getViewType must return the same type for a
        // position as when its page was created.
        getPool(viewType).push((VH)holder);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int viewType = getViewType(position);
        VH holder = getPool(viewType).size() > 0 ? getPool(viewType).pop() : null;
        if (holder == null) {
            holder = createView(container, viewType);
        }
        bindView(holder, position);
        container.addView(holder.view);
        return holder;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The holder is the page's key object and is matched to its view by identity.
        return view == ((PageHolder)object).view;
    }

    public static class PageHolder {
        View view;

        PageHolder(View v) {
            view = v;
        }
    }
}
