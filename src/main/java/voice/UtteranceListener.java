package voice;

/** Told when the speech engine has finished saying an utterance. */
public interface UtteranceListener {
    void onUtteranceDone(String utteranceId);
}
