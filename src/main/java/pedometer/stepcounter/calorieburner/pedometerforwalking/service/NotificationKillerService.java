/*
 * Bound service that only logs its binding and destruction, handing back a new ServiceBinder
 * wrapping this instance on each bind and logging the process id for tracing.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import j4.ServiceBinder;

public class NotificationKillerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NotificationKiller", "NotificationKiller: onBind() pid:" + android.os.Process.myPid());
        return new ServiceBinder<>(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("NotificationKiller", "NotificationKiller: onDestroy()");
    }
}
