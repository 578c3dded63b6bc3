/*
 * One shared instance. log ignores the context and passes tag and message to FileLogger at error
 * level, whatever the message is.
 */
package utils;

import android.content.Context;

import app.util.FileLogger;

/** The debug log of the billing pages: hands each line to the app's file log. */
public final class LogUtil {
    private static final LogUtil INSTANCE = new LogUtil();

    private LogUtil() {
    }

    public static LogUtil get() {
        return INSTANCE;
    }

    public void log(Context context, String tag, String message) {
        FileLogger.getInstance().error(tag, message);
    }
}
