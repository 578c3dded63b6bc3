/*
 * Flattens sections into one list of rows for RecyclerView. A cached table maps each adapter
 * position to a section index and a position in the section, with -1 marking the header. It is
 * built lazily from the subclass counts on first use and dropped by
 * notifyAllSectionsDataSetChanged. View types pick the header or item factory, and binding stores
 * the section and position on the holder so StickyHeaderLayoutManager can read them.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A RecyclerView adapter over sections: each section is a header row followed by its item rows.
 * Subclasses give the section and item counts and create and bind the header and item holders;
 * the adapter maps adapter positions to (section, position in section). Footers are not shown.
 */
public abstract class StickyHeaderAdapter extends RecyclerView.Adapter<StickyHeaderAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    /** Per adapter position: section index and position in the section (-1 for the header). */
    private final ArrayList<int[]> rows = new ArrayList<>();

    public abstract int getSectionCount();

    public abstract int getItemCountInSection(int sectionIndex);

    public boolean hasHeader(int sectionIndex) {
        return true;
    }

    public boolean hasFooter(int sectionIndex) {
        return false;
    }

    /** Whether the section's header takes the sticky colour while its section is at the top. */
    public boolean isHeaderSticky(int sectionIndex) {
        return true;
    }

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void bindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType);

    public abstract void bindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int positionInSection, int itemType);

    /** Rebuilds the section index after the data changed and redraws every row. */
    public void notifyAllSectionsDataSetChanged() {
        // Clearing makes rows() rebuild from the current counts on the next query;
        // notifyDataSetChanged alone would leave the old table in place.
        rows.clear();
        notifyDataSetChanged();
    }

    private ArrayList<int[]> rows() {
        // An empty table counts as not built, so with no rows at all it is rebuilt on each call
        // and stays empty.
        if (rows.isEmpty()) {
            int sections = getSectionCount();
            for (int s = 0; s < sections; s++) {
                if (hasHeader(s)) {
                    // Example: two sections with headers holding 2 and 0 items give rows {0,-1},
                    // {0,0}, {0,1}, {1,-1}.
                    rows.add(new int[]{s, -1});
                }
                int count = getItemCountInSection(s);
                for (int i = 0; i < count; i++) {
                    rows.add(new int[]{s, i});
                }
            }
        }
        return rows;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only header rows carry a negative position, so the sign alone picks the view type.
        return rows().get(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both factories always receive type 0, so subclasses see one header type and one item
        // type.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] row = rows().get(position);
        // Stored on the holder for StickyHeaderLayoutManager, which reads them while colouring
        // headers.
        holder.section = row[0];
        holder.positionInSection = row[1];
        // Dispatch goes by the holder class the factories returned; each cast relies on header
        // factories returning HeaderViewHolder and item factories returning ItemViewHolder.
        if (holder instanceof HeaderViewHolder) {
            bindHeaderViewHolder((HeaderViewHolder) holder, row[0], 0);
        } else {
            bindItemViewHolder((ItemViewHolder) holder, row[0], row[1], 0);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both stay -1 until the holder is first bound.
         */
        int section = -1;
        int positionInSection = -1;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public int getSection() {
            return section;
        }

        public int getPositionInSection() {
            return positionInSection;
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
