/*
 * Snaps a horizontal RecyclerView to whole items through LinearSnapHelper and can also jump it
 * straight to a given position. attachTo must run first, because it stores the RecyclerView that
 * snapToPosition later reads and attaches the snap behavior in the same step.
 */
package app.snap;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Snaps a horizontal badge row to whole items, and jumps the row to a given item.
 */
public class SnapHelperWithMargin extends LinearSnapHelper {
    private RecyclerView recyclerView;

    public void attachTo(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        attachToRecyclerView(recyclerView);
    }

    /** Scrolls the row so that the item at position starts at the row's left edge. */
    public void snapToPosition(int position) {
        if (recyclerView == null || position < 0) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With a LinearLayoutManager, an offset of 0 lines the item up with the start edge. Any
        // other manager only scrolls until the item is visible.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }
}
