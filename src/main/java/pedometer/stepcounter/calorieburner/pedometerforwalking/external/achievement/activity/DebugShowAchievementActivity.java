/*
 * Debug screen that edits the last steps, combos, days and distance values and their checkbox
 * flags held statically in DebugConfig. It previews the achievement page or notification for a
 * chosen type and level index. Each field is prefilled from DebugConfig and writes back on every
 * edit. Choosing a type rebuilds the value radio buttons from that type's UnlockTrack labels. Both
 * buttons turn the checked radio ids back into a type and an index before launching.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import debug.DebugConfig;

import app.unlock.UnlockTrack;

import nh.SettingsHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class DebugShowAchievementActivity extends Activity implements View.OnClickListener {

    EditText stepsEditText;

    EditText daysEditText;
    EditText combosEditText;
    EditText distanceEditText;

    CheckBox stepsCheckBox;
    CheckBox daysCheckBox;
    CheckBox combosCheckBox;
    CheckBox distanceCheckBox;

    RadioGroup typeGroup;
    RadioGroup valueGroup;

    Button notifyButton;
    Button pageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_show_achievement);
        initViews();
        bindListeners();
    }

    private void initViews() {
        stepsCheckBox = (CheckBox) findViewById(R.id.cb_last_steps);
        combosCheckBox = (CheckBox) findViewById(R.id.cb_last_combos);
        daysCheckBox = (CheckBox) findViewById(R.id.cb_last_days);
        distanceCheckBox = (CheckBox) findViewById(R.id.cb_last_distance);
        stepsEditText = (EditText) findViewById(R.id.et_last_steps);
        combosEditText = (EditText) findViewById(R.id.et_last_combos);
        daysEditText = (EditText) findViewById(R.id.et_last_days);
        distanceEditText = (EditText) findViewById(R.id.et_last_distance);
        typeGroup = (RadioGroup) findViewById(R.id.rg_type);
        valueGroup = (RadioGroup) findViewById(R.id.rg_value);
        notifyButton = (Button) findViewById(R.id.btn_show_achieve_notify);
        pageButton = (Button) findViewById(R.id.btn_show_achieve_page);
    }

    private int typeFromRadioId(int id) {
        // rb_daily maps to 1, rb_combo to 2, rb_total_days to 3 and rb_total_distance to 4. Any
        // other id, including -1 for no selection, maps to 0.
        return id == R.id.rb_daily ? 1 : id == R.id.rb_combo ? 2 : id == R.id.rb_total_days ? 3 : id == R.id.rb_total_distance ? 4 : 0;
    }

    // value buttons get ids offset by 1000 from the group's id
    private int valueIndexFromRadioId(int id) {
        // Reverses the id scheme used in loadValueOptions. With group id G, the id G+1002 gives
        // index 2. No selection (-1) gives a negative index, which is clamped to 0.
        int i = id - valueGroup.getId() - 1000;
        if (i < 0) i = 0;
        return i;
    }

    private void bindListeners() {
        // Prefilled before the watcher is attached, so this setText does not write back.
        stepsEditText.setText(String.valueOf(DebugConfig.lastSteps));
        stepsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field keeps the last stored value.
                if (s.length() == 0) return;
                try {
                    // Parsed as a double and then truncated, so "12.9" stores 12. Text that fails
                    // to parse is ignored and the value is left unchanged.
                    DebugConfig.lastSteps = (int) Double.parseDouble(s.toString());
                } catch (Throwable ignored) {
                }
            }
        });

        combosEditText.setText(String.valueOf(DebugConfig.lastCombos));
        combosEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) return;
                try {
                    DebugConfig.lastCombos = (int) Double.parseDouble(s.toString());
                } catch (Throwable ignored) {
                }
            }
        });

        daysEditText.setText(String.valueOf(DebugConfig.lastDays));
        daysEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) return;
                try {
                    DebugConfig.lastDays = (int) Double.parseDouble(s.toString());
                } catch (Throwable ignored) {
                }
            }
        });


        distanceEditText.setText(String.valueOf(DebugConfig.lastDistance));
        distanceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) return;
                try {
                    // Distance stays a double, so no truncation happens here.
                    DebugConfig.lastDistance = Double.parseDouble(s.toString());
                } catch (Throwable ignored) {
                }
            }
        });

        // Each checkbox starts from its DebugConfig flag and writes every toggle straight back.
        stepsCheckBox.setChecked(DebugConfig.stepsChecked);
        stepsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.stepsChecked = isChecked;
            }
        });

        combosCheckBox.setChecked(DebugConfig.combosChecked);
        combosCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.combosChecked = isChecked;
            }
        });

        daysCheckBox.setChecked(DebugConfig.daysChecked);
        daysCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.daysChecked = isChecked;
            }
        });

        distanceCheckBox.setChecked(DebugConfig.distanceChecked);
        distanceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugConfig.distanceChecked = isChecked;
            }
        });

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the radio button's view id, which loadValueOptions converts to a
                // type.
                loadValueOptions(checkedId);
            }
        });

        pageButton.setOnClickListener(this);
        notifyButton.setOnClickListener(this);
    }

    private void loadValueOptions(int type) {
        int t = typeFromRadioId(type);
        // Cleared on every type change, so the value selection is lost. A null track leaves the
        // group empty.
        valueGroup.removeAllViews();

        UnlockTrack repository = UnlockTrack.getTrack(this, t);
        if (repository != null) {
            for (int i = 0; i < repository.labels.length; i++) {
                RadioButton button = new RadioButton(this);
                button.setText(repository.labels[i]);
                // Uses the same G+1000+i formula that valueIndexFromRadioId reverses.
                button.setId(valueGroup.getId() + 1000 + i);
                valueGroup.addView(button);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_show_achieve_page:
                // The type and index are read from the radio groups at click time, so each group
                // falls back to 0 when nothing is checked.
                GetAchievementActivity.startWithExtras(this, typeFromRadioId(typeGroup.getCheckedRadioButtonId()), valueIndexFromRadioId(valueGroup.getCheckedRadioButtonId()),0);
                break;
            case R.id.btn_show_achieve_notify:
                // The notification uses the same type and index pair as the page button.
                SettingsHelper.showAchievementNotification(this,typeFromRadioId(typeGroup.getCheckedRadioButtonId()),valueIndexFromRadioId(valueGroup.getCheckedRadioButtonId()));
                break;
        }
    }
}
