/*
 * onClick looks up the adapter's listener on every tap and passes null as the item. The
 * constructor does not register the holder as the view's click listener, so that has to happen
 * elsewhere before taps arrive.
 */
package app.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row holder that hands a tap on its view to its adapter's ItemClickListener, with the row's
 * adapter position.
 */
public class BaseViewHolder2<T extends BaseViewHolder2<T>> extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final BaseRecyclerAdapter<T, ?> adapter;

    public BaseViewHolder2(View itemView, BaseRecyclerAdapter<T, ?> adapter) {
        super(itemView);
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        ItemClickListener listener = adapter == null ? null : adapter.getOnItemClickListener();
        if (listener != null) {
            // During removal or layout the position can be RecyclerView.NO_POSITION, which is -1.
            listener.onItemClick(this, getAdapterPosition(), null);
        }
    }
}
