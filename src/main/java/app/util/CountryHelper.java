/*
 * Resolves a country code, caches it in a static field and hands out an uppercase copy.
 * getCountry2 fills the cache from detectCountry, which tries these sources in order: a stored
 * preference read through AdUtils, the SIM country from TelephonyManager, the first locale of the
 * system configuration, and finally the default Locale. Each source returns an empty string rather
 * than null when it has nothing, so the chain falls through to the next one. clearCountry empties
 * the cache, so the next call detects again.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import app.lifecycle.TextDecoder;
import app.ads.AdUtils;

import java.util.Locale;

public class CountryHelper {

    /**
     * Holds the code exactly as detected, not uppercased. A null or empty value makes the next
     * getCountry2 call run detection again.
     */
    public static String country;

    public static void clearCountry() {
        country = "";
    }

    /**
     * Detection reruns on every call while the result stays empty, so a device with no usable
     * source repeats the lookups each time. Only the returned copy is uppercased, using
     * Locale.ENGLISH, so "gb" becomes "GB" whatever the device language is.
     */
    public static String getCountry2(Context context) {
        if (TextUtils.isEmpty(country)) {
            country = detectCountry(context);
        }
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().error(TextDecoder.decode("MG8BbgZyEFUaaQtGCXI9YRNl", "testflag"), TextDecoder.decode("FGUAQx11B3QceSRvAmVVIA==", "testflag") + country);
        }
        if (TextUtils.isEmpty(country)) {
            return "";
        } else {
            return country.toUpperCase(Locale.ENGLISH);
        }
    }

    /**
     * Returns the first non-empty source. The configuration country is logged even when it is
     * empty, and only then does the method fall back to the default Locale.
     */
    private static String detectCountry(Context context) {
        String country = getStoredCountry(context);
        if (!TextUtils.isEmpty(country)) {
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(TextDecoder.decode("MG8BbgZyEFUaaQtGCXI9YRNl", "testflag"), TextDecoder.decode("l7zs5feIjbvgZg5yA2IOcwLov7fXj8k6IA==", "testflag") + country);
            }
            return country;
        }

        String simCountry = getSimCountry(context);
        if (!TextUtils.isEmpty(simCountry)) {
            if (StepUtils.isLogEnabled()) {
                FileLogger.getInstance().error(TextDecoder.decode("MG8BbgZyEFUaaQtGCXI9YRNl", "testflag"), TextDecoder.decode("loXC5t6hj6DX5uquFWkC6Mi71I-kOiA=", "testflag") + simCountry);
            }
            return simCountry;
        }

        String configCountry = getConfigCountry();
        if (StepUtils.isLogEnabled()) {
            FileLogger.getInstance().error(TextDecoder.decode("MG8BbgZyEFUaaQtGCXI9YRNl", "testflag"), TextDecoder.decode("m47D5f2Wj4nl5vu6gbPU59yf1pq25cS9ka7T59OBTiA=", "testflag") + configCountry);
        }
        if (!TextUtils.isEmpty(configCountry)) {
            return configCountry;
        }
        return getLocaleCountry();
    }

    private static String getStoredCountry (Context context) {
        String country = AdUtils.getString(context, TextDecoder.decode("HnkHZR5mNmMBdQl0FHkwYwhkZQ==", "testflag"), "");
        if (!TextUtils.isEmpty(country)) {
            return country;
        }
        return "";
    }

    private static String getLocaleCountry() {
        Locale local = Locale.getDefault();
        if (local != null) {
            String country = local.getCountry();
            if (!TextUtils.isEmpty(country)) {
                return country;
            }
        }
        return "";
    }

    private static String getSimCountry(Context context) {
        try {
            // Any failure while getting the service or reading the SIM country is printed and
            // treated as no result.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(TextDecoder.decode("A2gbbmU=", "testflag"));
            if (telephonyManager != null) {
                String simCountry = telephonyManager.getSimCountryIso();
                if (!TextUtils.isEmpty(simCountry)) {
                    return simCountry;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getConfigCountry() {
        try {
            // Only index 0 of the system configuration's locale list is consulted. An empty list
            // or an empty country gives an empty string.
            LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            if (locales != null && locales.size() > 0) {
                Locale locale = locales.get(0);
                String country = locale.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    return country;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
