/*
 * Lets the voice coach report when an utterance identified by its id ends.
 */
package je;

/** Told when the voice coach has finished (or failed) speaking one utterance. */
public interface UtteranceListener {
    void onFinished(String utteranceId);
}
