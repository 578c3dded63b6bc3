/*
 * Shows the feedback reasons as toggleable items in a RecyclerView. Each bind sets the item's text
 * and applies the selected or unselected pair from ButtonStyle. A click flips the item's selected
 * flag in the shared array, restyles that same view directly, and then reports the position to the
 * optional listener. Because the array is the one the activity passed in, the activity can read
 * selections straight from its ReasonItem objects.
 */
package feedback;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.lifecycle.TextDecoder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import kotlin.jvm.internal.Intrinsics;

public final class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

    /**
     * May be null, in which case getItemCount returns 0.
     */
    private final ReasonItem[] reasons;
    private final OnReasonClickListener listener;
    private final ButtonStyle style;

    public ReasonAdapter(ReasonItem[] reasons,
                  OnReasonClickListener listener,
                  ButtonStyle style) {
        this.reasons = reasons;
        this.listener = listener;
        this.style = style;
    }

    /**
     * Called after the toggle, so the item at the given position already holds its new selected
     * value.
     */
    public interface OnReasonClickListener {
        void onReasonClicked(int position);
    }

    public final class ReasonViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public ReasonViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, TextDecoder.decode("BWkRdw==", "testflag"));
            View typeView = itemView.findViewById(R.id.tv_type);
            Intrinsics.checkNotNullExpressionValue(typeView, TextDecoder.decode("BWkRd1xmAG4KVg5lEUIWSQMoYy5bZHF0Al8ReQNlKQ==", "testflag"));
            this.textView = (TextView) typeView;
        }

        public final TextView getTextView() {
            return this.textView;
        }
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, TextDecoder.decode("A2EGZRx0", "testflag"));
        // Inflated with attachToRoot false, since RecyclerView attaches item views itself.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_item_rcv_reason_type, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, TextDecoder.decode("FXIbbVpwCHILbhMuBW8BdAJ4RSkcaTFmloDDYQBvGl8HeQRlXiAZYRxlCXRKIAlhC3NUKQ==", "testflag"));
        return new ReasonViewHolder(inflate);
    }

    @Override
    public int getItemCount() {
        ReasonItem[] reasonItemArr = this.reasons;
        if (reasonItemArr != null) {
            return reasonItemArr.length;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(ReasonViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, TextDecoder.decode("G28YZBdy", "testflag"));
        ReasonItem[] reasonItemArr = this.reasons;
        // A null array gives a count of 0, so no bind ever reaches this check with null.
        Intrinsics.checkNotNull(reasonItemArr);
        ReasonItem reasonItem = reasonItemArr[position];
        holder.getTextView().setText(reasonItem.getText());
        applyStyle(holder.getTextView(), reasonItem.getSelected());
        // The click handler captures this bind's item and position. A rebind replaces it, so a
        // recycled view always toggles the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ReasonAdapter.onItemClick(reasonItem, ReasonAdapter.this, holder, position, view);
            }
        });
    }

    private static final void onItemClick(ReasonItem item, ReasonAdapter adapter, ReasonViewHolder holder, int position, View it) {
        Intrinsics.checkNotNullParameter(item, TextDecoder.decode("V2kAZW0=", "testflag"));
        Intrinsics.checkNotNullParameter(adapter, TextDecoder.decode("B2gdc1Yw", "testflag"));
        Intrinsics.checkNotNullParameter(holder, TextDecoder.decode("V2gbbBZlcg==", "testflag"));
        // Restyles the view in place instead of notifying the adapter, so a tap causes no rebind.
        item.setSelected(!item.getSelected());
        adapter.applyStyle(holder.getTextView(), item.getSelected());
        OnReasonClickListener onReasonClickListener = adapter.listener;
        if (onReasonClickListener != null) {
            onReasonClickListener.onReasonClicked(position);
        }
    }

    /**
     * Sets background and text color together, so a recycled view never keeps the other state's
     * look. A null TextView is ignored.
     */
    private final void applyStyle(TextView textView, boolean selected) {
        if (textView != null) {
            if (selected) {
                textView.setBackgroundResource(this.style.getSelectedBackground());
                textView.setTextColor(this.style.getSelectedTextColor());
            } else {
                textView.setBackgroundResource(this.style.getUnselectedBackground());
                textView.setTextColor(this.style.getUnselectedTextColor());
            }
        }
    }
}
