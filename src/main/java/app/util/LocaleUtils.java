/*
 * Chooses, applies and reports the app's display language, and builds date patterns per language.
 * A language index saved in the main preferences (-1 when unset) drives applyLocale. It maps the
 * index to a Locale, or derives one from the device locale when the index is unset or out of
 * range. It then installs the result as the JVM default, in the context's resource configuration
 * and in a weakly held cache. The index positions are shared by languageCodes,
 * alternateLanguageCodes, getLanguageNames, the applyLocale switch and findLanguageIndex, so their
 * order must stay aligned. The four date-format methods choose a pattern from the Locale
 * argument's language alone, and nearly every string constant comes from TextDecoder.decode with
 * the same key argument.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

import app.lifecycle.TextDecoder;
import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;

/**
 * Holds only two static fields and static methods, so every caller shares the same cache and flag
 * state.
 */
public class LocaleUtils {

    /**
     * Single-element flag array; resetFlags clears it, and saveLanguageIndex calls resetFlags
     * before storing a new index.
     */
    private static boolean[] changeFlags = new boolean[1];

    /**
     * Held weakly, so the cached Locale can be collected once nothing else references it;
     * cacheLocale then falls back to Locale.getDefault().
     */
    private static WeakReference<Locale> cachedLocale;

    /**
     * Language codes indexed like the applyLocale switch cases, the findLanguageIndex results and
     * getLanguageNames, 35 entries in all. The default branch of applyLocale also treats this
     * array as the set of device languages kept unchanged.
     */
    public static final String[] languageCodes = new String[] { TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("F2U=", "testflag"), TextDecoder.decode("FnM=", "testflag"), TextDecoder.decode("AXU=", "testflag"), TextDecoder.decode("A3QrQlI=", "testflag"), TextDecoder.decode("CWgrVFc=", "testflag"), TextDecoder.decode("CWgrQ04=", "testflag"), TextDecoder.decode("B3I=", "testflag"), TextDecoder.decode("Bms=", "testflag"), TextDecoder.decode("AHY=", "testflag"), TextDecoder.decode("EnI=", "testflag"), TextDecoder.decode("GnQ=", "testflag"), TextDecoder.decode("GWE=", "testflag"), TextDecoder.decode("GG8=", "testflag"), TextDecoder.decode("FXI=", "testflag"), TextDecoder.decode("Gm4=", "testflag"), TextDecoder.decode("EHM=", "testflag"), TextDecoder.decode("Fmw=", "testflag"), TextDecoder.decode("A2w=", "testflag"), TextDecoder.decode("BWk=", "testflag"), TextDecoder.decode("G3U=", "testflag"), TextDecoder.decode("HWI=", "testflag"), TextDecoder.decode("HWw=", "testflag"), TextDecoder.decode("B2g=", "testflag"), TextDecoder.decode("EWc=", "testflag"), TextDecoder.decode("FWE=", "testflag"), TextDecoder.decode("G2k=", "testflag"), TextDecoder.decode("G3I=", "testflag"), TextDecoder.decode("AW8=", "testflag"), TextDecoder.decode("AHI=", "testflag"), TextDecoder.decode("Gnc=", "testflag"), TextDecoder.decode("F2E=", "testflag"), TextDecoder.decode("FWk=", "testflag"), TextDecoder.decode("H3Q=", "testflag"), TextDecoder.decode("AGs=", "testflag") };

