package app.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.timing.ViewConfig;

/**
 * Spaces settings rows by group: rows that share a ViewConfig index sit together, a new index
 * starts after a gap. Sizes are in dp: above the first row, between groups, below the last row.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final List<ViewConfig> items;
    private final int top;
    private final int groupGap;
    private final int bottom;

    public SpacingItemDecoration(Context context, List<ViewConfig> items, float top, float groupGap, float bottom) {
        float density = context.getResources().getDisplayMetrics().density;
        this.items = items;
        this.top = (int) (top * density);
        this.groupGap = (int) (groupGap * density);
        this.bottom = (int) (bottom * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0 || position >= items.size()) {
            return;
        }
        if (position == 0) {
            outRect.top = top;
        } else if (items.get(position).getIndex() != items.get(position - 1).getIndex()) {
            outRect.top = groupGap;
        }
        if (position == items.size() - 1) {
            outRect.bottom = bottom;
        }
    }
}
