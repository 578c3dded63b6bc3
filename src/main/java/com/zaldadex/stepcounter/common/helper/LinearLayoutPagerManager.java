/*
 * Sizes RecyclerView children so that pageSize of them fill the list's width or height together,
 * by stamping each child's size along the layout axis in every layout-params hook.
 * calculatePageSize divides the current extent by pageSize. checkLayoutParams rejects params whose
 * width differs from that value, so RecyclerView regenerates them through generateLayoutParams.
 */
package com.zaldadex.stepcounter.common.helper;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutPagerManager extends LinearLayoutManager {
    private int pageSize;

    public LinearLayoutPagerManager(Context context, int orientation, boolean reverseLayout, int pageSize) {
        super(context, orientation, reverseLayout);
        this.pageSize = pageSize;
    }

    /**
     * Rounded share of the extent per item: width 1080 with pageSize 3 gives 360, and width 1000
     * with pageSize 3 gives 333.
     */
    private int calculatePageSize() {
        int size = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
        return Math.round((float) size / pageSize);
    }

    private RecyclerView.LayoutParams applyPageSize(RecyclerView.LayoutParams layoutParams) {
        int size = calculatePageSize();
        if (getOrientation() == HORIZONTAL) {
            layoutParams.width = size;
        } else {
            layoutParams.height = size;
        }
        return layoutParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyPageSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return applyPageSize(super.generateLayoutParams(layoutParams));
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams layoutParams) {
        return super.checkLayoutParams(layoutParams) && layoutParams.width == calculatePageSize();
    }
}
