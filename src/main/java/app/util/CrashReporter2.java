/*
 * Handles uncaught exceptions and keeps a per-install identifier. Every throwable is first logged
 * through FileLogger, then passed on to the handler that was the default when this object was
 * built, unless it matches one pattern on a non-main thread, which is only logged. The identifier
 * is a random number stored as text in a private SharedPreferences file, which getSharedPrefs
 * resolves through StepUtils.getDeviceProtectedContext. The constructor creates the identifier
 * when none is stored.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import app.lifecycle.TextDecoder;

public class CrashReporter2 implements Thread.UncaughtExceptionHandler {

    /**
     * Read from Thread.getDefaultUncaughtExceptionHandler() at construction time, so a handler
     * installed later is never reached from here.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    /**
     * Id of the thread that ran the constructor; exceptions on that thread are always forwarded to
     * defaultHandler.
     */
    private long mainThreadId;

    public CrashReporter2(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mainThreadId = Thread.currentThread().getId();

        // getInstallId falls back to "" when the key is absent, so an empty result means no
        // identifier has been stored yet.
        if (getInstallId(context).equals("")) {
            // A random long written as decimal text, which can be negative.
            setInstallId(context, new Random().nextLong() + "");
        }
    }

    public static SharedPreferences getSharedPrefs(Context context) {
        String dbName = TextDecoder.decode("NGwbYhNs","testflag");

        Context directBootContext = StepUtils.getDeviceProtectedContext(context, dbName);
        SharedPreferences prefs = directBootContext.getSharedPreferences(dbName, Context.MODE_PRIVATE);
        return prefs;
    }

    public static String getInstallId(Context context) {
        return getSharedPrefs(context).getString(
                TextDecoder.decode("Em4GXwd1AGQ=","testflag"), ""
        );
    }

    public static void setInstallId(Context context, String installId) {
        getSharedPrefs(context).edit().putString(
                TextDecoder.decode("Em4GXwd1AGQ=","testflag") , installId
        ).apply();
    }


    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Logging comes before the filter, so exceptions that are swallowed below still leave a
        // record.
        FileLogger.getInstance().logThrowable(context, throwable, true);

        // 其他线程上的特定异常不交给默认处理器
        if (null != throwable
                && thread.getId() != mainThreadId
            && null != throwable.getStackTrace() && throwable.getStackTrace().length > 0
            && throwable.getStackTrace()[0].toString().contains(TextDecoder.decode("EG8ZLhVvBmcCZUlhCGQdbw5kH2dfcw==","testflag"))
            && null != throwable.getMessage()
            && throwable.getMessage().contains(TextDecoder.decode("IWUHdR50GiAGYRFlRmEDcgJhVXkSYjplGiAWZXQ=","testflag"))) {
            // Reached only when every condition holds: a non-main thread, a non-empty stack trace
            // whose top frame contains one decoded marker, and a non-null message containing
            // another. The default handler is then skipped.
            return;
        }

        defaultHandler.uncaughtException(thread, throwable);
    }
}
