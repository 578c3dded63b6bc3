/*
 * Thread that checks the share image path and reports to its listener. run only ever calls
 * onError: once with a missing-image message, otherwise with a no-service message. Because run
 * executes on this thread, the listener is called off the thread that started it.
 */
package app.workout2;

import java.io.File;

/**
 * Turns a share image into a link for the Facebook share. Stands in for the link service that
 * the shipped app uploads the image to: no such service is reachable from here, so every request
 * ends in onError and the share goes on with the image file itself (ErrorRunnable).
 */
class CrashTrigger extends Thread {

    interface Listener {
        void onError(String errMsg);

        void onSuccess(String jsonUrl);
    }

    private final String imgPath;
    private final Listener listener;

    CrashTrigger(String imgPath, Listener listener) {
        this.imgPath = imgPath;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null path, or one that is not a regular file, gives "no image at" followed by the path
        // (or "null").
        if (imgPath == null || !new File(imgPath).isFile()) {
            listener.onError("no image at " + imgPath);
            return;
        }
        listener.onError("no link service for " + imgPath);
    }
}
