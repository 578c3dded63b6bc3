/*
 * Keeps one click listener shared by every row. Holders fetch it at tap time, so replacing it
 * affects existing rows, and null turns clicks off.
 */
package app.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter whose holders (BaseViewHolder2) report taps to one ItemClickListener.
 */
public abstract class BaseRecyclerAdapter<VH extends BaseViewHolder2<VH>, L extends ItemClickListener> extends RecyclerView.Adapter<VH> {
    private L itemClickListener;

    public void setOnItemClickListener(L listener) {
        itemClickListener = listener;
    }

    public L getOnItemClickListener() {
        return itemClickListener;
    }
}
