/*
 * Holds one string setting chosen at construction. resolveValue stores the key itself when
 * FeatureFlags.isFeatureEnabled is true, otherwise the subclass's fetchDefault result. getValue
 * returns it and logs an error naming the key and class unless FeatureFlags.alwaysEnabled is true.
 */
package app.config4;

import android.content.Context;
import android.util.Log;

import app.config3.FeatureFlags;
import app.lifecycle.TextDecoder;

public abstract class ConfigString {

    private final String key;

    public ConfigString(Context context, String key) {
        this.key = key;
        // Called from the constructor, so a subclass's fetchDefault runs before that subclass's
        // own field initializers.
        resolveValue(context, key);
    }

    public String value;

    public void resolveValue(Context context, String key) {
        if (FeatureFlags.isFeatureEnabled(context)) {
            value = key;
        } else {
            value = fetchDefault();
        }
    }

    public abstract String fetchDefault();

    public String getValue() {
        if (!FeatureFlags.alwaysEnabled()) {
            Log.e(TextDecoder.decode("EmQrbB1n", "testflag"),
                    TextDecoder.decode("AWUYZRNzDCAHZEc9IA==", "testflag") + key + TextDecoder.decode("XyA=", "testflag") + getClass().getSimpleName());
        }
        return value;
    }
}
