/*
 * Both checks share languageState, which asks the current TtsManager engine how well it supports
 * the stored voice language; with no engine the language counts as not supported.
 */
package prefs;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/** Asks the running engine about the voice language: is it spoken at all, and are its data installed. */
public class MessageHandler {

    private static int languageState(Context context) {
        TextToSpeech tts = TtsManager.getInstance(context).tts;
        if (tts == null) return TextToSpeech.LANG_NOT_SUPPORTED;
        Locale locale = LocaleUtils.getLocale(context, TtsManager.getVoiceLanguage(context), Locale.getDefault());
        return tts.isLanguageAvailable(locale);
    }

    public static boolean hasVoiceSupport(Context context) {
        return languageState(context) != TextToSpeech.LANG_NOT_SUPPORTED;
    }

    public static boolean hasVoiceData(Context context) {
        // isLanguageAvailable returns LANG_AVAILABLE (0) or higher when the data are installed,
        // and negative codes for missing data (-1) or no support (-2).
        return languageState(context) >= TextToSpeech.LANG_AVAILABLE;
    }
}
