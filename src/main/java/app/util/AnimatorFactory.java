/*
 * Builds a one-second animation that fades a view in and out while sliding it along a curved path.
 * The fade-in (700 ms) and fade-out (300 ms) run back to back, taking 1000 ms in total. That
 * matches the 1000 ms slide, so both parts of the outer set finish together.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

import app.lifecycle.TextDecoder;

public class AnimatorFactory {
   public static AnimatorSet createFadeSlideAnimator(View view, float offsetPx, float extraPx) {
      ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, TextDecoder.decode("EmwEaGE=", "testflag"), new float[]{0.0F, 1.0F}).setDuration(700L);
      ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, TextDecoder.decode("EmwEaGE=", "testflag"), new float[]{1.0F, 0.0F}).setDuration(300L);
      Interpolator interpolatorSlide = PathInterpolatorCompat.create(0.07F, 0.9F, 0.8F, 0.3F);
      // The slide runs from half of offsetPx minus extraPx up to offsetPx. For example, offsetPx
      // 100 and extraPx 10 slide from 40 to 100.
      ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(view, TextDecoder.decode("B3IVbgFsCHQHbwlZ", "testflag"), new float[]{offsetPx / 2.0F - extraPx, offsetPx}).setDuration(1000L);
      slideAnimator.setInterpolator(interpolatorSlide);
      AnimatorSet fadeInAndFadeOutAnimatorSet = new AnimatorSet();
      fadeInAndFadeOutAnimatorSet.playSequentially(new Animator[]{fadeIn, fadeOut});
      // The linear interpolator applies only to the fade pair. The slide keeps the path curve set
      // above.
      fadeInAndFadeOutAnimatorSet.setInterpolator(new LinearInterpolator());
      AnimatorSet mAnimatorSet = new AnimatorSet();
      mAnimatorSet.playTogether(new Animator[]{fadeInAndFadeOutAnimatorSet, slideAnimator});
      return mAnimatorSet;
   }
}
