/*
 * Holds the views of one purchase plan item and renders its text and selected look. The
 * constructor caches the child views and two colors from the root's context, and bind fills the
 * four text fields. updateSelection compares the holder's planType with the chosen one to switch
 * the background and the description's visibility. strikeThrough is a static helper that wraps a
 * string in a strikethrough span.
 */
package app.media;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.workout2.ThemeUtils;

public class PlanViewHolder {

    public View root;
    int planType;

    public View background;
    public TextView titleView;
    public TextView priceView;
    public TextView oldPriceView;
    public TextView descView;

    int darkColor;
    int trialColor;

    public PlanViewHolder(View root, int planType) {
        this.planType = planType;
        this.root = root;

        Context context = root.getContext();

        darkColor = ContextCompat.getColor(context, R.color.plan_item_dark_color);
        trialColor = ContextCompat.getColor(context, R.color.plan_trial_blue_color);

        background = this.root.findViewById(R.id.v_plan_bg);
        titleView = (TextView) this.root.findViewById(R.id.tv_title);
        priceView = (TextView) this.root.findViewById(R.id.tv_price);
        oldPriceView = (TextView) this.root.findViewById(R.id.tv_price_old);
        descView = (TextView) this.root.findViewById(R.id.tv_desc);
    }

    public static CharSequence strikeThrough(String s) {
        SpannableString price_old_sps = new SpannableString(s);
        // The span covers the full string, from index 0 to its length.
        price_old_sps.setSpan(new StrikethroughSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return price_old_sps;
    }

    public void bind(CharSequence priceTitle, CharSequence price, CharSequence oldPrice, CharSequence desc) {
        titleView.setText(priceTitle);
        priceView.setText(price);
        oldPriceView.setText(oldPrice);
        descView.setText(desc);
    }

    public void updateSelection(int selectedPlanType) {
        boolean isSelected = planType == selectedPlanType;
        Context context = root.getContext();
        
        // The unselected background is the drawable resolved from a theme attribute; a selected
        // plan replaces it with a fixed drawable.
        int root_background = ThemeUtils.Companion.resolveThemeAttr(context, R.attr.drawable_stroke_plan_pay_color);
        int descVisibility = View.VISIBLE;
        if (isSelected) {
            root_background = R.drawable.plan_pay2_bg1;
            descVisibility = View.VISIBLE;
        } else {
            // INVISIBLE rather than GONE keeps the description's space reserved while the plan is
            // not selected.
            descVisibility = View.INVISIBLE;
        }

        background.setBackgroundResource(root_background);
        descView.setVisibility(descVisibility);
    }
}
