/*
 * Callback through which list rows report taps and value changes.
 */
package app.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项内交互监听
 */
public interface OnItemActionListener {
    void onItemAction(RecyclerView.Adapter adapter, int position, Object arg);
}
