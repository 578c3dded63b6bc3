/*
 * Guide dialog that inflates dialog_first_guide and fills its subtitle with disable_power_manage
 * formatted with the app name. On each resume it reads a decoded boolean preference key through
 * StepUtils and saves it as true when the read returns false. guideShown starts false and changes
 * only through setGuideShown.
 */
package app.dialog2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.lifecycle.TextDecoder;
import app.util.LocaleUtils;
import app.util.StepUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

public class GuideDialog extends BaseGuideDialog {

    private boolean guideShown = false;

    public static GuideDialog createWithTitle(String title) {
        GuideDialog dialog = new GuideDialog();
        dialog.setTitleArgument(title);
        return dialog;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_first_guide;
    }

    @Override
    protected int initViews(Context context, View view) {
        LocaleUtils.ensureLanguage(context, MainActivity.localeSetting);
        TextView tvSubTitle = view.findViewById(R.id.tv_sub_title);
        String app = context.getString(R.string.str_pedometer);
        // str_pedometer is passed as the format argument, so the subtitle names the app inside the
        // disable_power_manage text.
        String title = context.getString(R.string.disable_power_manage, app);
        tvSubTitle.setText(title);
        return 0;
    }

    public void setGuideShown(boolean shown) {
        this.guideShown = shown;
    }

    // Sets the boolean preference once, if it is not set yet
    @Override
    public void onResume() {
        super.onResume();
        // The same decoded key is read and written. Once it has been saved as true, later resumes
        // read true and skip the save.
        if (!StepUtils.getBooleanDefaultFalse(getContext(), TextDecoder.decode("GGUNXxV1AGQLXwFpFHMbXxRoXndXZA==", "testflag"))) {
            StepUtils.saveBooleanPref(getContext(), TextDecoder.decode("GGUNXxV1AGQLXwFpFHMbXxRoXndXZA==", "testflag"), true);
        }
    }
}
