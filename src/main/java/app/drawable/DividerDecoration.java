/*
 * Adds a fixed-size gap after each RecyclerView item along a linear orientation and paints that
 * gap beneath the items. getItemOffsets reserves the space and onDraw fills it. Each pass draws
 * the theme's listDivider drawable and, when the decoration was built with a color, a solid
 * rectangle over it. The two-argument constructor leaves the paint null and the size at 2 pixels.
 */
package app.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lifecycle.TextDecoder;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider,
    };

    private Drawable divider;
    private int orientation;
    private int dividerSize = 2;
    private Paint paint;

    /**
     * In this variant the colored rectangle is drawn on top of the theme drawable, in the same
     * bounds.
     */
    public DividerDecoration(Context context, int orientation, int dividerSize, int color) {
        this(context, orientation);
        this.dividerSize = dividerSize;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public DividerDecoration(Context context, int orientation) {
        // Only the two LinearLayoutManager orientations are accepted; any other value throws.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException(TextDecoder.decode("m6_D6MyTjIXL5sqjgaHB5_2E1I-w5sqwm7yB", "testflag"));
        }
        this.orientation = orientation;
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        // This is null when the theme defines no listDivider, and drawing then skips it.
        divider = a.getDrawable(0);
        a.recycle();
    }

    /**
     * Spans the parent's width inside its padding. Each divider starts at the child's bottom plus
     * its bottom margin, so a child ending at 300 with margin 4 and size 2 gets 304 to 306.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * Mirrors drawVertical sideways: the full padded height, starting after each child's right
     * margin.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        // With no adapter the exception is caught and num stays 0, so only a view without an
        // adapter position (-1) gets an offset; otherwise every item, the last one included, gets
        // space after it.
        int num = 0;
        try {
            num = parent.getAdapter().getItemCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pos < num) {
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Space goes below the item for vertical lists and to its right otherwise.
                outRect.set(0, 0, 0, dividerSize);
            } else {
                outRect.set(0, 0, dividerSize, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Item decorations' onDraw runs before the items draw, so dividers sit under item content.
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
