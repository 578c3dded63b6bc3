/*
 * Singleton that stops the shared TtsManager engine, which also drops its queued utterances; it
 * keeps the application context so the instance can outlive the caller.
 */
package prefs;

import android.content.Context;

/** Drops the speech still queued on the engine after the engine or the voice language changed. */
public class TtsCacheCleaner {
    private static TtsCacheCleaner instance;
    private final Context context;

    private TtsCacheCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized TtsCacheCleaner getInstance(Context context) {
        if (instance == null) instance = new TtsCacheCleaner(context);
        return instance;
    }

    public void clear() {
        TtsManager manager = TtsManager.getInstance(context);
        // With no engine yet nothing is queued, and clear does nothing.
        if (manager.tts != null) manager.tts.stop();
    }
}
