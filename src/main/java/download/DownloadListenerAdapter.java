/*
 * Gives onStart and onProgress empty bodies, so subclasses need only handle onFinish and onError.
 */
package download;

public abstract class DownloadListenerAdapter implements DownloadListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long finished, long total) {

    }
}
