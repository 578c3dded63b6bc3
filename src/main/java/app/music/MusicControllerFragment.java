/*
 * Shows a small music-control panel that drives whichever external player `NotificationHelper`
 * reports, or a prompt to set one up when no player is known or notification access is missing.
 * `initPlayer` picks which views show and connects either to the bound `MusicControllerService` or
 * to a `MediaPlaybackController`, handing both a `MusicCallback`. That callback stores playback
 * state, title and artwork in fields and redraws them through `refreshPlaybackUi`. Button clicks
 * become media key codes that `sendMediaKey` routes through the service, the controller or a key
 * broadcast, in that order of preference. `onResume`, `setUserVisibleHint` and a local broadcast
 * re-run `initPlayer` while `playerCallback` is null.
 */
package app.music;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.fragment.BaseFragment;
import app.logging.Logger;
import app.lifecycle.TextDecoder;
import app.media.MediaCallback;
import app.media.MediaPlaybackController;
import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import app.handler.ReceiverHolder;
import app.track.Workout;
import app.util.EventLogger;
import app.util.StepUtils;
import app.web.NotificationHelper;
import j4.ServiceBinder;
import app.workout2.WorkoutSession;
import app.dialog3.MusicPermissionDialog;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import steptracker.stepcounter.pedometer.service.MusicControllerService;

public class MusicControllerFragment extends BaseFragment implements View.OnClickListener, ReceiverHolder.ReceiverCallback {
    ViewGroup musicArea;
    ImageView playPauseButton, previousButton, nextButton;
    ImageView albumArt, playListButton, musicIcon;
    TextView titleView, musicLabel;
    /**
     * Starts at 0, which matches no case in `refreshPlaybackUi`, so the play/pause icon keeps its
     * layout image until the first state callback arrives.
     */
    private int playbackState;
    private String title;
    private Bitmap artwork;
    private ServiceConnection serviceConnection;
    private MusicControllerService musicService;
    /**
     * A null value means no player connection is active: it is null before `initPlayer` runs,
     * after the service disconnects and after `onDestroyView`. `onResume` and `setUserVisibleHint`
     * test this to decide whether to re-initialise.
     */
    private MusicCallback playerCallback;
    private MediaPlaybackController remotePlayer = null;
    private String currentPackage = null;
    private String lastPackage = null;
    /**
     * True when `queryReceivers` finds receivers in `currentPackage`, which lets `sendMediaKey`
     * aim key broadcasts at that package.
     */
    private boolean hasPlayer = false;
    private ReceiverHolder<MusicControllerFragment> receiver = null;

