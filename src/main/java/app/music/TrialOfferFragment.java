/*
 * Shows a two-plan purchase offer with a running countdown. onCreateView inflates the layout, logs
 * event 288, binds the views and computes both discount labels. It then wires the buttons, which
 * also starts the timer and fills the prices. Message 1 on timerHandler calls updateCountdown,
 * which reposts itself every second while time remains and stops at zero or when onDestroyView
 * clears the queue. Tapping a plan records its stored-value index in selectedMonths, and confirm
 * sends event 289 with that index.
 */
package app.music;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.billing2.PurchaseManager;
import app.handler.WeakHandler;
import app.lifecycle.TextDecoder;
import app.media.PlanViewHolder;
import app.util.LocaleUtils;
import app.util.StepUtils;

import java.util.Arrays;
import java.util.Locale;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity.ContainerActivity;

public class TrialOfferFragment extends BaseStretchFragment implements View.OnClickListener, WeakHandler.HandlerCallback {

    ImageView closeButton;
    TextView titleOne;
    TextView titleTwo;
    TextView confirmTextView;

    View monthlyLayout;
    TextView dayValue;
    TextView hourValue;
    TextView minValue;
    TextView secValue;

    TextView dayLabel;
    TextView hourLabel;
    TextView minLabel;
    TextView secLabel;


    View yearlyLayout;
    View confirmButton;
    /**
     * Holds the PurchaseManager index of the chosen plan's second stored value, 7 for yearly and 5
     * for monthly, the same indices bindPrices reads; it stays -1 only until setupButtons runs.
     */
    private int selectedMonths = -1;

    PlanViewHolder yearlyOption;
    PlanViewHolder monthlyOption;

    /**
     * Read in setupButtons; the countdown measures ContainerActivity.AD_WINDOW_MS from this stored
     * value.
     */
    private long trialStart;
    WeakHandler<TrialOfferFragment> timerHandler;
    /**
     * Sized by StepUtils.sTimeUnitMillis. Indices 0 to 3 are read as days, hours, minutes and seconds.
     */
    private int[] remainingTimes = new int[StepUtils.sTimeUnitMillis.length];
    String yearlyDiscount;
    String monthlyDiscount;

    private void bindViews(View view) {
        titleOne = view.findViewById(R.id.tv_title1);
        titleTwo = view.findViewById(R.id.tv_title2);
        confirmTextView = view.findViewById(R.id.tv_confirm);
        dayValue = view.findViewById(R.id.tv_data_day);
        hourValue = view.findViewById(R.id.tv_data_hour);
        minValue = view.findViewById(R.id.tv_data_min);
        secValue = view.findViewById(R.id.tv_data_sec);
        dayLabel = view.findViewById(R.id.tv_label_day);
        hourLabel = view.findViewById(R.id.tv_label_hour);
        minLabel = view.findViewById(R.id.tv_label_min);
        secLabel = view.findViewById(R.id.tv_label_sec);
        confirmButton = view.findViewById(R.id.v_confirm);
        closeButton = view.findViewById(R.id.iv_close);
        yearlyLayout = view.findViewById(R.id.l_pay_yearly);
        monthlyLayout = view.findViewById(R.id.l_pay_monthly);
        yearlyOption = new PlanViewHolder(yearlyLayout, R.id.l_pay_yearly);
        monthlyOption = new PlanViewHolder(monthlyLayout, R.id.l_pay_monthly);
    }

    private void computeDiscounts(Context context) {
        long yearlyPrice = PurchaseManager.getStoredTime(context, 6);
        // The rate is the share taken off the first stored value by the second: with 100 and 60 it
        // is (100 - 60) / 100 = 0.4. The 1.0f factor makes the division floating point, so a
        // stored 0 yields infinity or NaN rather than an exception.
        float yearlyRate = 1.0f * (yearlyPrice - PurchaseManager.getStoredTime(context, 7)) / yearlyPrice;
        yearlyDiscount = context.getString(2131886687, StepUtils.formatPercent(context, yearlyRate, 0));

        long monthlyPrice = PurchaseManager.getStoredTime(context, 0);
        float monthlyRate = 1.0f *
                (monthlyPrice - PurchaseManager.getStoredTime(context, 5)) / monthlyPrice;
        monthlyDiscount = context.getString(2131886687, StepUtils.formatPercent(context, monthlyRate, 0));
    }

