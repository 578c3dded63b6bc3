/*
 * Stores an engine name and a de-DE language, makes German available to the shadow TextToSpeech,
 * builds the engine through TtsManager and fires its init callback by hand with SUCCESS, then
 * checks readiness, the chosen locale and one spoken line.
 */
package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/** Job: the voice coach starts the chosen engine in the chosen language and speaks the workout's lines. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCoachTest {

    @Test
    public void chosenEngineAndLanguageSpeakTheLine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.putString(context, "tts_engine_name", "com.example.tts");
        SharedPrefs.putString(context, "voice_language", "de-DE");
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        TtsManager manager = TtsManager.getInstance(context);
        manager.engineSelected = true;

        TextToSpeech tts = manager.initTts();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Polls initFinished at most 200 times, 10 ms apart, about 2 s.
        for (int i = 0; i < 200 && !manager.initFinished; i++) Thread.sleep(10);
        assertTrue(ExperimentConfig.getInstance().isTtsReady(context));
        assertEquals(Locale.GERMANY, shadowOf(tts).getCurrentLanguage());

        TtsLogger.getInstance().speak(context, "Warm Up", true, null);
        ShadowLooper.idleMainLooper();
        // "Warm Up" is spoken as "warm up", so the line is lowercased before reaching the engine,
        // and QUEUE_FLUSH means it replaces anything queued.
        assertEquals("warm up", shadowOf(tts).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
    }
}
