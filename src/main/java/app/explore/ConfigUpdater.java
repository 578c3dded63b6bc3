/*
 * Checks a remote explore configuration for a newer version and installs it on disk. checkUpdate
 * gets the config JSON through fetchRemoteConfig, which uses the cached Firebase Remote Config
 * value, a fetch raced against a 5 second timer, or an HTTP fallback. It then compares that JSON's
 * "ver2" with the local and springboard versions and may call startStorageDownload, which falls
 * back to downloadFromServer on failure or after a 20 second timeout. Both paths end in
 * unzipConfig, which saves the JSON as the service config and reports to the UpdateListener. A
 * later cleanOldCache call makes the service config active once its version directory is complete,
 * and deletes the other version directories.
 */
package app.explore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import download.DownloadListenerAdapter;
import download.DownloadTask;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import app.explore2.ExploreManager;
import app.yearreport2.YearReportUrls;

public class ConfigUpdater {

    /**
     * Set once a Storage success callback has begun unzipping, so a repeated success in the same
     * attempt does not unzip twice; startStorageDownload clears it at the start of each attempt.
     */
    private static boolean downloading;

    /**
     * Receives the outcome of checkUpdate: onError with a short reason string, or onFinished with
     * true after a new version was unzipped and false when the remote version matched one already
     * stored.
     */
    public interface UpdateListener {

        void onError(String msg);

        void onFinished(boolean showDialog);
    }

