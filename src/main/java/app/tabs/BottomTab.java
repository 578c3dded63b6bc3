/*
 * Styles the app's bottom navigation tabs on top of BaseTab. It picks the tab layout and, on each
 * selection change, sets a bold or regular font. For the tab whose content description matches a
 * decoded value, it runs a looping Lottie animation or shows a dot indicator. The animation and
 * the animated layout both depend on FeatureFlags.canUseStepSensor and on
 * StepUtils.isClickedAd50Tab called with null. Selecting that tab calls the same helper with 1.
 */
package app.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.util.StepUtils;

import flags.FeatureFlags;

import app.lifecycle.TextDecoder;

import app.workout2.ThemeUtils;

import com.airbnb.lottie.LottieDrawable;
import com.google.android.material.tabs.TabLayout;

import annualreport.BasePositionFragment;

import app.font.FontProvider;

import customtab.BaseTab;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

public class BottomTab extends BaseTab<BasePositionFragment> {

    /**
     * Passes the fixed blue as one color and the color resolved from the txtClrTabUnSelect theme
     * attribute as the other, plus two float arguments of 1.
     */
    public BottomTab(Context context) {
        super(
                ContextCompat.getColor(context, R.color.blue_1478ef),
                ContextCompat.getColor(context, ThemeUtils.Companion.resolveThemeAttr(context, R.attr.txtClrTabUnSelect)),
                1F, 1F);
    }

    public void selectTab(TabLayout.Tab tab, boolean selected) {
        if (tab != null) {
            updateTab(tab, selected);
        }
    }

    @Override
    public int getTabLayoutId(Context context) {
        if (FeatureFlags.canUseStepSensor(context) && !StepUtils.isClickedAd50Tab(context, null)) {
            return R.layout.custom_tab_lottie;
        }
        return R.layout.custom_tab;
    }

    @Override
    public void updateTabView(ViewHolder holder, boolean selected) {
        super.updateTabView(holder, selected);
        final Context context = holder.textView.getContext();
        Typeface f2;
        FontProvider fontProvider = FontProvider.getInstance();
        if (selected) {
            f2 = fontProvider.getBoldTypeface(context);
        } else {
            f2 = fontProvider.getRegularFont(context);
        }
        holder.textView.setTypeface(f2);
        // The special tab is recognised by its content description, not by its position.
        boolean hasAd50Tab = TextUtils.equals(TextDecoder.decode("A3IbZhtsZQ==", "testflag"), holder.textView.getContentDescription());
        boolean needLottieAnim = false;
        if (selected && hasAd50Tab && holder.animView != null) {
            StepUtils.isClickedAd50Tab(context, 1);
        }

        // The animation runs only on the unselected matching tab and repeats forever from the
        // start. Every other case hides and cancels it, so a selected or non-matching tab never
        // keeps animating.
        if (holder.animView != null && hasAd50Tab && !selected && FeatureFlags.canUseStepSensor(context) && !StepUtils.isClickedAd50Tab(context, null)) {
            needLottieAnim = true;
            holder.animView.setVisibility(View.VISIBLE);
            // 一直循环
            holder.animView.setRepeatCount(LottieDrawable.INFINITE);
            holder.animView.setRepeatMode(LottieDrawable.RESTART);
            holder.animView.setAnimation(R.raw.ad50_tab);
            holder.animView.playAnimation();
        } else if (holder.animView != null) {
            holder.animView.setVisibility(View.GONE);
            holder.animView.cancelAnimation();
        }

        boolean needDot = false;
        // The dot is the fallback for an unselected matching tab: it shows only when the static
        // showTabDot flag is on and the animation did not start.
        if (MainActivity.StepState.showTabDot && !needLottieAnim && !selected && hasAd50Tab) {
            needDot = true;
        }
        holder.indicatorView.setVisibility(needDot ? View.VISIBLE : View.GONE);
    }
}
