/*
 * Wraps Lottie's asset loading and playback under the names the app calls: set the asset path
 * first, then start with c().
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

/**
 * The app's loading animation: a Lottie view that takes its animation by asset path.
 */
public class LottieView extends LottieAnimationView {

    public LottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLottiePath(String assetPath) {
        setAnimation(assetPath);
    }

    /** Starts the animation; with loop it repeats without end. */
    public void c(boolean loop) {
        // The repeat count is set before playing, so this run uses it; 0 plays once.
        setRepeatCount(loop ? LottieDrawable.INFINITE : 0);
        playAnimation();
    }
}
