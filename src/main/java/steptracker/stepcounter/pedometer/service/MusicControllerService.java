/*
 * Tracks the media player chosen by NotificationHelper and relays its metadata and playback state
 * to registered MediaCallback listeners. The first addListener call triggers refreshSession, which
 * on API 21+ looks up the matching active media session and attaches a MediaCallbackRelay, falling
 * back to a MediaPlaybackController when none matches. A legacy RemoteController registered with
 * the AudioManager feeds the same dispatcher. All sources converge on the ListenerDispatcher,
 * which caches the latest metadata and state. Active-session changes are debounced through the
 * handler into another refreshSession, and removing the last listener releases the controllers.
 */
package steptracker.stepcounter.pedometer.service;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.RemoteController;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import app.lifecycle.TextDecoder;
import app.media.MediaCallback;
import app.media.MediaPlaybackController;
import app.util.EventLogger;
import app.web.NotificationHelper;
import j4.ServiceBinder;

import app.handler.WeakHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@TargetApi(19)
public class MusicControllerService extends NotificationListenerService implements RemoteController.OnClientUpdateListener, WeakHandler.HandlerCallback {
    private static final String TAG = TextDecoder.decode("PnUHaRFJB2Zv", "testflag");
    private ServiceBinder<MusicControllerService> messenger;
    private final ListenerDispatcher dispatcher = new ListenerDispatcher();
    /**
     * Session controller for the player package on API 21+; null while only the fallback or
     * RemoteController path is active.
     */
    MediaController mediaController = null;
    /**
     * Relay registered on mediaController; it is kept so the same instance can be unregistered
     * later.
     */
    MediaCallbackRelay<MediaCallback> mediaCallback = null;
    /**
     * Created once and kept for the service's lifetime so onDestroy can unregister it.
     */
    MediaSessionManager.OnActiveSessionsChangedListener sessionsListener = null;
    MediaPlaybackController fallbackController = null;
    /**
     * Created in onCreate; the sessions listener posts message 16 through it, so it must exist
     * before refreshSession runs.
     */
    WeakHandler<MusicControllerService> handler = null;
    /**
     * Legacy controller registered with the AudioManager by the first addListener;
     * sendMediaKeyPair only works while it is set.
     */
    private RemoteController remoteController;

    /**
     * Fans each event out to every listener under its own lock and remembers the last metadata and
     * state, so late subscribers start in sync. A lastState of -1 means no state has arrived yet.
     */
    private class ListenerDispatcher implements MediaCallback {
        Bundle lastMetadata;
        int lastState = -1;
        final List<MediaCallback> listeners = new ArrayList<>();

        ListenerDispatcher() {
        }

        @Override
        public synchronized void onPlaybackStateChanged2(int state) {
            this.lastState = state;
            for (MediaCallback listener : this.listeners) {
                listener.onPlaybackStateChanged2(state);
            }
        }

        @Override
        public synchronized void onSessionDestroyed2() {
            // Clearing the cache keeps a destroyed session's data from being replayed to listeners
            // added afterwards; clearSession then drops the controller and relay.
            this.lastMetadata = null;
            this.lastState = -1;
            MusicControllerService.this.clearSession();
            for (MediaCallback listener : this.listeners) {
                listener.onSessionDestroyed2();
            }
        }

        @Override
        public synchronized void onMetadataChanged2(Bundle bundle) {
            // Stored as a copy so a caller changing its bundle later does not alter what new
            // listeners receive.
            this.lastMetadata = new Bundle(bundle);
            for (MediaCallback listener : this.listeners) {
                listener.onMetadataChanged2(bundle);
            }
        }

        /**
         * Duplicates are ignored and return false. A new listener immediately receives the cached
         * metadata and, if any state has been seen, the cached state, before addListener returns.
         */
        synchronized boolean addListener(MediaCallback mediaCallback) {
            boolean added = false;
            synchronized (this) {
                if (!this.listeners.contains(mediaCallback)) {
                    this.listeners.add(mediaCallback);
                    if (this.lastMetadata != null) {
                        mediaCallback.onMetadataChanged2(this.lastMetadata);
                    }
                    if (this.lastState >= 0) {
                        mediaCallback.onPlaybackStateChanged2(this.lastState);
                    }
                    added = true;
                }
            }
            return added;
        }

        synchronized int listenerCount() {
            return this.listeners.size();
        }

        synchronized boolean removeListener(MediaCallback mediaCallback) {
            boolean removed;
            // Removes only the first equal entry; since addListener refuses duplicates, there is
            // at most one.
            int indexOf = this.listeners.indexOf(mediaCallback);
            if (indexOf >= 0) {
                this.listeners.remove(indexOf);
                removed = true;
            } else {
                removed = false;
            }
            return removed;
        }
    }

