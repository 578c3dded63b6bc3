/*
 * Callback contract for one download: a start, progress updates, and then either a finished file
 * or an error.
 */
package download;

import java.io.File;

public interface DownloadListener {
    void onError(Throwable e);

    void onStart();

    void onFinish(File file);

    void onProgress(long finished, long total);
}
