/*
 * Builds a multi-line text snapshot of the device's locale settings and either appends it to the
 * secondary log or keeps it in a string preference under localeKey. logLocaleInfo appends the
 * stored snapshot first and then a fresh one, so the log shows the saved state next to the current
 * state. saveLocaleOnce stores a snapshot only when the key is still empty, and its static sent
 * flag limits that to one attempt per process.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import app.lifecycle.TextDecoder;
import app.util3.DateTimeUtils;

import java.util.Locale;

/**
 * Writes locale diagnostics to the log file and stores the first snapshot once.
 */
public class LocaleLogger {

    /**
     * Set before the try block, so an attempt that fails is not retried in the same process.
     */
    private static boolean sent = false;
    private static final String localeKey = TextDecoder.decode("GGUNXxZlC3UJXxJzA3IwZg5yQnRtbDBjFWw6bBJuE3USZxFfG24Pbw==", "testflag");

    public static void logLocaleInfo(Context context) {
        // Any exception while reading, building or appending is printed and swallowed, so a
        // failure can leave only the stored snapshot appended.
        try {
            String loadedLocale = StepUtils.accessNonsenseString(context,
                    localeKey,
                    null,
                    TextDecoder.decode("Fm0EdAsx", "testflag"));
            FileLogger.getInstance().appendSecondary(context, loadedLocale);
            StringBuilder sb = buildLocaleInfo(context,
                    TextDecoder.decode("EHUGchdudA==", "testflag"));
            FileLogger.getInstance().appendSecondary(context, sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sections are appended in a fixed order: the prefix and a timestamp, the system configuration
     * locales, the default LocaleList on API 24 and above, Locale.getDefault(), and finally the
     * saved language index from LocaleUtils. Each locale is written as its language, a separator
     * and its country, followed by another separator. An empty list gets a placeholder instead.
     */
    private static StringBuilder buildLocaleInfo(Context context, String defaultPrefix) {
        // Resources.getSystem() reflects the system configuration, not any locale override applied
        // to the app's own resources.
        LocaleListCompat cfgLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        StringBuilder sb = new StringBuilder();
        sb.append(defaultPrefix);
        sb.append(TextDecoder.decode("SQo=", "testflag"));
        sb.append(DateTimeUtils.formatTimestamp(System.currentTimeMillis()));
        sb.append("\t\t");
        sb.append(TextDecoder.decode("QS5HLjI=", "testflag"));
        sb.append(TextDecoder.decode("SQo=", "testflag"));
        sb.append(TextDecoder.decode("H28XYR5lJWkddCRvC3AOdEc9IA==", "testflag"));
        if (!cfgLocale.isEmpty()) {
            for (int i = 0; i < cfgLocale.size(); i++) {
                Locale locale = cfgLocale.get(i);
                if (locale != null) {
                    sb.append(locale.getLanguage()).append(TextDecoder.decode("Xw==", "testflag")).append(locale.getCountry());
                    sb.append(TextDecoder.decode("Ow==", "testflag"));
                }
            }
        } else {
            sb.append(TextDecoder.decode("Fm0EdHk=", "testflag"));
        }
        sb.append("\n");
        // LocaleList exists only from API 24, so older devices skip this section entirely.
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList localeList = LocaleList.getDefault();
            sb.append(TextDecoder.decode("H28XYR5lJWkddEc9IA==", "testflag"));
            if (!localeList.isEmpty()) {
                for (int i = 0; i < localeList.size(); i++) {
                    Locale locale = localeList.get(i);
                    if (locale != null) {
                        sb.append(locale.getLanguage()).append(TextDecoder.decode("Xw==", "testflag")).append(locale.getCountry());
                        sb.append(TextDecoder.decode("Ow==", "testflag"));
                    }
                }
            } else {
                sb.append(TextDecoder.decode("Fm0EdHk=", "testflag"));
            }
            sb.append("\n");
        }

        Locale locale = Locale.getDefault();
        if (locale != null) {
            sb.append(TextDecoder.decode("F2USYQdsHSBTIA==", "testflag")).append(locale.getLanguage());
            sb.append(TextDecoder.decode("Xw==", "testflag")).append(locale.getCountry());
            sb.append("\n");
        }

        final int index = LocaleUtils.getSavedLanguageIndex(context);
        sb.append(TextDecoder.decode("H2EaZwdhDmUnbgNlHiBSIA==", "testflag")).append(index);

        return sb;
    }

    public static void saveLocaleOnce(Context context) {
        if (sent) {
            return;
        }
        sent = true;
        try {
            String loadedLocale = StepUtils.accessNonsenseString(context,
                    localeKey,
                    null,
                    "");
            // An existing snapshot is never overwritten, so the stored value keeps the locale
            // state of the first run that saved it.
            if (TextUtils.isEmpty(loadedLocale)) {
                StringBuilder sb = buildLocaleInfo(context,
                        TextDecoder.decode("FWkGcwZfBW8NYQtfCmEBZxJhVmVtaTFmbw==", "testflag"));
                StepUtils.accessNonsenseString(context, localeKey, sb.toString(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
