/*
 * Adds a transient overlay to a container and runs a limited number of animation cycles on it.
 * attachRipple inserts a RippleView2 child into a FrameLayout, RelativeLayout or ConstraintLayout
 * and calls setAnimator. Each 400 ms cycle animates a float value on the view from 0 to a quarter
 * of the container's width; outside legacy mode, animateColor also fades a gray rounded background
 * in and out. When a cycle ends, a RippleRunnable is posted to start the next cycle one second
 * later if the view is still attached. Once activeAnimations reaches the retry limit, the pending
 * runnable is cancelled and the view removes itself; the listeners and the runnable hold the view
 * through weak references.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.lifecycle.TextDecoder;

import java.lang.ref.WeakReference;

public class RippleView2 extends View {
    /**
     * Shared by every instance; when true, the overlay sits behind the other children with a solid
     * background and the alpha fade is skipped.
     */
    private static boolean sLegacyMode;

    /**
     * Posted one second after each cycle ends. It holds the view weakly, so a pending post does
     * not keep a discarded view alive.
     */
    static class RippleRunnable implements Runnable {
        final WeakReference<RippleView2> viewRef;

        public RippleRunnable(RippleView2 view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void run() {
            RippleView2 view = viewRef.get();
            if (view != null) {
                // When detached, it clears the task and the counter instead of starting another
                // cycle.
                if (view.attached) {
                    RippleView2.setAnimator(view);
                } else {
                    view.cleanupTask = null;
                    view.activeAnimations = 0;
                }
            }
        }
    }

    /**
     * Cycles started since the last reset; compared with the retry limit at the end of each cycle.
     */
    private int activeAnimations;
    private int bgAlpha;
    RippleRunnable cleanupTask;
    private float bottomLeftRadius = 0.0F, bottomRightRadius = 0.0F, topLeftRadius = 0.0F, topRightRadius = 0.0F;
    /**
     * Set by onAttachedToWindow and cleared by onDetachedFromWindow; RippleRunnable reads it to
     * decide whether to continue.
     */
    private boolean attached = false;
    private int endColor = Color.parseColor(TextDecoder.decode("", ""));
    private int height;
    private Paint paint;
    private float radius;
    private int startColor = Color.parseColor(TextDecoder.decode("", ""));
    private int width;
    /**
     * Container width at attach time; the float animation ends at a quarter of it, using integer
     * division (e.g. 301 px gives 75).
     */
    private int initialWidth;
    private int maxRetryCount = 3;

    public static void attachRipple(View view, int maxRetryCount, Float topLeftRadius, Float topRightRadius, Float bottomLeftRadius, Float bottomRightRadius) {
        // Any other view type returns without adding anything. The layout params copy the
        // container's current size, which is 0×0 before it has been laid out.
        ViewGroup.LayoutParams layoutParams;
        if (view instanceof FrameLayout) {
            int width = view.getWidth();
            int height = view.getHeight();
            layoutParams = new FrameLayout.LayoutParams(width, height);
        } else if (view instanceof RelativeLayout) {
            int width2 = view.getWidth();
            int height2 = view.getHeight();
            layoutParams = new RelativeLayout.LayoutParams(width2, height2);
        } else if (view instanceof ConstraintLayout) {
            int width3 = view.getWidth();
            int height3 = view.getHeight();
            layoutParams = new ConstraintLayout.LayoutParams(width3, height3);
        } else {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        int i = 0;
        int childCount = viewGroup.getChildCount();
        // Only the first existing RippleView2 child is removed, so a new attach replaces the
        // previous overlay.
        while (true) {
            if (i >= childCount) {
                break;
            }
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof RippleView2) {
                viewGroup.removeView(childAt);
                break;
            }
            i++;
        }
        RippleView2 rippleView = new RippleView2(view.getContext());
        rippleView.setClickable(false);
        rippleView.setMaxRetryCount(maxRetryCount);
        rippleView.initialWidth = view.getWidth();
        RippleRunnable rippleRunnable = new RippleRunnable(rippleView);
        rippleView.cleanupTask = rippleRunnable;
        // Legacy mode gives the overlay a solid endColor background and inserts it at index 0,
        // behind the other children; otherwise index -1 appends it on top.
        if (sLegacyMode) {
            rippleView.setBackgroundColor(rippleView.endColor);
        }
        // The radius arguments are boxed, so null for any of them fails when unboxed into these
        // float setters.
        rippleView.setTopLeftRadius(topLeftRadius);
        rippleView.setTopRightRadius(topRightRadius);
        rippleView.setBottomLeftRadius(bottomLeftRadius);
        rippleView.setBottomRightRadius(bottomRightRadius);
        ((ViewGroup) view).addView(rippleView, !sLegacyMode ? -1 : 0, layoutParams);
        setAnimator(rippleView);
    }

    public static void attachRippleDefault(View view, Float topLeftRadius, Float topRightRadius, Float bottomLeftRadius, Float bottomRightRadius) {
        attachRipple(view, 3, topLeftRadius, topRightRadius, bottomLeftRadius, bottomRightRadius);
    }

    public static void animateColor(RippleView2 rippleView2, int fromAlpha, int toAlpha) {
        // Runs a 200 ms linear int animation between the two alpha values. Each frame builds a new
        // rectangle GradientDrawable (shape 0) in gray 180,180,180 at the animated alpha and sets
        // it as the view's background.
        final WeakReference weakReference = new WeakReference(rippleView2);
        ValueAnimator animator = ObjectAnimator.ofInt(rippleView2, TextDecoder.decode("", ""), new int[]{fromAlpha, toAlpha}).setDuration(200L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RippleView2 here = (RippleView2) weakReference.get();
                if (here == null) {
                    return;
                }
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(0);
                gradientDrawable.setColor(Color.argb(((Integer) valueAnimator.getAnimatedValue(TextDecoder.decode("", ""))).intValue(), 180, 180, 180));
                // GradientDrawable takes radii as x,y pairs in the order top-left, top-right,
                // bottom-right, bottom-left.
                gradientDrawable.setCornerRadii(new float[]{here.topLeftRadius, here.topLeftRadius, here.topRightRadius, here.topRightRadius, here.bottomRightRadius, here.bottomRightRadius, here.bottomLeftRadius, here.bottomLeftRadius});
                here.setBackground(gradientDrawable);
            }
        });
        animator.start();
    }

    private void initPaint() {
        this.paint = new Paint(5);
        this.paint.setColor(this.startColor);
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // Integer.MIN_VALUE is the bit pattern of MeasureSpec.AT_MOST. Under that mode the height
        // becomes 50 dp converted to pixels; otherwise the spec size is used as given.
        if (mode == Integer.MIN_VALUE) {
            return (int) TypedValue.applyDimension(1, 50.0f, getResources().getDisplayMetrics());
        }
        return size;
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // Under AT_MOST the width is the full display width in pixels rather than the parent's
        // limit.
        if (mode == Integer.MIN_VALUE) {
            return getResources().getDisplayMetrics().widthPixels;
        }
        return size;
    }

    /**
     * Removes at most one overlay, the first RippleView2 child found. A cycle already posted then
     * finds the view detached and only resets the counter.
     */
    public static void removeRipple(ViewGroup view) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = view.getChildAt(i);
            if (childAt instanceof RippleView2) {
                view.removeView(childAt);
                return;
            }
        }
    }

    public RippleView2(Context context) {
        super(context);
        initPaint();
    }

    private static void setAnimator(RippleView2 rippleView2) {
        // The counter rises before the animator starts, and the limit is read now, so a later
        // setMaxRetryCount does not change this cycle's check. Example: with a limit of 3, the end
        // of the third cycle sees 3 >= 3 and removes the view.
        final WeakReference weakReference = new WeakReference(rippleView2);
        rippleView2.activeAnimations++;
        final int retry = rippleView2.maxRetryCount;
        ValueAnimator animator = ObjectAnimator.ofFloat(rippleView2, TextDecoder.decode("", ""), new float[]{0.0f, rippleView2.initialWidth / 4}).setDuration(400L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                RippleView2 here = (RippleView2) weakReference.get();
                if (here == null) {
                    return;
                }
                here.postInvalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                RippleView2 here = (RippleView2) weakReference.get();
                if (here == null) {
                    return;
                }
                if (RippleView2.sLegacyMode) {
                    return;
                }
                // Fades the gray background in as the expansion begins.
                RippleView2.animateColor(here, 0, 64);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RippleView2 here = (RippleView2) weakReference.get();
                if (here == null) {
                    return;
                }
                if (!RippleView2.sLegacyMode) {
                    RippleView2.animateColor(here, 64, 0);
                }
                // The radius returns to 0 before the next cycle is queued.
                here.setRadius(0.0F);
                here.postInvalidate();
                // The next cycle is queued before the limit check below, which cancels it when the
                // limit is reached.
                here.postDelayed(here.cleanupTask, 1000L);
                // 达到最大次数后停止并移除自身
                if (here.activeAnimations >= retry && here.cleanupTask != null) {
                    here.removeCallbacks(here.cleanupTask);
                    here.cleanupTask = null;
                    here.activeAnimations = 0;
                    // Removal from the parent also detaches the view, so attached turns false.
                    ViewParent parent = here.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(here);
                    }
                }
            }
        });
        animator.start();
    }

    @Keep
    public int getBgAlpha() {
        return this.bgAlpha;
    }

    @Keep
    public float getRadius() {
        return this.radius;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.attached = false;
    }

    /**
     * Draws nothing itself; what shows is the background set by animateColor or, in legacy mode,
     * the solid endColor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.height = getHeight();
        this.width = getWidth();
    }

    @Keep
    public void setBgAlpha(int bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public void setBottomLeftRadius(float bottomLeftRadius) {
        this.bottomLeftRadius = bottomLeftRadius;
    }

    public void setBottomRightRadius(float bottomRightRadius) {
        this.bottomRightRadius = bottomRightRadius;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    @Keep
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setTopLeftRadius(float topLeftRadius) {
        this.topLeftRadius = topLeftRadius;
    }

    public void setTopRightRadius(float topRightRadius) {
        this.topRightRadius = topRightRadius;
    }
}
