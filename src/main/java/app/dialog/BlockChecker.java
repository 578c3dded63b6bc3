package app.dialog;

import android.content.Context;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

/**
 * Tells whether the rate prompt must wait because the main screen holds another dialog.
 */
public class BlockChecker {
    public boolean isBlocked(Context context) {
        return MainActivity.dialogBlocked;
    }
}
