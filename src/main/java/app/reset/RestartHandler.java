/*
 * Main-thread handler that drives the reset screen through message codes. Code 1 shows the
 * removing dialog and records the start time. Code 2 schedules code 4 after a delay so the dialog
 * stays visible for about a second. Code 3 ends the reset without a restart, sends a local
 * broadcast and clears the task-cancel flag. Code 4 closes the dialog, removes local preferences,
 * relaunches SplashActivity in a new task and exits. startTime and removingDialog are shared
 * between these steps.
 */
package app.reset;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lifecycle.TextDecoder;
import app.util.FileLogger;
import app.util.StepUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;

public class RestartHandler extends Handler {
    public static final String TAG = TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag");
    /**
     * When null, every message is ignored.
     */
    public FragmentActivity activity;

    /**
     * 0 means no removal is in progress; it is set by code 1 and reset by codes 3 and 4.
     */
    long startTime = 0;
    RemovingDataDialog removingDialog = null;

    public RestartHandler(FragmentActivity activity) {
        // Bound to the main looper, so dialog and activity work runs on the UI thread whichever
        // thread sends the messages.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (activity == null) {
            return;
        }
        if (msg.what == 1) {
            startTime = System.currentTimeMillis();
            FileLogger.getInstance().error(TAG, TextDecoder.decode("PlMzXyBFJE84RThTMkE9VA==", "testflag"));
            removingDialog = new RemovingDataDialog();
            removingDialog.showSafe(activity.getSupportFragmentManager());
        } else if (msg.what == 2) {
            FileLogger.getInstance().error(TAG, TextDecoder.decode("PlMzXyBFJE84RThTM0MsRTRT", "testflag"));
            // 超过1秒, 延迟200毫秒。小于1秒, 延迟1秒-所用的时间
            long delay = Math.abs(System.currentTimeMillis() - startTime);
            if (delay < 1000) {
                delay = 1000 - delay;
            } else {
                delay = 200;
            }
            // With 950 ms elapsed the gap is 50, which is raised to the 200 ms floor.
            if (delay < 200) {
                delay = 200;
            }
            Message message = new Message();
            message.what = 4;
            // The payload is passed on unchanged; code 4 reads it as the delete flag.
            message.obj = msg.obj;
            sendMessageDelayed(message, delay);
        } else if (msg.what == 3) {// 清除完毕
            // Clears the flag, dismisses the dialog and broadcasts the end of the reset without
            // restarting.
            StepUtils.sCancelTasks = false;
            startTime = 0;
            FileLogger.getInstance().error(TAG, TextDecoder.decode("PlMzXyBFJE84RThGJ0kjRUQ=", "testflag"));
            if (removingDialog != null) {
                removingDialog.dismissSafely();
            }
            LocalBroadcastManager.getInstance(activity)
                    .sendBroadcast(
                            new Intent(TextDecoder.decode(
                                    "A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFIiTX5Wd18bQSBBOk42VCtFIVI7Ug==",
                                    "testflag")));
        } else if (msg.what == 4) {
            startTime = 0;
            if (removingDialog != null) {
                removingDialog.dismissSafely();
            }
            try {
                // A payload that is not a Boolean, including null, counts as false.
                boolean delete = msg.obj instanceof Boolean ? (boolean) msg.obj : false;
                StepUtils.removeLocalPrefs(activity, delete);
                Intent intent = new Intent(activity.getApplicationContext(), SplashActivity.class);
                // The splash starts in a fresh task that replaces the current one; it is requested
                // before the process ends.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                StepUtils.startActivitySafe(activity.getApplicationContext(), intent);
                activity.finish();
                System.exit(0);
                Process.killProcess(Process.myPid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
