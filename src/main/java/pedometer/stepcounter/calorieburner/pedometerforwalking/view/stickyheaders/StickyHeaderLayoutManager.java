/*
 * A vertical LinearLayoutManager that recolours header rows after every completed layout and every
 * vertical scroll. Each pass walks the attached children in child order, takes the section of the
 * first StickyHeaderAdapter row as the top section, and gives that section's header the sticky
 * colour when the adapter allows it. Every other header gets the scroll colour. The RecyclerView
 * captured on attach is what maps child views to their holders.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view.stickyheaders;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays out a StickyHeaderAdapter's rows in one vertical list. The header of the section at the
 * top of the list gets the sticky colour, the other headers the scrolling colour.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {
    private final int stickyColor;
    private final int scrollColor;
    private RecyclerView recyclerView;

    public StickyHeaderLayoutManager(int stickyColor, int scrollColor) {
        super(null, RecyclerView.VERTICAL, false);
        this.stickyColor = stickyColor;
        this.scrollColor = scrollColor;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Until attach recyclerView is null, so colorHeaders finds no holders and changes nothing.
        recyclerView = view;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        colorHeaders();
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Colouring after the scroll makes colours match the rows' new positions.
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);
        colorHeaders();
        return scrolled;
    }

    private void colorHeaders() {
        int topSection = -1;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            RecyclerView.ViewHolder holder = child == null || recyclerView == null ? null : recyclerView.getChildViewHolder(child);
            if (!(holder instanceof StickyHeaderAdapter.ViewHolder)) {
                continue;
            }
            StickyHeaderAdapter.ViewHolder row = (StickyHeaderAdapter.ViewHolder) holder;
            // The first section row found fixes the top section for the rest of the pass.
            if (topSection < 0) {
                topSection = row.getSection();
            }
            if (row instanceof StickyHeaderAdapter.HeaderViewHolder) {
                // The header of the top section is sticky only while it is still attached, and
                // only if the adapter's isHeaderSticky agrees.
                boolean sticky = row.getSection() == topSection
                        && ((StickyHeaderAdapter) recyclerView.getAdapter()).isHeaderSticky(row.getSection());
                child.setBackgroundColor(sticky ? stickyColor : scrollColor);
            }
        }
    }
}
