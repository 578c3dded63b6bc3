/*
 * Reads and changes system UI state of an activity's window: the raw visibility flags, whether the
 * navigation bar shows according to window insets, and a mode that hides navigation. Each method
 * returns a neutral value or does nothing when the activity, window or decor view is missing.
 */
package app.uiflags;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import app.lifecycle.TextDecoder;
import app.util.FileLogger;

public class SystemUiHelper {

  /**
   * 获取 DecorView 的 systemUiVisibility，无法获取时返回 -1
   */
  public static int getUiVisibility(Window window) {
    if (window == null) {
      return -1;
    }
    if (window.getDecorView() == null) {
      return -1;
    }
    return window.getDecorView().getSystemUiVisibility();
  }

  //获取是否存在NavigationBar，还可以判断虚拟导航的有无
  public static boolean isNavBarVisible(Activity activity) {
    if (activity == null) {
      return false;
    }
    Window window = activity.getWindow();
    if (window != null && window.getDecorView() != null) {
      // Root insets are null until the decor view is attached. In that case the method logs
      // through FileLogger and reports false.
      WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(window.getDecorView());
      if (insets != null) {
        return insets.isVisible(WindowInsetsCompat.Type.navigationBars());
      }
        FileLogger.getInstance()
                  .appendSecondary(activity, TextDecoder.decode("IHkHQhNyPHQHbBQgD3MhYRNpR2V8YSlpE2ERaRxuNmEBUxxvBSAAbh1lE3NGaRwgCXVdbA==", "testflag"));
    }
    return false;
  }

  /**
   * 设置沉浸式：隐藏导航栏并启用 IMMERSIVE_STICKY，或恢复
   */
  public static void setImmersiveMode(Activity activity, boolean enable) {
    if (activity == null) {
      return;
    }
    Window window = activity.getWindow();
    if (window != null && window.getDecorView() != null) {
      // Starts from the current flags so unrelated bits stay as they are. Enabling ORs in the two
      // bits, and disabling masks out the same two.
      int uiVisibility = window.getDecorView().getSystemUiVisibility();
      if (enable) {
        uiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; // 隐藏
        uiVisibility |= 0x00001000;
      } else {
        uiVisibility &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiVisibility &= ~0x00001000;
      }
      window.getDecorView().setSystemUiVisibility(uiVisibility);
    }
  }
}
