/*
 * Collects stateless helpers for screen metrics, status and navigation bar styling, shrinking text
 * to fit, and finding the middle item of a RecyclerView. Text fitting comes in several forms. Some
 * measure with a copied paint and set the size once at the end. Others change the view's own size
 * step by step and re-measure. setTextWithAutoSize handles an unmeasured view by posting a
 * RefitTextTask that calls it again later. It keeps that task in the view's tag, which
 * setVisibilityIfChanged also uses to store state, so the two should not share one view.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import app.lifecycle.TextDecoder;

public class ViewUtils {
   /**
    * Returns true when the text still overflows and needs more shrinking, false when it fits or
    * was scaled down enough. minSizeSp is subtracted from the current size rather than used as a
    * floor. maxWidthDp is converted using the unit code in minUnit.
    */
   public static boolean shrinkTextToFit(TextView textView, String textOriginal, int minSizeSp, int maxWidthDp, int minUnit) {
      DisplayMetrics displayMetrics = textView.getResources().getDisplayMetrics();
      TextPaint paint = textView.getPaint();
      float originalSize = textView.getTextSize();
      float textWidth = paint.measureText(textOriginal);
      float maxWidth = TypedValue.applyDimension(minUnit, (float)maxWidthDp, displayMetrics);
      boolean needShrink = true;
      float minSize;
      if (textWidth > maxWidth) {
         TextPaint paintMinSize = new TextPaint();
         paintMinSize.set(paint);
         // Example: at density 1, original 40 px and minSizeSp 10 give 30 px. If 30 px text
         // measures 112.5 against a width of 100, the ratio is 1.125.
         minSize = originalSize - TypedValue.applyDimension(2, (float)minSizeSp, displayMetrics);
         paintMinSize.setTextSize(minSize);
         float minWidth = paintMinSize.measureText(textOriginal);
         if (minWidth > maxWidth) {
            // Only the fractional part of the overflow ratio counts, so ratios 1.125 and 2.125
            // both give 0.125.
            float overflowFraction = getFraction(minWidth / maxWidth);
            if (overflowFraction < 0.2) {
               // Continuing the example, 30 / 1.125 = 26.67, truncated to 26 px, and the text is
               // treated as fitting.
               minSize = (float)((int)(minSize / (overflowFraction + 1.0F)));
               needShrink = false;
            } else if (overflowFraction < 0.5) {
               if (getFraction(textWidth / maxWidth) > 0.5F) {
                  minSize = originalSize;
               } else {
                  minSize = (float)((int)(minSize + originalSize)) / 2.0F;
               }
            }
         } else {
            needShrink = false;
         }
      } else {
         minSize = originalSize;
         needShrink = false;
      }

      // The view is changed only when a new size was chosen, and the size is set in pixels.
      if (minSize != originalSize) {
         textView.setTextSize(0, minSize);
      }

      return needShrink;
   }

   /**
    * Returns the fractional part. Casting to int truncates toward zero, so 1.75 gives 0.75.
    */
   private static float getFraction(float f) {
      return f - (float)((int)f);
   }

   public static float getScreenHeightDp(Context context) {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      return (float)dm.heightPixels / dm.density;
   }

   public static float getScreenWidthDp(Context context) {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      return (float)dm.widthPixels / dm.density;
   }

   public static float getScreenHeightPx(Context context) {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      if (StepUtils.isLogEnabled()) {
         Log.d(TextDecoder.decode("AGMGZRduPHQHbA==", "testflag"), TextDecoder.decode("GnMjaRZ0AUwLcxQ0XjAwOFcwCyA=", "testflag") + dm.widthPixels + " " + dm.heightPixels);
      }

      return (float)dm.heightPixels;
   }

   public static float getScreenWidthPx(Context context) {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      return (float)dm.widthPixels;
   }

   public static boolean isSmallScreen(Context context) {
      float hd = getScreenHeightDp(context);
      // Treats a screen height of 480 dp or less as small. removeViewById uses the same threshold.
      return hd <= 480.0F;
   }

   public static boolean isSmallOrShortScreen(Context context) {
      float wd = getScreenWidthPx(context);
      // Compares raw pixels, not dp, so the result depends on screen density.
      return wd <= 480.0F || getScreenHeightPx(context) <= 800.0F;
   }

   /**
    * Sets or clears the given bits in the window's flags, then writes the attributes back so the
    * change takes effect.
    */
   public static void setWindowFlag(Activity mActivity, int bit, boolean on) {
      Window win = mActivity.getWindow();
      WindowManager.LayoutParams winParams = win.getAttributes();
      if (on) {
         winParams.flags |= bit;
      } else {
         winParams.flags = winParams.flags & ~bit;
      }

      win.setAttributes(winParams);
   }

   /**
    * Does nothing below API 21. On API 21 and 22 only the visibility 1280 is applied. From API 23
    * on, isLight adds the 8192 bit (9472 = 1280 + 8192), the 67108864 window flag is cleared, and
    * the status bar color is set to 0.
    */
   public static void setTransparentStatusBar(Activity mActivity, boolean isLight) {
      int visibility = 1280;
      if (Build.VERSION.SDK_INT >= 21) {
         if (Build.VERSION.SDK_INT >= 23) {
            if (isLight) {
               visibility = 9472;
            } else {
               visibility = 1280;
            }

            setWindowFlag(mActivity, 67108864, false);
            mActivity.getWindow().setStatusBarColor(0);
         }

         mActivity.getWindow().getDecorView().setSystemUiVisibility(visibility);
      }

   }

   /**
    * Passes false, so the status bar gets the visibility value without the added 8192 bit.
    */
   public static void setLightStatusBar(Activity mActivity) {
      setTransparentStatusBar(mActivity, false);
   }

   public static boolean isScreen720x1184(Context context) {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      // Matches only an exact 720 × 1184 pixel display.
      return displayMetrics.heightPixels == 1184 && displayMetrics.widthPixels == 720;
   }

   public static boolean isScreen720Width(Context context) {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      return displayMetrics.widthPixels == 720 && displayMetrics.heightPixels <= 1280;
   }

   /**
    * From API 28 on, sets layoutInDisplayCutoutMode to 1 and adds the 0x4000000 window flag, the
    * same bit setTransparentStatusBar clears. Exceptions are swallowed.
    */
   public static void enableCutoutMode(Activity mActivity) {
      int modeShortEdges = 1;

      try {
         if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = modeShortEdges;
            mActivity.getWindow().addFlags(0x4000000);
            mActivity.getWindow().setAttributes(lp);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static float getTextWidth(TextView textView) {
      // A null view measures as 0. Otherwise the current text is measured with the view's own
      // paint.
      return textView == null ? 0.0F : textView.getPaint().measureText(textView.getText().toString());
   }

   /**
    * 设置状态栏颜色
    */
   public static void setStatusBarColor2(Activity activity, int statusColor) {
      // Clearing the translucent flag and adding the bar-background flag is required before
      // setStatusBarColor takes effect. Below API 21 nothing changes.
      if (Build.VERSION.SDK_INT >= 21) {
         Window window = activity.getWindow();
         window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(statusColor);
      }
   }

   /**
    * 设置底部导航栏颜色
    */
   public static void setNavigationBarColor2(Activity window, @ColorRes int color_id) {
      try {
         if (Build.VERSION.SDK_INT >= 21) {
            // color_id is a color resource id, not a color value. It is resolved through the
            // activity, and errors are swallowed.
            window.getWindow().setNavigationBarColor(ContextCompat.getColor(window, color_id));
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * 根据最大textview宽度, 自动调整字号
    */
   public static void setTextWithAutoSize(final TextView tv, String text) {
      if (TextUtils.isEmpty(text)) {
         return ;
      }

      // Measures with a copy of the paint, so the view's size changes only once, at the end. Text
      // can only shrink from the view's current size, never grow back.
      final TextPaint textPaint = new TextPaint(tv.getPaint());
      int width = tv.getMeasuredWidth();

      String text_old = tv.getText().toString();

      // Identical text returns before fitting, so the current size stays, unless the view is now
      // measured and a retry task on its tag still has to fit it.
      if (text.equals(text_old) && (width == 0 || !(tv.getTag() instanceof ViewUtils.RefitTextTask))) {
         return ;
      }

      tv.setText(text);

      // An unmeasured view has width 0. The same task is reused only when its text matches, and
      // any earlier posted run is removed first, so at most one retry is pending.
      if (width == 0) {
         // Not measured yet: retry once the view has been laid out
         Object tag = tv.getTag();
         ViewUtils.RefitTextTask task = null;
         if (tag instanceof ViewUtils.RefitTextTask) {
            task = (ViewUtils.RefitTextTask) tag;
         }
         if (task != null) {
            tv.removeCallbacks(task);
         }
         if (task == null || !text.equals(task.text)) {
            task = new ViewUtils.RefitTextTask(tv, text);
            tv.setTag(task);
         }
         tv.post(task);
         return;
      }

      float widthLimit = textPaint.measureText(text);

      float scaledDensity = tv.getResources().getDisplayMetrics().scaledDensity;

      float textSize = tv.getTextSize();
      // Keep reducing the text size until it fits in the available width
      while (width < widthLimit) {
         float oldSize = textPaint.getTextSize();
         // Scales the size by width over text width and truncates it. Example: width 200, text
         // width 250 and size 40 px give 32 px.
         float tempSize = (int) (width * textPaint.getTextSize() / widthLimit);

         // Each step is at least one scaled-density unit, so the loop always makes progress.
         if (oldSize - tempSize < scaledDensity) {
            tempSize = oldSize - scaledDensity;
         }

         // Stops at sizes below 10 px. textSize then keeps the last size that shrank the width.
         if (tempSize < 10) {
            // Enough seems to be enough...
            break;
         }

         textPaint.setTextSize(tempSize);

         float tempWidth = textPaint.measureText(text);

         if (tempWidth >= widthLimit) {
            // Shrinking no longer reduces the width
            break;
         }
         else {
            textSize = tempSize;
            widthLimit = tempWidth;
         }
      }
      // Set the text size to the final calculated size
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
   }


   /**
    * maxWidth and the sizes are in pixels. From API 23 on, a layout is built at maxSize and
    * rebuilt while it needs more than maxLines lines, with the size lowered by 1 px each pass,
    * never below minSize. Below API 23, uniform autosize with a 1 px step does the work.
    */
   public static void setAutoSizeText(TextView tv, float maxWidth, CharSequence text, float maxSize, float minSize, int maxLines) {
      TextPaint textPaint = new TextPaint();
      {
         textPaint.setAntiAlias(true);
         textPaint.setTextSize(maxSize);
      }

      if (Build.VERSION.SDK_INT >= 23) {
         float textSize = textPaint.getTextSize();
         // The measuring paint is a fresh anti-aliased one, not the view's paint.
         StaticLayout textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, (int) maxWidth).build();
         while (textLayout.getLineCount() > maxLines && textSize > minSize) {
            textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, (int) maxWidth).build();
            textSize--;
            textPaint.setTextSize(textSize);
         }

         tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize < minSize ? minSize : textSize);
      } else {
         tv.setMaxLines(maxLines);
         TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv, (int)minSize, (int)maxSize, 1, 0);
      }

   }

   /**
    * A minimum of 0 means the 10 px default in shrinkTextToWidthWithMin.
    */
   public static void shrinkTextToWidth(TextView tv, int maxWidth) {
      shrinkTextToWidthWithMin(tv, maxWidth, 0);
   }

   /**
    * Changes the view's own paint size, so each remeasure reflects the new size. Example: size 30
    * px, text width 150 and maxWidth 100 give 20 px. A step smaller than 1 px becomes 1 px, and
    * shrinking stops below minSize.
    */
   public static void shrinkTextToWidthWithMin(TextView tv, int maxWidth, float minSize) {
      if (minSize == 0) {
         minSize = 10;
      }

      TextPaint textPaint = tv.getPaint();
      String text = tv.getText().toString();
      float textWidth = textPaint.measureText(text);
      while (maxWidth < textWidth) {
         float textSize = tv.getTextSize();
         float tempSize = textSize * maxWidth / textWidth;
         if (textSize - tempSize < 1) {
            tempSize = textSize - 1;
         }
         if (tempSize < minSize) {
            // Enough seems to be enough...
            break;
         }
         tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);
         textWidth = textPaint.measureText(text);
      }
   }

   /**
    * Keeps the last visibility applied in the view tag. It applies the visibility only when on is
    * true, and returns true when the old tag already equalled it. A null visibility throws.
    */
   public static boolean setVisibilityIfChanged(View view, Integer visibility, boolean on) {
      Object objectOld = view.getTag();
      if (on) {
         view.setTag(visibility);
         view.setVisibility(visibility);
      }

      return visibility.equals(objectOld);
   }

   /**
    * Returns height over width in pixels. A null context falls back to the system display metrics.
    */
   public static float getScreenAspectRatio(Context context) {
      DisplayMetrics dm;
      float ratio = 0;

      if (context != null) {
         dm = context.getResources().getDisplayMetrics();
      } else {
         dm = Resources.getSystem().getDisplayMetrics();
      }

      if (dm != null) {
         ratio = 1.0F * dm.heightPixels / dm.widthPixels;
      }

      return ratio;
   }

   /**
    * Checks only the middle child or children by child index. With 5 children it checks index 2;
    * with 4 it checks 1 then 2. It returns the adapter position of the first one that is fully
    * visible, or NO_POSITION.
    */
   public static int findVisibleItemPosition(RecyclerView recyclerView) {
      RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

      if (manager != null) {
         int cnt = manager.getChildCount();
         if (cnt <= 0) {
            return RecyclerView.NO_POSITION;
         }
         int middlePosition = (cnt + 1) / 2;
         int leftPosition = middlePosition - 1;

         int[] arrayDetect;
         if ((cnt & 1) == 1) {
            arrayDetect = new int[] {leftPosition};
         } else {
            arrayDetect = new int[] {leftPosition, leftPosition + 1};
         }

         for (int position : arrayDetect) {
            View view = manager.getChildAt(position);
            if (manager.isViewPartiallyVisible(view, true, true)) {
               return manager.getPosition(view);
            }
         }
      }


      return RecyclerView.NO_POSITION;
   }

   /**
    * Picks the middle child, or whichever of the two middle children has its center closest to the
    * parent's center along the scroll axis. On a tie the first wins. A manager that cannot scroll
    * either way gives NO_POSITION.
    */
   public static int findCenterItemPosition(RecyclerView recyclerView) {
      RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

      if (manager != null) {
         int cnt = manager.getChildCount();
         if (cnt <= 0) {
            return RecyclerView.NO_POSITION;
         }
         final int middlePosition = (cnt + 1) / 2;
         int leftPosition = middlePosition - 1;

         int[] arrayDetect;
         if ((cnt & 1) == 1) {
            arrayDetect = new int[] {leftPosition};
         } else {
            arrayDetect = new int[] {leftPosition, leftPosition + 1};
         }

         int firstItemPosition = RecyclerView.NO_POSITION;
         View inView = null;

         OrientationHelper helper;
         if (manager.canScrollVertically()) {
            helper = OrientationHelper.createVerticalHelper(manager);
         } else {
            if (!manager.canScrollHorizontally()) {
               return firstItemPosition;
            }
            helper = OrientationHelper.createHorizontalHelper(manager);
         }

         // With padding clipping, the center lies inside the padded area. Otherwise it is half of
         // the end coordinate.
         int parentMiddle = manager.getClipToPadding() ? helper.getStartAfterPadding() + helper.getTotalSpace() / 2 : helper.getEnd() / 2;

         int minDistance = Integer.MAX_VALUE;
         for (final int position : arrayDetect) {
            View view = manager.getChildAt(position);
            int childMiddle = helper.getDecoratedStart(view) + helper.getDecoratedMeasurement(view) / 2;
            int d = Math.abs(childMiddle - parentMiddle);
            if (d < minDistance) {
               minDistance = d;
               inView = view;
            }
         }

         if (inView != null) {
            firstItemPosition = manager.getPosition(inView);
         } else {
            firstItemPosition = RecyclerView.NO_POSITION;
         }

         return firstItemPosition;
      }


      return RecyclerView.NO_POSITION;
   }

   /**
    * Calls shrinkTextToFit with maxWidthDp read as dp. Its result is discarded, so the size change
    * is the only effect.
    */
   public static void fitTextInDp(TextView textView, String text, int minSp, int maxWidthDp) {
      ViewUtils.shrinkTextToFit(textView, text, minSp,  maxWidthDp, TypedValue.COMPLEX_UNIT_DIP);
   }

   /**
    * Removes the view from its parent when forced, or when the screen is 480 dp tall or less. A
    * missing view or a parent that is not a ViewGroup is ignored.
    */
   public static void removeViewById(Activity activity, int id, boolean forceRemove) {
      if (!forceRemove) {
         DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
         forceRemove = displayMetrics.heightPixels / displayMetrics.density <= 480;
      }

      if (forceRemove) {
         View view = activity.findViewById(id);
         if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
               ViewGroup group = (ViewGroup) parent;
               group.removeView(view);
            }
         }
      }
   }

   /**
    * Holds the view weakly so a pending post does not keep it alive. It stores the requested text
    * so setTextWithAutoSize can decide whether to reuse this task.
    */
   static class RefitTextTask implements Runnable {
      public final String text;
      final WeakReference<TextView> viewRef;

      public RefitTextTask(TextView view, String text) {
         this.viewRef = new WeakReference<>(view);
         this.text = text;
      }

      @Override
      public void run() {
         TextView currentTextView = this.viewRef.get();
         if (currentTextView != null) {
            CharSequence chars = currentTextView.getText();
            // Re-fits whatever text the view shows at run time, which may differ from the text it
            // was posted with.
            String currentTitle = chars != null ? chars.toString() : this.text;
            ViewUtils.setTextWithAutoSize(currentTextView, currentTitle);
         }

      }
   }
}
