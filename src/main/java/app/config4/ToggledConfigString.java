/*
 * Picks its default from SecondaryConfigKeys by alternate. ConfigString's constructor calls
 * fetchDefault before this class initializes, so alternate is false then and getAnalyticsKey is
 * chosen.
 */
package app.config4;

import android.content.Context;

import app.config3.SecondaryConfigKeys;

public class ToggledConfigString extends FallbackConfigString {

    public ToggledConfigString(Context context, String namespace) {
        super(context, namespace);
    }

    private boolean alternate;

    @Override
    public String fetchDefault() {
        return alternate ? SecondaryConfigKeys.getCdnUrl()
                : SecondaryConfigKeys.getAnalyticsKey();
    }
}
