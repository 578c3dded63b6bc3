/*
 * Singleton that returns the language code from StepUtils for a context. Kotlin's null checks
 * throw if the context or the returned code is null.
 */
package app.locale;

import android.content.Context;

import app.yearreport.YearReportLoader;

import kotlin.jvm.internal.Intrinsics;

public final class LocaleHelper {
  public static final LocaleHelper INSTANCE = new LocaleHelper();

  private LocaleHelper() {}
  
  public final String getLanguageCode2(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    String languageCode = app.util.StepUtils.getLanguageCode(context);
    Intrinsics.checkNotNullExpressionValue(languageCode, "getLanguageCode(context)");
    return languageCode;
  }
}
