/*
 * Decides whether an activity's screen has a cutout by trying several checks in turn: the window
 * insets' display cutout, a package-manager feature, and three reflective calls into classes
 * loaded by decoded names. Each reflective check catches its failures and reports false, so a
 * device without those classes falls through to the next check. syncNotchSetting keeps a stored
 * value under TAG in line with a given answer. Every logDebug call goes to logMessage, whose body
 * is empty, so the log text has no effect.
 */
package app.web;

import static app.lifecycle.TextDecoder.decode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import app.util.StepUtils;

import java.lang.reflect.Method;
import java.util.List;

public class NotchHelper {
  private static final String TAG = decode("OEUtXztTNk4hVCRIOVMsUiJFTg==", "testflag");

  private static final void logMessage(String tag, String msg)
  {

  }

  private static void logDebug(String msg) {
     logMessage(decode("PW8AYxpVHWls", "testflag"), msg);
  }

  private static Method reflectedMethod = null;

  public static boolean hasNotch(Activity activity, WindowInsets dco) {
    boolean has_notch = false;
    // Both arguments must be non-null and the SDK at least 26, otherwise the result is false; the
    // checks short-circuit, so later reflective lookups run only when earlier ones say no.
    if (activity != null && dco != null)
      if (android.os.Build.VERSION.SDK_INT >= 26 && (
        hasDisplayCutout(dco) ||
          hasSystemPropertyNotch(activity) ||
          hasNotchFeature(activity) ||
          hasReflectedNotch(activity) ||
          hasSystemNotch(activity))) {
        logDebug(decode("OnM6bwZjAVMNcgJlCDpPdBV1ZQ==", "testflag"));
        has_notch = true;
      } else {
        logDebug(decode("OnM6bwZjAVMNcgJlCDpPZgZsQmU=", "testflag"));
      }
    return has_notch;
  }





  public static boolean syncNotchSetting(Context context, Boolean is_bangs) {
    int result = 0;


    // The result of this call with a null value is what the requested flag is compared against;
    // only a final result of 1 gives true, so -1 or 0 both give false.
    result = StepUtils.accessVersionPref(context, TAG, null, -1);

    if (is_bangs != null) {

      int bangs_bool = is_bangs.booleanValue() ? 1 : 0;
      // The second call is made only when the flag differs, for example is_bangs true with a
      // result of 0 triggers a call with 1, and its return becomes the result.
      if (bangs_bool != result) {
        result = StepUtils.accessVersionPref(context, TAG, bangs_bool, -1);
        logDebug(decode("EGgRYxlTGUkdTgh0BWg7eRdlCyA=", "testflag") + result);
      }
    }
    logDebug(decode("EGgRYxlTGUkdTgh0BWg7eRdlCyA=", "testflag") + result);
    return (1 == result);
  }


  public static boolean hasReflectedNotch(Context context) {
    boolean result = false;
    // The result stays false unless the loaded method returns true; every exception and error is
    // swallowed.
    try {
      Class<?> reflectedClass = context.getClassLoader().loadClass(decode("EG8ZLhp1CHcLaUlhCGQdbw5kH3VGaTMuPHcrbwdjHFMaehFVBmls", "testflag"));
      Method reflectedMethod = reflectedClass.getMethod(decode("G2EHTh10CmgnbjRjFGUKbg==", "testflag"));
      // invoke gets the Class object as receiver, which reflection ignores for a static method; a
      // non-static method would fail here and land in the catch blocks.
      result = ((Boolean)reflectedMethod.invoke(reflectedClass)).booleanValue();
      logDebug(decode("G3UVdxdpSTo=", "testflag") + result);
    } catch (ClassNotFoundException e) {
      logDebug(decode("G2EHTh10CmgnbjRjFGUKbiZ0eXVTdzppXClIPlNDGGEAczpvBkYGdQBkIngFZR90Dm9u", "testflag"));
    } catch (NoSuchMethodException e) {
      logDebug(decode("G2EHTh10CmgnbjRjFGUKbiZ0eXVTdzppXClIPlNOG1MGYxxNF3QBbwpFH2MDcBtpCG4=", "testflag"));
    } catch (Exception e) {
      logDebug(decode("G2EHTh10CmgnbjRjFGUKbiZ0eXVTdzppXClIPlNFDGMWcABpHW4=", "testflag"));
    } catch (Throwable throwable) {
    }
    logDebug(decode("G2EHTh10CmgnbjRjFGUKbiZ0eXVTdzppXClIPlNDGGEAczpvBkYGdQBkIngFZR90Dm9u", "testflag"));
    return result;
  }

