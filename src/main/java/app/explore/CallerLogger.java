/*
 * When ExploreManager reports ready, records the file, method and line of whoever called log into
 * static fields, overwriting the previous caller.
 */
package app.explore;

import app.explore2.ExploreManager;

public class CallerLogger {

    private static String methodName;

    private static String fileName;

    private static int lineNumber;

    public static void log(String message) {
        boolean initialized = ExploreManager.isReady();
        if (!initialized) {
            return;
        }
        captureCaller(new Throwable().getStackTrace());
    }

    /**
     * Index 1 is the caller of log, because index 0 is log itself, where the Throwable was
     * created.
     */
    private static void captureCaller(StackTraceElement[] traces) {
        fileName = traces[1].getFileName();
        methodName = traces[1].getMethodName();
        lineNumber = traces[1].getLineNumber();
    }
}
