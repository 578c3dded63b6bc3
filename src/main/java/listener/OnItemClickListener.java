/*
 * Reports a tapped list row with its adapter, its position and its item.
 */
package listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told which row of a list adapter was tapped, with that row's item.
 */
public interface OnItemClickListener {
    void onItemClick(RecyclerView.Adapter adapter, int position, Object item);
}
