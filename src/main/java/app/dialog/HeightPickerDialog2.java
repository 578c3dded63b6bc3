/*
 * Bottom-sheet dialog for picking a height either as one metric value or as feet plus inches, with
 * a third picker choosing the unit. bindViews wires the title and buttons, then bindViews2 finds
 * three NumberPickerViews, installs their listeners and calls refreshPickers, which sets ranges,
 * visibility, labels, current values and column widths for the chosen unit. selectedValue is
 * shared state that the listeners keep updated and that a unit switch clamps and redisplays. The
 * inherited flags set in the constructor choose the bounds (25..250 or 10..100) and whether the
 * unit picker is shown.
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

public class HeightPickerDialog2 extends BaseBottomDialog {
    /**
     * Index 0 is the main value (centimetres, or feet in imperial), 1 the inches and 2 the unit;
     * assigned in bindViews2, so every method that uses it must run after bindViews.
     */
    private NumberPickerView[] numberPickers;
    private TextView          unitLabel, secondaryLabel;
    /**
     * Last picked value: the picker value in metric, the getHeightInCm result in imperial;
     * refreshPickers redisplays it when the unit changes.
     */
    private float             selectedValue;
    private Context           context;
    /**
     * Pixel width for the unit column, filled once by getMaxTextWidth; 0 means not yet measured.
     */
    int                       cachedTextWidth = 0;

    public HeightPickerDialog2(Context context, DialogCallback dialogCallback) {
        super(context, dialogCallback);
        this.isAnimated   = true;
        this.isCancelable = true;
        this.isDraggable  = true;
        this.bottomOffset = 0;
    }

    /**
     * Bounds follow isAnimated: 25..250 when true, as the constructor sets it, otherwise 10..100,
     * matching the metric ranges in refreshPickers; the value, unit index and flag go to
     * StepUtils.clampUnitValue along with those bounds.
     */
    private float clampToRange(float value, int unitIndex, boolean isImperial) {
        int min, max;
        if (isAnimated) {
            min = 25;
            max = 250;
        } else {
            min = 10;
            max = 100;
        }
        return StepUtils.clampUnitValue(value, unitIndex, isImperial, min, max);
    }

    private void bindViews2(View view) {
        // Stored unit preference; it selects the unit picker's entry below and drives the first
        // refreshPickers call.
        int unitIndex = StepUtils.getCurrentUnitType(context);
        NumberPickerView numberPicker1 = view.findViewById(R.id.npv_number1);
        NumberPickerView numberPicker2 = view.findViewById(R.id.npv_number2);
        NumberPickerView numberPicker3 = view.findViewById(R.id.npv_number3);
        secondaryLabel = view.findViewById(R.id.tv_text1);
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
        // With isCancelable true, as the constructor sets it, the content line is shown; otherwise
        // it is removed from the layout.
        if (isCancelable) {
            contentText.setText(context.getString(R.string.setting_gender_age));
        } else {
            contentText.setVisibility(View.GONE);
        }
        secondaryLabel.setText(TextDecoder.decode("Jw==", "testflag"));
        // The inch picker starts at 0..11; updateInchRange narrows it when the feet value sits on
        // a boundary.
        setPickerRange(numberPickers[1], 0, 11);
        // The result is discarded; the call fills cachedTextWidth before refreshPickers sizes the
        // unit column.
        getMaxTextWidth();
        String[] displayValues = new String[]{
                context.getString(R.string.unit_cm),
                context.getString(R.string.unit_ft) + TextDecoder.decode("Kw==", "testflag") + context.getString(R.string.unit_in)
        };
        setPickerDisplayedValues(numberPickers[2], displayValues);
        // Clamped, so a stored unit outside 0..1 still lands on one of the two entries.
        setPickerValueClamped(numberPickers[2], unitIndex);
        numberPickers[0].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // Unit 0 reads the picker directly; otherwise feet and inches are combined, and
                // the inch range is recomputed because the new feet value may now be the minimum
                // or maximum.
                if (numberPickers[2].getValue() == 0) {
                    selectedValue = getFirstValue();
                } else {
                    selectedValue = getHeightInCm();
                    updateInchRange((int) selectedValue);
                }
            }
        });
        numberPickers[1].setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
                // Changing inches cannot move the feet boundary, so the inch range is left as it
                // is here.
                if (numberPickers[2].getValue() == 0) {
                    selectedValue = getFirstValue();
                } else {
                    selectedValue = getHeightInCm();
                }
            }
        });
        numberPickers[2].setOnValueChangeListenerInScrolling(new NumberPickerView.OnValueChangeListenerInScrolling() {
            @Override
            public void onValueChangeInScrolling(NumberPickerView picker, int oldUnit, int newUnit) {
                // Passes the current value through clampToRange with the unit being left, then
                // redraws the pickers for the new unit; refreshPickers only sets the feet range,
                // so imperial also needs updateInchRange.
                selectedValue = clampToRange(selectedValue, oldUnit, true);
                refreshPickers(newUnit, selectedValue, isDraggable, isAnimated);
                if (newUnit == 1) {
                    updateInchRange((int) selectedValue);
                }
            }
        });
        // Both flags are true after the constructor, so the stored height is the usual start;
        // otherwise bottomOffset (0 from the constructor) seeds the value and refreshPickers
        // clamps it into range.
        if (isAnimated && isCancelable) {
            selectedValue = StepUtils.getHeight(context);
        } else {
            selectedValue = bottomOffset;
        }
        refreshPickers(unitIndex, selectedValue, isDraggable, isAnimated);
    }

    /**
     * Takes a total inch count: 70 gives feet 5 and an inch selection of 10. When feet equals the
     * feet picker's max or min, the inch picker is limited by the remainder of the matching
     * clampToRange bound; otherwise it gets the full 0..11.
     */
    private void updateInchRange(int inches) {
        int feet = inches / 12;
        NumberPickerView inchPicker;

        if (numberPickers[0].getMaxValue() == feet) {
            // Max height boundary: limit inch range
            int maxValue = (int) clampToRange(350, 0, true);
            setPickerRange(numberPickers[1], 0, maxValue % 12);
            inchPicker = numberPickers[1];

        } else if (numberPickers[0].getMinValue() == feet) {
            // Min height boundary: limit inch range
            int minValue = (int) clampToRange(0, 0, true) % 12;
            setPickerRange(numberPickers[1], minValue, 11);
            inchPicker = numberPickers[1];

        } else {
            // Default range
            setPickerRange(numberPickers[1], 0, 11);
            inchPicker = numberPickers[1];
        }

        // Clamped rather than set directly, so an inch value outside a narrowed range lands on the
        // nearest end.
        setPickerValueClamped(inchPicker, inches % 12);
    }

    /**
     * Labels each position with its own number, so 25..250 gives 226 labels "25" to "250" that
     * line up with min..max; maxValue below minValue gives a negative array size and throws. The
     * range is collapsed to 0..0 first, so the bounds never exceed the new array while it is
     * swapped in.
     */
    private void setPickerRange(NumberPickerView picker, int minValue, int maxValue) {
        int range = maxValue - minValue + 1;
        String[] displayedValues = new String[range];
        for (int i = 0; i < range; i++) {
            displayedValues[i] = String.valueOf(i + minValue);
        }
        picker.setMinValue(0);
        picker.setMaxValue(0);
        picker.setDisplayedValues(displayedValues);
        picker.setMinValue(minValue);
        picker.setMaxValue(maxValue);
    }

    /**
     * Labels are set before the range 0..length-1; only the fixed two-entry unit list uses this.
     */
    private void setPickerDisplayedValues(NumberPickerView picker, String[] values) {
        picker.setDisplayedValues(values);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
    }

    /**
     * Out-of-range values snap to the nearest bound: 13 on a 0..11 picker becomes 11.
     */
    private void setPickerValueClamped(NumberPickerView picker, int value) {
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

    /**
     * The inches parameter holds centimetres when unitIndex is 0 and a total inch count otherwise,
     * so 70 selects 5 feet and 10 inches. isDraggable chooses between the unit picker and the
     * static unit label, and column widths then follow whichever pickers ended up visible.
     */
    private void refreshPickers(int unitIndex, float inches, boolean isDraggable, boolean isAnimated) {
        if (unitIndex != 0) {
            // Imperial
            if (isAnimated) {
                // The feet bounds come from the same centimetre limits; the cast truncates the
                // inch conversion before the division by 12.
                setPickerRange(numberPickers[0],
                        (int) SpeedCalculator.cmToInches(25) / 12,
                        (int) SpeedCalculator.cmToInches(250) / 12);
            } else {
                setPickerRange(numberPickers[0],
                        (int) SpeedCalculator.cmToInches(10) / 12,
                        (int) SpeedCalculator.cmToInches(100) / 12);
            }
            secondaryLabel.setVisibility(View.VISIBLE);
            numberPickers[1].setVisibility(View.VISIBLE);
            unitLabel.setText(String.format(TextDecoder.decode("VnNfJXM=", "testflag"), context.getString(R.string.unit_ft), context.getString(R.string.unit_in)));
        } else {
            // Metric
            if (isAnimated) {
                setPickerRange(numberPickers[0], 25, 250);
            } else {
                setPickerRange(numberPickers[0], 10, 100);
            }
            secondaryLabel.setVisibility(View.GONE);
            numberPickers[1].setVisibility(View.GONE);
            unitLabel.setText(context.getString(R.string.unit_cm));
        }
        // While the unit picker is shown, the unit label is INVISIBLE rather than GONE, so it
        // keeps its space in the row.
        if (isDraggable) {
            unitLabel.setText(TextDecoder.decode("Lg==", "testflag"));
            unitLabel.setVisibility(View.INVISIBLE);
            numberPickers[2].setVisibility(View.VISIBLE);
        } else {
            unitLabel.setVisibility(View.VISIBLE);
            numberPickers[2].setVisibility(View.GONE);
        }
        if (unitIndex != 0) {
            setPickerValueClamped(numberPickers[0], (int) inches / 12);
            setPickerValueClamped(numberPickers[1], (int) inches % 12);
        } else {
            setPickerValueClamped(numberPickers[0], (int) inches);
        }
        // All three visible means imperial with the unit picker: two 65dp columns plus a unit
        // column at least getMaxTextWidth wide. A GONE inch picker means metric, with a 90dp
        // column. Imperial without the unit picker keeps the existing widths.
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
        } else if (numberPickers[1].getVisibility() == View.GONE) {
            int width1 = DimenUtil.dpToPx(context, 90);
            int width2 = Math.max(DimenUtil.dpToPx(context, 90), getMaxTextWidth());
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) numberPickers[0].getLayoutParams();
            params.width = width1;
            numberPickers[0].setLayoutParams(params);

            params = (LinearLayout.LayoutParams) numberPickers[2].getLayoutParams();
            params.width = width2;
            numberPickers[2].setLayoutParams(params);
        }
    }

    /**
     * Raw value of the main picker: centimetres in metric, feet in imperial.
     */
    public int getFirstValue() {
        return numberPickers[0].getValue();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_dialog_guide_height_picker;
    }

    @Override
    protected String getScreenName() {
        return TextDecoder.decode("lrzh5d28gbrF6cyYj4Dm5uyp1LyL5_WX", "testflag");
    }

    @Override
    protected void bindViews(View view) {
        // The context read here is used by every later method through the field.
        context = getContext();
        if (context == null) {
            dismiss();
        }

        TextView titleText = view.findViewById(R.id.tv_title);
        titleText.setText(context.getString(R.string.guide_height_select));

        // The dialog is dismissed before the callback runs; the callback receives this dialog and
        // can read the public getters below.
        view.findViewById(R.id.btn_ok).setOnClickListener(new DebouncedClickHandler() {
            @Override
            public void onDebouncedClick(View view) {
                dismiss();
                listener.onPositiveClick(HeightPickerDialog2.this);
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

        // Picker setup runs last, after the title and buttons are wired.
        bindViews2(view);
    }

    /**
     * Combines feet and inches into a total inch count (5 and 10 give 70), then passes it through
     * clampToRange with unit index 1 and the flag false.
     */
    public int getHeightInCm() {
        float raw = numberPickers[0].getValue() * 12 + numberPickers[1].getValue();
        return (int) clampToRange(raw, 1, false);
    }

    /**
     * Measures the longer of the centimetre label and the combined feet-and-inch label in the
     * pickers' font at the 22sp dimension, adds 5dp, and keeps at least the larger of 65dp and
     * 90dp. While context is null nothing is cached and 0 is returned.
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

                String cmUnit = context.getString(R.string.unit_cm);
                String inUnit = context.getString(R.string.unit_in);
                String ftUnit = context.getString(R.string.unit_ft);
                String combined = ftUnit + TextDecoder.decode("Kw==", "testflag") + inUnit;

                // Longest by character count, not by measured width.
                String longest = cmUnit.length() > combined.length() ? cmUnit : combined;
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
     * 0 for metric, 1 for imperial, in the order of the unit picker's labels.
     */
    public int getUnitIndex() {
        return numberPickers[2].getValue();
    }
}
