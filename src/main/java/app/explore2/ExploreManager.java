/*
 * Static, process-wide holder that builds an ExploreConfig in the background and runs update
 * checks once it is ready. init must receive the Application. It stores the callback and source
 * name, creates initLatch, and on a worker thread either starts a download (when isSkipped) or
 * clears old cache and builds the config; initLatch counts down on both paths. load starts a
 * thread that waits on initLatch when it exists, then calls ConfigUpdater.checkUpdate and passes
 * the outcome to the listener. isSkipped returns false here, so the config-building path is the
 * one taken.
 */
package app.explore2;

import android.app.Application;
import android.content.Context;

import app.explore.ConfigUpdater;
import app.explore.ExploreConfigFactory;
import app.explore.ExploreDownloader;

import app.explore.model.ExploreConfig;
import app.exploreload.ExploreLoadListener;

import java.util.concurrent.CountDownLatch;

public class ExploreManager {


    private static ExploreConfig exploreConfig;
    private static ExploreCallback exploreCallback;
    private static String token;

    private static Context appContext;
    private static CountDownLatch initLatch;
    private static String sourceName;
    /**
     * Starts true and only setEnabled changes it; within this class only isEnabled reads it.
     */
    private static boolean enabled = true;
    private static CountDownLatch gateLatch;
    private static boolean loading;
    private static boolean initStarted;

    public static void load(Context context, ExploreLoadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // While an update check is pending, another load returns at once and its listener
                // is never called. loading is cleared only by the update callbacks.
                if (loading) {
                    return;
                }
                loading = true;
                try {
                    // initLatch stays null until init is called with a context. Before that, the
                    // update check starts without waiting for the config.
                    if (getInitLatch() != null) {
                        getInitLatch().await();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // sourceName is null when init has not been called.
                ConfigUpdater.checkUpdate(context.getApplicationContext(), 2, sourceName, new ConfigUpdater.UpdateListener() {
                    @Override
                    public void onFinished(boolean payloadChanged) {
                        loading = false;
                        if (listener != null) {
                            listener.onFinished(payloadChanged);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        loading = false;
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                });

            }
        }).start();
    }

    public static ExploreConfig getExploreConfig() {
        return exploreConfig;
    }

    public static void setExploreConfig(ExploreConfig exploreConfig) {
        ExploreManager.exploreConfig = exploreConfig;
    }

    public static ExploreCallback getExploreCallback() {
        return ExploreManager.exploreCallback;
    }


    public static String getToken() {
        return token;
    }

    public static CountDownLatch getInitLatch() {
        return initLatch;
    }

    public static CountDownLatch getGateLatch() {
        return gateLatch;
    }

    /**
     * The callback and source name are stored before the null check, so init(null, ...) still
     * makes isReady work, but no config is built and initLatch stays null.
     */
    public static void init(Context context, String sourceName, ExploreManager.ExploreCallback callback) {
        ExploreManager.exploreCallback = callback;
        ExploreManager.sourceName = sourceName;
        if (context == null) {
            return;
        }
        if (!(context instanceof Application)) {
            throw new RuntimeException("ExploreManager.init must in Application");
        }
        appContext = context;
        initStarted = true;
        initLatch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isSkipped(context)) {
                    // gateLatch is created only on this path; otherwise getGateLatch returns null.
                    gateLatch = new CountDownLatch(1);
                    initLatch.countDown();
                    ExploreDownloader.startDownload(context);
                } else {
                    ConfigUpdater.cleanOldCache(context.getApplicationContext());
                    ExploreConfig exploreConfig = ExploreConfigFactory.createExploreConfig(context.getApplicationContext());
                    setExploreConfig(exploreConfig);
                    initLatch.countDown();
                }
            }
        }).start();
    }

    /**
     * Returns false until init has stored a non-null callback; after that it asks the callback.
     */
    public static boolean isReady() {
        if (exploreCallback != null) {
            return exploreCallback.canExplore();
        }
        return false;
    }


    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * The context is not read and the result is always false.
     */
    public static boolean isSkipped(Context context) {
        return false;
    }

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    public interface ExploreCallback {
        boolean canExplore();

        void onEvent(String page_name, String action);
    }

}
