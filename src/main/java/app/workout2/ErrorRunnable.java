/*
 * Posted to the UI thread by FacebookShareCallback.onError, it closes the callback's progress
 * dialog if that still shows, then calls ShareDialogs.shareToApp with an empty share URL, so no
 * link page is built and the image file is offered instead.
 */
package app.workout2;

import android.app.Activity;

class  ErrorRunnable implements Runnable {

    final FacebookShareCallback callback;

    ErrorRunnable(FacebookShareCallback callback){
        this.callback = callback;
    }


    @Override
    public void run() {
        Activity act = callback.activityRef.get();
        if (act == null) {
            return;
        }

        if (callback.progressDialog != null && callback.progressDialog.isShowing()) {
            try {
                callback.progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ShareDialogs.shareToApp(act, callback.packageName, callback.imgPath, "", callback.shareResultTitle, callback.subject, callback.content);
    }

}
