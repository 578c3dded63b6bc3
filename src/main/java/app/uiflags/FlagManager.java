/*
 * Resolves a process-wide set of three flags once and keeps it in a static cache. getFlags reads
 * the stored configuration string and uses the factory defaults when it is empty; otherwise it
 * parses a JSON object keyed by country. reset clears the cache so the next getFlags call reloads
 * from storage. When logging is enabled, debug overrides are written into the cached object
 * itself, so they stay in it until reset.
 */
package app.uiflags;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.lifecycle.TextDecoder;
import app.util.StepUtils;
import app.util.CountryProvider;
import app.util.FileLogger;

import org.json.JSONException;
import org.json.JSONObject;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.DebugAddStepActivity;

import app.ads.AdUtils;

import kotlin.jvm.internal.Intrinsics;

public final class FlagManager {
    public static final FlagManager INSTANCE = new FlagManager();
    private static final String TAG = TextDecoder.decode("IHkHQhNyKm8AZg5nM3QGbA==", "testflag");
    /**
     * Shared by every caller; null means not yet loaded, or cleared by reset.
     */
    private static FlagTriple cached;

    private FlagManager() {}

    public final void reset() {
        cached = null;
        FileLogger.getInstance().error(TAG, TextDecoder.decode("Xi1ZLV8tV2MCZQZyXCA=", "testflag"));
    }

    // Returns the cached flags, parsing them from the stored config on first use
    public final FlagTriple getFlags(Context context) {
        FlagTriple f = null;
        // Only the first call after startup or reset reaches storage; later calls return the same
        // mutable instance.
        if (cached == null) {
            String v = loadCachedConfig(context);
            if (Intrinsics.areEqual(v, "")) {
                cached = FlagFactory.createDefault();
            } else {
                cached = parseFlags(context, v);
            }
            FileLogger.getInstance().error(TAG, TextDecoder.decode("AHkHQhNyKm8AZg5nRjog", "testflag") + cached);
        }
        // Overrides are applied on every call, not only on load. Each one mutates the cached
        // instance, so a value set here persists even after the override field returns to null.
        if (StepUtils.isLogEnabled()) {
            // Debug overrides from DebugAddStepActivity, applied when set
            if (DebugAddStepActivity.overrideEnabled != null) {
                if (cached != null) {
                    boolean en = DebugAddStepActivity.overrideEnabled.booleanValue();
                    cached.setEnabled(en);
                }
                android.util.Log.e(TAG, TextDecoder.decode("N2UWdRUgC2EAbgJyg5zH5d2V2IOaIA==", "testflag") + (cached == null ? null : cached.getEnabled()));
            }
            if (DebugAddStepActivity.overrideVisible != null) {
                if (cached != null) {
                    boolean vis = DebugAddStepActivity.overrideVisible.booleanValue();
                    cached.setVisible(vis);
                }
                android.util.Log.e(TAG, TextDecoder.decode("N2UWdRUggKb46ca1j5r_6PCP1K-O6NeqkqDqIA==", "testflag") + (cached == null ? null : cached.getVisible()));
            }
            if (DebugAddStepActivity.overridePinned != null) {
                if (cached != null) {
                    boolean pin = DebugAddStepActivity.overridePinned.booleanValue();
                    cached.setPinned(pin);
                }
                android.util.Log.e(TAG, TextDecoder.decode("N2UWdRUgjJDB5e2oj6Ha6f2Q2Ze95fC8nIjP5tOPIA==", "testflag") + (cached == null ? null : cached.getPinned()));
            }
        }
        f = cached;
        // cached is assigned above whenever it was null, and both branches produce a non-null
        // object, so this check passes.
        Intrinsics.checkNotNull(f);
        return f;
    }

    private final String loadCachedConfig(Context context) {
        String key = TextDecoder.decode("AHkHYhNyNmMBbgFpZw==", "testflag");
        String d = "";
        String cached = AdUtils.getString(context, key, d);
        FileLogger.getInstance().error(TAG, TextDecoder.decode("PG4YaRxlSWMBbgFpASBVIA==", "testflag") + cached);
        // TextUtils.isEmpty also treats null as empty, so a missing or null stored value becomes
        // the empty string that getFlags tests for.
        if (TextUtils.isEmpty(cached)) return d;
        return cached;
    }

    private final FlagTriple parseFlags(Context context, String raw) {
        FlagTriple f = null;
        String country = CountryProvider.getCountry(context);
        FlagTriple flags0 = FlagFactory.createDefault();
        try {
            JSONObject root = new JSONObject(raw);
            // The device country's entry wins. When it is absent, the fallback entry is read
            // instead, so a config holding only the fallback entry gives every country its values.
            if (root.has(country)) {
                JSONObject json = root.getJSONObject(country);
                // optBoolean yields false for a missing key, so an entry lacking a field turns
                // that flag off instead of keeping the default.
                boolean enabled = json.optBoolean(TextDecoder.decode("HmEdbjBhB24LcjR3D3QMaA==", "testflag"));
                boolean visible = json.optBoolean(TextDecoder.decode("HmEdbjBhG1MZaRNjaA==", "testflag"));
                boolean pinned = json.optBoolean(TextDecoder.decode("AHAYYQFoK2EcUxBpEmNo", "testflag"));
                flags0.setEnabled(enabled);
                flags0.setVisible(visible);
                flags0.setPinned(pinned);
            } else {
                JSONObject json = root.getJSONObject(TextDecoder.decode("PFQ8RSBT", "testflag"));
                boolean enabled = json.optBoolean(TextDecoder.decode("HmEdbjBhB24LcjR3D3QMaA==", "testflag"));
                boolean visible = json.optBoolean(TextDecoder.decode("HmEdbjBhG1MZaRNjaA==", "testflag"));
                boolean pinned = json.optBoolean(TextDecoder.decode("AHAYYQFoK2EcUxBpEmNo", "testflag"));
                flags0.setEnabled(enabled);
                flags0.setVisible(visible);
                flags0.setPinned(pinned);
            }
            f = flags0;
        } catch (JSONException ex) {
            ex.printStackTrace();
            f = flags0;
        }
        return f;
    }
}
