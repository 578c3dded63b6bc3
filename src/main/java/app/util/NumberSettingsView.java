/*
 * Builds a debug screen with one row per IntSettingKey up to COUNT. A row has a numeric field when
 * the key's range is 0 and a seek bar otherwise, plus a label and a reset button. Chosen values
 * are kept in the static stepValues array, where null means the key default is shown. Seek bar
 * moves and edits write that array. The reset button resolves the value again through
 * FeatureFlags.resolveInt and shows it in a toast.
 */
package app.util;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import flags.FeatureFlags;
import app.lifecycle.TextDecoder;
import app.strings.IntSettingKey;
import app.workout2.ThemeUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class NumberSettingsView {

    /**
     * One slot per IntSettingKey ordinal. Entries outlive the view, so a rebuilt screen shows
     * earlier choices.
     */
    public static Integer[] stepValues = new Integer[IntSettingKey.COUNT.ordinal()];

    static {
        // Runs once at class load, so every slot starts null and buildView falls back to the
        // defaults.
        resetValues();
    }

    public static void resetValues() {
        for (int i = 0; i < stepValues.length; i++) {
            stepValues[i] = null;
        }
    }

    public static View buildView(Context ctx) {
        LinearLayout lay = new LinearLayout(ctx);
        lay.setOrientation(LinearLayout.VERTICAL);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                Object o = bar.getTag();
                if (o instanceof Integer) {
                    int pos = (int) o;
                    // fromUser is ignored, so every progress change is recorded. The initial
                    // setProgress in buildView runs before this listener is attached and writes
                    // nothing.
                    stepValues[pos] = value;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                Object o = bar.getTag();
                if (o instanceof Integer) {
                    int pos = (int) o;
                    // The toast appears only when the thumb is released, not for each step.
                    Toast.makeText(bar.getContext(), String.valueOf(stepValues[pos]), Toast.LENGTH_SHORT).show();
                }
            }
        };
        View.OnClickListener cbListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag();
                if (o instanceof Integer) {
                    int pos = (int) o;
                    Context ctx = v.getContext();
                    IntSettingKey key = IntSettingKey.fromIndex(pos);
                    stepValues[pos] = null;
                    // resolveInt gets the key default and storage key and receives null as the
                    // current value.
                    stepValues[pos] = FeatureFlags.resolveInt(ctx, stepValues[pos], key.getDefaultValue(ctx), key.getKey());
                    Toast.makeText(ctx, String.valueOf(stepValues[pos]), Toast.LENGTH_SHORT).show();
                }
            }
        };
        for (int i = 0; i < stepValues.length; i++) {
            IntSettingKey key = IntSettingKey.fromIndex(i);
            LinearLayout layout = new LinearLayout(ctx);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            Integer value = stepValues[i];
            if (null == value) value = key.getDefaultValue(ctx);
            View view;
            // a range of 0 means free numeric input, otherwise a seek bar over the range
            if (0 == key.getRange()) {
                EditText et = new EditText(ctx);
                view = et;
                Context appCtx = ctx.getApplicationContext();
                et.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                et.setText(String.valueOf(value));
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The effectively final copy of the loop index is what the anonymous watcher
                // captures to find its slot.
                int pos = i;
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        try {
                            // Text that fails to parse, such as an empty field, throws, and the
                            // exception is swallowed, so the previous value stays.
                            stepValues[pos] = Integer.parseInt(editable.toString());
                            Toast.makeText(appCtx, String.valueOf(stepValues[pos]), Toast.LENGTH_SHORT).show();
                        } catch (Exception ignored) {
                        }
                    }
                });
            } else {
                SeekBar sb = new SeekBar(ctx);
                view = sb;
                sb.setTag(i);
                // Progress runs from 0 to range - 1, so range 10 allows values 0 through 9.
                sb.setMax(key.getRange() - 1);
                sb.setProgress(value);
                sb.setOnSeekBarChangeListener(listener);
            }
            layout.addView(view);
            // Zero width with weight 1 on the control, label and button gives each a third of the
            // row.
            LinearLayout.LayoutParams layParam = (LinearLayout.LayoutParams) view.getLayoutParams();
            layParam.width = 0;
            layParam.weight = 1;
            TextView tv = new TextView(ctx);
            tv.setTextColor(ContextCompat.getColor(ctx, ThemeUtils.Companion.resolveThemeAttr(ctx, R.attr.color_white_black)));
            tv.setText(key.toString());
            layout.addView(tv);
            layParam = (LinearLayout.LayoutParams) tv.getLayoutParams();
            layParam.width = 0;
            layParam.weight = 1;
            Button btn = new Button(ctx);
            btn.setTag(i);
            btn.setText(TextDecoder.decode("IWUHZXQ=", "testflag"));
            btn.setOnClickListener(cbListener);
            layout.addView(btn);
            layParam = (LinearLayout.LayoutParams) btn.getLayoutParams();
            layParam.width = 0;
            layParam.weight = 1;
            lay.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return lay;
    }

}
