/*
 * Broadcast receiver that, for one specific action, deletes all step records and clears a named
 * preferences file, then kills its own process. register builds a filter for that same action and
 * registers the receiver as not exported through StepUtils. The preferences are opened through a
 * device-protected context and cached behind a weak reference.
 */
package app.reset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Process;

import app.featureflag.StepRecordDao;
import app.lifecycle.TextDecoder;
import app.util.FileLogger;
import app.util.StepUtils;

import java.lang.ref.WeakReference;

public class ResetReceiver extends BroadcastReceiver {

    /**
     * A weak reference lets the cached preferences be collected; getPreferences reopens the file
     * whenever the reference is empty.
     */
    private WeakReference<SharedPreferences> prefsRef = null;

    /**
     * Returns the cached instance, or reopens the file when none was cached or it was collected.
     */
    protected SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences;
        if (prefsRef != null) {
            preferences = prefsRef.get();
        } else {
            preferences = null;
        }

        if (preferences == null) {
            preferences = StepUtils.getDeviceProtectedContext(context,
                    TextDecoder.decode("AGUGdhtjZQ==", "testflag")
            ).getSharedPreferences(TextDecoder.decode("AGUGdhtjZQ==", "testflag"), Context.MODE_PRIVATE);
            prefsRef = new WeakReference<>(preferences);
        }

        return preferences;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMUMrTzVFMFA1T3JFYVM=",
                    "testflag").equals(action)) {
                // Clears the step records and preferences, then kills this process
                int stepDayCount = StepRecordDao.countStepDays(context);
                FileLogger.getInstance().debug(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"),
                        TextDecoder.decode("MG8BbgZlG1MLchFpBWVPYwtlUHISIGIg", "testflag") + stepDayCount);
                int stepDeletCount = StepRecordDao.clearAll(context);
                FileLogger.getInstance().debug(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"),
                        TextDecoder.decode("MG8BbgZlG1MLchFpBWVPYwtlUHJzbDMgSSA=", "testflag") + stepDeletCount);
                // commit writes synchronously, so the cleared file is on disk before the process
                // is killed below.
                getPreferences(context).edit().clear().commit();

                FileLogger.getInstance().error(TextDecoder.decode("IWUZbwRlLWEaYQ==", "testflag"),
                        TextDecoder.decode("MG8BbgZlG1MLchFpBWVPQSRUeE98Xx1SO0EhQzJTIF8wTDtTN185UiFDIlNT", "testflag"));
                // Ends the current process, so no code after this runs.
                Process.killProcess(Process.myPid());
            }
        }
    }

    /**
     * A null context is ignored, and each call registers a new receiver instance.
     */
    public static void register(Context context) {
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rQiFPNUQxQTpUMUMrTzVFMFA1T3JFYVM=",
                    "testflag"));
            StepUtils.registerNotExportedReceiver(context, new ResetReceiver(), intentFilter);
        }
    }
}
