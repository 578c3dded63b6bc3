/*
 * Supplies PrimaryConfigKeys.getRegionCode as the value ConfigString stores when the feature flag
 * is off.
 */
package app.config4;

import android.content.Context;

import app.config3.PrimaryConfigKeys;

public class ThirdConfigString extends ConfigString {

    public ThirdConfigString(Context context, String namespace) {
        super(context, namespace);
    }

    @Override
    public String fetchDefault() {
        return PrimaryConfigKeys.getRegionCode();
    }
}
