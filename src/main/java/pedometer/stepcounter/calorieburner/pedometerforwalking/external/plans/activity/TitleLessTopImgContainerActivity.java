/*
 * Container screen that uses the top-image title-less layout and asks for a transparent status
 * bar. Its launchers pack a fragment id and arguments through ContainerActivity.putPayload.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import nh.SettingsHelper;
import nh.DeviceUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class TitleLessTopImgContainerActivity extends ContainerActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_top_img_titleless_container;
    }

    public static void launch(Context context, int fragmentId, Object args) {
        Intent intent = new Intent(context, TitleLessTopImgContainerActivity.class);
        ContainerActivity.putPayload(context, intent, fragmentId, args);
        SettingsHelper.startActivitySafely(context, intent);
    }

    /**
     * Passes null arguments, so the fragment gets only its id.
     */
    public static void launchDefault(Context context, int args) {
        launch(context, args, null);
    }

    @Override
    protected boolean useTransparentStatusBar() {
        // Below API 23, a window flag is cleared first; the method reports true on every version.
        if (Build.VERSION.SDK_INT < 23) {
            DeviceUtils.setWindowFlag(this, 67108864, false);
        }

        return true;
    }
}
