/*
 * Confirmation prompt that hands the user's choice back to its caller instead of acting on it. An
 * intent extra picks quit wording (0, the default) or finish-training wording (1), which also
 * changes the page name used for click events. Either button closes the screen with result code
 * 100 and a boolean telling whether to quit.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import utils.DeviceUtils;
import app.util.EventLogger;

public class ExitWorkoutActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvQuitTitle;
    private TextView tvQuitDes;
    private TextView tvOk;
    private TextView tvCancel;
    /**
     * Page name for click logging; updateForFinishType replaces it when exitType is 1.
     */
    private String title = "退出Workout界面";
    // 0 退出
    // 1 完成训练
    private int exitType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_workout);
        baseSetupEnabled = false;

        Intent intent = getIntent();
        if (intent != null) {
            // A missing key leaves the quit wording, and any value other than 1 acts the same.
            exitType = intent.getIntExtra("key_type", 0);
        }

        DeviceUtils.initWindow(this);
        bindViews();
        prepareView();
        updateForFinishType();
    }

    private void prepareView() {

    }

    private void updateForFinishType() {
        if (exitType == 1) {
            tvQuitTitle.setText(R.string.finish_training_title);
            tvQuitDes.setText(R.string.finish_training_des);
            tvOk.setText(R.string.btn_confirm_ok);
            title = "结束Workout界面";
        }
    }

    private void bindViews() {
        tvQuitTitle = (TextView) findViewById(R.id.tv_quit_title);
        tvQuitDes = (TextView) findViewById(R.id.tv_quit_desc);
        tvOk = (TextView) findViewById(R.id.tv_quit);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return title;
    }

    @Override
    public void onClick(View v) {
        String operation = null;
        switch (v.getId()) {
            case R.id.tv_quit:
                finishWithResult(true);
                operation = "退出";
                break;
            case R.id.tv_cancel:
                finishWithResult(false);
                operation = "取消";
                break;
        }

        if (operation != null) {
            EventLogger.logEventWithDetails(this, "点击", getPageName(), operation, null);
        }
    }

    /**
     * Both buttons give the same code 100, so only the workout_quit_workout extra tells them
     * apart: true from the confirm button, false from cancel.
     */
    private void finishWithResult(boolean quitWorkout) {
        Intent data = new Intent();
        data.putExtra("workout_quit_workout", quitWorkout);
        setResult(100, data);
        finish();
    }
}
