package app.config;

import android.app.Activity;
import android.content.Context;

import app.premium.PremiumChecker;
import app.util.EventLogger;
import app.util.StepUtils;

/**
 * The app's settings as the achievement, share and plan screens ask for them: premium state,
 * gender, units, the share link and the file provider, and event logging.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private Context appContext;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public boolean isEnabled(Context context) {
        return PremiumChecker.getInstance(context).isPremium();
    }

    public boolean isMale(Context context) {
        return StepUtils.getGender(context) != 1;
    }

    /** Imperial units show calories as "Cal", metric as "kcal". */
    public boolean isAlternateUnit(Context context) {
        return StepUtils.getUnitType(context) != 0;
    }

    /** Lifetime walking time is shown in hours once it reaches one hour. */
    public boolean isHourUnit(Context context, String key) {
        return StepUtils.sBadgeValue >= 3600;
    }

    public void logEvent(Context context, int level, String event, String value, String subValue) {
        EventLogger.logEventWithDetails(context == null ? appContext : context, event, value, subValue, null);
    }

    public void logException(Context context, String title, Throwable t, boolean fatal) {
        EventLogger.logException(context == null ? appContext : context, title, t, fatal);
    }

    public String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /** The store link that a shared picture carries; type tells the share source apart. */
    public String getShareUrl(Activity activity, int type) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName()
                + "&referrer=utm_source%3Dshare" + type;
    }

    public String getShareConfig(Activity activity, int type) {
        return getShareUrl(activity, type);
    }
}
