/*
 * Two static entry points send a task either to one shared background thread or to the main
 * looper's queue. Background tasks run one at a time, in the order they were submitted.
 */
package w3;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on one background thread, and hands results back to the main thread.
 */
public class TaskRunner {
    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * Built on the main looper, so posted tasks run on the UI thread whichever thread calls
     * executeOnMain.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        background.execute(task);
    }

    public static void executeOnMain(Runnable task) {
        main.post(task);
    }
}
