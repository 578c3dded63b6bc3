/*
 * Lottie animation view that lets the parent build its saved state but returns null, so the
 * framework has nothing to restore later.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class LottieNoSaveView extends LottieAnimationView {
    public LottieNoSaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        super.onSaveInstanceState();
        return null;
    }
}
