/*
 * Draws a half-transparent light band that sweeps diagonally across the image once, starting 800
 * ms after the view is attached. A java.util.Timer thread runs ShineTask, which advances
 * frameCounter every frameDelay ms and messages handler, and handler invalidates the view on its
 * own thread. onDraw turns frameCounter into the band's position. When the counter reaches a
 * multiple of period, the task stops and clears showAnimate, which hides the band and makes later
 * startAnimation calls do nothing until setShowAnimate(true). Detaching stops the timer.
 */
package com.zaldadex.stepcounter.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.Timer;
import java.util.TimerTask;

public class SlideShineImageView extends AppCompatImageView {

    private Timer shineTimer=null;
    private int lastTranslate=0;
    private int frameCounter=0;
    /**
     * With frameDelay 30 ms and period 30 frames, one sweep takes about 900 ms after the 800 ms
     * start delay.
     */
    private int frameDelay=30;//ms
    private int period=30;
    private int shineWidth=150;
    private boolean running=true;
    private boolean attached=false;
    private boolean showAnimate=true;
    private Paint paint;
    private Matrix gradientMatrix;
    /**
     * Runs on the Timer's thread and never touches the view; it only sends empty messages to
     * handler.
     */
    class ShineTask extends TimerTask{

        @Override
        public void run() {
            while (running) {
                try {
                    frameCounter++;
                    Thread.sleep(frameDelay);
                    // On the first run, counts 1 to 29 each trigger a redraw, and 30 ends the
                    // sweep with a last one. The counter is parked at period, so a restarted task
                    // counts 31 to 60, which (frameCounter-1)%period maps back to steps 0 to 29.
                    if (frameCounter > 0&& frameCounter%period==0) {
                        frameCounter=period;
                        if(showAnimate) {
                            showAnimate = false;
                            handler.sendEmptyMessage(0);
                        }
                        break;
                    }else{
                        handler.sendEmptyMessage(0);
                    }


                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A Handler built without a Looper argument binds to the thread that creates the view, so
     * invalidate runs there rather than on the timer thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SlideShineImageView.this.invalidate();
        }
    };

    public SlideShineImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideShineImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();
        paint.setAntiAlias(true);

    }

    /**
     * Clearing running lets the task's loop exit after its current sleep, and cancel drops a run
     * that has not started yet.
     */
    private void stopTimer() {
        running=false;
        if(shineTimer!=null) {
            shineTimer.cancel();
            shineTimer=null;
        }

    }
    private void setMatrix(int width){

        // Rebuilt only when the width changes: the band is rotated by -40 degrees and then shifted
        // down by the width.
        if (gradientMatrix==null||width != lastTranslate) {

            gradientMatrix= new Matrix();
            gradientMatrix.setTranslate(0,width);
            gradientMatrix.preRotate(-40);
            lastTranslate =width;

        }


    }

    public void startAnimation(){
        if(!showAnimate) return;
        // Sets running false, cancels any earlier timer, then sets running true again and
        // schedules a new task 800 ms out.
        running=false;
        if (shineTimer!=null){
            shineTimer.cancel();
            shineTimer=null;
        }

        shineTimer = new Timer();
        running=true;
        shineTimer.schedule(new ShineTask(),800);
    }

    @Override
    protected void onAttachedToWindow() {
        startAnimation();
        attached=true;
        super.onAttachedToWindow();

    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        stopTimer();
        attached=false;
        super.onDetachedFromWindow();
    }


    /*
     * (non-Javadoc)
     * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showAnimate){
            // step runs from 0 to period-1 over a sweep. The band moves (width +
            // 2*shineWidth)/period per frame: width 400 with shineWidth 100 gives 600/30 = 20 px,
            // so at step 29 dx1 is 580 and dx2 is 680.
            int step=(frameCounter-1)%period;
            float shineMoveWidth=(getWidth()+shineWidth*2f)/period;//浮光每帧移动的距离;
            shineWidth=getWidth()/4;
            setMatrix(getWidth());
            // 浮光从控件的左边开始
            final float dx1 = step * shineMoveWidth;
            // 浮光的长度是控件宽度的1/4
            final float dx2 = shineWidth + (step * shineMoveWidth);
            // Both ends of the gradient use alpha 0 and the middle alpha 0x80 of the same light
            // grey, so only the band's centre shows, and CLAMP leaves the rest transparent.
            final LinearGradient mLinearGradient = new LinearGradient(dx2, 0, dx1, 0, new int[] { 0xfafafa, 0x80fafafa,0xfafafa }, new float[] { 0f, 0.5f,1f }, Shader.TileMode.CLAMP);
            mLinearGradient.setLocalMatrix(gradientMatrix);
            paint.setShader(mLinearGradient);

            // drawPaint covers the whole canvas; the shader limits the visible colour to the band.
            canvas.drawPaint( paint);
        }



    }




    /*
     * (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }



    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Turning this back on does not restart the timer by itself; startAnimation must be called as
     * well.
     */
    public void setShowAnimate(boolean state) {
       this.showAnimate = state;
    }
}
