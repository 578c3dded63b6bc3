package widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.afollestad.materialdialogs.MaterialDialog;

import app.util.StepUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Weight picker of the onboarding: a value picker and a unit picker (0 = kg, 1 = lb, the stored
 * unit types), starting from the stored weight. Changing the unit converts the value.
 */
public class WeightPickerDialog extends MaterialDialog {
    private static final float LB_PER_KG = 2.2046226f;
    private final NumberPicker valuePicker;
    private final NumberPicker unitPicker;

    public WeightPickerDialog(Context context, MaterialDialog.Builder builder, boolean showUnit) {
        super(builder.customView(createView(context), false));
        LinearLayout root = (LinearLayout) getCustomView();
        valuePicker = (NumberPicker) root.getChildAt(0);
        unitPicker = (NumberPicker) root.getChildAt(1);
        unitPicker.setMinValue(0);
        unitPicker.setMaxValue(1);
        unitPicker.setDisplayedValues(new String[]{context.getString(R.string.unit_kg), context.getString(R.string.unit_lb)});
        unitPicker.setVisibility(showUnit ? android.view.View.VISIBLE : android.view.View.GONE);
        int unit = StepUtils.getUnitType(context) == 0 ? 0 : 1;
        unitPicker.setValue(unit);
        setRange(unit);
        float stored = StepUtils.getWeight(context);
        valuePicker.setValue(stored > 0 ? Math.round(stored) : (unit == 0 ? 65 : 143));
        unitPicker.setOnValueChangedListener((picker, oldUnit, newUnit) -> {
            float value = valuePicker.getValue();
            setRange(newUnit);
            valuePicker.setValue(Math.round(newUnit == 0 ? value / LB_PER_KG : value * LB_PER_KG));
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
        valuePicker.setMinValue(unit == 0 ? 20 : 44);
        valuePicker.setMaxValue(unit == 0 ? 300 : 660);
    }

    public int getUnit() {
        return unitPicker.getValue();
    }

    public float getValue() {
        return valuePicker.getValue();
    }
}
