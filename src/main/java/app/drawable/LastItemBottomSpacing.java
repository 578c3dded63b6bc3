/*
 * Item decoration that gives only the last adapter item a bottom offset of the inset passed to the
 * constructor, adding space after the end of the list.
 */
package app.drawable;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LastItemBottomSpacing extends RecyclerView.ItemDecoration {

    private Rect bottomRect;
    private int bottomInset;

    public LastItemBottomSpacing(Context context, int bottom) {
        bottomInset = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int next = parent.getChildAdapterPosition(view);
        // Children without a known adapter position, or a list with no adapter, get no offset.
        if (next == RecyclerView.NO_POSITION) {
            return;
        }
        if (parent.getAdapter() == null) {
            return;
        }
        if (next == parent.getAdapter().getItemCount() - 1) {
            outRect.set(bottomRect = new Rect(0, 0, 0, bottomInset));
        }
    }
}