    /**
     * Promotes the downloaded service config to the active explore config. Example: service ver2 5
     * and active ver2 3 pass the version check; if the version directory holds a subdirectory "5"
     * with every required entry, all other entries there are deleted and the service config
     * becomes active. If any required piece is missing, nothing is changed.
     */
    public static void cleanOldCache(final Context context) {
        if (context == null) {
            return;
        }
        String serviceConfig = getServiceConfig(context);
        int newVersion = parseVersion(serviceConfig);
        int oldVersion = parseVersion(getExploreConfig(context));
        // Stops when the service config has no usable version (parseVersion gives 0 or -1) or the
        // active one is already at least as new.
        if (newVersion <= 0 || oldVersion >= newVersion) {
            return;
        }

        File versionDir = ExploreFileUtils.getVersionDirectory(context);
        if (versionDir == null) {
            return;
        }
        File[] files = versionDir.listFiles();
        if (files == null) {
            return;
        }
        boolean includeNewConfig = false;
        for (File file : files) {
            if (file == null) {
                continue;
            }
            // Only the subdirectory named exactly after the new version, e.g. "5", is checked for
            // completeness.
            if (TextUtils.equals("" + newVersion, file.getName())) {
                File[] configFiles = file.listFiles();
                if (configFiles != null && configFiles.length > 0) {
                    Map<String, String> configNames = new HashMap<String, String>();
                    // Each required name is crossed off when it is found; the expected config file
                    // name depends on ExploreManager.isEnabled(). Extra files in the directory do
                    // not matter.
                    configNames.put(ExploreManager.isEnabled() ? "config" : "config.json", "");
                    configNames.put("strings", "");
                    configNames.put("images", "");
                    configNames.put("lotties", "");
                    for (File configFile : configFiles) {
                        if (configNames.containsKey(configFile.getName())) {
                            configNames.remove(configFile.getName());
                        }
                    }
                    // All four required entries were present.
                    if (configNames.size() == 0) {
                        includeNewConfig = true;
                    }
                }
            }
        }
        if (!includeNewConfig) {
            return;
        }
        try {
            // Deletes every entry except the new version's directory, including loose files that
            // sit beside the version directories.
            for (File oldDir : files) {
                if (oldDir != null && !TextUtils.equals("" + newVersion, oldDir.getName())) {
                    ExploreFileUtils.deletePath(oldDir.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Promotion follows the deletion loop; if a deletion throws, the exception is printed and
        // the config is still promoted.
        saveExploreConfig(context, serviceConfig, true);
    }

    /**
     * Reads "ver2" from a JSON object string: null, empty or malformed input gives 0 and a missing
     * key gives -1, so cleanOldCache treats any new version at or below 0 as unusable.
     */
    public static int parseVersion(String jsonObjectStr) {
        if (TextUtils.isEmpty(jsonObjectStr)) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonObjectStr);
            return jsonObject.optInt("ver2", -1);
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The active config, which cleanOldCache promotes into and checkUpdate reads the local version
     * from; an empty string when nothing is stored.
     */
    public static String getExploreConfig(Context context) {
        return PrefsStore.getString(context, "yearreport_explore_config", "");
    }

    /**
     * The downloaded config that is not yet active, written by unzipConfig after a successful
     * extraction.
     */
    public static String getServiceConfig(Context context) {
        return PrefsStore.getString(context, "yearreport_explore_service_config", "");
    }

    public static void notifyResult(UpdateListener listener, boolean showDialog) {
        if (listener != null) {
            listener.onFinished(showDialog);
        }
    }

    public static void notifyError(UpdateListener listener, String error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    /**
     * immediate picks PrefsStore.putStringSync over putString; cleanOldCache passes true and
     * checkUpdate passes false.
     */
    public static void saveExploreConfig(Context context, String config, boolean immediate) {
        if (immediate) {
            PrefsStore.putStringSync(context, "yearreport_explore_config", config);
        } else {
            PrefsStore.putString(context, "yearreport_explore_config", config);
        }
    }

    public static void saveServiceConfig(Context context, String config) {
        PrefsStore.putString(context, "yearreport_explore_service_config", config);
    }

    /**
     * Downloads the version zip from Firebase Storage after a network check. A 20 second handler
     * timeout and the Storage failure listener both fall back to downloadFromServer with the same
     * target file, while success leads to unzipConfig. checkUpdate catches the declared
     * IOException and reports it through the listener.
     */
    private static void startStorageDownload(final Context context, final int oldVersion, final int newVersion, final String serviceConfig, final UpdateListener listener) throws IOException {
        boolean netError = !NetworkUtils.isNetworkAvailable(context);
        if (netError) {
            notifyError(listener, "netError");
            return;
        }
        ExploreLogger.logUpdateStart(oldVersion, newVersion);
        final File downloadFile;
        // Reset for each attempt so that a success from this download is not blocked by an earlier
        // one.
        downloading = false;
        // FirebaseApp.getInstance throws IllegalStateException when the default app is not
        // initialized, so in that case the app is initialized here before Storage is used.
        try {
            FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FirebaseApp.initializeApp(context);
        }
        FirebaseStorage firebaseStorage;
        // A non-empty token from ExploreManager is passed to FirebaseStorage.getInstance(String)
        // to choose the storage bucket; otherwise the default bucket is used.
        if (TextUtils.isEmpty(ExploreManager.getToken())) {
            firebaseStorage = FirebaseStorage.getInstance();
        } else {
            firebaseStorage = FirebaseStorage.getInstance(ExploreManager.getToken());
        }
        // The same 20000 ms bounds Storage's own retry time and also delays the fallback runnable
        // below.
        long timeout = 20000;
        firebaseStorage.setMaxDownloadRetryTimeMillis(timeout);
        StorageReference storageReference = firebaseStorage.getReference().child(ExploreFileUtils.getZipUrl(context, newVersion));
        downloadFile = ExploreFileUtils.getZipFile(context, newVersion);
        if (downloadFile == null) {
            ExploreLogger.logUpdateError(oldVersion, newVersion, "Storage update downloadFile null");
            notifyError(listener, "Storage update downloadFile null");
            return;
        }
        final FileDownloadTask downloadTask = storageReference.getFile(downloadFile);
        final Handler handler = new Handler(Looper.getMainLooper());
        // The runnable reaches the task and handler only through weak references; if the task has
        // already been collected, the timeout does nothing.
        final WeakReference<FileDownloadTask> taskRef = new WeakReference<>(downloadTask);
        final WeakReference<Handler> handlerRef = new WeakReference<>(handler);
        // Cancel the Storage task if it is still running after the timeout and fall back to the
        // server download; a cancelled task reports neither success nor failure
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                FileDownloadTask runningTask = taskRef.get();
                boolean timeout = runningTask != null && runningTask.isInProgress();
                if (timeout) {
                    runningTask.cancel();
                    downloadFromServer(context, oldVersion, newVersion, downloadFile, serviceConfig, listener);
                }
            }
        };
        handler.postDelayed(timeoutRunnable, timeout);

        downloadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The handler is a fresh instance, so removeCallbacksAndMessages(null) clears only
                // the pending timeout runnable, which keeps the timeout from starting a second
                // fallback download.
                if (handlerRef.get() != null) {
                    handlerRef.get().removeCallbacksAndMessages(null);
                }
                String error = "Storage update error:" + e.getMessage();
                CallerLogger.log(error);
                ExploreLogger.logUpdateError(oldVersion, newVersion, error);
                downloadFromServer(context, oldVersion, newVersion, downloadFile, serviceConfig, listener);
            }
        }).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                if (handlerRef.get() != null) {
                    handlerRef.get().removeCallbacksAndMessages(null);
                }
                CallerLogger.log("firebase onSuccess");
                if (downloading) {
                    return;
                }
                downloading = true;
                unzipConfig(context, oldVersion, newVersion, downloadFile, serviceConfig, listener, false);
            }
        });
    }

    /**
     * Fallback HTTP download into the file Storage would have written, reached from the Storage
     * timeout or failure. An error here ends the attempt through notifyError, with no further
     * fallback.
     */
    private static void downloadFromServer(final Context context, final int oldVersion, final int newVersion, final File downloadFile, final String serviceConfig, final UpdateListener listener) {
        ExploreLogger.logServerUpdateStart(oldVersion, newVersion);
        DownloadTask task = new download.FileDownloadTask();
        task.setFile(downloadFile);
        String log = context.getPackageName();
        // pkg is the app package, disver the wanted version and quality the density bucket, e.g.
        // "?pkg=<package>&disver=5&quality=..." for version 5.
        task.setUrl(YearReportUrls.getDownloadUrl() + "?pkg=" + log + "&disver=" + newVersion +
            "&quality=" + ExploreFileUtils.getDensityBucket(context));

        task.setListener(new DownloadListenerAdapter() {
            @Override
            public void onFinish(File file) {
                unzipConfig(context, oldVersion, newVersion, downloadFile, serviceConfig, listener, true);
            }

            @Override
            public void onError(Throwable error) {
                error.printStackTrace();
                String error_download = "Server update error:" + error.getMessage();
                ExploreLogger.logServerUpdateError(oldVersion, newVersion, error_download);
                notifyError(listener, error_download);
            }
        });
        new Thread(task).start();
    }

    /**
     * Extracts the zip into the directory for newVersion. On success the zip is deleted and the
     * remote JSON is saved only as the service config, which cleanOldCache makes active later.
     * Success is logged by its source and the listener gets onFinished(true). Errors from
     * extraction, or from creating or starting the ZipTask, go to notifyError.
     */
    private static void unzipConfig(final Context context, final int oldVersion, final int newVersion, final File downloadFile, final String serviceConfig, final UpdateListener listener, final boolean fromServer) {
        try {
            new ZipTask(downloadFile.getAbsolutePath(), ExploreFileUtils.getVersionDir(context, newVersion), new ZipListener() {
                @Override
                public void onProgress(int i) {

                }

                @Override
                public void onError(Exception e) {
                    String error = "ZipThread zip error:" + e.getMessage();
                    ExploreLogger.logUpdateError(oldVersion, newVersion, error);
                    notifyError(listener, error);
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    downloadFile.delete();
                    saveServiceConfig(context, serviceConfig);
                    if (fromServer) {
                        ExploreLogger.logServerUpdateSuccess(oldVersion, newVersion);
                    } else {
                        ExploreLogger.logUpdateSuccess(oldVersion, newVersion);
                    }
                    notifyResult(listener, true);
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            String error = "ZipThread error:" + e.getMessage();
            ExploreLogger.logUpdateError(oldVersion, newVersion, error);
            notifyError(listener, error);
        }
    }

    /**
     * Entry point for an update check. A download needs a remote version above springboardConfig.
     * The remote JSON string is carried along so that it can be saved once the download has been
     * installed.
     */
    public static void checkUpdate(final Context context, int springboardConfig, final String assetConfig, final UpdateListener listener) {
        fetchRemoteConfig(context, new OnSuccessListener() {
            @Override
            public void onSuccess(Object object) {
                // fetchRemoteConfig delivers an empty string when it fails, which the empty check
                // below reports.
                if (object == null || !(object instanceof String)) {
                    notifyError(listener, "RemoteConfig update NULL");
                    return;
                }
                String remoteConfig = (String) object;
                if (TextUtils.isEmpty(remoteConfig)) {
                    notifyError(listener, "RemoteConfig empty!");
                    return;
                }
                JSONObject remoteJsonObject;
                try {
                    remoteJsonObject = new JSONObject(remoteConfig);
                    if (!remoteJsonObject.has("ver2")) {
                        notifyError(listener, "RemoteConfig update data error");
                        return;
                    }
                    int remoteVersion = remoteJsonObject.getInt("ver2");
                    // The local version is 0 when no active config is stored or when that config
                    // lacks "ver2".
                    String localConfig = getExploreConfig(context);
                    int localVersion = 0;
                    if (!TextUtils.isEmpty(localConfig)) {
                        JSONObject jsonLocal = new JSONObject(localConfig);
                        localVersion = jsonLocal.optInt("ver2", 0);
                    }
                    // Downloads when there is no local version or the remote one is newer, and the
                    // remote one also beats springboardConfig. Example: local 3, springboard 4,
                    // remote 5 downloads with oldVersion 4, the larger of local and springboard;
                    // local 0, springboard 5, remote 5 does not download.
                    boolean canStorage = localVersion == 0 || remoteVersion > localVersion;
                    canStorage = canStorage && remoteVersion > springboardConfig;
                    if (canStorage) {
                        startStorageDownload(context, localVersion > springboardConfig ? localVersion : springboardConfig, remoteVersion, remoteConfig, listener);
                    } else {
                        // The two equality checks are independent, so each match calls
                        // onFinished(false) on its own. When the remote version is older than both
                        // local and springboard, nothing is saved and the listener gets no call.
                        if (localVersion == remoteVersion) {
                            saveExploreConfig(context, remoteConfig, false);
                            notifyResult(listener, false);
                        }
                        if (springboardConfig == remoteVersion) {
                            // A match with springboardConfig stores the remote JSON under its own
                            // key, separate from the active and service configs.
                            PrefsStore.putStringSync(context, "explore_defaultassets_service_config", remoteConfig);
                            notifyResult(listener, false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(listener, "RemoteConfig update onSuccess JSONException:" + e.getMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyError(listener, "RemoteConfig update onSuccess IOException:" + e.getMessage());
                }
            }
        });
    }

    /**
     * Resolves the remote config string and passes it to listener.onSuccess. A non-empty cached
     * Remote Config value is delivered at once. Otherwise a fetch races a 5 second main-thread
     * timer, and whichever resolves first calls resolveConfig, which falls back to HTTP when the
     * value is still empty. Any throwable delivers an empty string.
     */
    private static void fetchRemoteConfig(Context context, final OnSuccessListener listener) {
        try {
            final String[] configHolder = {FirebaseRemoteConfig.getInstance().getString(YearReportUrls.getExploreConfigKey())};
            if (TextUtils.isEmpty(configHolder[0])) {
                // Whichever comes first, the fetch result or the 5 second timeout, resolves the config
                final boolean[] waiting = {true};
                // Single-element arrays let the anonymous callbacks change these flags; the
                // handler and the Task listener both run on the main thread, so the flags are
                // never touched concurrently.
                final boolean[] resolved = {false};
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing waiting makes a later fetch completion return without
                        // resolving. If the fetch has not resolved yet, configHolder[0] is still
                        // empty here, so resolveConfig falls back to HTTP.
                        waiting[0] = false;
                        if (!resolved[0]) {
                            resolveConfig(context, configHolder[0], listener);
                        }
                    }
                }, 5000);
                // A 5 second minimum fetch interval lets fetchAndActivate request new values when
                // the last fetch is more than 5 seconds old.
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(5).build();
                FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
                config.setConfigSettingsAsync(configSettings);
                config.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        FirebaseRemoteConfig.getInstance().fetchAndActivate();
                        // The timer has already resolved the config, so this late result is
                        // ignored.
                        if (!waiting[0]) {
                            return;
                        }
                        String newConfig = FirebaseRemoteConfig.getInstance().getString(YearReportUrls.getExploreConfigKey());
                        // An empty value after the fetch is not resolved here; the timer later
                        // triggers the HTTP fallback.
                        if (!TextUtils.isEmpty(newConfig)) {
                            configHolder[0] = newConfig;
                            resolved[0] = true;
                            resolveConfig(context, configHolder[0], listener);
                        }
                    }
                });
            } else if (listener != null) {
                listener.onSuccess(configHolder[0]);
            }
        } catch (Throwable tr) {
            // The empty string reaches checkUpdate, which reports it as an error.
            tr.printStackTrace();
            if (listener != null) {
                listener.onSuccess("");
            }
        }
    }

    /**
     * Passes a non-empty config straight through. For an empty one, RemoteFetcher's blocking
     * request runs on a new thread and its result, which may be empty, is delivered from that
     * thread, so checkUpdate's handling then runs off the main thread.
     */
    private static void resolveConfig(final Context context, String remoteConfig, final OnSuccessListener listener) {
        if (TextUtils.isEmpty(remoteConfig)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String config = RemoteFetcher.fetchConfigOrEmpty(context);
                    if (listener != null) {
                        listener.onSuccess(config);
                    }
                }
            }).start();
        } else {
            if (listener != null) {
                listener.onSuccess(remoteConfig);
            }
        }
    }
}
