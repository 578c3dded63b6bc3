/*
 * getCountry queries RegionDetector only while the static field is empty, so an empty result is
 * retried on every call. The cached value keeps its original case, and only the returned copy is
 * uppercased with Locale.ENGLISH. clearCountry forces the next call to query again.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import app.lifecycle.TextDecoder;
import app.region.RegionDetector;

import java.util.Locale;

/**
 * Thin wrapper over {@link RegionDetector} that memoizes the resolved code in
 * a static field.
 */
public class CountryProvider {

    public static String country;

    public static void clearCountry() {
        country = "";
    }

    public static String getCountry(Context context) {
        if (TextUtils.isEmpty(country)) {
            country = RegionDetector.getRegionCode(context);
        }

        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().error(
                    TextDecoder.decode("MG8BbgZyEFUaaQsy", "testflag"),
                    TextDecoder.decode("FGUAQx11B3QceSRvAmVVIA==", "testflag") + country);
        }

        if (TextUtils.isEmpty(country)) {
            return "";
        } else {
            return country.toUpperCase(Locale.ENGLISH);
        }
    }
}
