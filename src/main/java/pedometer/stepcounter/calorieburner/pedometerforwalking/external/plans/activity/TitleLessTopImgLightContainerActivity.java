/*
 * Full-screen container screen that uses the top-image title-less layout. It removes the title and
 * status bar before its content is built, and its launcher packs a fragment id and arguments
 * through ContainerActivity.putPayload.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Window;
import android.view.WindowManager;

import nh.SettingsHelper;
import nh.DeviceUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class TitleLessTopImgLightContainerActivity extends ContainerActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_top_img_titleless_container;
    }

    public static void launch(Context activity, int fragmentId, Object args) {
        Intent intent = new Intent(activity, TitleLessTopImgLightContainerActivity.class);
        ContainerActivity.putPayload(activity, intent, fragmentId, args);
        SettingsHelper.startActivitySafely(activity, intent);
    }

    @Override
    protected void beforeCreate() {
        // requestWindowFeature only takes effect before the content view is set, so the title and
        // fullscreen flags are applied here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DeviceUtils.applyFullscreen(this);
    }

    @Override
    protected boolean useTransparentStatusBar() {
        // Returns false, unlike the non-light variant, so no transparent status bar is requested.
        return false;
    }
}
