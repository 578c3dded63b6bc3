/*
 * Falls back to SecondaryConfigKeys.getSupportUrl when ConfigString's feature flag is off;
 * getValueAlias from FallbackConfigString returns the same value.
 */
package app.config4;

import android.content.Context;

import app.config3.SecondaryConfigKeys;

public class FallbackFirstConfigString extends FallbackConfigString {

    public FallbackFirstConfigString(Context context, String namespace) {
        super(context, namespace);
    }

    @Override
    public String fetchDefault() {
        return SecondaryConfigKeys.getSupportUrl();
    }
}
