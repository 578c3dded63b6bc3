/*
 * Implemented by the app, so share cards can get the chart data string and a bitmap for a resource
 * id.
 */
package share;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * What share cards need from the app: the chart line and the images.
 */
public interface ShareConfig {
    String buildChartData();

    Bitmap getBitmap(Context context, int resid);
}
