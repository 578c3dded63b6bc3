/*
 * Routes the workouts' voice announcements through the shared TtsManager and keeps a record of the
 * chosen engine. speak and stop go to the TtsManager instance for the given context, and
 * recordEngine writes the engine's label and name to SharedPrefs. reset stops speech first, then
 * has TtsManager clear the stored choice. Events and failures go to Logcat under one tag.
 */
package prefs;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import je.UtteranceListener;

/**
 * The voice coach as the workouts use it: speaks through TtsManager, keeps the engine that the
 * checks settle on, and logs the engine's events.
 */
public class TtsLogger {
    private static final String TAG = "TtsLogger";
    /**
     * Created lazily by getInstance; the class holds no state of its own, so every caller shares
     * one instance.
     */
    private static TtsLogger instance;

    public static synchronized TtsLogger getInstance() {
        if (instance == null) instance = new TtsLogger();
        return instance;
    }

    /** True while no engine is ready to speak, so announcements are left out. */
    public static boolean isTtsMuted() {
        return !ExperimentConfig.getInstance().isTtsReady(null);
    }

    /** Keeps the engine that the voice data check settled on; initTts starts that engine. */
    public void recordEngine(Context context, TextToSpeech.EngineInfo engine) {
        // A null engine leaves the stored label and name as they were.
        if (engine == null) return;
        SharedPrefs.putString(context, "tts_engine_lable", engine.label);
        SharedPrefs.putString(context, "tts_engine_name", engine.name);
    }

    public void logEvent(String event, String value) {
        // Info level, written as "event: value", e.g. "TTS speak failed: " followed by the engine
        // name.
        Log.i(TAG, event + ": " + value);
    }

    public void reportSpeakFailure(Context context) {
        logEvent("TTS speak failed", TtsManager.getEngineName(context));
    }

    /** Speaks text after what is being said, or at once, cutting that off, when interrupt is set. */
    public void speak(Context context, String text, boolean interrupt, UtteranceListener listener) {
        TtsManager.getInstance(context).speakWithListener(context, text, interrupt, listener);
    }

    public void stop(Context context) {
        TtsManager manager = TtsManager.getInstance(context);
        // There is nothing to stop while the manager has no engine yet; the engine is only told to
        // stop speaking, not shut down.
        if (manager.tts != null) manager.tts.stop();
    }

    /** Forgets the engine and voice choice, so that the next start checks them again. */
    public void reset(Context context) {
        // Stopping comes first, so speech from the engine whose settings are about to be cleared
        // ends before they go.
        stop(context);
        TtsManager.resetPreferences(context);
    }
}
