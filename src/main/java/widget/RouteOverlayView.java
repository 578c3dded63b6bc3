/*
 * A plain view that keeps a list of pixel points and draws them on every invalidate. The points
 * form a polyline, and the current position is drawn as a dot with a short tick toward the
 * bearing. All drawing is shifted by one offset, so a camera move can be followed by changing the
 * offset alone, without projecting each point again. setPoints and setCurrentPoint set the offset,
 * offsetRoute replaces it, and reset clears everything.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the live route in screen pixels over the map (LocationLiveTrackerView's overlay): the line
 * through the projected points, shifted by an offset that follows camera moves, and the current
 * position as a dot with a heading tick.
 */
public class RouteOverlayView extends View {
    /**
     * Pixel coordinates in the view's own space, before the offset is added.
     */
    private final List<Point> points = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Null means no dot or tick is drawn.
     */
    private Point current;
    /**
     * Degrees clockwise from straight up, as onDraw reads it.
     */
    private float bearing;
    private int offsetX;
    private int offsetY;

    public RouteOverlayView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        // Scaled by density, so the line is 6 dp wide. onDraw reuses this width as the dot's
        // radius.
        linePaint.setStrokeWidth(6 * density);
        linePaint.setColor(Color.parseColor("#33DF93"));
        dotPaint.setColor(Color.parseColor("#1151F9"));
        dotPaint.setStrokeWidth(2 * density);
    }

    /** Appends a projected point, which becomes the current position. */
    public void addPoint(Point point, float bearing, boolean redraw) {
        points.add(point);
        current = point;
        this.bearing = bearing;
        // With redraw false, the point is stored but not shown until the view is invalidated some
        // other way.
        if (redraw) {
            invalidate();
        }
    }

    /** Replaces the route with points projected earlier, shifted by (x, y) to the camera now. */
    public void setPoints(List<Point> list, float bearing, int x, int y) {
        points.clear();
        points.addAll(list);
        // The list's last point becomes the current position. An empty list removes the dot.
        current = list.isEmpty() ? null : list.get(list.size() - 1);
        this.bearing = bearing;
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    /** Shows only the current position (no route yet). */
    public void setCurrentPoint(Point point, float bearing) {
        current = point;
        this.bearing = bearing;
        // A zero offset means the point is taken as projected for the current camera.
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    /** Shift of the drawn route, in pixels, since its points were projected. */
    public void offsetRoute(int x, int y) {
        // Replaces the offset rather than adding to it: x and y are the total shift since the
        // points were projected.
        offsetX = x;
        offsetY = y;
        invalidate();
    }

    public void reset() {
        points.clear();
        current = null;
        offsetX = 0;
        offsetY = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        // A single point makes no line, so only the dot shows.
        if (points.size() > 1) {
            path.reset();
            path.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
            canvas.drawPath(path, linePaint);
        }
        if (current != null) {
            // The dot's radius equals the line width, and the heading tick is twice that long.
            float radius = linePaint.getStrokeWidth();
            canvas.drawCircle(current.x, current.y, radius, dotPaint);
            double rad = Math.toRadians(bearing);
            // Screen y grows downward, so the tick ends at (x + 2r·sin, y − 2r·cos). Bearing 0
            // points up and 90 points right.
            canvas.drawLine(current.x, current.y, (float) (current.x + 2 * radius * Math.sin(rad)),
                    (float) (current.y - 2 * radius * Math.cos(rad)), dotPaint);
        }
        // Restoring removes the translate, so the offset does not carry into later drawing on the
        // same canvas.
        canvas.restore();
    }
}
