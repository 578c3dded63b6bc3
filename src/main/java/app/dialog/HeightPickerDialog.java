/*
 * Lets the user pick a weight from a whole-number picker, a tenths picker and an optional kg/lb
 * picker, inside a MaterialDialog built from the given builder. It starts from StepUtils.getWeight
 * in the stored unit type. Scrolling either number picker recomputes selectedValue through
 * computeValue. Changing the unit converts and clamps the value to 15–300.9 kg or its pound
 * equivalent, then refresh rebuilds the whole-number range and reselects. Callers read the result
 * with computeValue and getUnit.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import app.lifecycle.TextDecoder;
import app.util.SpeedCalculator;
import app.util.StepUtils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class HeightPickerDialog extends MaterialDialog {

    private Context context;
    private NumberPickerView[] pickers;
    /**
     * Holds the minimum from the most recent setRange call, so a pickers[0] index plus minOffset
     * gives the displayed number. The constructor's setRange on pickers[1] sets it to 0, and
     * refresh then replaces it, which keeps computeValue correct.
     */
    private int minOffset;
    /**
     * Expressed in the unit currently selected on pickers[2].
     */
    private float selectedValue;
    private TextView tipText;


    public HeightPickerDialog(Context context, Builder listener, boolean showUnitPicker) {
        super(listener);
        this.context = context;
        pickers = new NumberPickerView[3];
        // The builder's layout must contain these ids, or the calls below throw
        // NullPointerException.
        pickers[0] = (NumberPickerView) findViewById(R.id.npv_number1);
        pickers[1] = (NumberPickerView) findViewById(R.id.npv_number2);
        pickers[2] = (NumberPickerView) findViewById(R.id.npv_number3);
        TextView text1 = (TextView) findViewById(R.id.tv_text1);
        tipText = (TextView) findViewById(R.id.tv_text2);
        TextView content = (TextView) findViewById(R.id.tv_content);

        Typeface typeface = Typeface.create(context.getString(R.string.text_family_medium),Typeface.NORMAL);
        pickers[0].setContentTextTypeface(typeface);
        pickers[1].setContentTextTypeface(typeface);
        pickers[2].setContentTextTypeface(typeface);

        content.setText(this.context.getString(R.string.weight));
        text1.setText(TextDecoder.decode("Lg==","testflag"));
        // The tenths picker shows 0 to 9 and is never rebuilt.
        setRange(pickers[1], 0, 9);
        setDisplayedItems(pickers[2], new String[]{this.context.getString(R.string.kg), this.context.getString(R.string.lb)});

        int unitType = StepUtils.getUnitTypeOrDefault(context);
        // Index 0 is kg and index 1 is lb, following the displayed items; values outside that
        // range are ignored by setPickerValue.
        setPickerValue(pickers[2], unitType, 0);

        pickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                selectedValue = computeValue();
            }
        });

        pickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                selectedValue = computeValue();
            }
        });

        pickers[2].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // oldVal 0 means the user moved away from kg.
                if (oldVal == 0) {
                    // kg -> lb

                    selectedValue = SpeedCalculator.kilogramsToPounds(selectedValue);
                    // The bounds are the pound equivalents of 15 kg and 300.9 kg, rounded to one
                    // decimal.
                    selectedValue =  Math.max(selectedValue, SpeedCalculator.roundToOneDecimal(SpeedCalculator.kilogramsToPounds(15)));
                    selectedValue = Math.min(selectedValue, SpeedCalculator.roundToOneDecimal(SpeedCalculator.kilogramsToPounds(300.9f)));
                } else {
                    // lb -> kg

                    selectedValue = SpeedCalculator.poundsToKg(selectedValue);
                    selectedValue =  Math.max(selectedValue, 15);
                    selectedValue = Math.min(selectedValue,300.9f);
                }

                // The range is rebuilt for the new unit before the converted value is placed on
                // the pickers.
                refresh(newVal, selectedValue, showUnitPicker);
            }
        });

        selectedValue = StepUtils.getWeight(context);
        refresh(unitType, selectedValue, showUnitPicker);
    }

    /**
     * Out-of-range values leave the picker where it was. For example, 10 kg with offset 15 gives
     * index -5, which is skipped.
     */
    private void setPickerValue(NumberPickerView picker, int value, int offset) {
        int min = picker.getMinValue();
        int max = picker.getMaxValue();
        value -= offset;
        if (value < min) {
            return;
        }
        if (value > max) {
            return;
        }
        picker.setValue(value);
    }

    private void refresh(int newVal, float selectedValue, boolean showUnitPicker) {
        // Any nonzero index is treated as lb.
        if (newVal != 0/* lb */) {
            // The int casts truncate the pound bounds to whole numbers.
            setRange(pickers[0], (int) SpeedCalculator.kilogramsToPounds(15.0f), (int) SpeedCalculator.kilogramsToPounds(300.9f));
            tipText.setText(context.getString(R.string.lb));
        } else {
            setRange(pickers[0], 15, 300);
            tipText.setText(context.getString(R.string.kg));
        }

        // With the unit picker shown, the tip is made INVISIBLE so it keeps its space; otherwise
        // the tip shows the unit name and the picker is removed with GONE.
        if(showUnitPicker) {
            tipText.setText(TextDecoder.decode("Lg==","testflag"));
            tipText.setVisibility(View.INVISIBLE);
            pickers[2].setVisibility(View.VISIBLE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            pickers[2].setVisibility(View.GONE);
        }
        // For example, 72.5 kg with offset 15 selects index 57, and (int)(725)%10 gives 5 on the
        // tenths picker.
        setPickerValue(pickers[0], (int) selectedValue, minOffset);
        setPickerValue(pickers[1], ((int) (selectedValue * 10)) % 10, 0);
    }

    public int getUnit() {
        return pickers[2].getValue();
    }

    private void setRange(NumberPickerView picker, int min, int max) {
        minOffset = min;
        // For example, 15..300 gives 286 entries, shown as "15".."300" at indices 0..285.
        int count = max - min + 1;
        String[] values = new String[count];
        for (int i = 0; i < count; i++) {
            values[i] = String.valueOf(i + min);
        }
        picker.setMinValue(0);
        picker.setMaxValue(0); // must clean max value
        picker.setDisplayedValues(values);
        picker.setMaxValue(count - 1);
    }

    private void setDisplayedItems(NumberPickerView picker, String[] items) {
        picker.setDisplayedValues(items);
        picker.setMinValue(0);
        picker.setMaxValue(items.length - 1);
    }

    public float computeValue() {
        // For example, index 57 + 15 + 5*0.1 gives 72.5.
        return pickers[0].getValue() + minOffset + pickers[1].getValue() * 0.1f;
    }
}
