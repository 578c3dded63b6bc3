/*
 * Resolves year-report items to texts and asset file paths using the explore config held by
 * ExploreManager. init enables the manager and forwards its events to the application context when
 * that context implements ReportHandler. tryLoad and startLoad begin a remote load, guarded by the
 * static loading flag. A load that finishes with success rebuilds the config from local files and
 * refills the list, while errors retry until the fifth failure and then broadcast a failure.
 * fillData resolves a whole list and broadcasts success; fillItem resolves one item and caches the
 * config it used.
 */
package app.yearreport;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.explore.ConfigUpdater;
import app.explore.ExploreConfigFactory;
import app.explore.ExploreLogger;
import app.explore2.ExploreManager;

import app.exploreload.ExploreLoadListener;

import app.explore.model.ExploreConfig;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.util.LocaleUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class YearReportLoader {
    /**
     * Receives the group and id of each explore event; init adopts the application context as the
     * handler only if it implements this interface.
     */
    public interface ReportHandler {
        void onReport(Context context, String group, String id);
    }
    private static String basePath = "";

    private static ReportHandler listener;

    public static void init(Context context) {
        ExploreManager.setEnabled(true);
        context = context.getApplicationContext();
        // Only the first qualifying context is kept; later init calls leave an existing handler in
        // place.
        if (listener == null && context instanceof ReportHandler) {
            listener = (ReportHandler)context;
        }
        // The callback reaches the context only through this weak reference and skips events once
        // the reference is cleared.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        ExploreManager.init(context, "", new ExploreManager.ExploreCallback() {
            @Override
            public boolean canExplore() {
                return false;
            }

            @Override
            public void onEvent(String group, String id) {
                if (listener != null && contextRef != null && contextRef.get() != null) {
                    listener.onReport(contextRef.get(), group, id);
                }
            }
        });
    }

    /**
     * Null until setLocale is called; until then getLanguageCode falls back to LocaleUtils.
     */
    private static Locale locale;

    /** The language that the report's texts are taken in; the report sets it before each load. */
    public static void setLocale(Locale reportLocale) {
        locale = reportLocale;
    }

    /**
     * Returns the set locale's language (a German locale gives "de"), otherwise the context's code
     * from LocaleUtils.
     */
    public static String getLanguageCode(Context context) {
        return locale != null ? locale.getLanguage() : LocaleUtils.getLanguageCode(context);
    }

    /**
     * True only when the manager holds a config that reports itself ready.
     */
    public static boolean isReady() {
        ExploreConfig config = ExploreManager.getExploreConfig();
        return config != null && config.isReady();
    }

    /**
     * Set by tryLoad or startLoad and cleared when the load finishes or gives up; while it is
     * true, further calls start no new load.
     */
    public static boolean loading = false;

    /**
     * Unlike startLoad, this first rebuilds the config from local files and fills the list, so
     * cached assets are usable before the remote load ends. The result only says whether the
     * manager holds any config, even when no load was started or the config isn't ready.
     */
    public synchronized static boolean tryLoad(Context context, ArrayList<ReportItem> list) {
        if (!loading) {
            loading = true;
            context = context.getApplicationContext();
            prepareData(context, list);
            // Each new load gets a fresh one-element counter that all of its retries share.
            requestUpdate(context, list, new int[1]);
        }
        ExploreConfig exc = ExploreManager.getExploreConfig();
        return exc == null ? false : true;
    }

    public synchronized static void startLoad(Context context, ArrayList<ReportItem> list) {
        if (!loading) {
            loading = true;
            context = context.getApplicationContext();
            requestUpdate(context, list, new int[1]);
        }
    }

    /**
     * The counter is an array so the anonymous listener can increment it and pass the same counter
     * to the recursive retry.
     */
    private static void requestUpdate(Context context, ArrayList<ReportItem> list, int[] retryTime) {
        ExploreManager.load(context, new ExploreLoadListener() {
            @Override
            public void onFinished(boolean success) {
                if (success) {
                    ExploreLogger.logEvent("track_annual", "annual_suc");
                    Log.e("YearReport-loader", "update suc");
                    // Rebuilds the config from the freshly loaded files and resolves the list
                    // against it.
                    prepareData(context, list);
                } else {
                    // An unsuccessful finish is treated as nothing to update, so the list is not
                    // refilled here.
                    Log.e("YearReport-loader", "dont need update");
                }
                loading = false;
            }

            @Override
            public void onError(String err) {
                retryTime[0]++;
                // Counts failed attempts: errors one to four retry and the fifth gives up, so at
                // most five attempts run per load.
                if (retryTime[0] > 4) {
                    Log.e("YearReport-loader", "onError end------------->:");
                    ExploreLogger.logEvent("track_annual", "annual_fail");
                    loading = false;
                    // Sent through the local broadcast manager, so only receivers inside the app
                    // get it.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_BROADCAST_YR_ZIP_FAILED"));
                } else {
                    Log.e("YearReport-loader", "onError: retry " + retryTime[0] + ",msg: " + err);
                    requestUpdate(context, list, retryTime);
                }
            }
        });
    }

    public static void setBasePath(String baseDir) {
        basePath = baseDir;
    }

    /**
     * The context is unused; returns the path set by setBasePath, or the empty default.
     */
    public static String getBasePath(Context context) {
        return basePath;
    }

    /**
     * The last config fillItem resolved an item with; prepareData clears it so fillItem rereads
     * the manager's config after a rebuild.
     */
    private static ExploreConfig cachedData;

    /**
     * Old cache is cleaned before the factory builds the new config; then the item cache is
     * dropped and the list refilled.
     */
    private synchronized static void prepareData(Context context, ArrayList<ReportItem> list) {
        ConfigUpdater.cleanOldCache(context);
        ExploreManager.setExploreConfig(ExploreConfigFactory.createExploreConfig(context));
        cachedData = null;
        fillData(context, list);
    }

    /**
     * Needs a ready config with mappings and texts, and the mappings must contain images, lotties,
     * musics and strings, otherwise a JSONException returns false without a broadcast. Each item's
     * name maps to a key. For text, the key is looked up in texts and the text itself becomes the
     * path. For assets, the key is joined to that kind's folder: an image "cover" mapped to
     * "a.png" under "/img" gives "/img/a.png".
     */
    public static boolean fillData(Context context, List<ReportItem> list) {
        ExploreConfig config = ExploreManager.getExploreConfig();
        if (config == null || !config.isReady()) {
            Log.e("YearReport-loader", "fillData: false");
            return false;
        }
        JSONObject mappings = config.getMappings();
        if (mappings == null) {
            return false;
        }
        JSONObject texts = config.getTexts();
        if (texts == null) {
            return false;
        }
        String imagePath = config.getImagePath();
        String lottiePath = config.getLottiePath();
        String musicPath = config.getMusicPath();

        try {

            JSONObject images = mappings.getJSONObject("images");
            JSONObject lotties = mappings.getJSONObject("lotties");
            JSONObject musics = mappings.getJSONObject("musics");
            JSONObject strings = mappings.getJSONObject("strings");

            // A missing name throws mid-loop, so earlier items keep the paths already set while
            // the call returns false.
            for (ReportItem item : list) {
                String path = null;
                ReportItem.ItemType type = item.getType();
                switch (type) {
                    case T_TXT: {
                        String idx = strings.getString(item.getName());
                        path = texts.getString(idx);
                        break;
                    }
                    case T_IMG: {
                        String idx = images.getString(item.getName());
                        path = imagePath + File.separator + idx;
                        break;
                    }
                    case T_LOTTIE: {
                        String idx = lotties.getString(item.getName());
                        path = lottiePath + File.separator + idx;
                        break;
                    }
                    case T_MUSIC: {
                        String idx = musics.getString(item.getName());
                        path = musicPath + File.separator + idx + "";
                        break;
                    }
                }
                if (path != null) {
                    item.setPath(path);
                }
            }
            // Sent once per successful call, even for an empty list.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_BROADCAST_YR_ZIP_SUCESS"));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prefers the cached config when it is ready, otherwise the manager's; on success that config
     * is cached for later calls. Sends no broadcast, and a missing mapping returns false without
     * setting the path or the cache.
     */
    public static boolean fillItem(Context context, ReportItem holder) {
        ExploreConfig config = cachedData;
        if (config == null || !config.isReady()) {
            config = ExploreManager.getExploreConfig();
        }
        if (config == null || !config.isReady()) {
            return false;
        }
        JSONObject mappings = config.getMappings();
        if (mappings == null) {
            return false;
        }
        JSONObject texts = config.getTexts();
        if (texts == null) {
            return false;
        }
        String imagePath = config.getImagePath();
        String lottiePath = config.getLottiePath();
        String musicPath = config.getMusicPath();

        try {

            JSONObject images = mappings.getJSONObject("images");
            JSONObject lotties = mappings.getJSONObject("lotties");
            JSONObject musics = mappings.getJSONObject("musics");
            JSONObject strings = mappings.getJSONObject("strings");

            String path = null;
            ReportItem.ItemType type = holder.getType();
            switch (type) {
                case T_TXT: {
                    String idx = strings.getString(holder.getName());
                    path = texts.getString(idx);
                    holder.setPath(path);
                    break;
                }
                case T_IMG: {
                    String idx = images.getString(holder.getName());
                    path = imagePath + File.separator + idx;
                    holder.setPath(path);
                    break;
                }
                case T_LOTTIE: {
                    String idx = lotties.getString(holder.getName());
                    path = lottiePath + File.separator + idx;
                    holder.setPath(path);
                    break;
                }
                case T_MUSIC: {
                    String idx = musics.getString(holder.getName());
                    path = musicPath + File.separator + idx + "";
                    holder.setPath(path);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        cachedData = config;
        return true;
    }

    /**
     * subPath is unused; returns true if the private "config" preferences can be opened and read,
     * and false if that throws. The value read is discarded.
     */
    public static boolean isStorageAvailable(Context context, String subPath) {
        boolean ret = false;
        try {
            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            prefs.getString("non_sense", "0");
            ret = true;
        } catch (Exception ignored) {
        }
        return ret;
    }
}
