/*
 * Centered, non-cancelable loading dialog with a looping Lottie spinner and a loading caption.
 * onCreate, run by the first show, builds the view and loads the animation from an asset. show
 * then starts playback and dismiss stops it; both catch and print any exception.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.report.ReportStrings;
import app.crypto.AssetReader;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class LoadingDialog extends Dialog {

    private LottieAnimationView lottieView;

    public LoadingDialog(Context context) {
        super(context, R.style.Centerdialog);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Stopped after the window is gone; the null check in stopAnimation covers dismissing
            // a dialog that was never shown.
            stopAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopAnimation() {
        if (lottieView != null){
            lottieView.pauseAnimation();
            lottieView.removeAllAnimatorListeners();
            lottieView.cancelAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_white);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        TextView tv = (TextView) findViewById(R.id.tv_txt);
        tv.setText(ReportStrings.loading.getLoadingText(getContext()));
        Window window = getWindow();
        // The window spans the full width and is centered vertically; its height wraps the layout.
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        lottieView = (LottieAnimationView) findViewById(R.id.lottie_progress);

        String feature = "circle_progress_blue";

        // The asset text is parsed as Lottie JSON, and the same name serves as the animation cache
        // key.
        String string = AssetReader.readAsset(getContext().getAssets(), feature);
        lottieView.setAnimationFromJson(string, "circle_progress_blue");
    }

    private void startAnimation() {
        if (lottieView != null){
            lottieView.setRepeatCount(LottieDrawable.INFINITE);
            lottieView.setRepeatMode(LottieDrawable.RESTART);
            lottieView.playAnimation();
        }
    }


    @Override
    public void show() {
        try {
            super.show();
            // Runs after super.show so onCreate has already assigned lottieView on the first show;
            // playback restarts from the beginning and repeats until stopped.
            startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