    /**
     * Argument key under which `saveBackgroundResId` stores, and `setupListeners` reads, the panel
     * background resource.
     */
    private static final String ARG_KEY = TextDecoder.decode("MFUnVD1NNkJH", "testflag");
    /**
     * Zero means the layout's own background is kept. The value is also appended to each log tag,
     * so lines from differently styled instances can be told apart.
     */
    int backgroundResId;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void bindMusicService(final Context context) {
        // The connection registers `playerCallback` once the binder arrives, so `initPlayer` must
        // create the callback before calling this method.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Logger.log(TextDecoder.decode("PnUHaRFDBm4acghsCmUdRhVhVm1XbnQ=", "testflag") + backgroundResId, TextDecoder.decode("HG4nZQB2AGMLQwhuCGUMdAJk", "testflag"));
                ServiceBinder binder = (ServiceBinder) iBinder;
                musicService = (MusicControllerService) binder.getService();
                musicService.addListener(playerCallback);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Logger.log(TextDecoder.decode("PnUHaRFDBm4acghsCmUdRhVhVm1XbnQ=", "testflag") + backgroundResId, TextDecoder.decode("HG4nZQB2AGMLRA5zBW8BbgJjRWVk", "testflag"));
                musicService = null;
                // Clearing the callback marks the player as uninitialised, so the next `onResume`
                // or hidden `setUserVisibleHint` rebuilds the connection.
                playerCallback = null;
            }
        };
        // `BIND_AUTO_CREATE` starts the service if it is not already running. The connection
        // object is kept so it can be unbound later.
        context.bindService(new Intent(context, MusicControllerService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Every later method reads these view fields, so this must run first in `onCreateView`.
     */
    private void findViews(@NonNull View view) {
        musicArea = view.findViewById(R.id.cl_music_area);
        titleView = musicArea.findViewById(R.id.tv_music_title);
        playPauseButton = musicArea.findViewById(R.id.iv_music_play_pause);
        nextButton = musicArea.findViewById(R.id.iv_music_next);
        previousButton = musicArea.findViewById(R.id.iv_music_pre);
        albumArt = musicArea.findViewById(R.id.iv_music_icon);
        playListButton = musicArea.findViewById(R.id.iv_music_play_list);
        musicIcon = musicArea.findViewById(R.id.iv_music);
        musicLabel = musicArea.findViewById(R.id.tv_music);

    }

    /**
     * Init the player record
     */
    private void initPlayer(Context context) {
        // Shows the controls only when a player package is known and notification access is
        // granted; otherwise shows the prompt label and icon instead. After that, when access is
        // granted and a package exists, replaces any previous connection with a fresh one.
        currentPackage = NotificationHelper.getPlayerPackage(context);
        final boolean permitted = NotificationHelper.isNotificationPermitted(context);
        final boolean valid = !TextUtils.isEmpty(currentPackage) && permitted;
        int playerVisibity = valid ? View.VISIBLE : View.INVISIBLE;
        int requestVisibity = valid ? View.INVISIBLE : View.VISIBLE;
        // The title uses `GONE` rather than `INVISIBLE` in the prompt state, so it takes no space
        // beside the label.
        int tipVisibity = !valid ? View.GONE : View.VISIBLE;
        titleView.setVisibility(tipVisibity);
        playPauseButton.setVisibility(playerVisibity);
        nextButton.setVisibility(playerVisibity);
        previousButton.setVisibility(playerVisibity);
        albumArt.setVisibility(playerVisibity);
        playListButton.setVisibility(playerVisibity);
        musicLabel.setVisibility(requestVisibity);
        musicIcon.setVisibility(requestVisibity);
        // Without notification access, only the visibility changes apply and no connection is
        // made.
        if (!permitted) return;
        if (!TextUtils.isEmpty(currentPackage)) {
            // Drops any earlier listener and binding first, so repeated calls from `onResume` or
            // the broadcast do not stack listeners or service bindings.
            if (musicService != null) {
                musicService.removeListener(playerCallback);
                musicService = null;
            }
            if (serviceConnection != null) {
                try {
                    context.unbindService(serviceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                serviceConnection = null;
            }
            playerCallback = new MusicCallback();
            hasPlayer = !NotificationHelper.queryReceivers(context.getApplicationContext().getPackageManager(), currentPackage, null).isEmpty();
            lastPackage = currentPackage;
            // Prefers the bound service. The `MediaPlaybackController` fallback runs below KitKat
            // or if the second permission check fails, and it is discarded when `connect` reports
            // failure, leaving `remotePlayer` null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && NotificationHelper.isNotificationPermitted(context)) {
                bindMusicService(context);
            } else {
                remotePlayer = new MediaPlaybackController();
                if (!remotePlayer.connect(context, currentPackage, playerCallback)) {
                    remotePlayer.disconnect();
                    remotePlayer = null;
                }
            }
        }

    }

    private void setupListeners(@NonNull Context context) {
        musicArea.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        playListButton.setOnClickListener(this);
        // The prompt label text is underlined to look like a link.
        musicLabel.setText(StepUtils.underlineSpan(context.getString(R.string.wp_set_music_url2)));

        // Arguments are read only here, during view creation, so `saveBackgroundResId` affects the
        // next view that is created.
        backgroundResId = getArgInt(ARG_KEY, 0);
        if (backgroundResId != 0) {
            musicArea.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Tries the bound service first, then the remote controller. If neither accepts the key, it
     * falls back: with `hasPlayer` it broadcasts the key to `currentPackage`. Otherwise it tries
     * the service's `sendMediaKeyPair`, and if that also fails it broadcasts with a null target.
     */
    private void sendMediaKey(@NonNull Context context, int keyCode) {
        boolean valid = false;
        if (musicService != null) {
            valid = musicService.dispatchMediaKey(keyCode);
            Logger.log(TextDecoder.decode("PnUHaRFDBm4acghsCmUdRhVhVm1XbnQ=", "testflag") + backgroundResId,
                    TextDecoder.decode("AGUaZD91GmkNSwJ5I3YKbhMgQmVAdjZjESA=", "testflag") + keyCode +
                            TextDecoder.decode("XyAGZQYg", "testflag") + valid);
        } else if (remotePlayer != null) {
            valid = remotePlayer.dispatchMediaKey(keyCode);
        }
        if (!valid) {
            // Null stays the target whenever the player package has no receivers, so the broadcast
            // is not directed at a package.
            String target = null;
            if (hasPlayer) {
                target = currentPackage;
            } else {
                valid = musicService != null && musicService.sendMediaKeyPair(keyCode);
                if (valid) return;
            }
            NotificationHelper.sendMediaKeyPress(context, keyCode, target);
        }
    }

    /**
     * Returns early when the fragment is detached, because callbacks can arrive after the view is
     * gone.
     */
    private void refreshPlaybackUi() {
        if (getContext() == null) return;
        // States other than playing, paused and stopped (for example buffering) leave the current
        // icon unchanged.
        switch (playbackState) {
            case PlaybackStateCompat.STATE_PLAYING:
                playPauseButton.setImageResource(R.drawable.ic_wp_music_pause);
                break;
            case PlaybackStateCompat.STATE_PAUSED:
            case PlaybackStateCompat.STATE_STOPPED:
                playPauseButton.setImageResource(R.drawable.ic_wp_music_play);
                break;
        }
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);

        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
        if (artwork != null) {
            albumArt.setImageBitmap(artwork);
        } else {
            // Missing artwork shows the default image rather than leaving the previous track's
            // art.
            albumArt.setImageResource(R.drawable.default_art);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
        final Context context = inflater.getContext();
        final View view = inflater.inflate(R.layout.fragment_music_controller, container, false);
        // Order matters: views are found, listeners and background are applied, and only then is
        // the player connected, since `initPlayer` touches the view fields.
        findViews(view);
        setupListeners(context);
        initPlayer(context);

        // The holder forwards matching local broadcasts to `onReceive`, which re-runs
        // `initPlayer`. The filter uses the same action string that `onReceive` compares against.
        receiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==", "testflag"));
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final Context context = getContext();
        playPauseButton.setOnClickListener(null);
        nextButton.setOnClickListener(null);
        previousButton.setOnClickListener(null);
        playListButton.setOnClickListener(null);
        if (receiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            receiver = null;
        }
        // The listener is removed before `playerCallback` is cleared, because `removeListener`
        // needs the same callback instance that was added.
        if (musicService != null) {
            musicService.removeListener(playerCallback);
            musicService = null;
        }
        playerCallback = null;
        if (remotePlayer != null) {
            remotePlayer.disconnect();
            remotePlayer = null;
        }
        if (serviceConnection != null && context != null) {
            try {
                // `serviceConnection` is cleared only after a successful unbind. If
                // `unbindService` throws, the exception is printed and the field keeps its value.
                context.unbindService(serviceConnection);
                serviceConnection = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        final Context context = getContext();
        if (!isVisibleToUser && context != null && playerCallback == null) {
            if (NotificationHelper.isNotificationPermitted(context)) {
                initPlayer(context);
            }
        }
    }

    /**
     * Stores the background resource in the fragment arguments, where `setupListeners` reads it.
     */
    public void saveBackgroundResId(int resId) {
        putArgInt(ARG_KEY, resId);
    }

    public void setMusicVisibility(int visibility) {
        // The panel is null before `onCreateView`, so calls made before that point are ignored.
        if (musicArea != null) {
            musicArea.setVisibility(visibility);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context != null) {
            // The receiver query runs only when the player package has changed since the last
            // check, which avoids a package-manager lookup on every resume.
            currentPackage = NotificationHelper.getPlayerPackage(context);
            if (!currentPackage.equals(lastPackage)) {
                hasPlayer = !NotificationHelper.queryReceivers(context.getApplicationContext().getPackageManager(), currentPackage, null).isEmpty();
            }
            lastPackage = currentPackage;
            // A null callback means no connection survived, for example after a service
            // disconnect, so the player is set up again once access is available.
            if (playerCallback == null) {
                if (NotificationHelper.isNotificationPermitted(context)) {
                    initPlayer(context);
                }
            }
        }
    }

    /**
     * Send the media key event to the target music player
     */
    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        // Before acting on any click, the player package is looked up again if unknown. An error
        // dialog is shown if there is still none.
        if (TextUtils.isEmpty(currentPackage)) {
            currentPackage = NotificationHelper.getPlayerPackage(context);
            if (TextUtils.isEmpty(currentPackage)) {
                NotificationHelper.showErrorDialog(view.getContext());
                return;
            }
        }
        WorkoutSession ins = WorkoutSession.getInstance();
        if (ins != null) {
            Object extra = ins.getTag();
            // A click logs an ad-placement event only when the current workout session's tag is a
            // `Workout` whose type is 2.
            if (extra instanceof Workout) {
                final Workout data = (Workout) extra;
                if (data.getType() == 2) {
                    ShowOnceTracker.logEvent(context, AdPlacement.MUSIC_CONTROLLER, AdSlot.MUSIC_CLICK);
                }
            }
        }
        // With no active connection on KitKat or later and no notification access, a click logs an
        // event and asks for permission instead of sending a key.
        if (playerCallback == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !NotificationHelper.isNotificationPermitted(context)) {
            String keyArg0 = TextDecoder.decode("mp_H5MuQgKHb5-W5g4e7", "testflag");
            String keyText = TextDecoder.decode("m6_D5sOCj47m5vqD", "testflag");
            String valText = "";
            EventLogger.logEventWithValues(context, keyArg0, keyText, valText);
            new MusicPermissionDialog(context).show();
            return;
        }
        // -1 marks clicks that send no key: the panel and playlist cases return early, and
        // unmatched ids leave it at -1.
        int keyCode = -1;
        switch (view.getId()) {
            case R.id.cl_music_area:
                String valText = "mqbi5t6hga7Q59qugJLC5vO-1Jmo";
                EventLogger.logEventWithValues(context, TextDecoder.decode("mp_H5MuQgKHb5-W5g4e7", "testflag"), TextDecoder.decode(valText, "testflag"), "");
                if (!TextUtils.isEmpty(currentPackage)) return;
                NotificationHelper.launchPlayer(context);
                return;
            case R.id.iv_music_play_pause:
                valText = "lZLZ5ua-j5rs5eac";
                EventLogger.logEventWithValues(context, TextDecoder.decode("mp_H5MuQgKHb5-W5g4e7", "testflag"), TextDecoder.decode(valText, "testflag"), "");
                // Play/pause, next and previous map to the standard `KeyEvent` media key codes,
                // which `sendMediaKey` then delivers.
                keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
                break;
            case R.id.iv_music_play_list:
                valText = "lYnn5c6Aj5LD5vO-g5mo";
                EventLogger.logEventWithValues(context, TextDecoder.decode("mp_H5MuQgKHb5-W5g4e7", "testflag"), TextDecoder.decode(valText, "testflag"), "");
                // The playlist button opens the player app itself rather than sending a key.
                NotificationHelper.launchPlayer(context);
                return;
            case R.id.iv_music_next:
                valText = "l7j_5MqAgKaW";
                EventLogger.logEventWithValues(context, TextDecoder.decode("mp_H5MuQgKHb5-W5g4e7", "testflag"), TextDecoder.decode(valText, "testflag"), "");
                keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
                break;
            case R.id.iv_music_pre:
                valText = "l7j-5MqAgKaW";
                EventLogger.logEventWithValues(context, TextDecoder.decode("mp_H5MuQgKHb5-W5g4e7", "testflag"), TextDecoder.decode(valText, "testflag"), "");
                keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
                break;
        }
        if (keyCode >= 0) {
            sendMediaKey(context, keyCode);
        }
    }

    @Override
    public void onReceive(Context context, String action, Intent data) {
        FragmentActivity a = getActivity();
        if (a == null) return;
        final String expectedAction = TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18SVSdJQw==", "testflag");
        // Only the expected action is handled. Without an active connection and without access, a
        // permission dialog is shown; otherwise the player connection is rebuilt.
        if (expectedAction.equals(action)) {
            if (playerCallback == null && !NotificationHelper.isNotificationPermitted(a)) {
                new MusicPermissionDialog(a).show();
            } else {
                initPlayer(a);
            }
        }
    }

    /**
     * Callback for the current music player
     */
    private class MusicCallback implements MediaCallback {
        @Override
        public void onPlaybackStateChanged2(int state) {
            Logger.log(TextDecoder.decode("PnUHaRFDBm4acghsCmUdRhVhVm1XbnQ=", "testflag") + backgroundResId,
                    TextDecoder.decode("HG4kbBN5C2ENazR0B3QKVRdkUHRXIA==", "testflag") + state);
            playbackState = state;
            refreshPlaybackUi();
        }

        @Override
        public void onSessionDestroyed2() {
            Logger.log(TextDecoder.decode("PnUHaRFDBm4acghsCmUdRhVhVm1XbnQ=", "testflag") + backgroundResId, TextDecoder.decode("HG4nZQFzAG8ARAJzEnIAeQ==", "testflag"));
            // Only the remote controller is reset when the session ends; the service path keeps
            // its registration.
            if (remotePlayer != null) {
                remotePlayer.reset();
            }
        }

        @Override
        public void onMetadataChanged2(Bundle data) {
            Logger.log(TextDecoder.decode("PnUHaRFDBm4acghsCmUdRhVhVm1XbnQ=", "testflag") + backgroundResId, TextDecoder.decode("HG45ZQZhPHAKYRNl", "testflag"));
            // The title falls back to the given default when the bundle lacks the key, and artwork
            // is null when no bitmap is supplied, which `refreshPlaybackUi` maps to the default
            // image.
            title = data.getString(TextDecoder.decode("GGUNXwZpHWxl", "testflag"), TextDecoder.decode("T3UaaxxvHm4-", "testflag"));
            artwork = data.getParcelable(TextDecoder.decode("GGUNXxBtcA==", "testflag"));
            refreshPlaybackUi();
        }
    }
}
