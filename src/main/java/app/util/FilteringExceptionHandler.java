/*
 * Filters uncaught exceptions on threads other than the given main thread before they reach the
 * handler that was the default at construction. One exception thrown by CrashTrigger is dropped
 * without a trace. A second pattern is logged through FileLogger and dropped. Everything else is
 * forwarded without being logged here.
 */
package app.util;

import android.content.Context;

import app.lifecycle.TextDecoder;

public class FilteringExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private long mainThreadId;

    /**
     * The main thread id comes from the caller, so the handler can be constructed on any thread.
     */
    public FilteringExceptionHandler(Context context, long mainThreadId) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.mainThreadId = mainThreadId;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // CrashTrigger 抛出的特定异常直接忽略
        if (null != e && t.getId() != mainThreadId
                && null != e.getStackTrace() && e.getStackTrace().length > 0
                && e.getStackTrace()[0].toString().contains(CrashTrigger.class.getName())
                && e instanceof RuntimeException
                && TextDecoder.decode("J2UHdFJDG2EdaIO46-XbqYG6gw==","testflag").equals(e.getMessage())) {
            // Matches only a RuntimeException whose message exactly equals the decoded text and
            // whose top frame lies in CrashTrigger; this branch logs nothing.
            return;
        }

        // 特定异常只记录，不交给默认处理器
        if (null != e
                && t.getId() != mainThreadId
                && null != e.getStackTrace() && e.getStackTrace().length > 0
                && e.getStackTrace()[0].toString().contains(TextDecoder.decode("EG8ZLhVvBmcCZUlhCGQdbw5kH2dfcw==","testflag"))
                && null != e.getMessage()
                && e.getMessage().contains(TextDecoder.decode("IWUHdR50GiAGYRFlRmEDcgJhVXkSYjplGiAWZXQ=","testflag"))) {
            // This is the only branch that writes to FileLogger.
            FileLogger.getInstance().logThrowable(context, e, true);
            return;
        }

        defaultHandler.uncaughtException(t, e);
    }

}
