/*
 * Shows a one-screen comparison offer. onCreateView inflates the layout, logs event 288, caches
 * the views and then fills them. The picture and the action text depend on a ConfigManager flag.
 * The description is built from dayCount and the stored value at PurchaseManager index 6.
 * onRefresh later re-reads only that stored value, and the two click targets either return home or
 * send event 289 carrying the same index 6.
 */
package app.music;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.billing2.PurchaseManager;
import config.ConfigManager;
import app.lifecycle.TextDecoder;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class CompareResultFragment extends BaseStretchFragment  implements View.OnClickListener {

    ImageView closeButton;
    TextView titleView;
    TextView introView;
    TextView proView;
    TextView confirmButton;
    ImageView compareImage;

    /**
     * Passed as the first argument of the description format string; with the default 7 the text
     * receives "7" followed by the stored price.
     */
    private int dayCount = 7;
    TextView descView;

    private void setupDefaults(Context context) {
    }


    private void bindViews(View view) {
        compareImage = view.findViewById(R.id.iv_compare);
        introView = view.findViewById(R.id.tv_result_intro);
        titleView = view.findViewById(R.id.tv_title3);
        proView = view.findViewById(R.id.tv_pro_3);
        confirmButton = view.findViewById(R.id.tv_confirm);
        closeButton = view.findViewById(R.id.iv_close);
        descView = view.findViewById(R.id.tv_desc);
    }

    private void initState(Context context) {
        setupDefaults(context);
    }

    private void bindContent(Context context) {
        introView.setText(context.getString(2131886667));
        int iconRes;
        int actionRes;
        // The picture and the text below it switch together on this one flag, so both always come
        // from the same branch.
        if (ConfigManager.getInstance().isEnabled(context)) {
            iconRes = R.drawable.ic_compare_male;
            actionRes = 2131886109;

        } else {
            iconRes = R.drawable.ic_compare_female;
            actionRes = 2131886319;
        }
        compareImage.setImageResource(iconRes);
        proView.setText(actionRes);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Runs last, after the listeners are set, and needs descView already assigned by
        // bindViews.
        showTrialText(context);
    }

    private void showTrialText(Context context) {
        String price = PurchaseManager.getStoredValue(context, 6);
        descView.setText(context.getString(2131886357, String.valueOf(dayCount), price));
    }


    @Override
    public CharSequence getTitle(Context context) {
        return null;
    }

    @Override
    public boolean isTitleHidden() {
        return true;
    }

    @Override
    public void onRefresh() {
        // Skips when detached, since getString and the stored-value lookup need a Context; only
        // the description is rebuilt, while the picture and action text keep what bindContent set.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        initState(activity);
        showTrialText(activity);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View itemView = inflater.inflate(R.layout.frag_plan_trials3, container, false);
        sendEventWithData(288, null);
        // bindViews has to come before bindContent, which writes into the fields it assigns.
        bindViews(itemView);
        initState(context);
        bindContent(context);
        return itemView;
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("lZbE6dSWj6zP5NyYjrTW6Mmi2JiF", "testflag");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_close) {
            sendHomeEvent();
        }else if(id==R.id.tv_confirm){
            // Index 6 is the same stored value shown in the description, so the confirm event
            // refers to the offer the text priced.
            sendEventWithData(289, 6);
        }
    }
}
