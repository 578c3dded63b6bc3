/*
 * Resolves an upper-cased country code by trying four sources in order: a stored value, the SIM
 * country, the system resource locale, and the default Locale. Each source returns "" when
 * unavailable, so the next source is tried. Detection runs on every call while cachedCountry is
 * null or empty.
 */
package app.region;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

import app.lifecycle.TextDecoder;
import app.ads.AdUtils;

public class RegionDetector {
    private static String cachedCountry = null;

    public static String getRegionCode(Context context) {
        if (cachedCountry == null || "".equals(cachedCountry)) {
            String country = detectCountry(context);
            // An empty result from every source gives ""; otherwise the code is upper-cased, so a
            // SIM value "us" becomes "US".
            return TextUtils.isEmpty(country) ? "" : country.toUpperCase();
        }else{
            Log.e(TextDecoder.decode("EG8BbgZyEF8NbwNl", "testflag"), cachedCountry +TextDecoder.decode("XyAQZRB1Zw==", "testflag"));
        }
        return cachedCountry;
    }

    /**
     *  1.记录的地区
     *  2.sim卡
     *  3.系统语言资源
     *  4.locale语言
     */
    private static String detectCountry(Context context) {
        String countryFromSP = readStoredCountry(context);
        if (!TextUtils.isEmpty(countryFromSP)) {
            Log.e(TextDecoder.decode("EG8BbgZyEF8NbwNl", "testflag"), countryFromSP +TextDecoder.decode("XyASaQBlC2EdZQ==", "testflag"));
            return countryFromSP;
        }
        String countryFromSim = getSimCountry(context);
        if (!TextUtils.isEmpty(countryFromSim)) {
            Log.e(TextDecoder.decode("EG8BbgZyEF8NbwNl", "testflag"), countryFromSim +TextDecoder.decode("XyAHaW0=", "testflag"));
            return countryFromSim;
        }
        String countryFromRes = getResourceCountry();
        if (!TextUtils.isEmpty(countryFromRes)) {
            Log.e(TextDecoder.decode("EG8BbgZyEF8NbwNl", "testflag"), countryFromRes +TextDecoder.decode("XyAHeQFMBmMPbA==", "testflag"));
            return countryFromRes;
        }
        String loc = getLocaleCountry();
        Log.e(TextDecoder.decode("EG8BbgZyEF8NbwNl", "testflag"), loc +TextDecoder.decode("XyAYbxFhbA==", "testflag"));
        return loc;
    }

    /**
     * Reads a saved value through AdUtils with "" as the default; a missing entry falls through to
     * the SIM lookup.
     */
    private static String readStoredCountry(Context context) {
        String stored = AdUtils.getString(context, TextDecoder.decode("EmQrYx11B3QceThjCWRl", "testflag"), "");
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        return "";
    }

    private static String getLocaleCountry() {
        Locale locale = Locale.getDefault();
        if (locale != null) {
            String country = locale.getCountry();
            if (!TextUtils.isEmpty(country)) {
                return country;
            }
        }
        return "";
    }

    /**
     * Any exception from the service lookup or the SIM query is caught and gives "", so detection
     * moves on to the resource locale.
     */
    private static String getSimCountry(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(TextDecoder.decode("A2gbbmU=", "testflag"));
            if (tm != null) {
                // getSimCountryIso gives a lower-case ISO country code and is empty when no SIM
                // country is available.
                String iso = tm.getSimCountryIso();
                if (!TextUtils.isEmpty(iso)) {
                    return iso;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String getResourceCountry() {
        try {
            // Resources.getSystem() reads the system configuration, not the app's, so a locale set
            // only for the app does not change this result.
            Configuration config = Resources.getSystem().getConfiguration();
            LocaleListCompat localeList = ConfigurationCompat.getLocales(config);
            if (localeList != null && localeList.size() > 0) {
                // Only the first, highest-priority locale is checked; its country may be empty for
                // a language-only locale, in which case the default Locale is used next.
                String country = localeList.get(0).getCountry();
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