    @TargetApi(21)
    static class MediaCallbackRelay<T extends MediaCallback> extends MediaController.Callback {
        private WeakReference<T> targetRef;

        public MediaCallbackRelay(T target) {
            this.targetRef = new WeakReference<>(target);
        }

        @Override
        public void onMetadataChanged(MediaMetadata mediaMetadata) {
            super.onMetadataChanged(mediaMetadata);
            MediaCallback mediaCallback = this.targetRef.get();
            if (mediaCallback != null) {
                Bundle bundle = new Bundle();
                if (mediaMetadata != null) {
                    // Artwork is read from one metadata key and, if that holds no bitmap, from a
                    // second one. A missing bitmap or string simply leaves its key out, and a null
                    // MediaMetadata still sends an empty bundle.
                    Bitmap bitmap = mediaMetadata.getBitmap(TextDecoder.decode("Em4Qch1pDS4DZQNpBy4CZRNhVWFGYXFBJlQ=", "testflag"));
                    if (bitmap == null) {
                        bitmap = mediaMetadata.getBitmap(TextDecoder.decode("Em4Qch1pDS4DZQNpBy4CZRNhVWFGYXFBOEIwTSxBJlQ=", "testflag"));
                    }
                    if (bitmap != null) {
                        bundle.putParcelable(TextDecoder.decode("GGUNXxBtcA==", "testflag"), bitmap);
                    }
                    String string = mediaMetadata.getString(TextDecoder.decode("Em4Qch1pDS4DZQNpBy4CZRNhVWFGYXFUPVQpRQ==", "testflag"));
                    if (string != null) {
                        bundle.putString(TextDecoder.decode("GGUNXwZpHWxl", "testflag"), string);
                    }
                }
                mediaCallback.onMetadataChanged2(bundle);
            }
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState playbackState) {
            super.onPlaybackStateChanged(playbackState);
            MediaCallback mediaCallback = this.targetRef.get();
            // A null PlaybackState is not forwarded, so the dispatcher keeps the previous state.
            if (mediaCallback != null && playbackState != null) {
                mediaCallback.onPlaybackStateChanged2(playbackState.getState());
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            MediaCallback mediaCallback = this.targetRef.get();
            if (mediaCallback != null) {
                mediaCallback.onSessionDestroyed2();
            }
        }
    }

    // Converts RemoteControlClient play states to PlaybackState state values.
    private int mapPlaybackState(int state) {
        // Values 1 to 5 keep their number, 8 becomes 6 and 9 becomes 7; any other input, such as
        // 0, 6 or 7, gives 0.
        switch (state) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 8:
                return 6;
            case 9:
                return 7;
            default:
                return 0;
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Message 16 is the debounced refresh queued by the active-sessions listener.
        if (message.what == 16) {
            refreshSession();
        }
    }

    /**
     * Runs when the session is destroyed. Unlike removeListener, it keeps the sessions listener
     * and RemoteController and only resets the fallback rather than disconnecting it.
     */
    public void clearSession() {
        this.mediaController = null;
        this.mediaCallback = null;
        if (this.fallbackController != null) {
            this.fallbackController.reset();
        }
    }

