/*
 * Keeps one lazily made instance for the process, and each load reads the snapshot again through
 * StepUtils, replacing the one held before.
 */
package steps;

import android.content.Context;

import app.steps2.DailySteps;
import app.util.StepUtils;

/**
 * Loads the counter service's saved step snapshot for the process; FeatureFlags.initialize loads it
 * before the flag storage is migrated.
 */
public class StepDataManager {
    private static StepDataManager instance;
    private DailySteps steps;

    public static synchronized StepDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new StepDataManager();
        }
        return instance;
    }

    /**
     * The context given to getInstance is not kept, so load needs its own.
     */
    public void load(Context context) {
        steps = StepUtils.loadServiceSteps(context, null);
    }
}
