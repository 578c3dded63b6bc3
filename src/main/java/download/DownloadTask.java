/*
 * Base class for a download task run on any thread. Call setFile, setUrl and optionally
 * setListener before run. run registers the file, signals start, creates the parent folders and
 * calls the subclass's doDownload. The subclass must end by calling notifyFinished or notifyError.
 * Both of these remove the task's entry from the static registry, so the same file can be
 * downloaded again. All listener callbacks are posted to the main thread.
 */
package download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class DownloadTask implements Runnable {

    /**
     * Bound to the main looper, so callbacks run on the main thread whichever thread calls run.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 正在执行下载的任务集合
     */
    private static Map<DownloadTask, File> runningTasks = new HashMap<>();

    private DownloadListener listener;

    /**
     * 要下载的文件
     */
    private File file;

    private String url;

    /**
     * 注册正在下载的文件，不允许多个DownloadTask同时下载同一个文件
     */
    private void registerFile(File file) {
        // When a second task targets a path that is still registered, this throws before the put.
        // run then turns the exception into notifyError, and the first task's entry is left in
        // place.
        if (runningTasks.containsValue(file)) {
            throw new RuntimeException(String.format("You can not download the same file using multiple download tasks simultaneously，the file path is %s", file.getAbsolutePath()));
        }

        runningTasks.put(this, file);
    }

    protected abstract void doDownload(String url, File file) throws Exception;

    /**
     * With a listener, the entry is removed only after onFinish has run, so the file stays
     * registered until the callback has seen it.
     */
    protected final void notifyFinished(final File file) {
        if (listener == null) {
            runningTasks.remove(this);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    runningTasks.remove(DownloadTask.this);
                    return;
                }
                listener.onFinish(file);
                runningTasks.remove(DownloadTask.this);
            }
        });
    }

    protected final void notifyError(final Throwable throwable) {
        if (listener == null) {
            runningTasks.remove(this);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    runningTasks.remove(DownloadTask.this);
                    return;
                }
                listener.onError(throwable);
                runningTasks.remove(DownloadTask.this);
            }
        });
    }

    /**
     * Progress and start notices do not touch the registry.
     */
    protected final void notifyProgress(final long finished, final long total) {
        if (listener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onProgress(finished, total);
            }
        });
    }

    protected final void notifyStart() {
        if (listener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onStart();
            }
        });
    }

    public final void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public final void setFile(File file) {
        this.file = file;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            registerFile(this.file);

            notifyStart();

            // A file with no parent path gives a null parent here. The resulting exception is
            // reported through notifyError like any download failure.
            file.getParentFile().mkdirs();
            doDownload(url, file);
        } catch (Throwable e) {
            notifyError(e);
        }
    }
}
