/*
 * Builds a row of two pickers as the dialog's custom view, then finds them again in that row: the
 * left holds a whole height and the right its unit. The unit picker's listener changes the allowed
 * range and converts the shown value. The getters give the final value in either unit on request.
 */
package widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;

import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Height picker of the onboarding: a value picker and a unit picker (0 = cm, 1 = inches, the
 * stored unit types), starting from the stored height. Changing the unit converts the value.
 */
public class HeightPickerDialog extends MaterialDialog {
    /**
     * Used in both directions: multiply to turn inches into centimetres, divide to turn
     * centimetres into inches.
     */
    private static final float CM_PER_INCH = 2.54f;
    private final NumberPicker valuePicker;
    private final NumberPicker unitPicker;

    public HeightPickerDialog(Context context, MaterialDialog.Builder builder, boolean showUnit) {
        super(builder.customView(createView(context), false));
        // The view is made by the static createView before super runs, so the pickers are found
        // again by position. Child 0 is the value and child 1 the unit, in the order createView
        // adds them.
        LinearLayout root = (LinearLayout) getCustomView();
        valuePicker = (NumberPicker) root.getChildAt(0);
        unitPicker = (NumberPicker) root.getChildAt(1);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(1);
        unitPicker.setDisplayedValues(new String[]{context.getString(R.string.unit_cm), context.getString(R.string.unit_inch)});
        unitPicker.setVisibility(showUnit ? android.view.View.VISIBLE : android.view.View.GONE);
        // Any stored unit type other than 0 is shown as inches.
        int unit = StepUtils.getUnitType(context) == 0 ? 0 : 1;
        unitPicker.setValue(unit);
        // The range is set before the value because NumberPicker clamps a value to its current
        // range.
        setRange(unit);
        float stored = StepUtils.getHeight(context);
        // A stored height of 0 or less falls back to 170 cm or 67 in. A stored 172.6 shows as 173.
        valuePicker.setValue(stored > 0 ? Math.round(stored) : (unit == 0 ? 170 : 67));
        unitPicker.setOnValueChangedListener((picker, oldUnit, newUnit) -> {
            // The old value is read before setRange, which would otherwise clamp it to the new
            // unit's range first. Example: 70 in switched to cm gives round(177.8) = 178. A round
            // trip can land one off: 171 cm gives 67 in, which gives 170 cm.
            float value = valuePicker.getValue();
            setRange(newUnit);
            valuePicker.setValue(Math.round(newUnit == 0 ? value * CM_PER_INCH : value / CM_PER_INCH));
        });
    }

    private static LinearLayout createView(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(new NumberPicker(context), new LinearLayout.LayoutParams(0, -2, 1f));
        root.addView(new NumberPicker(context), new LinearLayout.LayoutParams(0, -2, 1f));
        return root;
    }

    private void setRange(int unit) {
        // Centimetres allow 25 to 250, inches 10 to 100.
        valuePicker.setMinValue(unit == 0 ? 25 : 10);
        valuePicker.setMaxValue(unit == 0 ? 250 : 100);
    }

    public int getUnit() {
        return unitPicker.getValue();
    }

    public float getValueMetric() {
        // Always centimetres, whichever unit is picked: 67 in gives 170.18.
        return getUnit() == 0 ? valuePicker.getValue() : valuePicker.getValue() * CM_PER_INCH;
    }

    public float getValueImperial() {
        // Always inches: 170 cm gives about 66.93.
        return getUnit() == 1 ? valuePicker.getValue() : valuePicker.getValue() / CM_PER_INCH;
    }
}
