/*
 * Posted to the UI thread by FacebookShareCallback.onSuccess with the URL passed there. It closes
 * the progress dialog and calls ShareDialogs.shareToApp with that URL as the share URL, so for an
 * installed com.facebook.katana a text link page is shared instead of the file.
 */
package app.workout2;

import android.app.Activity;

import app.config3.FeatureFlags;
import app.util.FileLogger;

class SuccessRunnable implements Runnable{

    final FacebookShareCallback callback;
    final String url;

    SuccessRunnable(FacebookShareCallback callback, String safeUrl){
        this.callback = callback;
        this.url = safeUrl;
    }


    @Override
    public void run() {
        Activity activity = callback.activityRef.get();
        if(activity==null){
            return;
        }
        // A dialog that no longer shows means the wait already ended, so the result is dropped and
        // nothing is shared.
        if(callback.progressDialog!=null && !callback.progressDialog.isShowing()){
            return;
        }

        if(callback.progressDialog!=null && callback.progressDialog.isShowing()){
            try{
                callback.progressDialog.dismiss();
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

        if(!FeatureFlags.alwaysEnabled()){
            FileLogger.getInstance().appendSecondary(activity, "shareFacebook url = "+url);
        }

        ShareDialogs.shareToApp(activity, callback.packageName,callback.imgPath,url,callback.shareResultTitle,callback.subject,callback.content);

    }
}
