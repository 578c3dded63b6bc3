/*
 * The Application subclass. onCreate stores the application context and the process-start locale,
 * then runs init once. init sets up Firebase, the crash handlers, remote config, achievements,
 * lifecycle tracking, the reset receiver and ads, and resumes step counting when the stored flag
 * allows it.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.Locale;

import ads2.AdsManager;
import app.achievement4.AchievementHolder;
import app.lifecycle.AppLifecycleTracker;
import app.reset.ResetReceiver;
import app.ui.AppHostBridge;
import app.util.CrashReporter;
import app.util.CrashReporter2;
import app.util.RemoteConfigLoader;
import app.util.StepUtils;

/**
 * The application: keeps the application context for static callers, the system locale seen at
 * process start, and does the process-start work that no other class starts.
 */
public class MyApp extends Application {
    /**
     * Set in onCreate; getAppContext and d return null until then.
     */
    private static Context appContext;
    /** The system locale captured at process start, before any in-app language is applied. */
    public static Locale initialLocale;

    /** True once onCreate has finished its start work. */
    public boolean a = false;

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Another name for getAppContext.
     */
    public static Context d() {
        return appContext;
    }

    public boolean isInitialized() {
        return a;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        initialLocale = Locale.getDefault();
        init();
    }

    /** The process-start work; runs once. */
    public void init() {
        if (a) {
            return;
        }
        // The flag is set before the work runs, so a step that fails is not retried by a later
        // init call.
        a = true;
        // On a phone firebase-common's provider starts the default app before onCreate.
        FirebaseApp.initializeApp(this);
        // The filter that CrashReporter installs hands every other crash on to CrashReporter2, which logs it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter2(this));
        CrashReporter.getInstance().installExceptionHandler(this);
        RemoteConfigLoader.fetchRemoteConfig();
        AchievementHolder.init2(new AppHostBridge());
        new AppLifecycleTracker(this);
        // These are two different AppLifecycleTracker classes: app.lifecycle's takes the app in
        // its constructor, and app.ads2's is registered as activity callbacks.
        registerActivityLifecycleCallbacks(new app.ads2.AppLifecycleTracker());
        ResetReceiver.register(this);
        // The completion callback ignores its result.
        AdsManager.initialize(this, false, ok -> {
        });
        // Counting resumes with the process unless the user stopped it (the rule TodayFragment uses).
        if (StepUtils.shouldAlive(this)) {
            StepUtils.startCount(this);
        }
    }
}
