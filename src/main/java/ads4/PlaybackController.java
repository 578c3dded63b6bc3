/*
 * Playback controls that an ad player implements, from play to destroy.
 */
package ads4;

public interface PlaybackController {
    void play();

    void pause();

    void destroy();

    void resume();

    void mute();

    void unmute();
}
