/*
 * Builds a dialog for picking a length with one picker, or with a whole-count picker and a
 * remainder picker (0 to 11) when the unit picker is at index 1. The constructor looks up the
 * views, fills the remainder and unit pickers, attaches listeners and then lays out the pickers
 * with refreshPickers for the starting unit. The listeners keep the shared field value current on
 * every scroll. When the unit changes, value is converted from the old unit and the pickers are
 * rebuilt. convertValue supplies the range bounds, which depend on the metric flag.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import app.lifecycle.TextDecoder;
import app.util.StepUtils;
import app.util.SpeedCalculator;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class MetricPickerDialog extends MaterialDialog {

    /**
     * Index 0 holds the whole count (or the only value), index 1 holds the remainder of twelve,
     * and index 2 selects the unit.
     */
    private NumberPickerView[] pickers;

    private Context context;

    private TextView label1;
    private TextView label2;

    /**
     * Chooses the bounds 25 to 250 when true and 10 to 100 when false, both in convertValue and in
     * refreshPickers.
     */
    private boolean metric;

    /**
     * The last value computed from the pickers, in the currently selected unit; the unit listener
     * converts it from the old unit.
     */
    private float value;

    /**
     * unitIndex is clamped to the two unit entries. The start value comes from StepUtils.getHeight
     * only when both metric and showHint are true; otherwise val is used.
     */
    public MetricPickerDialog(Context context, MaterialDialog.Builder listener, final boolean showUnit, boolean showHint, boolean metric, float val, int unitIndex) {
        super(listener);
        this.metric = metric;
        this.context = context;

        pickers = new NumberPickerView[3];
        pickers[0] = (NumberPickerView) findViewById(R.id.npv_number1);
        pickers[1] = (NumberPickerView) findViewById(R.id.npv_number2);
        pickers[2] = (NumberPickerView) findViewById(R.id.npv_number3);

        label1 = (TextView) findViewById(R.id.tv_text1);
        label2 = (TextView) findViewById(R.id.tv_text2);

        TextView numbersHintText = (TextView) findViewById(R.id.tv_content);
        // The typeface family name comes from a string resource and is applied to all three
        // pickers so their digits match.
        Typeface fontTypeface = Typeface.create(context.getString(2131886673), Typeface.NORMAL);
        pickers[0].setContentTextTypeface(fontTypeface);
        pickers[1].setContentTextTypeface(fontTypeface);
        pickers[2].setContentTextTypeface(fontTypeface);

        if (showHint) {
            numbersHintText.setText(this.context.getString(2131886395));
        } else {
            numbersHintText.setVisibility(View.GONE);
        }
        label1.setText(TextDecoder.decode("Jw==", "testflag"));
        // The remainder picker always starts with the full 0 to 11 range; syncSecondPicker narrows
        // it later at the outer bounds.
        setPickerRange(pickers[1], 0, 11);
        // Index 0 shows one unit string and index 1 joins two unit strings, matching the
        // single-picker and split layouts.
        setDisplayedStrings(pickers[2], new String[]{this.context.getString(2131886915), this.context.getString(2131886916) + TextDecoder.decode("Kw==", "testflag") + this.context.getString(2131886917)});

        setClampedValue(pickers[2], unitIndex);


        pickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // In the split unit, the remainder range also depends on the whole count, so it is
                // re-synced here but not in the remainder listener.
                if (pickers[2].getValue() == 0) {
                    value = getPrimaryValue();
                } else {
                    value = getConvertedTotal();
                    syncSecondPicker((int) value);
                }
            }
        });

        pickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                value = pickers[2].getValue() == 0 ? getPrimaryValue() : getConvertedTotal();
            }
        });


        pickers[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // The old unit index is passed, so the value is converted from the unit it was
                // entered in before the pickers switch to newVal.
                value = convertValue(value, oldVal, true);
                refreshPickers(newVal, value, showUnit, metric);
                if (newVal == 1) {
                    syncSecondPicker((int) value);
                }
            }
        });

        // The start value comes from StepUtils.getHeight only when both flags are set; val is
        // ignored in that case.
        if (metric && showHint) {
            value = StepUtils.getHeight(context);
        } else {
            value = val;
        }

        refreshPickers(unitIndex, value, showUnit, metric);
    }


    /**
     * Supplies the unit-dependent bounds to StepUtils.clampUnitValue; unit and isDisplay are
     * passed through unchanged.
     */
    private float convertValue(float val, int unit, boolean isDisplay) {
        int min, max;
        if (metric) {
            min = 25;
            max = 250;
        } else {
            min = 10;
            max = 100;
        }

        return StepUtils.clampUnitValue(val, unit, isDisplay, min, max);
    }


    // Narrows the second picker's range when the first picker sits at its bound.
    private void syncSecondPicker(int totalUnits) {
        // For example, 70 gives a whole count of 5 and a remainder of 10, which is the value set
        // at the end.
        int degrees = totalUnits / 12;

        // At the top whole count, the remainder is capped by the converted 350 modulo 12. At the
        // bottom, it starts at the converted 0 modulo 12.
        if (pickers[0].getMaxValue() == degrees) {
            float val = convertValue(350f, 0, true);
            int max = (int) val;
            setPickerRange(pickers[1], 0, max % 12);
        } else if (pickers[0].getMinValue() == degrees) {
            float val = convertValue(0f, 0, true);
            int min = (int) val;
            setPickerRange(pickers[1], min % 12, 11);
        } else {
            setPickerRange(pickers[1], 0, 11);
        }
        setClampedValue(pickers[1], totalUnits % 12);
    }

    /**
     * For example, min 2 and max 8 give seven labels, "2" to "8". The range is shrunk to 0..0
     * before the labels are swapped, so the old range is never checked against a shorter array. If
     * min exceeds max by more than one, the array size is negative and construction throws.
     */
    private void setPickerRange(NumberPickerView picker, int min, int max) {
        int count = max - min + 1;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(min + i);
        }
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(values);
        picker.setMinValue(min);
        picker.setMaxValue(max);
    }

    /**
     * With the two unit strings, the range becomes 0..1.
     */
    private void setDisplayedStrings(NumberPickerView picker, String[] values) {
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
    }

    /**
     * For example, with range 0..1 a value of 5 sets 1 and a value of -3 sets 0.
     */
    private void setClampedValue(NumberPickerView picker, int value) {
        int min = picker.getMinValue();
        int max = picker.getMaxValue();
        if (value < min) {
            picker.setValue(min);
        } else if (value > max) {
            picker.setValue(max);
        } else {
            picker.setValue(value);
        }
    }

    // Unit index 0 uses a single picker; otherwise the value is split into two pickers by 12.
    private void refreshPickers(int unitIndex, float currentVal, boolean showStatus, boolean metric) {
        if (unitIndex != 0) {
            int min, max;
            if (metric) {
                // The cast applies before the division, so the inch value is truncated and then
                // integer-divided by 12.
                min = (int) SpeedCalculator.cmToInches(25) / 12;
                max = (int) SpeedCalculator.cmToInches(250) / 12;
            } else {
                min = (int) SpeedCalculator.cmToInches(10) / 12;
                max = (int) SpeedCalculator.cmToInches(100) / 12;
            }
            setPickerRange(pickers[0], min, max);
            label1.setVisibility(View.VISIBLE);
            pickers[1].setVisibility(View.VISIBLE);
            label2.setText(String.format(TextDecoder.decode("VnNfJXM=", "testflag"), context.getString(2131886916), context.getString(2131886917)));
        } else {
            int min, max;
            if (metric) {
                min = 25;
                max = 250;
            } else {
                min = 10;
                max = 100;
            }
            setPickerRange(pickers[0], min, max);
            label1.setVisibility(View.GONE);
            pickers[1].setVisibility(View.GONE);
            label2.setText(context.getString(2131886915));
        }

        // Setting label2 to INVISIBLE keeps its space in the layout while the unit picker is
        // shown; the unit text set above shows only when showStatus is false.
        if (showStatus) {
            label2.setText(TextDecoder.decode("Lg==", "testflag"));
            label2.setVisibility(View.INVISIBLE);
            pickers[2].setVisibility(View.VISIBLE);
        } else {
            label2.setVisibility(View.VISIBLE);
            pickers[2].setVisibility(View.GONE);
        }
        // The truncated value is split, so 70.9 becomes 5 and 10 in the split unit. In the single
        // unit, a value of 300 is clamped to 250 when metric.
        if (unitIndex != 0) {
            setClampedValue(pickers[0], (int) currentVal / 12);
            setClampedValue(pickers[1], (int) currentVal % 12);
        } else {
            setClampedValue(pickers[0], (int) currentVal);
        }
    }


    /**
     * For example, a whole count of 5 and a remainder of 10 give 70, which is converted as unit 1
     * with isDisplay false and truncated to an int.
     */
    public int getConvertedTotal() {
        float inchVal = pickers[0].getValue() * 12 + pickers[1].getValue();
        return (int) convertValue(inchVal, 1, false);
    }

    public int getUnitIndex(){
        return pickers[2].getValue();
    }

    public int getPrimaryValue() {
        return pickers[0].getValue();
    }
}
