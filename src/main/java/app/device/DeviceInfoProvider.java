package app.device;

import android.content.Context;

import app.config3.PrimaryConfigKeys;
import app.config4.ConfigString;
import app.lifecycle.TextDecoder;

import th.k_2;

/**
 * Config string whose fallback value is the current locale code.
 */
public final class DeviceInfoProvider extends ConfigString {
    public DeviceInfoProvider(Context context, String key) {
        super(context, key);
        k_2.g(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        k_2.g(key, TextDecoder.decode("GmQ=", "testflag"));
    }

    @Override
    public String fetchDefault() {
        String localeCode = PrimaryConfigKeys.getLocaleCode();
        k_2.f(localeCode, TextDecoder.decode("FGUATwJlB0kKKCk=", "testflag"));
        return localeCode;
    }
}
