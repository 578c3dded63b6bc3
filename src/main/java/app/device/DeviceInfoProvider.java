/*
 * Supplies, through fetchDefault, the locale code from PrimaryConfigKeys as the default value of a
 * ConfigString built from a context and a key. The constructor null-checks both arguments after
 * passing them to the superclass.
 */
package app.device;

import android.content.Context;

import app.config3.PrimaryConfigKeys;
import app.config4.ConfigString;
import app.lifecycle.TextDecoder;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfoProvider extends ConfigString {
    public DeviceInfoProvider(Context context, String key) {
        super(context, key);
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        Intrinsics.checkNotNullParameter(key, TextDecoder.decode("GmQ=", "testflag"));
    }

    @Override
    public String fetchDefault() {
        String localeCode = PrimaryConfigKeys.getLocaleCode();
        // A null locale code makes this check throw, so fetchDefault never returns null.
        Intrinsics.checkNotNullExpressionValue(localeCode, TextDecoder.decode("FGUATwJlB0kKKCk=", "testflag"));
        return localeCode;
    }
}
