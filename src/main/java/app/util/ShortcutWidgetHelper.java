/*
 * Asks the launcher to pin a home-screen shortcut to the app or one of three step widgets, and
 * reports whether such a request is possible or already done. The check methods
 * (isShortcutPinnable, isShortcutPinned, canRequestPinWidget) return false below API 26, on some
 * device types, or on any exception. Callers use them to decide whether to offer the pin actions.
 * Shortcut checks match pinned shortcuts against the single SHORTCUT_ID. Widget methods walk
 * WIDGET_PROVIDERS in array order, and index 0 is the fallback provider.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import logging.Logger;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerAppWidget1;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerAppWidget3;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.PedometerAppWidget4;
import app.lifecycle.TextDecoder;

public class ShortcutWidgetHelper {
   private static final String TAG = TextDecoder.decode("MnAEUxpvG3QtdRNVEmkDcw==", "testflag");
   private static final String SHORTCUT_ID = TextDecoder.decode(
           "A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC4HYzptEnArdAFhF2sXcg==",
           "testflag");
   /**
    * Order matters: the pin request picks the first provider in this array with no widget placed,
    * and falls back to the first entry. All three share one package string and differ only in
    * provider class and preview layout.
    */
   private static ShortcutWidgetHelper.WidgetProvider[] WIDGET_PROVIDERS = new ShortcutWidgetHelper.WidgetProvider[]{
           new ShortcutWidgetHelper.WidgetProvider(
                   TextDecoder.decode(
                           "A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==",
                           "testflag"),
                   PedometerAppWidget3.class, R.layout.aa_widget_3),
           new ShortcutWidgetHelper.WidgetProvider(
                   TextDecoder.decode(
                           "A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==",
                           "testflag"),
                   PedometerAppWidget1.class, R.layout.aa_widget_1),
           new ShortcutWidgetHelper.WidgetProvider(
                   TextDecoder.decode(
                           "A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==",
                           "testflag"),
                   PedometerAppWidget4.class, R.layout.aa_widget_4)};

   /**
    * Calls API 26 shortcut classes without a version check of its own. Callers gate it, as
    * isShortcutPinnable does. Any exception is swallowed, so a failed request is silent.
    */
   @TargetApi(26)
   public static void requestPinShortcut(Activity activity) {
      try {
         if (!DeviceQuirks.isBrandTypeF()) {
            ShortcutManager shortcutManager = (ShortcutManager)activity.getSystemService(ShortcutManager.class);
            Intent shortcutIntent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"));
            shortcutIntent.putExtra(TextDecoder.decode("EXUaZB5lNmsLeThyA2Ecb24=", "testflag"), 1280);
            // The shortcut opens the splash screen with an extra flag when
            // Logger.shouldLaunchSplash() says so, and the main activity otherwise.
            if (Logger.shouldLaunchSplash()) {
               shortcutIntent.putExtra(TextDecoder.decode("GGUNXxRyBm0xcw9vFHQMdXQ=", "testflag"), true);
               shortcutIntent.setClass(activity, SplashActivity.class);
            } else {
               shortcutIntent.setClass(activity, MainActivity.class);
            }

            shortcutIntent.setPackage(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuZw==", "testflag"));
            // The shortcut id must equal SHORTCUT_ID. isShortcutPinnable and isShortcutPinned look
            // for exactly this id among pinned shortcuts.
            ShortcutInfo shortcutInfo = (new ShortcutInfo.Builder(activity, SHORTCUT_ID)).setShortLabel(activity.getString(2131886884)).setLongLabel(activity.getString(2131886884)).setIntent(shortcutIntent).setIcon(Icon.createWithResource(activity, R.mipmap.ic_launcher)).build();
            // The launcher sends the shortcut result intent back through this broadcast
            // PendingIntent when the pin completes.
            IntentSender intentSender = PendingIntent.getBroadcast(activity, 0, shortcutManager.createShortcutResultIntent(shortcutInfo), StepUtils.getImmutableFlag(0)).getIntentSender();
            shortcutManager.requestPinShortcut(shortcutInfo, intentSender);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Pins a widget with no preview attached. needToAddPreview only controls which provider is
    * chosen.
    */
   @TargetApi(26)
   public static void requestPinWidget(Context context, boolean needToAddPreview, String action) {
      requestPinWidgetWithPreview(context, needToAddPreview, false, action);
   }

   @TargetApi(26)
   public static void requestPinWidgetWithPreview(Context context, boolean needToAddPreview, boolean needToAddPreview1, String action) {
      try {
         AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
         if (appWidgetManager.isRequestPinAppWidgetSupported()) {
            int index = -1;
            // Example: if the first provider already has widgets placed and the second has none,
            // index becomes 1.
            if (needToAddPreview) {
               int k = 0;

               int[] widgetIds;
               while(true) {
                  if (k >= WIDGET_PROVIDERS.length) {
                     break;
                  }

                  widgetIds = appWidgetManager.getAppWidgetIds(WIDGET_PROVIDERS[k].component);
                  if (widgetIds == null || widgetIds.length == 0) {
                     index = k;
                     break;
                  }

                  ++k;
               }
            }

            // If every provider already has widgets, or no search was done, the first provider is
            // used. An empty provider array ends the request here.
            if (index == -1) {
               if (WIDGET_PROVIDERS.length == 0) {
                  return;
               }

               index = 0;
            }

            Bundle extras = null;
            if (needToAddPreview1) {
               extras = new Bundle();
               RemoteViews previewView = new RemoteViews(context.getPackageName(), WIDGET_PROVIDERS[index].layoutId);
               extras.putParcelable(TextDecoder.decode("EnAEVxtkDmUaUBVlEGkKdw==", "testflag"), previewView);
            }

            PendingIntent callBackPendingIntent = null;
            // The callback broadcast is addressed to this package only, with request code 200. A
            // null or empty action means the launcher gets no callback.
            if (!TextUtils.isEmpty(action)) {
               Intent widgetCallbackIntent = new Intent(action);
               widgetCallbackIntent.setPackage(context.getPackageName());
               callBackPendingIntent = PendingIntent.getBroadcast(context, 200, widgetCallbackIntent, StepUtils.getImmutableFlag(134217728));
            }

            // The returned flag only says the launcher accepted the request, not that the user
            // placed the widget. Here it is used only for logging.
            boolean isSuccess = appWidgetManager.requestPinAppWidget(WIDGET_PROVIDERS[index].component, extras, callBackPendingIntent);
            if (StepUtils.isLogEnabled()) {
               Logger.log(TAG, TextDecoder.decode("EmQQIA==", "testflag") + WIDGET_PROVIDERS[index] + TextDecoder.decode("XyATbwYg", "testflag") + isSuccess);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Returns true only when the app shortcut can be offered: API 26 or above, not blocked by
    * StepUtils.isFeatureBlocked, the launcher supports pinning, and SHORTCUT_ID is not pinned yet.
    * Any exception gives false.
    */
   public static boolean isShortcutPinnable(Activity activity) {
      if (Build.VERSION.SDK_INT < 26) {
         return false;
      } else if (StepUtils.isFeatureBlocked(activity)) {
         return false;
      } else {
         try {
            ShortcutManager shortcutManager = (ShortcutManager)activity.getSystemService(ShortcutManager.class);
            if (!shortcutManager.isRequestPinShortcutSupported()) {
               return false;
            } else {
               List<ShortcutInfo> list = shortcutManager.getPinnedShortcuts();
               Iterator iterator = list.iterator();

               ShortcutInfo shortcutInfo;
               // Scans the pinned shortcuts. Running out of entries means the id is not pinned, so
               // it returns true. A match leaves the loop and returns false.
               do {
                  if (!iterator.hasNext()) {
                     return true;
                  }

                  shortcutInfo = (ShortcutInfo)iterator.next();
               } while(!SHORTCUT_ID.equals(shortcutInfo.getId()));

               return false;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   /**
    * Returns false below API 26, on the listed device types, when the launcher cannot pin widgets,
    * or on an exception. With needToAddPreview it also needs every provider to have zero placed
    * widgets; without it, launcher support is enough.
    */
   public static boolean canRequestPinWidget(Activity activity, boolean needToAddPreview) {
      if (Build.VERSION.SDK_INT < 26) {
         return false;
      } else {
         boolean cantShowWidget = false;
         if (DeviceQuirks.isBrandTypeO() || DeviceQuirks.isApiLevel9Device() || DeviceQuirks.isBrandTypeI()) {
            cantShowWidget = true;
         }

         if (cantShowWidget) {
            return false;
         } else {
            try {
               AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(activity);
               if (!appWidgetManager.isRequestPinAppWidgetSupported()) {
                  return false;
               } else if (!needToAddPreview) {
                  return true;
               } else {
                  int count = 0;
                  ShortcutWidgetHelper.WidgetProvider[] providers = WIDGET_PROVIDERS;
                  int length = providers.length;

                  for(int i = 0; i < length; ++i) {
                     ShortcutWidgetHelper.WidgetProvider widgetProvider = providers[i];
                     int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetProvider.component);
                     if (StepUtils.isLogEnabled()) {
                        Logger.log(TAG, TextDecoder.decode("BGkQZxd0IA==", "testflag") + widgetProvider.component + TextDecoder.decode("XyAVZBZlDSA=", "testflag") + Arrays.toString(widgetIds));
                     }

                     // A null id array counts as zero widgets. Because count only grows, the first
                     // provider with any widget returns false without checking the rest.
                     if (widgetIds != null) {
                        count += widgetIds.length;
                     }

                     if (count > 0) {
                        return false;
                     }
                  }

                  return true;
               }
            } catch (Exception e) {
               e.printStackTrace();
               return false;
            }
         }
      }
   }

   /**
    * The reverse of the last check in isShortcutPinnable: true only when a pinned shortcut has
    * SHORTCUT_ID. It does not check launcher support, and an exception gives false.
    */
   public static boolean isShortcutPinned(Activity activity) {
      if (Build.VERSION.SDK_INT < 26) {
         return false;
      } else {
         try {
            boolean isSupported = false;
            ShortcutManager shortcutManager = (ShortcutManager)activity.getSystemService(ShortcutManager.class);
            List<ShortcutInfo> list = shortcutManager.getPinnedShortcuts();
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
               ShortcutInfo shortcutInfo = (ShortcutInfo)iterator.next();
               if (SHORTCUT_ID.equals(shortcutInfo.getId())) {
                  isSupported = true;
                  break;
               }
            }

            return isSupported;
         } catch (Exception e) {
            e.printStackTrace();
            return false;
         }
      }
   }

   /**
    * Pairs a widget provider's component name, used to count placed widgets and to pin one, with
    * the layout used as its pin preview.
    */
   static class WidgetProvider {
      final ComponentName component;
      final int layoutId;

      WidgetProvider(String packageName, Class<?> providerClass, int layoutId) {
         this.component = new ComponentName(packageName, providerClass.getName());
         this.layoutId = layoutId;
      }
   }
}
