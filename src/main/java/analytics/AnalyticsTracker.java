/*
 * Pairs keys[i] with values[i] in a Bundle and logs it under name with Firebase Analytics; only as
 * many pairs as the shorter array holds are sent.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Sends an analytics event whose parameters come as parallel key and value arrays. */
public class AnalyticsTracker {

    public static void logEvent(Context context, String name, String[] keys, String[] values) {
        Bundle params = new Bundle();
        for (int i = 0; i < keys.length && i < values.length; i++) {
            // A repeated key keeps its last value.
            params.putString(keys[i], values[i]);
        }
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
