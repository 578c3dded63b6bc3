/*
 * Shows a ContainerActivity fragment in the title-less layout. Static launchers pack a fragment id
 * and an argument object into the intent through ContainerActivity.putPayload. The adaptive
 * launchers pick DialogContainerActivity when ContainerActivity.isAdWindowOpen reports true and
 * TitleLessTopImgLightContainerActivity otherwise.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import nh.SettingsHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class TitleLessContainerActivity extends ContainerActivity {
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_titleless_container;
    }

    public static void launch(Context context, int fragmentId, Object args) {
        Intent intent = new Intent(context, TitleLessContainerActivity.class);
        ContainerActivity.putPayload(context, intent, fragmentId, args);
        SettingsHelper.startActivitySafely(context, intent);
    }

    /**
     * The result returns to the calling activity's onActivityResult under requestCode.
     * StretchActivity uses 100 and checks for a quit extra.
     */
    public static void launchForResult(Activity context, int fragmentId, Object args, int requestCode) {
        Intent intent = new Intent(context, TitleLessContainerActivity.class);
        ContainerActivity.putPayload(context, intent, fragmentId, args);
        SettingsHelper.startActivityForResultSafely(context, intent, requestCode);
    }

    public static void launchAdaptive(Context context, int fragmentId, Object args) {
        Intent intent;
        if (ContainerActivity.isAdWindowOpen(context)) intent = new Intent(context, DialogContainerActivity.class);
        else intent = new Intent(context, TitleLessTopImgLightContainerActivity.class);
        ContainerActivity.putPayload(context, intent, fragmentId, args);
        SettingsHelper.startActivitySafely(context, intent);
    }

    /**
     * Started through the fragment so the result returns to that fragment rather than to its
     * activity.
     */
    public static void launchAdaptiveForResult(Context context, Fragment fragment, int fragmentId, Object args, int requestCode) {
        Intent intent;
        if (ContainerActivity.isAdWindowOpen(context)) intent = new Intent(context, DialogContainerActivity.class);
        else intent = new Intent(context, TitleLessTopImgLightContainerActivity.class);
        ContainerActivity.putPayload(context, intent, fragmentId, args);
        SettingsHelper.startActivityFromFragment(context, fragment, intent, requestCode);
    }
}
