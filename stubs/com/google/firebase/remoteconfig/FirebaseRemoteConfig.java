package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * Stand-in for Firebase Remote Config (firebase-config, not served). The template that a fetch
 * reads is a JSON object of parameter names and values in the app's own folder,
 * files/firebase_remote_config/&lt;project id&gt;.json; a fetch reads it on the main thread after
 * the call returns, and activated values are kept in the app's preferences.
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final File template;
    private final SharedPreferences active;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    /**
     * The last fetch time lives only in memory here, so a new process fetches at once; Remote
     * Config keeps it across launches.
     */
    private long lastFetchMillis;

    private FirebaseRemoteConfig(Context context, String projectId) {
        template = new File(context.getFilesDir(), "firebase_remote_config/" + (projectId == null ? "default" : projectId) + ".json");
        active = context.getSharedPreferences("firebase_remote_config_standin", Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            FirebaseApp app = FirebaseApp.getInstance();
            instance = new FirebaseRemoteConfig(app.getApplicationContext(), app.getOptions().getProjectId());
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** The active value, or "" when the parameter has none. */
    public String getString(String key) {
        return active.getString(key, "");
    }

    /**
     * Reads the template and makes its values active, unless the last fetch is more recent than
     * the minimum interval. True when values changed. As the SDK's fetch waits for the server's
     * answer, the template is read later on the main thread, not inside this call.
     */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> answer = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            Task<Boolean> read = readTemplate();
            if (read.isSuccessful()) {
                answer.setResult(read.getResult());
            } else {
                answer.setException(read.getException());
            }
        });
        return answer.getTask();
    }

    private synchronized Task<Boolean> readTemplate() {
        long now = System.currentTimeMillis();
        // The fetch timeout from the settings is never used here; Remote Config fails a fetch that
        // runs longer than it.
        if (lastFetchMillis > 0 && now - lastFetchMillis < settings.getMinimumFetchIntervalInSeconds() * 1000L) {
            return Tasks.forResult(false);
        }
        if (!template.isFile()) {
            return Tasks.forException(new IOException("No Remote Config template at " + template));
        }
        try {
            JSONObject values = new JSONObject(new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8));
            lastFetchMillis = now;
            SharedPreferences.Editor editor = active.edit().clear();
            boolean changed = false;
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String value = values.getString(key);
                changed |= !value.equals(active.getString(key, null));
                editor.putString(key, value);
            }
            changed |= active.getAll().size() != values.length();
            editor.commit();
            return Tasks.forResult(changed);
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }
}
