/*
 * Lets the user review and edit their height, step length, measurement unit and whether step
 * length follows height, then writes them back through SettingsHelper. onCreate binds the views,
 * then loadSettings reads the stored values into fields and copies them into the saved* snapshot.
 * Pickers, the +/- buttons and the switch change only the in-memory fields and the displayed text.
 * Leaving with Up or Back compares the fields to the snapshot and either asks to save or finishes
 * directly. saveSettings persists the values, sends a local broadcast and finishes.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;


import app.dialog.MetricPickerDialog;
import app.util.DialogHelper;
import app.util.EventLogger;
import app.util.SpeedCalculator;
import nh.SettingsHelper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;


public class StepLengthActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Working values shown on screen, kept in whichever unit the unit field currently names; they
     * are only persisted by saveSettings.
     */
    private float height, stepLength;
    /**
     * Snapshot taken at the end of loadSettings; confirmDiscardChanges compares the working values
     * against it to detect edits.
     */
    private float savedStepLength, savedHeight;
    /**
     * Unit index: 0 keeps values as they are, while any other value makes saveSettings convert
     * them with inchesToCm before logging.
     */
    private int unit, savedUnit;
    private TextView heightInfoText, stepLengthText, confirmButton;
    private ImageView increaseButton, decreaseButton;
    private SwitchCompat strideSwitch;
    /**
     * Switch state as loaded; it is compared against the live switch to detect a toggle.
     */
    private boolean strideFromHeight = false;
    private Toolbar toolbar;
    private ActionBar actionBar;
    /**
     * Set when a height pick confirms, or when a unit change rescales the height; only then does
     * saveSettings store the height.
     */
    private boolean heightChanged = false;
    /**
     * Holds only the height picker, so onDestroy can cancel it; the step-length picker is never
     * stored here.
     */
    private MetricPickerDialog pickerDialog;
    /**
     * Kept so that repeated Back or Up presses reuse the dialog that is already showing instead of
     * stacking new ones.
     */
    private MaterialDialog saveDialog = null;
    private View strideAlertView;
    View adLine = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_length);
        // initViews must run before loadSettings, which attaches listeners to the views it finds
        // and writes text into them.
        initViews();
        loadSettings();
    }

    @Override
    protected void onDestroy() {
        // Cancels a height picker that is still open so it is not left attached to a destroyed
        // activity.
        if (null != pickerDialog && pickerDialog.isShowing()) {
            pickerDialog.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // A true result means the save prompt is showing, so the activity stays open until
                // the user picks a button.
                if (!confirmDiscardChanges()) {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Same check as the Up button: the default back behavior runs only when nothing has
        // changed.
        if (!confirmDiscardChanges()) {
            super.onBackPressed();
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        heightInfoText = findViewById(R.id.tv_height_info);
        stepLengthText = findViewById(R.id.tv_step_length);
        confirmButton = findViewById(R.id.tv_confirm_button);
        increaseButton = findViewById(R.id.iv_step_length_increase);
        decreaseButton = findViewById(R.id.iv_step_length_decrease);
        strideSwitch = findViewById(R.id.sc_button);
        strideAlertView = findViewById(R.id.ll_stride_not_reasonable_alert);
        adLine = findViewById(R.id.v_ad_line);
        // The divider line is optional in the layout; its visibility follows the ad-free setting.
        if (adLine != null) {
            adLine.setVisibility(SettingsHelper.isAdFree(this) ? View.GONE : View.VISIBLE);
        }
    }

    private void loadSettings() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(SettingsHelper.applyFont(getString(R.string.step_length_ins_title).toUpperCase(),
                    getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }
        heightInfoText.setOnClickListener(this);
        stepLengthText.setOnClickListener(this);
        increaseButton.setOnClickListener(this);
        decreaseButton.setOnClickListener(this);
        strideSwitch.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Step length is loaded before the unit, but both are formatted with the unit that was
        // read.
        stepLength = SettingsHelper.getStepLength(this);
        unit = SettingsHelper.getUnit(this);
        showStepLength(SettingsHelper.formatLength(this, stepLength, unit));
        height = SettingsHelper.getHeight(this);
        showHeightInfo(SettingsHelper.formatLength(this, height, unit));
        strideFromHeight = SettingsHelper.getBoolean(this, "key_stride_from_height", true);
        // The snapshot is taken from the fields after loading, so an unchanged screen compares
        // equal exactly.
        savedUnit = unit;
        savedStepLength = stepLength;
        savedHeight = height;
        strideSwitch.setChecked(strideFromHeight);
    }

    /**
     * Returns true and shows the save prompt when height, step length, unit or switch state differ
     * from the snapshot; otherwise logs an event and returns false so the caller finishes.
     */
    private boolean confirmDiscardChanges() {
        boolean strideChecked = strideFromHeight;
        if (strideSwitch != null) {
            strideChecked = strideSwitch.isChecked();
        }
        // Float values are compared exactly, so any +/- step or picker result that lands on a
        // different value counts as a change.
        if (savedHeight != height || savedStepLength != stepLength || savedUnit != unit || strideFromHeight != strideChecked) {
            // If the prompt is already visible, no new one is built, but true is still returned so
            // the caller does not finish.
            if (null == saveDialog || !saveDialog.isShowing()) {
                saveDialog = DialogHelper.createBaseDialog(this)
                        .content(R.string.save_changes)
                        .positiveText(R.string.btn_confirm_save).negativeText(R.string.btn_cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Saving also finishes the activity, because saveSettings ends
                                // with finish.
                                saveSettings();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                EventLogger.logEventWithDetails(StepLengthActivity.this, "\u7528\u6237\u7edf\u8ba1", "\u6b65\u957f\u754c\u9762", "\u653e\u5f03\u4fee\u6539", null);
                                finish();
                            }
                        })
                        .build();
                saveDialog.show();
            }
            return true;
        } else {
            EventLogger.logEventWithDetails(this, "\u7528\u6237\u7edf\u8ba1", "\u6b65\u957f\u754c\u9762", "\u672a\u4fee\u6539\u8fd4\u56de", null);
            return false;
        }
    }

    @Override
    public String getScreenName() {
        return "\u6b65\u957f\u9875\u9762";
    }

    /**
     * Writes the switch state and the step length in its current unit, and writes the height only
     * if it was changed. The logged values are always in the unit-0 scale: for example, with a
     * non-zero unit the step length is converted with inchesToCm and rounded before logging.
     */
    private void saveSettings() {
        float heightVal = height;
        float stepLengthVal = stepLength;
        if (unit != 0) {
            heightVal = Math.round(SpeedCalculator.inchesToCm(height));
            stepLengthVal = Math.round(SpeedCalculator.inchesToCm(stepLength));
        }
        boolean strideState = strideSwitch.isChecked();
        SettingsHelper.putBoolean(this, "key_stride_from_height", strideState);
        // The stored step length is the raw working value together with its unit; only the logged
        // copy is converted.
        SettingsHelper.saveStepLength(this, stepLength, unit);
        if (!strideState) {
            EventLogger.logEventWithDetails(this, "\u7528\u6237\u7edf\u8ba1", "\u8bbe\u7f6e\u6b65\u957f", String.valueOf(stepLengthVal), (long) stepLengthVal);
        } else {
            EventLogger.logEventWithDetails(this, "\u7528\u6237\u7edf\u8ba1", "\u81ea\u52a8\u6b65\u957f", String.valueOf(stepLengthVal), (long) stepLengthVal);
        }
        // An unchanged height is not rewritten, even if the unit changed without heightChanged
        // being set.
        if (heightChanged) {
            SettingsHelper.saveHeight(this, height, unit, true);
            EventLogger.logEventWithDetails(this, "\u7528\u6237\u7edf\u8ba1", "\u8bbe\u7f6e\u8eab\u9ad8", String.valueOf(heightVal), (long) heightVal);
        }
        // The intent is handed to LocalBroadcastManager before finishing.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_UPDATE_SETTING_LIST"));
        finish();
    }

    /**
     * Spaces are stripped from the formatted height, and it is inserted into the
     * step_length_calc_by string. The inserted text is then underlined, colored blue and shown
     * 1.25 times larger, so it reads as a clickable link.
     */
    private void showHeightInfo(String value) {
        String purgedValue = value.replaceAll(" ", "");
        String fullStr = getString(R.string.step_length_calc_by, purgedValue);
        SpannableString ss = new SpannableString(fullStr);
        // The span range is located with indexOf on the full string, so it depends on the string
        // resource containing the stripped value verbatim.
        int start = fullStr.indexOf(purgedValue);
        int end = start + purgedValue.length();
        UnderlineSpan us = new UnderlineSpan();
        ss.setSpan(us, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int color = ContextCompat.getColor(this, R.color.blue_1478ef);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        ss.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.25f);
        ss.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        heightInfoText.setText(ss);
    }

    // Enlarges the numeric parts of the formatted length
    private void showStepLength(String value) {
        SpannableString ss = new SpannableString(value);
        // The text is split on digit runs, and the array length picks the layout. For a value like
        // "70 cm" the parts are "" and " cm", giving length 2. The span then covers 0 to indexOf("
        // cm")+1, which is "70 ".
        String[] split = value.split("\\d+");
        int end = split.length;
        RelativeSizeSpan sizeSpan;
        // Three parts cover a two-number value. For "2 ft 4 in" the parts are "", " ft " and "
        // in". The first span covers 0 to 2 ("2 "), and the second covers 5 to 7 ("4 ").
        if (end == 3) {
            int index_1 = value.indexOf(split[1]);
            sizeSpan = new RelativeSizeSpan(1.625f);
            ss.setSpan(sizeSpan, 0, index_1 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            int index_2 = value.indexOf(split[2]);
            sizeSpan = new RelativeSizeSpan(1.625f);
            ss.setSpan(sizeSpan, index_1 + split[1].length(), index_2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (end == 2) {
            int index = value.indexOf(split[1]);
            sizeSpan = new RelativeSizeSpan(1.625f);
            ss.setSpan(sizeSpan, 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        stepLengthText.setText(ss);
    }

    @Override
    public void onClick(View v) {
        // Each click changes only working state, except the confirm button, which saves and
        // finishes.
        switch (v.getId()) {
            case R.id.tv_height_info:
                showHeightPicker();
                break;
            case R.id.tv_step_length:
                showStepLengthPicker();
                break;
            case R.id.tv_confirm_button:
                saveSettings();
                break;
            case R.id.iv_step_length_increase:
                adjustStepLength(1);
                break;
            case R.id.iv_step_length_decrease:
                adjustStepLength(-1);
                break;
            case R.id.sc_button:
                resetStepLengthFromHeight();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a picker seeded with the current height and unit; confirming it may change the unit
     * and the step length as well.
     */
    private void showHeightPicker() {
        MaterialDialog.Builder builder = DialogHelper.createNumberPickerDialog(this)
                .positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
        builder.title(R.string.height)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        int prev = unit;
                        MetricPickerDialog heightPickerDialog = (MetricPickerDialog) dialog;
                        int curUnit = heightPickerDialog.getUnitIndex();
                        // For a non-zero unit the picker's combined total is used; for unit 0 its
                        // primary value is used directly.
                        float curHeight = curUnit != 0 ? heightPickerDialog.getConvertedTotal() : heightPickerDialog.getPrimaryValue();
                        height = curHeight;
                        unit = curUnit;
                        showHeightInfo(SettingsHelper.formatLength(dialog.getContext(), height, unit));
                        heightChanged = true;
                        confirmButton.setVisibility(View.VISIBLE);
                        // With the switch on, step length is recomputed from the new height. With
                        // it off, step length is rescaled only when the unit changed.
                        if (strideSwitch.isChecked()) {
                            stepLength = SettingsHelper.calcStepLength(dialog.getContext(), height);
                        } else {
                            if (prev != unit) {
                                stepLength = SettingsHelper.clampLength(stepLength, prev,
                                        true, 10, 100);
                            } else {
                                // Same unit and switch off: the step length is untouched, so
                                // redrawing it is skipped.
                                return;
                            }
                        }
                        showStepLength(SettingsHelper.formatLength(dialog.getContext(), stepLength, unit));
                    }
                });
        // The picker is kept in pickerDialog so that onDestroy can cancel it.
        pickerDialog = new MetricPickerDialog(this, builder, true, false, true, height, unit);
        pickerDialog.show();
    }

    /**
     * Opens a picker seeded with the step length. Confirming it can turn the switch off, and a
     * unit change also rescales the height.
     */
    private void showStepLengthPicker() {
        MaterialDialog.Builder builder = DialogHelper.createNumberPickerDialog(this)
                .positiveText(R.string.btn_confirm_ok).negativeText(R.string.btn_cancel);
        builder.title(R.string.step_length_ins_title)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        int prev = unit;
                        MetricPickerDialog heightPickerDialog = (MetricPickerDialog) dialog;
                        int curUnit = heightPickerDialog.getUnitIndex();
                        float curLength = curUnit != 0 ? heightPickerDialog.getConvertedTotal() : heightPickerDialog.getPrimaryValue();
                        stepLength = curLength;
                        unit = curUnit;
                        showStepLength(SettingsHelper.formatLength(dialog.getContext(), stepLength, unit));
                        confirmButton.setVisibility(View.VISIBLE);
                        // The switch is turned off only when the picked length really differs from
                        // the saved one. In the same unit the values are compared directly; across
                        // units the length is first passed through clampLength.
                        if ((unit == savedUnit && stepLength != savedStepLength)
                                || (unit != savedUnit && SettingsHelper.clampLength(stepLength, unit, true, 10, 100) != savedStepLength)) {
                            if (strideSwitch.isChecked()) {
                                strideSwitch.setChecked(false);
                            }
                        }
                        // The unit is shared by height and step length, so a unit change here
                        // rescales the height too and marks it changed for saving.
                        if (prev != unit) {
                            heightChanged = true;
                            height = SettingsHelper.clampLength(height, prev, true, 25, 250);
                            showHeightInfo(SettingsHelper.formatLength(dialog.getContext(), height, unit));
                        }
                    }
                });
        MetricPickerDialog heightPickerDialog = new MetricPickerDialog(this, builder, true, false, false, stepLength, unit);
        heightPickerDialog.show();
    }

    /**
     * Turning the switch on recomputes step length from the current height; turning it off keeps
     * the current value. Either way the confirm button appears.
     */
    private void resetStepLengthFromHeight() {
        if (strideSwitch.isChecked()) {
            stepLength = SettingsHelper.calcStepLength(StepLengthActivity.this, height);
            showStepLength(SettingsHelper.formatLength(StepLengthActivity.this, stepLength, unit));
        }
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * diff is +1 or -1 in the current unit. A manual adjustment turns auto mode off, so the value
     * is not later overwritten from height.
     */
    private void adjustStepLength(int diff) {
        float nextVal = stepLength + diff;
        // An out-of-range result is rejected without changing anything; the check also shows the
        // alert.
        if (!isStrideReasonable(nextVal, unit)) {
            return;
        }
        stepLength = nextVal;
        showStepLength(SettingsHelper.formatLength(this, stepLength, unit));
        if (strideSwitch.isChecked()) {
            strideSwitch.setChecked(false);
        }
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Rounds the value and accepts it only if clampLength with bounds 10 and 100 leaves it
     * unchanged. Otherwise the alert is shown and false is returned.
     */
    private boolean isStrideReasonable(float stride, int unit) {
        float s = Math.round(stride);
        if (s != SettingsHelper.clampLength(s, unit, false, 10, 100)) {
            strideAlertView.setVisibility(View.VISIBLE);
            // The alert hides itself 2000 ms later; it is set to INVISIBLE rather than GONE, so
            // the layout does not shift.
            strideAlertView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    strideAlertView.setVisibility(View.INVISIBLE);
                }
            }, 2000);
            return false;
        } else {
            return true;
        }
    }
}