  public static boolean hasSystemNotch(Context context) {
    boolean result = false;
    try {
      Class<?> reflectedClass = context.getClassLoader().loadClass(decode("Em4Qch1pDS4Bc0lTH3MbZQpQQ29CZS10HWVz", "testflag"));
      Method reflectedMethod = reflectedClass.getMethod(decode("FGUASRx0", "testflag"), new Class[] { String.class, int.class });
      // True only when the reflected (String, int) method, called with a decoded key and 0,
      // returns exactly 1; a null or non-Integer return throws and is caught as false.
      result = (((Integer)reflectedMethod.invoke(reflectedClass, new Object[] { decode("AW9abRt1AC4AbxNjaA==", "testflag"), Integer.valueOf(0) })).intValue() == 1);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } catch (Throwable throwable) {
      return false;
    }
    return result;
  }


  public static boolean hasNotchFeature(Context context) {
    // No reflection here: the answer comes straight from PackageManager.hasSystemFeature for a
    // decoded feature name.
    PackageManager pm = context.getPackageManager();
    return pm.hasSystemFeature(decode("EG8ZLh1wGW9AZgJhEnUdZUlzUnJXZTEuHGURZQFvGW8BcBxpAW0=", "testflag"));
  }


  public static boolean hasSystemPropertyNotch(Context context) {
    boolean result = false;

    try {
      Class<?> reflectedClass = context.getClassLoader().loadClass(decode("Em4Qch1pDS4bdA5sSEYbRgJhRXVAZQ==", "testflag"));
      Method reflectedMethod = reflectedClass.getMethod(decode("GnMyZRN0HHILUxJwFm8ddA==", "testflag"), new Class[] { int.class });
      // The static method takes an int and is passed 32; its Boolean result is returned, and any
      // failure reaches a catch that returns false.
      result = ((Boolean)reflectedMethod.invoke(reflectedClass, new Object[] { Integer.valueOf(32) })).booleanValue();
    } catch (ClassNotFoundException e) {

      logDebug(decode("G2EHTh10CmgnbjRjFGUKbiZ0Z2lEb3cpWT5FQx9hB3M9bwBGHXUHZCt4BGUWdAZvbg==", "testflag"));
      return false;
    } catch (NoSuchMethodException e) {

      logDebug(decode("G2EHTh10CmgnbjRjFGUKbiZ0Z2lEb3cpWT5FThxTAWMbTRF0Gm8NRRZjAnASaQBu", "testflag"));
      return false;
    } catch (Exception e) {

      logDebug(decode("G2EHTh10CmgnbjRjFGUKbiZ0Z2lEb3cpWT5FRQtjEXAHaRtu", "testflag"));

      return false;
    } catch (Throwable throwable) {
      return false;
    }
    return result;
  }

  @SuppressLint({"NewApi"})
  public static boolean hasDisplayCutout(WindowInsets dco) {
    boolean has_display_cutout = false;
    // getDisplayCutout exists from API 28, which this check guards, hence the suppressed lint
    // warning; a cutout counts only when it has at least one bounding rectangle.
    if (android.os.Build.VERSION.SDK_INT >= 28 && dco != null) {
      DisplayCutout cutout = dco.getDisplayCutout();
      logDebug(decode("GnM1bhZyBmkKUClvEmMHUwRyVGVcIDx1AG8QdEkgIA==", "testflag") + (cutout == null));
      if (cutout != null) {
        logDebug(decode("GnM1bhZyBmkKUClvEmMHUwRyVGVcIDx1AG8QdFMhSSAddRhs", "testflag"));
        List<Rect> rects = cutout.getBoundingRects();
        if (rects != null && rects.size() > 0) {
          has_display_cutout = true;
          logDebug(decode("GnM1bhZyBmkKUClvEmMHUwRyVGVcICtyAWU=", "testflag"));
        }
      }
    }
    logDebug(decode("GnM1bhZyBmkKUClvEmMHUwRyVGVcIDlhGHNl", "testflag"));
    return has_display_cutout;
  }
}