    /**
     * Must run after computeDiscounts, since bindPrices at its end passes yearlyDiscount and
     * monthlyDiscount to the holders.
     */
    private void setupButtons(Context context) {
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // Both holders get the yearly id, matching selectedMonths = 7 just below, so display and
        // recorded choice start out agreeing.
        yearlyOption.updateSelection(R.id.l_pay_yearly);
        monthlyOption.updateSelection(R.id.l_pay_yearly);
        selectedMonths = 7;
        yearlyLayout.setOnClickListener(this);
        monthlyLayout.setOnClickListener(this);
        trialStart = StepUtils.accessLongPref(context, TextDecoder.decode("GGUNXwZyAGECMjhjDmUMazhkUHRl", "testflag"), null, 0L);
        timerHandler = new WeakHandler<>(this);
        // Sent with no delay, so the fields are filled before the first one-second wait.
        timerHandler.sendEmptyMessage(1);

        bindPrices(context);
    }

    /**
     * 更新时间
     */
    private void updateCountdown() {

        boolean hasTime = StepUtils.splitRemainingTime(trialStart, ContainerActivity.AD_WINDOW_MS, remainingTimes);
        // When no time remains the fields are zeroed and nothing is reposted, which ends the loop.
        if (hasTime) {
            timerHandler.sendEmptyMessageDelayed(1, 1000L);
        } else {
            Arrays.fill(remainingTimes, 0);
        }

        dayValue.setText(String.format(Locale.ENGLISH, TextDecoder.decode("VjBGZA==", "testflag"), remainingTimes[0]));
        hourValue.setText(String.format(Locale.ENGLISH, TextDecoder.decode("VjBGZA==", "testflag"), remainingTimes[1]));
        minValue.setText(String.format(Locale.ENGLISH, TextDecoder.decode("VjBGZA==", "testflag"), remainingTimes[2]));
        secValue.setText(String.format(Locale.ENGLISH, TextDecoder.decode("VjBGZA==", "testflag"), remainingTimes[3]));
    }

    /**
     * 绑定支付金额
     */
    private void bindPrices(Context context) {
        // Each plan shows its first stored value struck through beside the second, with the
        // discount label computed in computeDiscounts from the same pair of indices.
        CharSequence value1 = PlanViewHolder.strikeThrough(PurchaseManager.getStoredValue(context, 6));
        String value2 = PurchaseManager.getStoredValue(context, 7);
        String format = String.format(LocaleUtils.getCurrentLocale(context), TextDecoder.decode("QiBRcw==", "testflag"), context.getString(2131886984));
        yearlyOption.bind(format, value2, value1, yearlyDiscount);

        value1 = PlanViewHolder.strikeThrough(PurchaseManager.getStoredValue(context, 0));
        value2 = PurchaseManager.getStoredValue(context, 5);

        format = String.format(LocaleUtils.getCurrentLocale(context), TextDecoder.decode("QiBRcw==", "testflag"), context.getString(2131886474));
        monthlyOption.bind(format, value2, value1, monthlyDiscount);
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
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Discounts are recomputed before bindPrices so the labels match the refreshed stored
        // values.
        computeDiscounts(activity);
        bindPrices(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        View itemView = inflater.inflate(R.layout.frag_plan_trials4, container, false);
        sendEventWithData(288, null);
        bindViews(itemView);
        computeDiscounts(context);
        setupButtons(context);
        return itemView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every pending message, so updateCountdown does not run on views after they are
        // destroyed.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            updateCountdown();
        }
    }

    @Override
    public String getSubtitle() {
        return TextDecoder.decode("lZbE6dSWj6zP5vuqgrv36NO51LyL5_WXnJDA6eeAnaG1", "testflag");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Context context = v.getContext();
        switch (id) {
            case R.id.l_pay_yearly: {
                yearlyOption.updateSelection(id);
                monthlyOption.updateSelection(id);
                selectedMonths = 7;
                break;
            }
            case R.id.l_pay_monthly: {
                yearlyOption.updateSelection(id);
                monthlyOption.updateSelection(id);
                selectedMonths = 5;
                break;
            }
            case R.id.iv_close: {
                sendHomeEvent();
                break;
            }
            case R.id.v_confirm: {
                // Confirm sends only a recorded plan index; because setupButtons already sets 7,
                // the yearly index is sent unless monthly was tapped.
                if (selectedMonths == 7 || selectedMonths == 5) {
                    sendEventWithData(289, selectedMonths);
                }
                break;
            }
        }
    }
}
