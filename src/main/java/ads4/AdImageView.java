/*
 * Wraps a single ImageView in a FrameLayout, centres it at its natural size, and forwards bitmaps
 * to it.
 */
package ads4;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AdImageView extends FrameLayout {
    public final ImageView imageView;

    public AdImageView(Context context) {
        super(context);
        this.imageView = new ImageView(context);
        // -2 is WRAP_CONTENT for both dimensions and gravity 17 is CENTER, so the image keeps its
        // own size in the middle of the frame.
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        layoutParams.gravity = 17;
        addView(this.imageView, layoutParams);
    }

    public void setImageBitmap(Bitmap bmp) {
        this.imageView.setImageBitmap(bmp);
    }
}
