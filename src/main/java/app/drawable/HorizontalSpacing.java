/*
 * Item decoration that puts the same space on the left and right of every RecyclerView item, so
 * neighbouring items end up twice that space apart.
 */
package app.drawable;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalSpacing extends RecyclerView.ItemDecoration {

    private final int space;

    public HorizontalSpacing(int space) {
        super();
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
    }
}
