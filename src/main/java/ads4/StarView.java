/*
 * Draws a filled five-pointed star in a square view. Each draw rebuilds one shared Path from half
 * the measured height. Every StarView also shares one Paint, so setColor on any instance recolors
 * them all.
 */
package ads4;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class StarView extends View {
    public static final Paint fillPaint;
    public static final Path starPath;

    public StarView(Context context) {
        super(context);
    }

    static {
        Paint paint = new Paint();
        fillPaint = paint;
        paint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(-1);
        starPath = new Path();
    }

    public static Path buildStarPath(float radius) {
        Path path = starPath;
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        double outer = radius;
        float diameter = radius * 2.0f;
        // Subtracting from the diameter flips y so it grows downward, which puts angle 0 at top
        // centre. With radius 10 the first point is (10, 0), and the first inner point, at 0.628
        // rad and radius 4.5, is about (12.65, 6.36).
        path.moveTo((float) (Math.sin(0.0d) * outer + outer), diameter - (float) (Math.cos(0.0d) * outer + outer));
        double inner = 0.45f * radius;
        path.lineTo((float) (Math.sin(0.6283185307179586d) * inner + outer), diameter - (float) (Math.cos(0.6283185307179586d) * inner + outer));
        // Outer points step by 1.2566 rad, a fifth of a turn, and each inner point sits half a
        // step later, giving ten alternating vertices.
        for (int i = 1; i < 5; i++) {
            double angle = i * 1.2566370614359172d;
            path.lineTo((float) (Math.sin(angle) * outer + outer), diameter - (float) (Math.cos(angle) * outer + outer));
            double angle2 = angle + 0.6283185307179586d;
            path.lineTo((float) (Math.sin(angle2) * inner + outer), diameter - (float) (Math.cos(angle2) * inner + outer));
        }

        path.close();
        return path;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float radius = getMeasuredHeight() / 2f;
        // A zero height would give a degenerate path, so drawing is skipped.
        if (radius == 0.0f) {
            return;
        }

        canvas.drawPath(buildStarPath(radius), fillPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the smaller spec size for both sides, so the star always fits a square.
        int min = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(min, min);
    }

    public void setColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }
}
