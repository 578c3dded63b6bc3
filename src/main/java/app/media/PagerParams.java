/*
 * Scales ViewPager pages from 0.95 at one page away up to 1.0 when centred. Pages further off, and
 * NaN positions, stay at 0.95.
 */
package app.media;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PagerParams implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || !(position <= 1)) {
            page.setScaleX(0.95f);
            page.setScaleY(0.95f);
        } else {
            // Linear between the limits: position 0.5 gives 0.95 + 0.5 × 0.05 = 0.975.
            float scaleFactor = 0.95f + (1 - Math.abs(position)) * (1 - 0.95f);
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
        }
    }
}
