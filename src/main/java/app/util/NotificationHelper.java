/*
 * Queries the NotificationManager for active notifications by numeric ID, and cancels the one with
 * ID 29. Every method returns early with no effect or false on a null context, API levels below
 * 23, a missing manager or an empty active list. cancelReminderNotification also records an
 * analytics count pair when ID 29 is showing before it cancels it. hasNotificationWithId and
 * isNotificationVisible share the same lookup, and hasPromptNotification applies it to ID 28.
 */
package app.util;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationManagerCompat;
import app.lifecycle.TextDecoder;

public class NotificationHelper {

    public static final String LABEL = TextDecoder.decode("PW8AaRRpCmEaaQhuM3QGbHM=", "testflag");

    public static void cancelReminderNotification(Context context) {
        if (context == null) {
            return;
        }
        // getActiveNotifications exists only from API 23, so older versions are skipped.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        NotificationManager mgr = (NotificationManager) context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
        if (mgr == null) {
            return;
        }
        StatusBarNotification[] active = mgr.getActiveNotifications();
        if (active == null || active.length == 0) {
            return;
        }
        try {
            for (StatusBarNotification n : active) {
                // At most one analytics count is recorded, because the loop stops at the first
                // match.
                if (29 == n.getId()) {
                    AnalyticsLogger.instance.incrementCountPair(
                            context,
                            TextDecoder.decode(
                                    "B3IVYxlfHHAKYRNl", "testflag"),
                            TextDecoder.decode(
                                    "BnAQYQZlNm4BdA5jA18ZYQlpQmg=", "testflag"),
                            "");
                    break;
                }
            }
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
            // The cancel is sent whether or not ID 29 was found, but only when some notification
            // was active, since an empty list returned earlier.
            managerCompat.cancel(29);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on ID alone, so a notification posted with a tag but the same ID also counts;
     * exceptions while scanning give false.
     */
    public static boolean hasNotificationWithId(Context context, int id) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        NotificationManager mgr = (NotificationManager) context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
        if (mgr == null) {
            return false;
        }
        StatusBarNotification[] active = mgr.getActiveNotifications();
        if (active == null || active.length == 0) {
            return false;
        }
        try {
            for (StatusBarNotification n : active) {
                if (n.getId() == id) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Uses the same ID-only lookup as hasNotificationWithId.
     */
    public static boolean isNotificationVisible(Context context, int notificationId) {
        if (context == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < 23) {
            return false;
        }
        NotificationManager mgr = (NotificationManager) context.getSystemService(TextDecoder.decode("HW8AaRRpCmEaaQhu", "testflag"));
        if (mgr == null) {
            return false;
        }
        StatusBarNotification[] active = mgr.getActiveNotifications();
        if (active == null || active.length == 0) {
            return false;
        }
        try {
            for (StatusBarNotification n : active) {
                if (n.getId() == notificationId) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean hasPromptNotification(Context context) {
        return hasNotificationWithId(context, 28);
    }

}
