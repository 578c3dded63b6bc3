/*
 * On receiving its broadcast, cancels the notification with id 1. Then, if
 * SettingsHelper.shouldBeAlive reports true, it schedules AlarmScheduler alarm type 0 to fire
 * after a delay.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import debug.DebugLog;

import app.util.AlarmScheduler;
import nh.SettingsHelper;

@SuppressWarnings("ALL")
public class OnUpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("OnUpgradeReceiver", "onReceive " + intent.getAction() + ",pid: " + android.os.Process.myPid());
        // Any exception from the notification service is logged and swallowed, so the alarm step
        // below still runs.
        try {
            // 尝试关闭常驻通知
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(nm != null) {
                Log.d("OnUpgradeReceiver", "onReceive: 关闭常驻通知");
                nm.cancel(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("OnUpgradeReceiver", "关闭常驻通知error-" + e.getMessage());
        }
        if(SettingsHelper.shouldBeAlive(context)) {
            //根据用户设置，重新设置唤醒闹钟
            long delay = 60 * 1000;
            // The delay of 60 * 1000 ms is one minute.
            AlarmScheduler.scheduleAlarm(context, 0, delay);
        }
    }
}
