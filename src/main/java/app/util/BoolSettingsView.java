/*
 * Builds a debug screen with one row per FlagKey up to COUNT: a check box and a reset button. The
 * chosen values are held in static arrays that outlive the view. Checking a box writes
 * checkedStates, pushes the value of computed keys through applyValue and calls any registered
 * ChangeListener. The button resolves the value again through FeatureFlags.resolveFlag and shows
 * it in a toast. resetStates runs in the static initializer, so the arrays are filled before
 * buildView first reads them.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import flags.FeatureFlags;
import app.lifecycle.TextDecoder;
import config.FlagKey;
import app.workout2.ThemeUtils;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class BoolSettingsView {

    public static String pendingKey = null;
    /**
     * These arrays run parallel to FlagKey, indexed by ordinal up to COUNT.
     */
    public static Boolean[] cachedValues = new Boolean[FlagKey.COUNT.ordinal()];
    /**
     * A null entry means no choice yet, and buildView then shows the key's default.
     */
    public static Boolean[] checkedStates = new Boolean[FlagKey.COUNT.ordinal()];
    /**
     * Optional per-key callbacks, run after a check box or reset changes that key.
     */
    public static ChangeListener[] changeListeners = new ChangeListener[FlagKey.COUNT.ordinal()];

    static {
        resetStates();
    }

    /**
     * Keys with an empty storage key get their default at once, computed without a context, since
     * no stored flag can supply one. Other keys stay null until chosen.
     */
    public static void resetStates() {
        for (int i = 0; i < checkedStates.length; i++) {
            cachedValues[i] = null;
            checkedStates[i] = null;
            changeListeners[i] = null;
            FlagKey key = FlagKey.fromIndex(i);
            if (TextUtils.isEmpty(key.getKey())) {
                checkedStates[i] = key.getDefaultValue(null);
            }
        }
        pendingKey = null;
    }

    public static View buildView(Context ctx) {
        LinearLayout lay = new LinearLayout(ctx);
        lay.setOrientation(LinearLayout.VERTICAL);
        CompoundButton.OnCheckedChangeListener cbListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                Object o = compoundButton.getTag();
                if (o instanceof Integer) {
                    Context ctx = compoundButton.getContext();
                    int pos = (int) o;
                    // The state is stored before applyValue and the listener run, so both see the
                    // new value in checkedStates.
                    checkedStates[pos] = checked;
                    FlagKey key = FlagKey.fromIndex(pos);
                    if (key.isComputed()) {
                        key.applyValue(ctx, checked);
                    }
                    if (null != changeListeners[pos]) {
                        changeListeners[pos].onChanged(ctx);
                    }
                }
            }
        };
        View.OnClickListener btnListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag();
                if (o instanceof Integer) {
                    int pos = (int) o;
                    Context ctx = v.getContext();
                    FlagKey key = FlagKey.fromIndex(pos);
                    checkedStates[pos] = null;
                    // resolveFlag gets the key's default and storage key and receives null as the
                    // current value, so the result is not the value just shown.
                    checkedStates[pos] = FeatureFlags.resolveFlag(ctx, checkedStates[pos], key.getDefaultValue(ctx), key.getKey());
                    if (null != changeListeners[pos]) {
                        changeListeners[pos].onChanged(ctx);
                    }
                    Toast.makeText(ctx, String.valueOf(checkedStates[pos]), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Sub-option rows are shown only when the SUB_OPTIONS entry in checkedStates is true. The
        // value is read straight from the array, not from the key default.
        boolean optionsEnabled = checkedStates[FlagKey.SUB_OPTIONS.ordinal()];
        for (int i = 0; i < checkedStates.length; i++) {
            FlagKey key = FlagKey.fromIndex(i);
            if (key.isSubOption() && !optionsEnabled) continue;
            LinearLayout layout = new LinearLayout(ctx);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            Boolean value = checkedStates[i];
            if (null == value) value = key.getDefaultValue(ctx);
            CheckBox cbox = new CheckBox(ctx);
            // The tag holds the row index, which the shared listeners use to find their array
            // slot.
            cbox.setTag(i);
            cbox.setText(key.toString());
            cbox.setTextColor(ContextCompat.getColor(ctx, ThemeUtils.Companion.resolveThemeAttr(ctx, R.attr.color_white_black)));
            cbox.setChecked(value);
            cbox.setOnCheckedChangeListener(cbListener);
            if (key.isSubOption()) {
                cbox.setAlpha(0.6F);
            }
            layout.addView(cbox);
            // addView has already given the box default LinearLayout params. Zero width with
            // weight 1 splits the row evenly with the button.
            LinearLayout.LayoutParams layParam = (LinearLayout.LayoutParams) cbox.getLayoutParams();
            layParam.width = 0;
            layParam.weight = 1;
            Button btn = new Button(ctx);
            btn.setTag(i);
            btn.setText(TextDecoder.decode("IWUHZXQ=", "testflag"));
            btn.setOnClickListener(btnListener);
            // Reset is disabled for keys with no storage key or computed keys, since resolveFlag
            // has nothing stored to read for them.
            if (TextUtils.isEmpty(key.getKey()) || key.isComputed()) {
                btn.setEnabled(false);
            }
            layout.addView(btn);
            layParam = (LinearLayout.LayoutParams) btn.getLayoutParams();
            layParam.width = 0;
            layParam.weight = 1;
            lay.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return lay;
    }

    interface ChangeListener {
        void onChanged(Context ctx);
    }

}
