/*
 * Wraps device queries: whether an intent resolves to an activity, the default home app's package
 * (cached after the first non-empty lookup), and system properties read through the getprop
 * command with a reflection fallback. It also pulls an integer from a property by regex group and
 * checks network connectivity. Failures are logged and turned into false, null, empty or zero
 * results.
 */
package app.util2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemUtils {
  /**
   * Holds the first non-empty launcher package found; later calls reuse it without querying.
   */
  private static String cachedLauncherPackage;

  public static boolean canResolveIntent(Context context, Intent intent) {
    if (context == null || context.getPackageManager() == null || intent == null) {
      return false;
    }
    List<ResolveInfo> list = context.getPackageManager()
                                    .queryIntentActivities(intent, 0);
    return list != null && list.size() > 0;
  }

  //获取当前默认桌面app的packageName
  public static String getLauncherPackage(Context context) {
    try {
      if (cachedLauncherPackage == null || cachedLauncherPackage.equals("")) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // A null resolve result makes the next line throw. The catch leaves the cache unchanged,
        // so the method returns whatever was cached before.
        ResolveInfo res = context.getPackageManager().resolveActivity(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        cachedLauncherPackage = "" + res.activityInfo.packageName;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return cachedLauncherPackage;
  }

  // Reads a system property through the getprop command; null on I/O failure
  public static String execGetProp(String property) {
    Process process = null;
    BufferedReader reader = null;
    try {
      process = Runtime.getRuntime()
                       .exec("getprop " + property);
      reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
      // Only the first output line is kept. The finally block also closes the reader when an
      // IOException skipped this close.
      String line = reader.readLine();
      reader.close();
      return line;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  public static String getSystemProperty(String key) {
    String value = execGetProp(key);
    if (value != null) {
      return value;
    }
    // Runs when the command fails: it calls SystemProperties.get through reflection, passing the
    // class as receiver because the method is static. Any failure yields an empty string.
    try {
      Class<?> c = Class.forName("android.os.SystemProperties");
      Method get = c.getDeclaredMethod("get", String.class);
      value = (String) get.invoke(c, key);
      return value;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }

  public static int getPropertyGroupInt(String property, Pattern pattern, int group)
  {
    int num = 0;
    String props = SystemUtils.getSystemProperty(property);
    Matcher matcher = pattern.matcher(props);
    // Uses the first match only. For property value 10.3, pattern (\d+)\.(\d+) and group 2, the
    // result is 3; no match, a null group or a non-number gives 0.
    if (matcher.find())
    {
      String str = matcher.group(group);
      if (null != str) {
        try
        {
          num = Integer.parseInt(str);
          return num;
        }
        catch (Throwable localThrowable) {
          return 0;
        }
      }
    }
    return num;
  }

  public static boolean isNetworkConnected(Context context) {
    try {
      ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (conMgr != null) {
        // Before API 21 any connected network counts; from 21 on only the active network is
        // checked.
        if (Build.VERSION.SDK_INT < 21) {
          NetworkInfo[] infos = conMgr.getAllNetworkInfo();
          for (NetworkInfo info : infos) {
            if (info != null && info.isConnected()) {
              return true;
            }
          }
        } else {
          NetworkInfo activeNetworkInfo = conMgr.getActiveNetworkInfo();
          if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
}
