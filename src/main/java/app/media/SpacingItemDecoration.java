/*
 * Gives every RecyclerView item with an adapter position the same margins, set in dp and converted
 * once to pixels.
 */
package app.media;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private Rect offsets;  // unit = px

    public SpacingItemDecoration(Context context, float left, float top, float right, float bottom) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels are dp times density, truncated by the int cast: 8 dp at density 2.75 gives 22
        // px, and 5 dp gives 13.
        offsets = new Rect((int) (left * metrics.density), (int) (top * metrics.density),  (int) (right * metrics.density),  (int) (bottom * metrics.density));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position keep outRect as it was passed in.
        if (position == -1) {
            return;
        }
        outRect.set(offsets);
    }
}
