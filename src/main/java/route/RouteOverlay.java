/*
 * A view that draws a route line and up to three marker bitmaps over whatever lies beneath it. The
 * caller converts coordinates to view pixels and passes a Path plus start, end and current points
 * to setRoute. setLineStyle and setMarkerIcons set how these look. Every setter calls invalidate.
 * onDraw paints the line first and then the markers in start, end, current order, so the
 * current-position icon lies on top.
 */
package route;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Draws a route already projected to view pixels (a Path), with start, end and current-position
 * icons centred on their points. Sits on top of the map in RouteTrackerView.
 */
public class RouteOverlay extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Indexed the same way as points (0 start, 1 end, 2 current); a marker is drawn only when both
     * its bitmap and its point are set.
     */
    private final Bitmap[] icons = new Bitmap[3];
    private Path path;
    private final float[][] points = new float[3][];

    public RouteOverlay(Context context) {
        super(context);
        // Stroke only, so a closed route is not filled; round caps and joins soften the line's
        // ends and corners.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Icon resources for the start, end and current point; 0 leaves that point without icon. */
    public void setMarkerIcons(Context context, int startRes, int endRes, int currentRes) {
        int[] res = {startRes, endRes, currentRes};
        for (int i = 0; i < res.length; i++) {
            // Decoded again on every call; a resource that cannot be decoded also gives null and
            // hides that marker.
            icons[i] = res[i] != 0 ? BitmapFactory.decodeResource(context.getResources(), res[i]) : null;
        }
        invalidate();
    }

    public void setLineStyle(int color, float width) {
        linePaint.setColor(color);
        linePaint.setStrokeWidth(width);
        invalidate();
    }

    /** The route path and its start, end and current points ({x, y}, each may be null). */
    public void setRoute(Path path, float[] start, float[] end, float[] current) {
        // The Path is kept by reference, so later changes to it show on the next redraw.
        this.path = path;
        points[0] = start;
        points[1] = end;
        points[2] = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path != null) {
            canvas.drawPath(path, linePaint);
        }
        for (int i = 0; i < icons.length; i++) {
            Bitmap icon = icons[i];
            float[] p = points[i];
            if (icon != null && p != null) {
                // Shifts by half the bitmap's size so that its centre, not its top-left corner,
                // sits on the point: a 40 px icon at (100, 200) is drawn from (80, 180).
                canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight() / 2f, null);
            }
        }
    }
}