    /**
     * Parallel to languageCodes with the same 35 positions; the first nine entries match it, and
     * many later positions repeat the index 0 value of languageCodes.
     */
    public static final String[] alternateLanguageCodes = new String[] { TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("F2U=", "testflag"), TextDecoder.decode("FnM=", "testflag"), TextDecoder.decode("AXU=", "testflag"), TextDecoder.decode("A3QrQlI=", "testflag"), TextDecoder.decode("CWgrVFc=", "testflag"), TextDecoder.decode("CWgrQ04=", "testflag"), TextDecoder.decode("B3I=", "testflag"), TextDecoder.decode("Bms=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("EnI=", "testflag"), TextDecoder.decode("GnQ=", "testflag"), TextDecoder.decode("GWE=", "testflag"), TextDecoder.decode("GG8=", "testflag"), TextDecoder.decode("FXI=", "testflag"), TextDecoder.decode("Gm4=", "testflag"), TextDecoder.decode("EHM=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("A2w=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("HWw=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("G2k=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag"), TextDecoder.decode("Fm4=", "testflag") };

    /**
     * Applies the saved language and, on API 24 and later, returns a context built from the
     * updated configuration rather than the one passed in.
     */
    public static Context wrapWithLocale(Context context) {
        return applyLocale(context, false);
    }

    public static Context applyLocale(Context context, boolean skipWrap) {
        Locale locale;
        // getSavedLanguageIndex yields -1 when nothing was saved; -1 and any value outside 0 to 34
        // reach the default branch, so a stale stored index still produces a locale.
        switch (getSavedLanguageIndex(context)) {
            // Each case index matches the same position in languageCodes and getLanguageNames;
            // cases 1, 4, 5 and 6 build locales with a country part, the rest a language only.
            case 0: locale = Locale.ENGLISH; break;
            case 1: locale = Locale.GERMANY; break;
            case 2: locale = new Locale(TextDecoder.decode("FnM=", "testflag")); break;
            case 3: locale = new Locale(TextDecoder.decode("AXU=", "testflag")); break;
            case 4: locale = new Locale(TextDecoder.decode("A3Q=", "testflag"), TextDecoder.decode("MVI=", "testflag")); break;
            case 5: locale = Locale.TAIWAN; break;
            case 6: locale = Locale.SIMPLIFIED_CHINESE; break;
            case 7: locale = new Locale(TextDecoder.decode("B3I=", "testflag")); break;
            case 8: locale = new Locale(TextDecoder.decode("Bms=", "testflag")); break;
            case 9: locale = new Locale(TextDecoder.decode("AHY=", "testflag")); break;
            case 10: locale = new Locale(TextDecoder.decode("EnI=", "testflag")); break;
            case 11: locale = new Locale(TextDecoder.decode("GnQ=", "testflag")); break;
            case 12: locale = new Locale(TextDecoder.decode("GWE=", "testflag")); break;
            case 13: locale = new Locale(TextDecoder.decode("GG8=", "testflag")); break;
            case 14: locale = new Locale(TextDecoder.decode("FXI=", "testflag")); break;
            case 15: locale = new Locale(TextDecoder.decode("Gm4=", "testflag")); break;
            case 16: locale = new Locale(TextDecoder.decode("EHM=", "testflag")); break;
            case 17: locale = new Locale(TextDecoder.decode("Fmw=", "testflag")); break;
            case 18: locale = new Locale(TextDecoder.decode("A2w=", "testflag")); break;
            case 19: locale = new Locale(TextDecoder.decode("BWk=", "testflag")); break;
            case 20: locale = new Locale(TextDecoder.decode("G3U=", "testflag")); break;
            case 21: locale = new Locale(TextDecoder.decode("HWI=", "testflag")); break;
            case 22: locale = new Locale(TextDecoder.decode("HWw=", "testflag")); break;
            case 23: locale = new Locale(TextDecoder.decode("B2g=", "testflag")); break;
            case 24: locale = new Locale(TextDecoder.decode("EWc=", "testflag")); break;
            case 25: locale = new Locale(TextDecoder.decode("FWE=", "testflag")); break;
            case 26: locale = new Locale(TextDecoder.decode("G2k=", "testflag")); break;
            case 27: locale = new Locale(TextDecoder.decode("G3I=", "testflag")); break;
            case 28: locale = new Locale(TextDecoder.decode("AW8=", "testflag")); break;
            case 29: locale = new Locale(TextDecoder.decode("AHI=", "testflag")); break;
            case 30: locale = new Locale(TextDecoder.decode("Gnc=", "testflag")); break;
            case 31: locale = new Locale(TextDecoder.decode("F2E=", "testflag")); break;
            case 32: locale = new Locale(TextDecoder.decode("FWk=", "testflag")); break;
            case 33: locale = new Locale(TextDecoder.decode("H3Q=", "testflag")); break;
            case 34: locale = new Locale(TextDecoder.decode("AGs=", "testflag")); break;
            default:
                // No saved choice: follow the device locale when it is supported
                Locale deviceLocale = getDeviceLocale();
                String language = deviceLocale.getLanguage();
                // Debug runs log the detected language and country through FileLogger before the
                // locale is chosen.
                if (StepUtils.isDebugMode()) {
                    FileLogger.getInstance().error(TextDecoder.decode("P2EaZwdhDmU7dA5scw==", "testflag"), language + TextDecoder.decode("LA==", "testflag") + deviceLocale.getCountry());
                }
                // This language always maps to the same fixed language-and-country locale as case
                // 4, whatever country the device reports.
                if (TextUtils.equals(TextDecoder.decode("A3Q=", "testflag"), language)) {
                    locale = new Locale(TextDecoder.decode("A3Q=", "testflag"), TextDecoder.decode("MVI=", "testflag"));
                    break;
                } else if (TextUtils.equals(TextDecoder.decode("CWg=", "testflag"), language)) {
                    locale = resolveChineseLocale(deviceLocale);
                    break;
                } else {
                    // The match is an exact string comparison of the bare language against every
                    // entry of languageCodes.
                    if (!Arrays.asList(languageCodes).contains(language)) {
                        // Unsupported device languages fall back to English, the same locale as
                        // case 0.
                        locale = Locale.ENGLISH;
                        break;
                    } else {
                        // deviceLocale keeps its own country and variant, so the result can carry
                        // a country that no numbered case would produce.
                        locale = deviceLocale;
                        break;
                    }
                }
        }
        // Every path through the switch assigns a non-null locale, so the cache, Locale.setDefault
        // and the configuration all receive the same value.
        cacheLocale(locale);
        Locale.setDefault(locale);
        // The Configuration object comes from the context's own Resources and is changed in place.
        // It is then pushed back with updateConfiguration, so resources looked up through this
        // context resolve for the new locale.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.getResources().updateConfiguration(configuration, null);
        // With skipWrap the caller keeps the same context and relies only on the in-place resource
        // update above.
        if (skipWrap) {
            return context;
        }
        // On API 24 and later a separate context is built from the updated configuration. If that
        // throws, the original context is returned, and it still has the updated resources.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                return context.createConfigurationContext(configuration);
            } catch (Exception ex) {
                ex.printStackTrace();
                return context;
            }
        } else {
            return context;
        }
    }

