/*
 * Receives metadata bundles, playback state codes and session destruction from
 * MediaControllerCallback.
 */
package app.media;

import android.os.Bundle;

public interface MediaCallback {
    void onMetadataChanged2(Bundle metaData);
    void onPlaybackStateChanged2(int state);
    void onSessionDestroyed2();
}