    /**
     * Returns true when a session controller or the fallback controller got connected. It returns
     * false at once when no player package is configured or NotificationHelper reports no
     * permission.
     */
    public boolean refreshSession() {
        boolean connected = false;
        String playerPackage = NotificationHelper.getPlayerPackage(this);
        if (!TextUtils.isEmpty(playerPackage)) {
            if (!NotificationHelper.isNotificationPermitted(this)) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= 21) {
                MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(TextDecoder.decode("HmUQaRNfGmUdcw5vbg==", "testflag"));
                if (mediaSessionManager != null) {
                    // A previous controller and relay are unregistered first, so repeated
                    // refreshes do not leave two relays feeding the dispatcher.
                    if (!(this.mediaController == null || this.mediaCallback == null)) {
                        this.mediaController.unregisterCallback(this.mediaCallback);
                        // The media controller, fallback controller and callback are all dropped.
                        if (this.fallbackController != null) {
                            this.fallbackController.disconnect();
                        }
                        this.mediaController = null;
                        this.fallbackController = null;
                        this.mediaCallback = null;
                    }
                    if (this.sessionsListener == null) {
                        this.sessionsListener = new MediaSessionManager.OnActiveSessionsChangedListener() {
                            @Override
                            public void onActiveSessionsChanged(List<MediaController> list) {
                                // Bursts of session changes collapse into one refresh 500 ms after
                                // the first, because a pending message 16 blocks new ones.
                                if (!MusicControllerService.this.handler.hasMessages(16)) {
                                    MusicControllerService.this.handler.sendEmptyMessageDelayed(16, 500);
                                }
                            }
                        };
                        mediaSessionManager.addOnActiveSessionsChangedListener(this.sessionsListener, new ComponentName(this, MusicControllerService.class));
                    }
                    // Picks the first active session whose package equals the player package; the
                    // other sessions are only logged.
                    for (MediaController mediaController : mediaSessionManager.getActiveSessions(new ComponentName(this, MusicControllerService.class))) {
                        String packageName = mediaController.getPackageName();
                        Log.d(TAG, TextDecoder.decode("MG8adABvBWwLcl0gAHIAbSA=", "testflag") + packageName + TextDecoder.decode("XyADYRx0IA==", "testflag") + playerPackage);
                        if (playerPackage.equals(packageName)) {
                            this.mediaController = mediaController;
                            break;
                        }
                    }
                    // A matched session controller gets the new callback.
                    if (this.mediaController != null) {
                        Log.d(TAG, TextDecoder.decode("AWUTaQF0DHIjZQNpB1MKcxRpXm4SYS9pRjE=", "testflag"));
                        // Each refresh builds a fresh relay around the shared dispatcher, so
                        // listeners stay attached across session switches.
                        this.mediaCallback = new MediaCallbackRelay<>(this.dispatcher);
                        this.mediaController.registerCallback(this.mediaCallback);
                        return true;
                    }
                }
            }
            // Reached with no session controller; the fallback controller is created once and
            // reused across refreshes.
            if (this.mediaController == null) {
                if (this.fallbackController == null) {
                    this.fallbackController = new MediaPlaybackController();
                }
                if (this.fallbackController.connect(this, playerPackage, this.dispatcher)) {
                    Log.d(TAG, TextDecoder.decode("AWUTaQF0DHIjZQNpB1MKcxRpXm4SYzBtBGF0", "testflag"));
                    connected = true;
                }
            }
        }
        return connected;
    }

    public void addListener(MediaCallback mediaCallback) {
        // The count is taken before adding, so controller setup runs only when the first listener
        // arrives; later listeners just get the cached replay.
        int listenerCount = this.dispatcher.listenerCount();
        this.dispatcher.addListener(mediaCallback);
        if (listenerCount == 0) {
            boolean refreshSession = refreshSession();
            // The RemoteController is registered alongside the session path. It is kept only if
            // the session refresh or its own registration succeeded; if both failed, or
            // registering threw and the refresh also failed, it is discarded. With no AudioManager
            // it stays set but unregistered.
            this.remoteController = new RemoteController(this, this);
            // Requests artwork scaled to 400 by 400 pixels.
            this.remoteController.setArtworkConfiguration(400, 400);
            AudioManager audioManager = (AudioManager) getSystemService(TextDecoder.decode("EnUQaW8=", "testflag"));
            if (audioManager != null) {
                try {
                    refreshSession |= audioManager.registerRemoteController(this.remoteController);
                } catch (Exception e) {
                    EventLogger.logException(this, TextDecoder.decode("AWUTaQF0DHI8ZQpvEmUsbwl0Q29ebDpy", "testflag"), e, false);
                }
                if (!refreshSession) {
                    this.remoteController = null;
                }
            }
        }
    }

    public boolean dispatchMediaKey(int keyCode) {
        // Without a session controller, or below API 21, the key goes to the fallback controller;
        // false is returned when there is none.
        if (this.mediaController == null || Build.VERSION.SDK_INT < 21) {
            return this.fallbackController == null ? false : this.fallbackController.dispatchMediaKey(keyCode);
        } else {
            // Key codes 85, 87 and 88 are play/pause, next and previous. Play/pause pauses only
            // when the state is 3 (playing) and otherwise plays, including when no state is known.
            // Any other key is ignored yet still returns true.
            switch (keyCode) {
                case 85:
                    if (this.mediaController.getPlaybackState() == null || this.mediaController.getPlaybackState().getState() != 3) {
                        this.mediaController.getTransportControls().play();
                        break;
                    }
                    this.mediaController.getTransportControls().pause();
                    break;
                case 87:
                    this.mediaController.getTransportControls().skipToNext();
                    break;
                case 88:
                    this.mediaController.getTransportControls().skipToPrevious();
                    break;
            }
            return true;
        }
    }

