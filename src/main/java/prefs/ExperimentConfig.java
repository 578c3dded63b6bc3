/*
 * Lazily created process-wide singleton holding the voice coach's shared state as public fields
 * that other classes read and write. Only ttsReady is volatile and behind accessors, so readiness
 * set on one thread is seen on the others.
 */
package prefs;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide state of the voice coach: whether the engine is ready, the engines still to be
 * checked for voice data and the fallback Pico voices, and the debug switch of the workout voice.
 */
public class ExperimentConfig {
    private static ExperimentConfig instance;

    /** Debug switch: workouts show each spoken line as a toast and a notification too. */
    public boolean enabled;
    public int engineIndex;
    /**
     * The list reference is final, but its contents can still change.
     */
    public final List<TextToSpeech.EngineInfo> engines = new ArrayList<>();
    public boolean picoAvailable;
    public String picoLabel;
    public JSONArray picoVoices;
    private volatile boolean ttsReady;

    public static synchronized ExperimentConfig getInstance() {
        // getInstance is synchronized, so two first callers on different threads still share one
        // instance.
        if (instance == null) instance = new ExperimentConfig();
        return instance;
    }

    /** True once the engine has started and its language is set; the engine lives as long as the process. */
    public boolean isTtsReady(Context context) {
        return ttsReady;
    }

    public void setTtsReady(Context context, boolean ready) {
        ttsReady = ready;
    }
}
