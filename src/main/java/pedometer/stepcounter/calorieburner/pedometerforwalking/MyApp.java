package pedometer.stepcounter.calorieburner.pedometerforwalking;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

/**
 * The application: keeps the application context for static callers, the system locale seen at
 * process start, and does the process-start work that no other class starts.
 */
public class MyApp extends Application {
    private static Context appContext;
    /** The system locale captured at process start, before any in-app language is applied. */
    public static Locale initialLocale;

    /** True once onCreate has finished its start work. */
    public boolean a = false;

    public static Context getAppContext() {
        return appContext;
    }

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
        a = true;
    }
}
