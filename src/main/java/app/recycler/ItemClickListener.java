/*
 * BaseViewHolder2 calls this with the holder, its adapter position and a null item.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row of a BaseRecyclerAdapter is tapped.
 */
public interface ItemClickListener {
    void onItemClick(RecyclerView.ViewHolder holder, int position, Object item);
}
