/*
 * Receives the outcome of the CrashTrigger started by ShareDialogs.shareToFacebook and carries
 * every share argument forward, because neither result method passes them back. Both callbacks
 * stop once the activity has been collected. Otherwise they post an ErrorRunnable or a
 * SuccessRunnable to the UI thread, and that runnable reads this object's fields to finish the
 * share.
 */
package app.workout2;

import android.app.Activity;
import android.app.ProgressDialog;

import app.config3.FeatureFlags;
import app.util.FileLogger;

import java.lang.ref.WeakReference;

class FacebookShareCallback implements CrashTrigger.Listener {
    FacebookShareCallback(WeakReference<Activity> activityRef, ProgressDialog progressDialog, String packageName, String imgPath, String shareResultTitle, String subject, String content){
        this.activityRef = activityRef;
        this.progressDialog = progressDialog;
        this.packageName = packageName;
        this.imgPath = imgPath;
        this.shareResultTitle = shareResultTitle;
        this.subject = subject;
        this.content = content;
    }

    /**
     * Held weakly so that a pending result does not keep a closed activity alive; a cleared
     * reference stops every later step.
     */
    final WeakReference<Activity> activityRef;
    final ProgressDialog progressDialog;
    final String packageName;
    final String imgPath;
    final String shareResultTitle;
    final String subject;
    final String content;

    @Override
    public void onError(final String errMsg) {
        Activity act = activityRef.get();
        if(act==null){
            return;
        }

        // Logs only when the flag returns false.
        if(!FeatureFlags.alwaysEnabled()){
            FileLogger.getInstance().appendSecondary(act, "shareFacebook errMsg = "+errMsg);
        }

        act.runOnUiThread(new ErrorRunnable(this));
    }


    @Override
    public void onSuccess(final String jsonUrl){
        Activity act = activityRef.get();
        if(act==null){
            return;
        }
        act.runOnUiThread(new SuccessRunnable(this, jsonUrl));
    }
}
