/*
 * Opens the container screen with an int item type passed as the "key_item_type" extra, handing
 * the intent to DebugLog.startActivity. launchAchievement turns an achievement index from 0 to 4
 * into the matching ItemType and forwards its ordinal to launch.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.content.Context;
import android.content.Intent;

import b4.DebugLog;
import enums.ItemType;

public class WhiteHeadContainerActivity extends ContainerActivity {
    /**
     * Passes the raw int under "key_item_type"; callers here send an ItemType ordinal,
     * so reordering that enum changes the value sent.
     */
    public static void launch(Context ctx, int itemType) {
        Intent i = new Intent(ctx, WhiteHeadContainerActivity.class);
        i.putExtra("key_item_type", itemType);
        DebugLog.startActivity(ctx, i);
    }

    /**
     * Index 0 maps to level, 1 to step, 2 to combo, 3 to days and 4 to distance. Any other index
     * returns without starting anything.
     */
    public static void launchAchievement(Context ctx, int itemType) {
        ItemType type;
        switch (itemType) {
            case 0:
                type = ItemType.FRAG_ACHIEVEMENT_LEVEL;
                break;
            case 1:
                type = ItemType.FRAG_ACHIEVEMENT_STEP;
                break;
            case 2:
                type = ItemType.FRAG_ACHIEVEMENT_COMBO;
                break;
            case 3:
                type = ItemType.FRAG_ACHIEVEMENT_DAYS;
                break;
            case 4:
                launch(ctx, ItemType.FRAG_ACHIEVEMENT_DISTANCE.ordinal());
                return;
            default:
                return;
        }
        launch(ctx, type.ordinal());
    }
}
