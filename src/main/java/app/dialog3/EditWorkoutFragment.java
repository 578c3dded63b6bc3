/*
 * Dialog fragment for editing a workout's distance and calories, with a km/mile switch.
 * newInstance stores the starting values in the arguments. onCreateView binds the views, fills the
 * fields, installs limit watchers and click handlers, and hides the window title. Save reports the
 * parsed, capped values with the current unit to the ResultListener, cancel reports cancellation,
 * and tapping the other unit label converts the typed distance in place. The listener is cleared
 * in onDestroyView, so the host must set it again whenever the view is recreated.
 */
package app.dialog3;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.lifecycle.TextDecoder;
import app.util.StepUtils;
import app.util.SpeedCalculator;
import app.web.NotificationHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class EditWorkoutFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    private static final String KEY_DISTANCE = TextDecoder.decode("MlIzXzZJOlQvTiRF", "testflag");
    private static final String KEY_CALORIES = TextDecoder.decode("MlIzXzFBJU88SSJT", "testflag");
    public static final String KEY_TAG = TextDecoder.decode("NmQddCVvG2sBdRNED2EDb2c=", "testflag");
    private ResultListener resultListener;
    /**
     * 0 selects km and 1 selects miles, matching updateUnitHighlight and onClick; it starts from
     * StepUtils.getUnitType and is what the listener receives.
     */
    private int unitIndex;
    private EditText distanceInput;
    private EditText caloriesInput;
    private TextView kmUnitLabel;
    private TextView mileUnitLabel;
    private Button saveButton;
    private Button cancelButton;
    /**
     * Only seed the inputs; the values reported on save are parsed back from the text fields.
     */
    private float calories;
    private float distance;

    private void bindViews(View view) {
        distanceInput = (EditText) view.findViewById(R.id.et_distance);
        caloriesInput = (EditText) view.findViewById(R.id.et_calories);
        mileUnitLabel = (TextView) view.findViewById(R.id.tv_distance_unit_mile);
        kmUnitLabel = (TextView) view.findViewById(R.id.tv_distance_unit_km);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
    }

    /**
     * Any exception from parsing yields 0, so save and unit switching keep working on text that is
     * not a number.
     */
    private float parseInput(EditText editText) {
        double value;
        try {
            value = NotificationHelper.parseDoubleSafe(editText.getText().toString());
        } catch (Exception e) {
            return 0;
        }
        return (float) value;
    }

    private void populateFields() {
        // Without arguments both fields keep their 0 defaults, which show as "0.0" through
        // String.valueOf.
        if (getArguments() != null) {
            distance = getArguments().getFloat(KEY_DISTANCE, 0);
            calories = getArguments().getFloat(KEY_CALORIES, 0);
        }

        unitIndex = StepUtils.getUnitType(getContext());
        // The texts are set before the watchers are added, so starting values above the limits are
        // not replaced.
        distanceInput.setText(String.valueOf(distance));
        caloriesInput.setText(String.valueOf(calories));
        // Replace values above the allowed maximum and refocus the field
        distanceInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Empty text is skipped so the user can clear the field; typing 51 exceeds the
                    // 50 limit and swaps in a fixed replacement text.
                    if (!TextUtils.isEmpty(s) && NotificationHelper.parseDoubleSafe(s.toString()) > 50) {
                        // setText inside onTextChanged re-enters this watcher with the new text,
                        // and the unit switch's setText also passes through here.
                        distanceInput.setText(TextDecoder.decode("RjA=", "testflag"));
                        focusInput(getActivity(), distanceInput);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        caloriesInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Same rule as the distance watcher, with a limit of 1000.
                    if (!TextUtils.isEmpty(s) && NotificationHelper.parseDoubleSafe(s.toString()) > 1000) {
                        caloriesInput.setText(TextDecoder.decode("QjBEMA==", "testflag"));
                        focusInput(getActivity(), caloriesInput);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindListeners() {
        updateUnitHighlight();
        mileUnitLabel.setOnClickListener(this);
        kmUnitLabel.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public static EditWorkoutFragment newInstance(float distance, float calories) {
        Bundle bundle = new Bundle();
        bundle.putFloat(KEY_DISTANCE, distance);
        bundle.putFloat(KEY_CALORIES, calories);
        EditWorkoutFragment fragment = new EditWorkoutFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null activity, as when the fragment is detached, skips the work; posting runs it after the
     * current text change has finished.
     */
    private void focusInput(final Activity activity, final EditText input) {
        if (activity == null) return;
        try {
            input.post(new Runnable() {
                @Override
                public void run() {
                    input.setFocusable(true);
                    input.setFocusableInTouchMode(true);
                    input.requestFocus();
                    Object service = activity.getSystemService(TextDecoder.decode("Gm4EdQZfBGUaaAhk", "testflag"));
                    if (service instanceof InputMethodManager) {
                        ((InputMethodManager) service).showSoftInput(input, 0);
                    }
                    // Selecting all text means the next keystroke replaces the value instead of
                    // appending to it.
                    if (!TextUtils.isEmpty(input.getText().toString())) {
                        input.setSelection(0, input.getText().length());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateUnitHighlight() {
        // Values other than 0 and 1 leave both labels with the backgrounds from the layout.
        switch (unitIndex) {
            case 1:
                mileUnitLabel.setBackgroundResource(R.color.wp_blue_1);
                kmUnitLabel.setBackgroundResource(R.color.wp_grey_1);
                return;
            case 0:
                mileUnitLabel.setBackgroundResource(R.color.wp_grey_1);
                kmUnitLabel.setBackgroundResource(R.color.wp_blue_1);
                return;
        }
    }

    public void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_workout, null);
        bindViews(view);
        populateFields();
        bindListeners();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // 1 is Window.FEATURE_NO_TITLE; requestFeature has to happen before the dialog's
                // content is set, which the DialogFragment does after this method returns.
                window.requestFeature(1);
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setResultListener(null);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_save) {
            dismissSafely();
            float distanceValue = parseInput(distanceInput);
            float caloriesValue = parseInput(caloriesInput);
            // The field text is parsed again here, so the caps of 99 and 9999 bound what reaches
            // the listener; unparsable text arrives as 0.
            distanceValue = Math.min(99, distanceValue);
            caloriesValue = Math.min(9999, caloriesValue);
            if (this.resultListener != null) {
                // unitIndex tells the listener whether the distance is in km or miles.
                resultListener.onConfirmed(distanceValue, caloriesValue, unitIndex);
            }
        } else if (id == R.id.btn_cancel) {
            dismissSafely();
            if (this.resultListener != null) {
                resultListener.onCancelled();
            }
        } else {
            // Switching the unit converts the entered distance
            float distanceValue;
            float inputValue;
            // Tapping the already selected unit returns early; for example, with unitIndex 0 a tap
            // on the km label changes nothing.
            if (id != R.id.tv_distance_unit_mile) {
                if (id != R.id.tv_distance_unit_km || unitIndex == 0) {
                    return;
                }
                unitIndex = 0;
                inputValue = parseInput(distanceInput);
                distanceValue = SpeedCalculator.milesToKilometers(inputValue);
            } else {
                if (unitIndex == 1) {
                    return;
                }
                unitIndex = 1;
                inputValue = parseInput(distanceInput);
                distanceValue = SpeedCalculator.kilometersToMiles(inputValue);
            }
            // The converted text goes through the distance watcher, so a converted value above 50
            // is replaced by the fixed text.
            distanceInput.setText(NotificationHelper.formatFloat(distanceValue));
            updateUnitHighlight();
        }
    }

    /**
     * Exceptions from dismiss, for example after the host's state is saved, are printed instead of
     * propagated.
     */
    public void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ResultListener {
        void onConfirmed(float distance, float calories, int unitType);

        void onCancelled();
    }

    /**
     * No-op TextWatcher so the anonymous watchers above override only onTextChanged.
     */
    private static class TextWatcherAdapter implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
