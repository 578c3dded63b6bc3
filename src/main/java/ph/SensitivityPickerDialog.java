/*
 * MaterialDialog with a custom seek bar and label. The bar runs from 0 to maxLevel minus minLevel,
 * and the level is the bar position plus minLevel. Every change relabels by scanning the ascending
 * bounds for the band the level falls in. create must be used, so that the custom layout is set
 * before the constructor looks up its views.
 */
package ph;

import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/**
 * Step-counter sensitivity picker: a bar from the lowest to the highest level with the name of the
 * band (low, medium, high) that the chosen level falls in.
 */
public class SensitivityPickerDialog extends MaterialDialog {
    private final SeekBar levelBar;
    private final TextView labelView;
    /**
     * Until setOptions runs both arrays are empty, so getLabel gives empty text.
     */
    private String[] labels = new String[0];
    private int[] bounds = new int[0];
    private int minLevel = 0;

    protected SensitivityPickerDialog(MaterialDialog.Builder builder) {
        super(builder);
        // Depends on create having put the custom view on the builder before super builds the
        // dialog.
        levelBar = (SeekBar) findViewById(R.id.sb_level);
        labelView = (TextView) findViewById(R.id.tv_level_label);
        levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                labelView.setText(getLabel());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public static SensitivityPickerDialog create(MaterialDialog.Builder builder) {
        builder.customView(R.layout.dialog_sensitivity_picker, false);
        return new SensitivityPickerDialog(builder);
    }

    /**
     * labels has one more entry than bounds: a level below bounds[0] takes labels[0], one from
     * bounds[i - 1] up to bounds[i] takes labels[i], and one from the last bound up the last label.
     */
    public void setOptions(String[] labels, int[] bounds, int level, int maxLevel, int minLevel) {
        this.labels = labels;
        this.bounds = bounds;
        this.minLevel = minLevel;
        levelBar.setMax(maxLevel - minLevel);
        // Example: level 12 with max 10 and min 2 gives progress 8; level 1 gives 0, since the
        // level is capped at max first and the result floored at 0.
        levelBar.setProgress(Math.max(0, Math.min(level, maxLevel) - minLevel));
        labelView.setText(getLabel());
    }

    public int getLevel() {
        return levelBar.getProgress() + minLevel;
    }

    public String getLabel() {
        int level = getLevel();
        int band = 0;
        // Example with bounds {3, 7} and labels {low, medium, high}: level 2 gives low, 3 to 6
        // give medium, and 7 and above give high.
        while (band < bounds.length && level >= bounds[band]) {
            band++;
        }
        // A band with no matching label falls back to empty text.
        return band < labels.length ? labels[band] : "";
    }
}
