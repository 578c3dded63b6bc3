/*
 * Reads screen and system-bar sizes from the context's resources, display metrics and default
 * display, and converts between dp and pixels with the display density. Real display sizes are
 * cached per orientation slot and the status-bar height is cached once, both in static fields, so
 * the first context asked fixes those values for the process. The other getters read fresh values
 * on each call.
 */
package app.web;

import static app.lifecycle.TextDecoder.decode;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class DisplayHelper {
  public static final DisplayHelper instance = new DisplayHelper();

  private DisplayHelper() {
  }

  private static Integer cachedStatusBarHeight;

  private static volatile Point[] cachedRealSizes = new Point[2];


  public final int dpToPx(Context context, float dp) {
    // Adding 0.5 before the int cast rounds to nearest for positive values: 10 dp at density 2.625
    // gives 26.25 + 0.5, truncated to 26.
    return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5);
  }



  /** Whether the page's window shows a navigation bar; false for a context that is no activity. */
  public final boolean hasNavigationBar(Context context) {
    return context instanceof android.app.Activity
        && app.uiflags.SystemUiHelper.isNavBarVisible((android.app.Activity) context);
  }

  public final int getNavigationBarHeight(Context context) {
    int navigationBarHeight = 0;
    try {
      // Returns 0 unless the first identifier lookup finds a resource; any exception, such as an
      // unresolved second identifier, is printed and also yields 0.
      int resourceId = context.getResources().getIdentifier(decode("EG8aZhtnNnMGbxBOB3YGZwZ0WG9cQj5y", "testflag"), decode("EW8bbA==", "testflag"), decode("Em4Qch1pZA==", "testflag"));
      if (resourceId != 0) {
        int i = context.getResources().getIdentifier(decode("HWECaRVhHWkBbjhiB3IwaAJpVmh0", "testflag"), decode("F2kZZW4=", "testflag"), decode("Em4Qch1pZA==", "testflag"));
        navigationBarHeight = context.getResources().getDimensionPixelSize(i);
      }
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    return navigationBarHeight;
  }



  public final int getRealScreenHeight(Context context) {
    Integer index = null;
    Resources resources = context.getResources();
    Configuration configuration=null;
    if (resources!=null)
      configuration = resources.getConfiguration();
    if(configuration!=null)
     index =  configuration.orientation;
    // Slot 0 caches portrait, slot 1 everything else
    index = (index == null || index != 1) ? 1 : 0;
    // Each slot is filled once from Display.getRealSize and then reused for the life of the
    // process.
    if (cachedRealSizes[index] == null) {
      Object systemService = context.getSystemService(decode("BGkaZB13", "testflag"));
      Display display = ((WindowManager)systemService).getDefaultDisplay();
      Point point = new Point();
      display.getRealSize(point);
      cachedRealSizes[index] = point;
    }
    Point point2 = cachedRealSizes[index];
    return (point2 != null) ? point2.y : getRealScreenHeight(context);
  }

  public final int getScreenHeight(Context context) {
    Resources resources = context.getResources();
    DisplayMetrics displayMetrics=null;
    if(resources!=null)
      displayMetrics = resources.getDisplayMetrics();
      // Returns 0 when the resources or their display metrics are null.
      if (displayMetrics!=null)
      return displayMetrics.heightPixels;
      else return 0;
  }



  public final int getStatusBarHeight(Context context) {
    if (cachedStatusBarHeight != null) {
      Integer integer = cachedStatusBarHeight;
      return integer.intValue();
    }
    // The 25 dp value is stored first as a fallback and is replaced only when the identifier
    // lookup finds a resource; it stays cached even if the lookup throws.
    cachedStatusBarHeight = Integer.valueOf(dpToPx(context, 25.0F));
    try {
      int resourceId = context.getResources().getIdentifier(decode("AHQVdAdzNmIPcjhoA2kIaHQ=", "testflag"), decode("F2kZZW4=", "testflag"), decode("Em4Qch1pZA==", "testflag"));
      if (resourceId != 0)
        cachedStatusBarHeight = Integer.valueOf(context.getResources().getDimensionPixelSize(resourceId));
    } catch (Exception exception) {
      exception.printStackTrace();
    }
    Integer integer2 = cachedStatusBarHeight;
    return integer2.intValue();
  }


  public final boolean isLongScreen(Context context) {
    if (Build.VERSION.SDK_INT < 21)
      return false;
    Object systemService = context.getApplicationContext().getSystemService(decode("BGkaZB13", "testflag"));
    Display display = ((WindowManager)systemService).getDefaultDisplay();
    Point point = new Point();
    display.getRealSize(point);
    int width = point.x;
    int height = point.y;
    // Orientation does not matter, since the ratio is long side over short side: 1080x2160 gives
    // 2.0 and counts as long, while 1080x1920 gives about 1.78 and does not.
    float short_side = (width < height) ? width : height;
    float long_side = (width < height) ? height : width;
    float aspect_ratio = long_side / short_side;

    return (aspect_ratio >= 1.97F);
  }

  public final int pxToDp(Context context, float px) {
    // Same rounding as dpToPx in the other direction: 1080 px at density 2.625 gives 411.43 + 0.5,
    // truncated to 411.
    return (int)(px / context.getResources().getDisplayMetrics().density + 0.5);
  }

  public final int getScreenWidthDp(Context context) {
    return pxToDp(context, getScreenWidth(context));
  }

  public final int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }
}
