/*
 * Constant aliases for the voice coach's string resources, so its code refers to these fields and
 * the resource names are set in one place.
 */
package prefs;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

/** The voice coach's texts, as string resources. */
public class StringRes {
    public static final int loading = R.string.tts_loading;
    public static final int cancel = R.string.tts_cancel;
    public static final int initializing = R.string.tts_initializing;
    public static final int noVoiceData = R.string.tts_no_voice_data;
    public static final int install = R.string.tts_install;
    public static final int selectEngine = R.string.tts_select_engine;
    public static final int noTtsEngine = R.string.tts_no_engine;
    public static final int noTtsTitle = R.string.tts_no_engine_title;
    public static final int noTtsConfirm = R.string.tts_ok;
    public static final int goSettings = R.string.tts_go_settings;
    public static final int heardQuestion = R.string.tts_heard_question;
    public static final int heard = R.string.tts_heard;
    /**
     * The last three belong to the did-you-hear-it prompt; PathResolver uses this same resource
     * directly as its dialog title.
     */
    public static final int notHeard = R.string.tts_not_heard;
}
