/*
 * Lazily created shared instance whose prepare only writes one line to DebugLog. The context
 * passed to getInstance and prepare is never read, and repeated prepare calls only add log lines.
 */
package result;

import android.content.Context;

import b4.DebugLog;

/**
 * Stand-in for the result-page ad preparation (an ad service, not rebuilt): a workout screen calls
 * prepare before it opens the result page; here that is only noted in the debug log.
 */
public class ResultHelper {
    private static ResultHelper instance;

    public static synchronized ResultHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResultHelper();
        }
        return instance;
    }

    public void prepare(Context context) {
        DebugLog.log("ResultHelper", "result page prepared");
    }
}
