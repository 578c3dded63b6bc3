/*
 * Holds one ImageView centered in a FrameLayout at wrap-content size (-2 is WRAP_CONTENT and
 * gravity 17 is CENTER); setImageBitmap forwards to that inner view.
 */
package ads4;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ImageFrame extends FrameLayout {
    public final ImageView imageView;

    public ImageFrame(Context context) {
        super(context);
        ImageView imageView = new ImageView(context);
        this.imageView = imageView;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 17;
        addView(imageView, layoutParams);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.imageView.setImageBitmap(bitmap);
    }
}
