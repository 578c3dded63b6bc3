/*
 * Adapts media controller callbacks into MediaCallback calls, holding the listener only weakly so
 * that a registered callback does not keep it alive. Metadata is reduced to a Bundle with at most
 * a bitmap and a subtitle string. Playback state is reduced to its int code, and session end to a
 * bare call. Each handler does nothing once the listener has been collected.
 */
package app.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import app.lifecycle.TextDecoder;

import java.lang.ref.WeakReference;

public class MediaControllerCallback<T extends MediaCallback> extends MediaControllerCompat.Callback {

    private WeakReference<T> listenerRef;

    public MediaControllerCallback(T listener) {
        super();
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        super.onMetadataChanged(metadata);

        final T listener = listenerRef.get();

        if (listener == null) {
            return;
        }
        if (metadata == null) {
            return;
        }
        Bundle metaData = new Bundle();

        // The bitmap is looked up under one decoded key and, if absent, under a second. Whichever
        // is found is stored under a single decoded key, so the listener reads one key either way.
        Bitmap bitmap = metadata
                .getBitmap(TextDecoder.decode("Em4Qch1pDS4DZQNpBy4CZRNhVWFGYXFBJlQ=", "testflag"));
        if (null == bitmap) {
            bitmap = metadata.getBitmap(TextDecoder.decode("Em4Qch1pDS4DZQNpBy4CZRNhVWFGYXFBOEIwTSxBJlQ=", "testflag"));
        }
        if (null != bitmap) {
            metaData.putParcelable(TextDecoder.decode("GGUNXxBtcA==", "testflag"), bitmap);
        }

        String subTitle = metadata
                .getString(TextDecoder.decode("Em4Qch1pDS4DZQNpBy4CZRNhVWFGYXFUPVQpRQ==", "testflag"));
        if (null != subTitle) {
            metaData.putString(TextDecoder.decode("GGUNXwZpHWxl", "testflag"), subTitle);
        }

        // Called even when neither value was found, in which case the Bundle is empty.
        listener.onMetadataChanged2(metaData);

    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        super.onPlaybackStateChanged(state);

        final T listener = listenerRef.get();

        if (listener == null || state == null) {
            return;
        }
        listener.onPlaybackStateChanged2(state.getState());
    }

    @Override
    public void onSessionDestroyed() {
        super.onSessionDestroyed();
        final T listener = listenerRef.get();

        if (listener == null) {
            return;
        }
        listener.onSessionDestroyed2();
    }
}
