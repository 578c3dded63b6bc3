/*
 * Bottom-sheet dialog for picking a weight as a whole number plus one decimal digit, in kilograms
 * or pounds, with a third picker choosing the unit. bindViews wires the buttons and calls
 * bindViews3, which sets up the decimal and unit pickers, installs listeners and calls
 * refreshPickers to fill the whole-number picker, labels, visibility and widths. The whole-number
 * picker holds indices from 0, and rangeMin stores the offset that turns an index back into a
 * weight. weightValue is the shared current weight; the listeners keep it updated and convert it
 * when the unit changes.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialogs.BaseBottomDialog;
import app.dialogs.DialogCallback;
import app.font.FontProvider;
import app.lifecycle.TextDecoder;
import app.strings.DebouncedClickHandler;
import app.util.DimenUtil;
import app.util.SpeedCalculator;
import app.util.StepUtils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class WeightPickerDialog extends BaseBottomDialog {
    /**
     * Index 0 is the whole part, 1 the decimal digit and 2 the unit; filled in bindViews3.
     */
    private NumberPickerView[] numberPickers;
    private TextView           unitLabel;
    /**
     * Current weight in the unit on screen; rebuilt from the pickers on each value change and
     * converted on a unit change.
     */
    private float              weightValue;
    private Context            context;
    /**
     * Cached width for the unit column; 0 means not yet measured.
     */
    int                        cachedTextWidth = 0;
    /**
     * Every setIntRange call overwrites this, so it holds the min of whichever picker was
     * configured last; getWeightValue and refreshPickers rely on that being the whole-number
     * picker.
     */
    private int                rangeMin; // offset for integer picker values

    public WeightPickerDialog(Context context, DialogCallback dialogCallback) {
        super(context, dialogCallback);
        this.isAnimated   = true;
        this.isCancelable = true;
        this.isDraggable  = true;
        this.bottomOffset = 0;
    }

    /**
     * value is in the unit at unitIndex: 70.5 kg puts the whole picker at index 55 (70 minus
     * offset 15) and the decimal picker at 5. The whole-number picker is rebuilt first, so
     * rangeMin holds its min before the values are placed.
     */
    private void refreshPickers(int unitIndex, float value, boolean isDecimal) {
        if (unitIndex != 0) {
            // lbs
            setIntRange(numberPickers[0],
                    (int) SpeedCalculator.kilogramsToPounds(15),
                    (int) SpeedCalculator.kilogramsToPounds(300.9f));
            unitLabel.setText(context.getString(R.string.unit_lb));
        } else {
            // kg
            setIntRange(numberPickers[0], 15, 300);
            unitLabel.setText(context.getString(R.string.unit_kg));
        }

        if (isDecimal) {
            unitLabel.setText(TextDecoder.decode("Lg==", "testflag"));
            unitLabel.setVisibility(View.INVISIBLE);
            numberPickers[2].setVisibility(View.VISIBLE);
        } else {
            unitLabel.setVisibility(View.VISIBLE);
            numberPickers[2].setVisibility(View.GONE);
        }

        // Values outside a picker's range are ignored, and that picker keeps its previous
        // position.
        setValueIfInRange(numberPickers[0], (int) value, rangeMin);
        setValueIfInRange(numberPickers[1], (int) (value * 10) % 10, 0);

        // With the unit picker visible, the number columns are 65dp and the unit column wider;
        // with it GONE, the whole-number column is 90dp and the decimal column takes the wider
        // width.
        if (numberPickers[0].getVisibility() == View.VISIBLE && numberPickers[1].getVisibility() == View.VISIBLE && numberPickers[2].getVisibility() == View.VISIBLE) {
            int width1 = DimenUtil.dpToPx(context, 65);
            int width2 = Math.max(DimenUtil.dpToPx(context, 65), getMaxTextWidth());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberPickers[0].getLayoutParams();
            params.width = width1;
            numberPickers[0].setLayoutParams(params);

            params = (LinearLayout.LayoutParams) numberPickers[1].getLayoutParams();
            params.width = width1;
            numberPickers[1].setLayoutParams(params);

            params = (LinearLayout.LayoutParams) numberPickers[2].getLayoutParams();
            params.width = width2;
            numberPickers[2].setLayoutParams(params);
        } else if (numberPickers[2].getVisibility() == View.GONE) {
            int width1 = DimenUtil.dpToPx(context, 90);
            int width2 = Math.max(DimenUtil.dpToPx(context, 90), getMaxTextWidth());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberPickers[0].getLayoutParams();
            params.width = width1;
            numberPickers[0].setLayoutParams(params);

            params = (LinearLayout.LayoutParams) numberPickers[1].getLayoutParams();
            params.width = width2;
            numberPickers[1].setLayoutParams(params);
        }
    }

    /**
     * Shows min..max on the picker as indices starting at 0 and remembers min as the offset.
     */
    private void setIntRange(NumberPickerView picker, int min, int max) {
        // Overwrites the shared offset even when the picker is not the whole-number picker.
        this.rangeMin = min;
        int size = max - min + 1;
        String[] values = new String[size];
        for (int i = 0; i < size; i++) {
            values[i] = String.valueOf(i + min);
        }

        // Collapsing to 0..0 first keeps the bounds inside the new array while it is installed;
        // the min stays 0, so values are indices, so 15..300 gives indices 0..285.
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(values);
        picker.setMaxValue(size - 1);
    }

    private void setPickerDisplayedValues(NumberPickerView picker, String[] values) {
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
    }

    /**
     * rangeOffset turns a real number into a picker index (70 with offset 15 gives 55); a result
     * outside the range is skipped, not clamped.
     */
    private void setValueIfInRange(NumberPickerView picker, int value, int rangeOffset) {
        int min = picker.getMinValue();
        int max = picker.getMaxValue();
        int adjustedValue = value - rangeOffset;
        if (adjustedValue >= min && adjustedValue <= max) {
            picker.setValue(adjustedValue);
        }
    }

    @Override
    protected int getLayoutId() {
        // Reuses the height picker layout; the three pickers and two labels come from it.
        return R.layout.layout_dialog_guide_height_picker;
    }

    @Override
    protected String getScreenName() {
        return TextDecoder.decode("lrzh5d28jb396eCNj4Dm5uyp1LyL5_WX", "testflag");
    }

    @Override
    protected void bindViews(View view) {
        // The context read here is used by every later method through the field.
        context = getContext();
        if (context == null) {
            dismiss();
        }

        TextView titleText = view.findViewById(R.id.tv_title);
        titleText.setText(context.getString(R.string.guide_weight_select));

        // Dismisses first, then passes this dialog to the callback, which can read getWeightValue
        // and getUnitIndex.
        view.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View view) {
                dismiss();
                listener.onPositiveClick(WeightPickerDialog.this);
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View view) {
                dismiss();
                listener.onNegativeClick();
            }
        });

        // Closing only dismisses; neither callback method runs.
        view.findViewById(R.id.iv_close).setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View view) {
                dismiss();
            }
        });

        bindViews3(view);
    }

    private void bindViews3(View view) {
        NumberPickerView numberPicker1 = view.findViewById(R.id.npv_number1);
        NumberPickerView numberPicker2 = view.findViewById(R.id.npv_number2);
        NumberPickerView numberPicker3 = view.findViewById(R.id.npv_number3);
        TextView secondaryLabel = view.findViewById(R.id.tv_text1);
        unitLabel = view.findViewById(R.id.tv_text2);
        numberPickers = new NumberPickerView[3];
        numberPickers[0] = numberPicker1;
        numberPickers[1] = numberPicker2;
        numberPickers[2] = numberPicker3;

        TextView contentText = view.findViewById(R.id.tv_content);
        Typeface typeface = FontProvider.getInstance().getTypeface(context);
        numberPickers[0].setContentTextTypeface(typeface);
        numberPickers[1].setContentTextTypeface(typeface);
        numberPickers[2].setContentTextTypeface(typeface);

        contentText.setText(context.getString(R.string.setting_your_weight));
        secondaryLabel.setText(TextDecoder.decode("Lg==", "testflag"));

        // Decimal part
        setIntRange(numberPickers[1], 0, 9);

        // The order fixes the index meaning: 0 kilograms, 1 pounds.
        String[] units = {
                context.getString(R.string.unit_kg),
                context.getString(R.string.unit_lb)
        };
        setPickerDisplayedValues(numberPickers[2], units);

        int unitIndex = StepUtils.getUnitTypeOrDefault(context);
        // A stored unit outside 0..1 leaves the unit picker at its current entry.
        setValueIfInRange(numberPickers[2], unitIndex, 0);

        numberPickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView nPV, int oldVal, int newVal) {
                // Either number picker rebuilds the weight from both pickers' current values.
                weightValue = getWeightValue();
            }
        });

        numberPickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView nPV, int oldVal, int newVal) {
                weightValue = getWeightValue();
            }
        });

        numberPickers[2].setOnValueChangeListenerInScrolling(new NumberPickerView.OnValueChangeListenerInScrolling() {
            @Override
            public void onValueChangeInScrolling(NumberPickerView nPV, int oldVal, int newVal) {
                // Converts the weight into the new unit and clamps it: 15 to 300.9 in kilograms,
                // or those limits converted and rounded to one decimal in pounds. Every picker is
                // then redrawn for that unit.
                if (newVal != 0) {
                    weightValue = SpeedCalculator.kilogramsToPounds(weightValue);
                    weightValue = Math.max(weightValue, SpeedCalculator.roundToOneDecimal(SpeedCalculator.kilogramsToPounds(15)));
                    weightValue = Math.min(weightValue, SpeedCalculator.roundToOneDecimal(SpeedCalculator.kilogramsToPounds(300.9f)));
                } else {
                    weightValue = SpeedCalculator.poundsToKg(weightValue);
                    weightValue = Math.max(weightValue, 15);
                    weightValue = Math.min(weightValue, 300.9f);
                }
                refreshPickers(newVal, weightValue, isDraggable);
            }
        });

        // refreshPickers runs after the decimal picker's setIntRange call above, so rangeMin ends
        // up as the whole-number picker's min.
        weightValue = StepUtils.getWeight(context);
        refreshPickers(unitIndex, weightValue, isDraggable);
    }

    /**
     * The index plus rangeMin gives the whole part, plus one tenth per decimal step: index 55,
     * offset 15 and digit 5 give 70.5.
     */
    public float getWeightValue() {
        int intPart = numberPickers[0].getValue() + rangeMin;
        int decimalPart = numberPickers[1].getValue();
        return intPart + decimalPart * 0.1f;
    }

    /**
     * Measures the longer of the two unit names in the pickers' font at the 22sp dimension, adds
     * 5dp, and keeps at least the larger of 65dp and 90dp. The width is cached once context is
     * set; before that, 0 is returned.
     */
    public int getMaxTextWidth() {
        if (cachedTextWidth == 0) {
            if (context != null) {
                TextPaint paint = new TextPaint();
                Typeface typeface = FontProvider.getInstance().getTypeface(context);
                paint.setAntiAlias(true);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.cm_sp_22));
                paint.setTypeface(typeface);

                String kgUnit = context.getString(R.string.unit_kg);
                String lbUnit = context.getString(R.string.unit_lb);

                String longest = kgUnit.length() > lbUnit.length() ? kgUnit : lbUnit;
                float width = paint.measureText(longest) + (float) DimenUtil.dpToPx(context, 5);

                cachedTextWidth = Math.max(
                        Math.max(DimenUtil.dpToPx(context, 65), DimenUtil.dpToPx(context, 90)),
                        (int) width
                );
            }
        }
        return cachedTextWidth;
    }

    /**
     * 0 for kilograms, 1 for pounds.
     */
    public int getUnitIndex() {
        return numberPickers[2].getValue();
    }
}