    /**
     * Sends a down event (action 0), then an up event (action 1), for the key. Both are always
     * sent, and the result is true only when a RemoteController exists and both events were
     * accepted.
     */
    public boolean sendMediaKeyPair(int keyCode) {
        boolean sent = false;
        if (this.remoteController != null) {
            boolean sendMediaKeyEvent = this.remoteController.sendMediaKeyEvent(new KeyEvent(0, keyCode));
            boolean sendMediaKeyEvent2 = this.remoteController.sendMediaKeyEvent(new KeyEvent(1, keyCode));
            if (sendMediaKeyEvent && sendMediaKeyEvent2) {
                sent = true;
            }
        }
        return sent;
    }

    /**
     * Teardown happens only once no listeners remain. The session relay is unregistered, the
     * fallback disconnected and the RemoteController unregistered, so the next addListener starts
     * setup from scratch. The RemoteController reference is kept if no AudioManager is available.
     */
    public void removeListener(MediaCallback mediaCallback) {
        this.dispatcher.removeListener(mediaCallback);
        if (this.dispatcher.listenerCount() <= 0) {
            if (!(this.mediaController == null || this.mediaCallback == null)) {
                if (Build.VERSION.SDK_INT >= 21) {
                    this.mediaController.unregisterCallback(this.mediaCallback);
                }
                this.mediaController = null;
                this.mediaCallback = null;
            }
            if (this.fallbackController != null) {
                this.fallbackController.disconnect();
                this.fallbackController = null;
            }
            if (this.remoteController != null) {
                AudioManager audioManager = (AudioManager) getSystemService(TextDecoder.decode("EnUQaW8=", "testflag"));
                if (audioManager != null) {
                    audioManager.unregisterRemoteController(this.remoteController);
                    this.remoteController = null;
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder created in onCreate instead of the base class's.
        return this.messenger;
    }

    @Override
    public void onClientChange(boolean clearing) {
        Log.d(TAG, TextDecoder.decode("HG43bBtlB3QtaAZuAWUg", "testflag") + clearing);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        Log.d(TAG, TextDecoder.decode("HG43bBtlB3QjZRNhAmEbYTJwVWFGZSA=", "testflag") + metadataEditor.toString());
        if (this.dispatcher != null) {
            Bundle bundle = new Bundle();
            // Fills the bundle with the same artwork and string keys the session relay uses, so
            // listeners see one format from both sources.
            Bitmap bitmap = metadataEditor.getBitmap(100, null);
            if (bitmap != null) {
                bundle.putParcelable(TextDecoder.decode("GGUNXxBtcA==", "testflag"), bitmap);
            }
            String string = metadataEditor.getString(7, null);
            if (string != null) {
                bundle.putString(TextDecoder.decode("GGUNXwZpHWxl", "testflag"), string);
            }
            this.dispatcher.onMetadataChanged2(bundle);
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        Log.d(TAG, TextDecoder.decode("HG43bBtlB3Q-bAZ5BGEMazR0UHRXVS9kFXQAIA==", "testflag") + state);
        if (this.dispatcher != null) {
            // Legacy play states are converted, so listeners receive PlaybackState numbering from
            // every source.
            this.dispatcher.onPlaybackStateChanged2(mapPlaybackState(state));
        }
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        Log.d(TAG, TextDecoder.decode("HG43bBtlB3Q-bAZ5BGEMazR0UHRXVS9kFXQAIA==", "testflag") + state + TextDecoder.decode("XyA=", "testflag") + stateChangeTimeMs + TextDecoder.decode("XyA=", "testflag") + currentPosMs + TextDecoder.decode("XyA=", "testflag") + speed);
        if (this.dispatcher != null) {
            // Timestamp, position and speed are only logged; the state alone is forwarded.
            this.dispatcher.onPlaybackStateChanged2(mapPlaybackState(state));
        }
    }

    public void onClientSessionEvent(String event, Bundle extras) {
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        Log.d(TAG, TextDecoder.decode("HG43bBtlB3Q6cgZuFXAAchNDXm5GcjBsIXABYQdlIA==", "testflag") + transportControlFlags);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both are created before any listener can be added, since the sessions listener set up by
        // refreshSession posts through the handler.
        this.messenger = new ServiceBinder<>(this);
        this.handler = new WeakHandler<>(this);
        onClientSessionEvent(null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null only triggers the teardown check; controllers are released here only if no
        // listeners remain.
        removeListener(null);
        // The sessions listener survives removeListener, so it is unregistered separately here.
        if (this.sessionsListener != null && Build.VERSION.SDK_INT >= 21) {
            MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(TextDecoder.decode("HmUQaRNfGmUdcw5vbg==", "testflag"));
            if (mediaSessionManager != null) {
                mediaSessionManager.removeOnActiveSessionsChangedListener(this.sessionsListener);
            }
            this.sessionsListener = null;
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        super.onNotificationPosted(statusBarNotification);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
        super.onNotificationRemoved(statusBarNotification);
    }
}
