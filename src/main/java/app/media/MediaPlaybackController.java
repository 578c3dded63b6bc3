/*
 * Connects to another app's media browser service and relays its session events and media key
 * commands. connect resolves a service in the given package and starts an asynchronous
 * MediaBrowserCompat connection. ConnectionCallback.onConnected then builds a
 * MediaControllerCompat from the session token and registers a MediaControllerCallback that
 * forwards events to the listener. dispatchMediaKey only acts after that callback has run, and
 * disconnect unregisters and releases everything. Context and listener are held weakly, and the
 * inner callback writes the shared connectionState and controller fields.
 */
package app.media;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.KeyEvent;

import app.util.EventLogger;

import app.lifecycle.TextDecoder;

import app.web.NotificationHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class MediaPlaybackController {
    private static final String LOG_TAG = TextDecoder.decode("PnUHaRFJB2Zv", "testflag");

    private MediaControllerCompat mediaController = null;
    private MediaControllerCallback<MediaCallback> callback = null;

    private MediaBrowserCompat browser = null;
    private WeakReference<Context> contextRef = null;
    private WeakReference<MediaCallback> listenerRef = null;

    /**
     * 0 before any connection result, 1 after onConnected, -1 after suspension and -2 after
     * failure. dispatchMediaKey accepts keys only while it is positive.
     */
    private int connectionState = 0;

    /**
     * Drops the controller, callback and browser references without unregistering or disconnecting
     * them, unlike disconnect. connectionState is left as it was.
     */
    public void reset() {
        mediaController = null;
        callback = null;
        browser = null;
    }

    /**
     * Returns false when no controller exists or the last connection result was not success.
     * Otherwise it returns true for every key code, including ones not handled below.
     */
    public boolean dispatchMediaKey(int keyCode) {
        if (mediaController == null) {
            return false;
        }

        if (connectionState <= 0) {
            return false;
        }

        switch (keyCode) {
            // 播放/停止
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                MediaControllerCompat.TransportControls transportControls = mediaController.getTransportControls();
                // A missing playback state counts as not playing, so a press while the state is
                // unknown sends play.
                if (mediaController.getPlaybackState() != null && mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                    transportControls.pause();
                } else {
                    transportControls.play();
                }
                return true;
            }

            // 下一首
            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                MediaControllerCompat.TransportControls transportControls = mediaController
                        .getTransportControls();
                transportControls.skipToNext();
                return true;
            }

            // 上一首
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                MediaControllerCompat.TransportControls transportControls = mediaController
                        .getTransportControls();
                transportControls.skipToPrevious();
                return true;
            }
        }
        return true;
    }

    /**
     * Returns true once a connection has been started, not when it completes; the outcome arrives
     * later in ConnectionCallback. The weak references are replaced even when it returns false.
     */
    public boolean connect(Context c, String pkgName, MediaCallback listener) {
        contextRef = new WeakReference<>(c);
        listenerRef = new WeakReference<>(listener);

        PackageManager packageManager = c.getApplicationContext().getPackageManager();
        List<ResolveInfo> infos = NotificationHelper.queryServices(packageManager, pkgName, null);

        if (infos.size() <= 0) {
            return false;
        }
        // Only the first matching service is used.
        final ResolveInfo serviceInfo = infos.get(0);
        if (serviceInfo.serviceInfo == null || serviceInfo.serviceInfo.packageName == null || serviceInfo.serviceInfo.name == null) {
            return false;
        }
        Log.d(LOG_TAG, TextDecoder.decode("MG8abhdjHW8cOkdmCXUBZEdzVHJEaTxlVGERIA==", "testflag") + pkgName);

        // Any earlier controller callback and browser are released before the new browser replaces
        // them, so events from the earlier session stop reaching the old callback.
        if (mediaController != null && callback != null) {
            mediaController.unregisterCallback(callback);
        }

        if (browser != null) {
            browser.disconnect();
        }

        browser = new MediaBrowserCompat(c, new ComponentName(serviceInfo.serviceInfo.packageName, serviceInfo.serviceInfo.name), new ConnectionCallback(), null);
        browser.connect();

        return true;
    }

    public void disconnect() {
        if (mediaController != null && callback != null) {
            mediaController.unregisterCallback(callback);
            mediaController = null;
            callback = null;
        }

        if (browser != null) {
            browser.disconnect();
            browser = null;
        }
    }

    @SuppressWarnings("WeakerAccess")
    class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

        public ConnectionCallback() {
            super();
        }

        @Override
        public void onConnected() {
            super.onConnected();

            // Set before the checks below, so the state reads as connected even if the context or
            // listener has been collected and no controller is created.
            connectionState = 1;

            Log.d(LOG_TAG, TextDecoder.decode("MG8abhdjHW8cOkdvCEMAbgllUnRXZA==", "testflag"));
            if (contextRef == null || listenerRef == null) {
                return;
            }
            Context context = contextRef.get();
            MediaCallback listener = listenerRef.get();

            if (context == null || listener == null) {
                return;
            }
            if (browser == null) {
                return;
            }

            try {
                if (browser.getSessionToken() != null) {
                    mediaController = new MediaControllerCompat(context, browser.getSessionToken());

                    callback = new MediaControllerCallback<>(listener);
                    mediaController.registerCallback(callback);
                }
            } catch (Exception e) {
                EventLogger.logException(context, TextDecoder.decode("PmUQaRNCG3ctbRdDBC4AbiRvX25XYytlZA==", "testflag"), e, false);
            }
        }

        @Override
        public void onConnectionFailed() {
            super.onConnectionFailed();

            connectionState = -2;

            Log.d(LOG_TAG,
                    TextDecoder.decode("MG8abhdjHW8cOkdvCEMAbgllUnRbbzFGFWkJZWQ=", "testflag"));
        }

        @Override
        public void onConnectionSuspended() {
            super.onConnectionSuspended();

            connectionState = -1;

            Log.d(LOG_TAG,
                    TextDecoder.decode("MG8abhdjHW8cOkdvCEMAbgllUnRbbzFTAXMVZR1kEWQ=", "testflag"));
        }
    }

}
