package guide;

import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The view of one guide page: the picture above its caption.
 */
public class GuidePage {
    /**
     * Builds the page's view in code: a vertical layout with the image above the caption, centred
     * horizontally.
     */
    public LinearLayout createView(ViewGroup parent, GuideItem item) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView image = new ImageView(parent.getContext());
        // A null or missing file leaves the ImageView empty. The caption still shows.
        if (item.image != null && item.image.exists()) {
            // The file is decoded at full size on the calling thread.
            image.setImageBitmap(BitmapFactory.decodeFile(item.image.getAbsolutePath()));
        }
        // A height of 0 with weight 1 makes the image take all the height the caption leaves.
        layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView text = new TextView(parent.getContext());
        text.setText(item.text);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);
        return layout;
    }
}
