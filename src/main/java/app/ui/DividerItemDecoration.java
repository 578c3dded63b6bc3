/*
 * RecyclerView decoration that draws a divider under each attached child except the last. Each
 * divider spans the list width minus the padding and a fixed inset on both sides.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{

    private Drawable divider;
    private int inset;

    public DividerItemDecoration(Drawable divider, int inset)
    {
        this.divider = divider;
        this.inset = inset;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state)
    {
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        int childCount = parent.getChildCount();
        // Stops at childCount - 2 so that no divider follows the final attached child; with 0 or 1
        // children nothing is drawn.
        for (int i = 0; i <= childCount - 2; i++)
        {
            View child = parent.getChildAt(i);
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
