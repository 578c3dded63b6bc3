package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.content.Context;
import android.content.Intent;

import unnamed.ActivityLauncher;
import unnamed.ContainerFragmentType;

public class WhiteHeadContainerActivity extends ContainerActivity {
    /**
     * Passes the raw int under "key_item_type"; callers here send a ContainerFragmentType ordinal,
     * so reordering that enum changes the value sent.
     */
    public static void launch(Context ctx, int itemType) {
        Intent i = new Intent(ctx, WhiteHeadContainerActivity.class);
        i.putExtra("key_item_type", itemType);
        ActivityLauncher.start(ctx, i);
    }

    /**
     * Maps achievement item indexes 0 to 4 onto fragment types; any other index opens nothing.
     */
    public static void launchAchievement(Context ctx, int itemType) {
        ContainerFragmentType type;
        switch (itemType) {
            case 0:
                type = ContainerFragmentType.FRAG_ACHIEVEMENT_LEVEL;
                break;
            case 1:
                type = ContainerFragmentType.FRAG_ACHIEVEMENT_STEP;
                break;
            case 2:
                type = ContainerFragmentType.FRAG_ACHIEVEMENT_COMBO;
                break;
            case 3:
                type = ContainerFragmentType.FRAG_ACHIEVEMENT_DAYS;
                break;
            case 4:
                launch(ctx, ContainerFragmentType.FRAG_ACHIEVEMENT_DISTANCE.ordinal());
                return;
            default:
                return;
        }
        launch(ctx, type.ordinal());
    }
}
