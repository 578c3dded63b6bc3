/*
 * Turns a fraction into percent text. It multiplies by 100, so 0.1234 becomes 12.34, then formats
 * the value with a fixed pattern under Locale.ENGLISH or the given locale, as
 * AnnualReportManager.needsEnglishNumbers decides, and appends a fixed suffix.
 */
package app.report;

import java.util.Arrays;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

import app.lifecycle.TextDecoder;

public final class PercentFormatter {
    public static final CharSequence formatPercent(double percentOfAll, Locale locale) {
        Intrinsics.checkNotNullParameter(locale, TextDecoder.decode("H28XYR5l", "testflag"));
        String formatted;
        // When true, the number uses English digits and separators whatever the given locale is.
        if (AnnualReportManager.INSTANCE.needsEnglishNumbers(locale)) {
            Locale englishLocale = Locale.ENGLISH;
            String pattern = TextDecoder.decode("Vi5GZg==", "testflag");
            Object[] args = new Object[]{100 * percentOfAll };
            // Arrays.copyOf passes a fresh one-element copy as the varargs array.
            formatted = String.format(englishLocale, pattern, Arrays.copyOf(args, args.length));
        } else {
            String pattern = TextDecoder.decode("Vi5GZg==", "testflag");
            Object[] args = new Object[]{100 * percentOfAll };
            formatted = String.format(locale, pattern, Arrays.copyOf(args, args.length));
        }

        Intrinsics.checkNotNullExpressionValue(formatted, TextDecoder.decode("FW8GbRN0QWwBYwZsAyxPZghyXGFGLH8qFXICcyk=", "testflag"));
        formatted = formatted + TextDecoder.decode("JQ==", "testflag");
        Intrinsics.checkNotNullExpressionValue(formatted, TextDecoder.decode("IHQGaRxnK3UHbANlFChGLgZwQWVcZHd2XS4EcANlGmRbIlEiWy4dbz10FWkIZ0cp", "testflag"));
        return formatted;
    }
}
