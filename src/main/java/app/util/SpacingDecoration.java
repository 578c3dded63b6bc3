/*
 * Adds spacing around RecyclerView items, reading the LinearLayoutManager orientation on every
 * getItemOffsets call. Along the scroll axis, each item gets spacing on its trailing side, and the
 * first item also gets it on its leading side. This makes the gaps between neighbours equal to one
 * spacing, and both list ends get one spacing too. Across the axis, both sides always get spacing.
 * A non-zero startOffset or endOffset adds extra room before the first item or after the last.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing;
    private int verticalSpacing;
    private int startOffset;
    private int endOffset;

    /**
     * The values are written straight into outRect, so they are pixel sizes.
     */
    public SpacingDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // The cast needs a LinearLayoutManager or a subclass such as GridLayoutManager; any other
        // manager type throws ClassCastException. When there is no manager, the offsets are left
        // as the superclass set them.
        LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
        if (layoutManager == null) return;
        // When getOrientation() matches VERTICAL, bottom and side spacing are always set. Top spacing is set
        // only when getChildAdapterPosition returns 0, so neighbouring items are separated by a single verticalSpacing.
        if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {

            if (parent.getChildAdapterPosition(view) == 0 && startOffset != 0) {
                outRect.top = verticalSpacing + startOffset;
            } else if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = verticalSpacing;
            }

            // Example with verticalSpacing 8, no offsets and three items: item 0 gets top 8 and
            // bottom 8, and items 1 and 2 get bottom 8, so every gap and both ends measure 8.
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1 && endOffset != 0) {
                outRect.bottom = verticalSpacing + endOffset;
            } else {
                outRect.bottom = verticalSpacing;
            }

            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;

        } else {

            // The horizontal branch mirrors this: left spacing is always set, and right spacing
            // only when getChildAdapterPosition equals getItemCount() - 1.
            if (endOffset != 0 && parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.right = horizontalSpacing + endOffset;
            } else if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                outRect.right = horizontalSpacing;
            }

            // getChildAdapterPosition returns NO_POSITION (-1) for a view being removed, so such a
            // view gets only the plain left spacing.
            if (startOffset != 0 && parent.getChildAdapterPosition(view) == 0) {
                outRect.left = horizontalSpacing + startOffset;
            } else {
                outRect.left = horizontalSpacing;
            }

            outRect.top = verticalSpacing;
            outRect.bottom = verticalSpacing;

        }
    }
}