    /**
     * Re-applies the saved language when the first locale in the context's configuration has a
     * language other than str. A null Resources or Configuration, an empty locale list or a null
     * legacy locale leaves sameLanguage true, so nothing happens in those cases. The context
     * returned by wrapWithLocale is discarded; only its effects on the default locale, the cache
     * and this context's resources remain.
     */
    public static void ensureLanguage(Context context, String str) {
        Resources resources = context.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                boolean sameLanguage = true;
                if (Build.VERSION.SDK_INT >= 24) {
                    LocaleList localeList = configuration.getLocales();
                    if (localeList.size() > 0) {
                        // Only the language part is compared, so a difference in country alone
                        // does not trigger a re-apply.
                        sameLanguage = localeList.get(0).getLanguage().equals(str);
                    }
                } else {
                    Locale locale = configuration.locale;
                    if (locale != null) {
                        sameLanguage = locale.getLanguage().equals(str);
                    }
                }
                if (!sameLanguage) {
                    if (StepUtils.isDebugMode()) {
                        Log.e(TextDecoder.decode("H2EaZw==", "testflag"), TextDecoder.decode("EGgRYxlBB2Q8ZRRlEkwBZ10gQ2VBZXQ=", "testflag"));
                    }
                    wrapWithLocale(context);
                }
            }
        }
    }

    /**
     * Reads the context's first configured locale and stores it in the weak cache. With a null
     * context, cacheLocale returns the last cached locale if it is still reachable, else
     * Locale.getDefault().
     */
    public static Locale getCurrentLocale(Context context) {
        return cacheLocale(context != null ? getSystemLocale(context) : null);
    }

    public static String getLanguageCode(Context context) {
        return getLanguageTag(context, false);
    }

    /**
     * Maps the effective index to a code string; alternate picks the parallel
     * alternateLanguageCodes entry. Example: saved index 20 with alternate true gives
     * alternateLanguageCodes[20], whose value equals languageCodes[0].
     */
    public static String getLanguageTag(Context context, boolean alternate) {
        int i = getLanguageIndex(context);
        // Bounding by languageCodes also bounds alternateLanguageCodes, since both arrays hold 35
        // entries.
        if (i >= 0 && i < languageCodes.length) {
            return alternate ? alternateLanguageCodes[i] : languageCodes[i];
        }
        // The fallback to entry 0 matters only if getLanguageIndex returns a value outside the
        // array; as written it yields 0 to 34.
        return languageCodes[0];
    }

    /**
     * A saved index inside languageCodes wins. Otherwise, including the unset value -1, the index
     * is inferred from the context's current locale. Example: -1 on a locale whose language
     * matches nothing in findLanguageIndex gives 0.
     */
    public static int getLanguageIndex(Context context) {
        int i = getSavedLanguageIndex(context);
        return (i >= 0 && i < languageCodes.length) ? i : findLanguageIndex(context);
    }

    /**
     * Uses the same index as getLanguageTag into a freshly built names array, falling back to
     * entry 0 when out of range.
     */
    public static String getLanguageName(Context context) {
        int i = getLanguageIndex(context);
        String[] strArr = getLanguageNames();
        return (i < 0 || i >= strArr.length) ? strArr[0] : strArr[i];
    }

    /**
     * Reads this context's configuration rather than the device's, so after applyLocale has
     * updated the same resources it reports the applied locale. Before API 24 the single legacy
     * locale field is used.
     */
    public static Locale getSystemLocale(Context context) {
        if (Build.VERSION.SDK_INT >= 24) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Infers an index by comparing the lowercased language with the codes in the same order as
     * applyLocale, and returns 0 when nothing matches. Two languages also check the country: one
     * gives 4 for a single country and 0 otherwise, and the other gives 5 or 6 for two countries
     * and 0 for the rest.
     */
    public static int findLanguageIndex(Context context) {
        Locale systemLocale = getSystemLocale(context);
        String lowerCase = systemLocale.getCountry().toLowerCase();
        String lowerCase2 = systemLocale.getLanguage().toLowerCase();
        if (TextDecoder.decode("Fm4=", "testflag").equals(lowerCase2)) {
            return 0;
        }
        if (TextDecoder.decode("F2U=", "testflag").equals(lowerCase2)) {
            return 1;
        }
        if (TextDecoder.decode("FnM=", "testflag").equals(lowerCase2)) {
            return 2;
        }
        if (TextDecoder.decode("AXU=", "testflag").equals(lowerCase2)) {
            return 3;
        }
        if (TextDecoder.decode("A3Q=", "testflag").equals(lowerCase2)) {
            // Only one country yields 4; every other country of this language falls to 0 rather
            // than to a language-only entry.
            return lowerCase.equals(TextDecoder.decode("EXI=", "testflag")) ? 4 : 0;
        }
        if (TextDecoder.decode("CWg=", "testflag").equals(lowerCase2)) {
            // Two countries map to 5 and 6; any other country, including an empty one, returns 0.
            return lowerCase.equals(TextDecoder.decode("B3c=", "testflag")) ? 5 : lowerCase.equals(TextDecoder.decode("EG4=", "testflag")) ? 6 : 0;
        }
        if (TextDecoder.decode("B3I=", "testflag").equals(lowerCase2)) {
            return 7;
        }
        if (TextDecoder.decode("Bms=", "testflag").equals(lowerCase2)) {
            return 8;
        }
        if (TextDecoder.decode("AHY=", "testflag").equals(lowerCase2)) {
            return 9;
        }
        if (TextDecoder.decode("EnI=", "testflag").equals(lowerCase2)) {
            return 10;
        }
        if (TextDecoder.decode("GnQ=", "testflag").equals(lowerCase2)) {
            return 11;
        }
        if (TextDecoder.decode("GWE=", "testflag").equals(lowerCase2)) {
            return 12;
        }
        if (TextDecoder.decode("GG8=", "testflag").equals(lowerCase2)) {
            return 13;
        }
        if (TextDecoder.decode("FXI=", "testflag").equals(lowerCase2)) {
            return 14;
        }
        if (TextDecoder.decode("Gm4=", "testflag").equals(lowerCase2)) {
            return 15;
        }
        if (TextDecoder.decode("EHM=", "testflag").equals(lowerCase2)) {
            return 16;
        }
        if (TextDecoder.decode("Fmw=", "testflag").equals(lowerCase2)) {
            return 17;
        }
        if (TextDecoder.decode("A2w=", "testflag").equals(lowerCase2)) {
            return 18;
        }
        if (TextDecoder.decode("BWk=", "testflag").equals(lowerCase2)) {
            return 19;
        }
        if (TextDecoder.decode("G3U=", "testflag").equals(lowerCase2)) {
            return 20;
        }
        if (TextDecoder.decode("HWI=", "testflag").equals(lowerCase2)) {
            return 21;
        }
        if (TextDecoder.decode("HWw=", "testflag").equals(lowerCase2)) {
            return 22;
        }
        if (TextDecoder.decode("B2g=", "testflag").equals(lowerCase2)) {
            return 23;
        }
        if (TextDecoder.decode("EWc=", "testflag").equals(lowerCase2)) {
            return 24;
        }
        if (TextDecoder.decode("FWE=", "testflag").equals(lowerCase2)) {
            return 25;
        }
        if (TextDecoder.decode("G2k=", "testflag").equals(lowerCase2)) {
            return 26;
        }
        if (TextDecoder.decode("G3I=", "testflag").equals(lowerCase2)) {
            return 27;
        }
        if (TextDecoder.decode("AW8=", "testflag").equals(lowerCase2)) {
            return 28;
        }
        if (TextDecoder.decode("AHI=", "testflag").equals(lowerCase2)) {
            return 29;
        }
        if (TextDecoder.decode("Gnc=", "testflag").equals(lowerCase2)) {
            return 30;
        }
        if (TextDecoder.decode("F2E=", "testflag").equals(lowerCase2)) {
            return 31;
        }
        if (TextDecoder.decode("FWk=", "testflag").equals(lowerCase2)) {
            return 32;
        }
        if (TextDecoder.decode("H3Q=", "testflag").equals(lowerCase2)) {
            return 33;
        }
        // Index 34 is the last check; a language that is still unmatched shares index 0 with the
        // first entry.
        return TextDecoder.decode("AGs=", "testflag").equals(lowerCase2) ? 34 : 0;
    }

    /**
     * Reads an int from the main preferences with -1 as the default when the key is absent, which
     * the other methods treat as no saved choice.
     */
    public static int getSavedLanguageIndex(Context context) {
        return StepUtils.getMainPrefs(context).getInt(TextDecoder.decode("H2EaZwdhDmU=", "testflag"), -1);
    }

    /**
     * Builds a new 35-entry array on every call, ordered by the same index as languageCodes;
     * callers index it directly, so additions must keep positions aligned.
     */
    public static String[] getLanguageNames() {
        return new String[] { TextDecoder.decode("Nm4TbBtzaA==", "testflag"),
                TextDecoder.decode("N2UBdAFjaA==", "testflag"),
                TextDecoder.decode("NnMEYbGxBmw=", "testflag"),
                TextDecoder.decode("o6Clg6OBuIG-ure4trk=", "testflag"),
                TextDecoder.decode("I28GdAdnHMPEc0coJHIOcw5sKQ==", "testflag"),
                TextDecoder.decode("lLn16dmUjbjD5vGH", "testflag"),
                TextDecoder.decode("lK705M-TjbjD5vGH", "testflag"),
                TextDecoder.decode("J8PIchnDzmU=", "testflag"),
                TextDecoder.decode("o6OkuqOAubC_l7e9t4G-jLe64bA=", "testflag"),
                TextDecoder.decode("IHYRbgFrYQ==", "testflag"),
                TextDecoder.decode("q6ethKq5sbG2qL6Kvqk=", "testflag"),
                TextDecoder.decode("OnQVbBthB28=", "testflag"),
                TextDecoder.decode("lZfR5u6sgaqe", "testflag"),
                TextDecoder.decode("npXo6sethZa0", "testflag"),
                TextDecoder.decode("NXIVbrGnCGlz", "testflag"),
                TextDecoder.decode("Om4QbxxlGmlh", "testflag"),
                TextDecoder.decode("t4wRxdN0AG5h", "testflag"),
                TextDecoder.decode("Ns7PzsnO3s7Tzt7O3M6s", "testflag"),
                TextDecoder.decode("I28Ycxlp", "testflag"),
                TextDecoder.decode("JWmVu_V0", "testflag"),
                TextDecoder.decode("PmETeRNy", "testflag"),
                TextDecoder.decode("PW8Gc2s=", "testflag"),
                TextDecoder.decode("PWUQZQBsCG4Kcw==", "testflag"),
                TextDecoder.decode("k7jU4MqyibjH4N-yhrnr4N-X0bii", "testflag"),
                TextDecoder.decode("o5GliqK7ubO-sLaAt4G_ure4", "testflag"),
                TextDecoder.decode("qoGsp6qxsbO1jA==", "testflag"),
                TextDecoder.decode("k6TN4Na_iaTs4MOmhqWA", "testflag"),
                TextDecoder.decode("O3ICYQZzAmk=", "testflag"),
                TextDecoder.decode("IW8Zw9Bu", "testflag"),
                TextDecoder.decode("o6GlgKK_uIG-ure4", "testflag"),
                TextDecoder.decode("pKKjkaWovpm5qg==", "testflag"),
                TextDecoder.decode("N2Eac2s=", "testflag"),
                TextDecoder.decode("IHUbbWk=", "testflag"),
                TextDecoder.decode("P2kRdAd2AMXdIAxhCmJh", "testflag"),
                TextDecoder.decode("IGwbdhduGmutvQ==", "testflag") };
    }

    /**
     * Chooses a pattern from the locale's language only, starting from a default that the first
     * branch assigns again. Every compared language string is distinct, so at most one branch
     * assigns, and unlisted languages keep the default. The per-language table is the same as in
     * getShortDateFormat; the result differs only by the extra pattern prefix.
     */
    public static SimpleDateFormat getDateFormat(Context context, Locale locale) {
        String decode = TextDecoder.decode("Pk05IGQ=", "testflag");
        String language = locale.getLanguage();
        if (language.equals(TextDecoder.decode("Fm4=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IGQ=", "testflag");
        }
        if (language.equals(TextDecoder.decode("FXI=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("GnQ=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("F2U=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        if (language.equals(TextDecoder.decode("FnM=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("GG8=", "testflag"))) {
            decode = TextDecoder.decode("PuzvlFJkhZ28", "testflag");
        }
        if (language.equals(TextDecoder.decode("GWE=", "testflag"))) {
            decode = TextDecoder.decode("PuboiBbm_qU=", "testflag");
        }
        if (language.equals(TextDecoder.decode("B2g=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("CWg=", "testflag"))) {
            decode = TextDecoder.decode("PuboiBbm_qU=", "testflag");
        }
        if (language.equals(TextDecoder.decode("EnI=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AXU=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Gm4=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("B3I=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("A3Q=", "testflag"))) {
            // This language has two patterns chosen by the locale's country. The ternary first
            // selects which encoded pattern string to use, then that string is decoded with the
            // shared key.
            decode = TextDecoder.decode(("" + locale.getCountry()).equals(TextDecoder.decode("I1Q=", "testflag")) ? "Fy85TQ==" : "FyBTZBcnSU0jTQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("Fmw=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHI=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        if (language.equals(TextDecoder.decode("EWc=", "testflag"))) {
            decode = TextDecoder.decode("Fy45TQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("Bms=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("FWE=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("HWw=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("A2w=", "testflag"))) {
            decode = TextDecoder.decode("Fy45TQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("AGs=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("F2E=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        if (language.equals(TextDecoder.decode("G3U=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IBYu", "testflag");
        }
        if (language.equals(TextDecoder.decode("AW8=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Hnk=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHE=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("BWk=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Hms=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("G3I=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        if (language.equals(TextDecoder.decode("G2k=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Gnc=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("BnI=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHY=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("EHM=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTS4=", "testflag");
        }
        if (language.equals(TextDecoder.decode("HWI=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        if (language.equals(TextDecoder.decode("FWk=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        // The prefix is concatenated ahead of the chosen pattern, so one SimpleDateFormat formats
        // both parts with the given locale's symbols.
        return new SimpleDateFormat(TextDecoder.decode("NkUxRV4g", "testflag") + decode, locale);
    }

    /**
     * Same language checks, default and patterns as getDateFormat, but without the prefix, so the
     * result depends only on the language and, for one language, the country.
     */
    public static SimpleDateFormat getShortDateFormat(Context context, Locale locale) {
        String decode = TextDecoder.decode("Pk05IGQ=", "testflag");
        String language = locale.getLanguage();
        if (language.equals(TextDecoder.decode("Fm4=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IGQ=", "testflag");
        }
        if (language.equals(TextDecoder.decode("FXI=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("GnQ=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("F2U=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        if (language.equals(TextDecoder.decode("FnM=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("GG8=", "testflag"))) {
            decode = TextDecoder.decode("PuzvlFJkhZ28", "testflag");
        }
        if (language.equals(TextDecoder.decode("GWE=", "testflag"))) {
            decode = TextDecoder.decode("PuboiBbm_qU=", "testflag");
        }
        if (language.equals(TextDecoder.decode("B2g=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("CWg=", "testflag"))) {
            decode = TextDecoder.decode("PuboiBbm_qU=", "testflag");
        }
        if (language.equals(TextDecoder.decode("EnI=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AXU=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Gm4=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("B3I=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("A3Q=", "testflag"))) {
            decode = TextDecoder.decode(("" + locale.getCountry()).equals(TextDecoder.decode("I1Q=", "testflag")) ? "Fy85TQ==" : "FyBTZBcnSU0jTQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("Fmw=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHI=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        if (language.equals(TextDecoder.decode("EWc=", "testflag"))) {
            decode = TextDecoder.decode("Fy45TQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("Bms=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("FWE=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("HWw=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("A2w=", "testflag"))) {
            decode = TextDecoder.decode("Fy45TQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("AGs=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("F2E=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        if (language.equals(TextDecoder.decode("G3U=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IBYu", "testflag");
        }
        if (language.equals(TextDecoder.decode("AW8=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Hnk=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHE=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("BWk=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Hms=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("G3I=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        if (language.equals(TextDecoder.decode("G2k=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Gnc=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("BnI=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHY=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TU0=", "testflag");
        }
        if (language.equals(TextDecoder.decode("EHM=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTS4=", "testflag");
        }
        if (language.equals(TextDecoder.decode("HWI=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        if (language.equals(TextDecoder.decode("FWk=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9N", "testflag");
        }
        // A new SimpleDateFormat is returned on each call, so no instance is shared between
        // callers; SimpleDateFormat itself is not thread-safe.
        return new SimpleDateFormat(decode, locale);
    }

    /**
     * Has its own per-language table, separate from the day-level methods. Many languages share
     * the default pattern, while others, including the country-dependent one, get their own. The
     * compared languages are distinct, so at most one branch assigns.
     */
    public static SimpleDateFormat getMonthYearFormat(Context context, Locale locale) {
        String decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        String language = locale.getLanguage();
        if (language.equals(TextDecoder.decode("Fm4=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("FXI=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("GnQ=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("F2U=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("FnM=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("GG8=", "testflag"))) {
            decode = TextDecoder.decode("CnkNeZmF7SAj7PyU", "testflag");
        }
        if (language.equals(TextDecoder.decode("GWE=", "testflag"))) {
            decode = TextDecoder.decode("CnkNeZe53U2InIg=", "testflag");
        }
        if (language.equals(TextDecoder.decode("B2g=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("CWg=", "testflag"))) {
            decode = TextDecoder.decode("CnkNeZe53U2InIg=", "testflag");
        }
        if (language.equals(TextDecoder.decode("EnI=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AXU=", "testflag"))) {
            decode = TextDecoder.decode("Pk1aeQt5eQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("Gm4=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("B3I=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("A3Q=", "testflag"))) {
            // The country check mirrors the day-level methods, so one language yields two
            // different month-year patterns.
            decode = TextDecoder.decode(("" + locale.getCountry()).equals(TextDecoder.decode("I1Q=", "testflag")) ? "Pk1beQt5eQ==" : "Pk05IFVkDCdOeR55eQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("Fmw=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHI=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHku", "testflag");
        }
        if (language.equals(TextDecoder.decode("EWc=", "testflag"))) {
            decode = TextDecoder.decode("Pk1aeQt5ECBJ0NQuJw==", "testflag");
        }
        if (language.equals(TextDecoder.decode("Bms=", "testflag"))) {
            decode = TextDecoder.decode("Pk1UeQt5eQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("FWE=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("HWw=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("A2w=", "testflag"))) {
            decode = TextDecoder.decode("Pk1aeQt5eQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("AGs=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("F2E=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("G3U=", "testflag"))) {
            decode = TextDecoder.decode("CnkNeVwgJE1N", "testflag");
        }
        if (language.equals(TextDecoder.decode("AW8=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Hnk=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHE=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("BWk=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Hms=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHlOJ7ezSCc=", "testflag");
        }
        if (language.equals(TextDecoder.decode("G3I=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHku", "testflag");
        }
        if (language.equals(TextDecoder.decode("G2k=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Gnc=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("BnI=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHY=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("EHM=", "testflag"))) {
            decode = TextDecoder.decode("Pi5UeQt5eQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("HWI=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IAt5EHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("FWk=", "testflag"))) {
            decode = TextDecoder.decode("Pi5UeQt5eQ==", "testflag");
        }
        return new SimpleDateFormat(decode, locale);
    }

    /**
     * Built like getMonthYearFormat but with its own table of full-date patterns. Languages share
     * a pattern only where their encoded strings are identical, so editing one entry changes only
     * that language.
     */
    public static SimpleDateFormat getLongDateFormat(Context context, Locale locale) {
        String decode = TextDecoder.decode("Pk05IBYsSXkXeXk=", "testflag");
        String language = locale.getLanguage();
        if (language.equals(TextDecoder.decode("Fm4=", "testflag"))) {
            decode = TextDecoder.decode("Pk05IBYsSXkXeXk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("FXI=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("GnQ=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("F2U=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9NSXkXeXk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("FnM=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("GG8=", "testflag"))) {
            decode = TextDecoder.decode("CnkNeZmF7SAj7PyURmSDnbw=", "testflag");
        }
        if (language.equals(TextDecoder.decode("GWE=", "testflag"))) {
            decode = TextDecoder.decode("CnkNeZe53U2InO9kgJel", "testflag");
        }
        if (language.equals(TextDecoder.decode("B2g=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("CWg=", "testflag"))) {
            decode = TextDecoder.decode("CnkNeZe53U2InO9kgJel", "testflag");
        }
        if (language.equals(TextDecoder.decode("EnI=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT_Y5SAXeR55", "testflag");
        }
        if (language.equals(TextDecoder.decode("AXU=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeUcntrNBJw==", "testflag");
        }
        if (language.equals(TextDecoder.decode("Gm4=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("B3I=", "testflag"))) {
            decode = TextDecoder.decode("F2RUTT9NSXkXeXk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("A3Q=", "testflag"))) {
            // Uses the same country test as the other three date methods for this language.
            decode = TextDecoder.decode(("" + locale.getCountry()).equals(TextDecoder.decode("I1Q=", "testflag")) ? "Fy85TV15EHl5" : "FyBTZBcnSU0jTUcnAmVIIB55SHk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("Fmw=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHI=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9NSXkXeR4u", "testflag");
        }
        if (language.equals(TextDecoder.decode("EWc=", "testflag"))) {
            decode = TextDecoder.decode("Fy45TVx5EHkXIEDQ1S4n", "testflag");
        }
        if (language.equals(TextDecoder.decode("Bms=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("FWE=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("HWw=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("A2w=", "testflag"))) {
            decode = TextDecoder.decode("Fy45TVx5EHl5", "testflag");
        }
        if (language.equals(TextDecoder.decode("AGs=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTVwgEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("F2E=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9NSXkXeXk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("G3U=", "testflag"))) {
            decode = TextDecoder.decode("CnkNeVwgJE0jIAMu", "testflag");
        }
        if (language.equals(TextDecoder.decode("AW8=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("Hnk=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHE=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("BWk=", "testflag"))) {
            decode = TextDecoder.decode("F2RUTT9NRSAXeR55", "testflag");
        }
        if (language.equals(TextDecoder.decode("Hms=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeUcntrNBJw==", "testflag");
        }
        if (language.equals(TextDecoder.decode("G3I=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9NSXkXeR4u", "testflag");
        }
        if (language.equals(TextDecoder.decode("G2k=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("Gnc=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("BnI=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT_Y5SAXeR55", "testflag");
        }
        if (language.equals(TextDecoder.decode("AHY=", "testflag"))) {
            decode = TextDecoder.decode("FyA5TT8gEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("EHM=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTVwgEHkXeQ==", "testflag");
        }
        if (language.equals(TextDecoder.decode("HWI=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9NSXkXeXk=", "testflag");
        }
        if (language.equals(TextDecoder.decode("FWk=", "testflag"))) {
            decode = TextDecoder.decode("Fy5UTT9NSXkXeXk=", "testflag");
        }
        return new SimpleDateFormat(decode, locale);
    }

    /**
     * Returns one of two string resources: the first for values strictly greater than 1, the
     * second otherwise. Example: 1.5 selects the first; 1.0, 0.0 and NaN select the second,
     * because the comparison is false for them.
     */
    public static String getFloatPluralString(Context context, float f2) {
        return context.getString(f2 > 1.0f ? 2131886470 : 2131886924);
    }

    /**
     * Integer variant with the same threshold: 2 or more selects the first resource; 1, 0 and
     * negatives select the second.
     */
    public static String getIntPluralString(Context context, int i) {
        return context.getString(i > 1 ? 2131886823 : 2131886731);
    }

    /**
     * Prefers the first locale of the system-wide configuration through ConfigurationCompat. If
     * that list is empty or the lookup throws, MyApp.initialLocale is used when set, else
     * Locale.getDefault(), which may already hold a locale installed by applyLocale.
     */
    public static Locale getDeviceLocale() {
        try {
            LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            if (locales != null && locales.size() > 0) {
                return locales.get(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return MyApp.initialLocale != null ? MyApp.initialLocale : Locale.getDefault();
    }

    /**
     * Called from applyLocale only after the device language has matched the branch that leads
     * here.
     */
    private static Locale resolveChineseLocale(Locale locale) {
        // Script data is read only on API 21 and later. Below that both values are null, so the
        // result depends only on the country: Locale.TAIWAN unless the country equals the last
        // value tested.
        String script = Build.VERSION.SDK_INT >= 21 ? locale.getScript() : null;
        // getDisplayScript(locale) names the script in the locale's own language; the strings it
        // is compared with are the same encoded values as entries 5 and 6 of getLanguageNames.
        String displayScript = Build.VERSION.SDK_INT >= 21 ? locale.getDisplayScript(locale) : null;
        String country = locale.getCountry();
        // Traditional script, or neither a simplified script nor the mainland country
        if ((!TextUtils.isEmpty(script) && TextUtils.equals(TextDecoder.decode("O2EadA==", "testflag"), script)) || ((!TextUtils.isEmpty(displayScript) && TextUtils.equals(TextDecoder.decode("lLn16dmUjbjD5vGH", "testflag"), displayScript)) || ((TextUtils.isEmpty(script) || !TextUtils.equals(TextDecoder.decode("O2Eacw==", "testflag"), script)) && (TextUtils.isEmpty(displayScript) || !TextUtils.equals(TextDecoder.decode("lK705M-TjbjD5vGH", "testflag"), displayScript)) && !TextUtils.equals(country, TextDecoder.decode("ME4=", "testflag"))))) {
            return Locale.TAIWAN;
        }
        return Locale.SIMPLIFIED_CHINESE;
    }

    /**
     * True when the effective language code equals the index 0 entry of languageCodes. Because
     * unmatched device languages resolve to index 0, they count as well.
     */
    public static boolean isEnglish(Context context) {
        return getLanguageCode(context).equals(TextDecoder.decode("Fm4=", "testflag"));
    }

    /**
     * A getLayoutDirection value of 1 is View.LAYOUT_DIRECTION_RTL; a null context, Resources or
     * Configuration gives false rather than throwing.
     */
    public static boolean isRtlLayout(Context context) {
        return (context == null || context.getResources() == null || context.getResources().getConfiguration() == null || context.getResources().getConfiguration().getLayoutDirection() != 1) ? false : true;
    }

    /**
     * A null context returns false; otherwise the result is true when the effective language code
     * equals any of four fixed values.
     */
    public static boolean isAsianLanguage(Context context) {
        if (context == null) {
            return false;
        }
        String languageCode = getLanguageCode(context);
        return languageCode.equals(TextDecoder.decode("EnI=", "testflag")) || languageCode.equals(TextDecoder.decode("FWE=", "testflag")) || languageCode.equals(TextDecoder.decode("Gnc=", "testflag")) || languageCode.equals(TextDecoder.decode("BnI=", "testflag"));
    }

    /**
     * Clears every element of changeFlags; saveLanguageIndex calls it whenever a new index is
     * stored.
     */
    public static void resetFlags() {
        Arrays.fill(changeFlags, false);
    }

    /**
     * Stores the index with apply(), which updates the in-memory preferences at once and writes to
     * disk asynchronously, so a following getSavedLanguageIndex sees the new value. The locale
     * itself changes only when applyLocale or wrapWithLocale next runs.
     */
    public static void saveLanguageIndex(Context context, int i) {
        resetFlags();
        StepUtils.getMainPrefs(context).edit().putInt(TextDecoder.decode("H2EaZwdhDmU=", "testflag"), i).apply();
    }

    /**
     * A non-null argument is returned and is cached when it differs from the cached value. A null
     * argument returns the cached locale if it is still reachable. If that locale was collected or
     * never set, Locale.getDefault() is cached and returned. Example: cacheLocale(null) right
     * after applyLocale returns the applied locale, which Locale.setDefault keeps reachable.
     */
    private static Locale cacheLocale(Locale locale) {
        WeakReference<Locale> weakReference = cachedLocale;
        Locale locale2 = weakReference != null ? weakReference.get() : null;
        // An equal locale keeps the existing reference, so repeated calls do not replace the
        // WeakReference. The method then returns the cached instance rather than the argument.
        if (locale != null && !locale.equals(locale2)) {
            cachedLocale = new WeakReference<>(locale);
        } else {
            locale = locale2;
        }
        if (locale != null) {
            return locale;
        }
        Locale locale3 = Locale.getDefault();
        cachedLocale = new WeakReference<>(locale3);
        return locale3;
    }
}
