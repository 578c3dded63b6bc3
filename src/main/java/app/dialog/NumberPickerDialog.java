/*
 * A MaterialDialog that shows one picker with three labels, texts[0], texts[1] and texts[6],
 * mapped to the stored values 0, 1 and 6. The other pickers and text views in the layout are
 * hidden. The picker opens on the row for StepUtils.getFirstOfWeek, and getSelectedValue maps the
 * chosen row back, the reverse of toPickerIndex.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import app.util.StepUtils;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class NumberPickerDialog extends MaterialDialog {
    private Context appContext;
    private NumberPickerView picker;

    public NumberPickerDialog(Context context, String[] texts, MaterialDialog.Builder confirmListener) {
        super(confirmListener);

        appContext = context;
        picker = (NumberPickerView) findViewById(R.id.npv_number1);
        // Hides the second and third pickers and every text view, leaving only the first picker.
        findViewById(R.id.npv_number2).setVisibility(View.GONE);
        findViewById(R.id.npv_number3).setVisibility(View.GONE);
        findViewById(R.id.tv_text1).setVisibility(View.GONE);
        findViewById(R.id.tv_text2).setVisibility(View.GONE);
        findViewById(R.id.tv_content).setVisibility(View.GONE);

        picker.setContentTextTypeface(Typeface.create(context.getString(R.string.roboto_regular), Typeface.NORMAL));
        picker.setMinValue(0);
        // The range is cut to a single row before the three labels go in, then widened to rows 0
        // through 2 after.
        picker.setMaxValue(0);
        // texts must have at least seven entries, because index 6 is read.
        picker.setDisplayedValues(new String[]{texts[0], texts[1], texts[6]});
        picker.setMaxValue(2);
        picker.setValue(toPickerIndex(StepUtils.getFirstOfWeek(context)));
    }

    /**
     * Maps a stored value (0, 1 or 6) to its picker row (0, 1 or 2).
     */
    private int toPickerIndex(int day) {
        // Any stored value other than 1 or 6, including 0, opens on row 0.
        switch (day) {
            case 1:
                return 1;

            case 6:
                return 2;
        }
        return 0;
    }

    /**
     * @return the stored value for the selected row: 0, 1 or 6.
     */
    public int getSelectedValue() {
        switch (picker.getValue()) {
            case 1:
                return 1;
            case 2:
                return 6;
        }

        // Row 0, and any other row, gives the value 0.
        return 0;
    }
}
