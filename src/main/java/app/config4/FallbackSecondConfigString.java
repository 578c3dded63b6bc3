/*
 * Falls back to SecondaryConfigKeys.getTimeoutKey when ConfigString's feature flag is off;
 * getValueAlias from FallbackConfigString returns the same value.
 */
package app.config4;

import android.content.Context;

import app.config3.SecondaryConfigKeys;

public class FallbackSecondConfigString extends FallbackConfigString {

    public FallbackSecondConfigString(Context context, String namespace) {
        super(context, namespace);
    }

    @Override
    public String fetchDefault() {
        return SecondaryConfigKeys.getTimeoutKey();
    }
}
