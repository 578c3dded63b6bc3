/*
 * Works out the device maker, loads that maker's permission-settings data, and opens the matching
 * settings or guide screen for autostart and battery protection. The data comes from three places
 * in turn: a Base64 or plain cache in PreferenceStore, a bundled "permission" asset, and an online
 * fetch that refreshes the cache at most once a day unless forced. applyResponse hands each result
 * to a maker-specific AutostartHelper, which supplies the usage, overlay, battery and autostart
 * IntentResults stored on the singleton. Progress is reported through LiveData fields, so
 * observers on any thread can follow init state, guide display and online results.
 */
package app.util2;

import android.ab.cf.util.DataUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import android.ab.cf.ac.AppGuideActivity;
import androidx.lifecycle.MutableLiveData;

import app.autostart.AutostartHelper;
import app.autostart.BaseAutostartHelper;
import app.autostart.DefaultSettingsLauncher;
import app.autostart.DualIntentHelper;
import app.autostart.HuaweiHelper;
import app.autostart.LenovoHelper;
import app.autostart.ModeBasedHelper;
import app.autostart.OppoRomHelper;
import app.autostart.PackageExtraHelper;
import app.autostart.PairedIntentHelper;
import app.autostart.SamsungHelper;
import app.autostart.SimpleSettingsLauncher;
import app.autostart.SingleIntentHelper;
import app.autostart.SonyHandler;
import app.autostart.VivoSettingsLauncher;

import app.permission.ConfigResult;
import app.permission.IntentResult;
import app.model.PermissionCallback;
import app.model.PermissionRequest;

import app.listener.PermissionLogger;
import app.listener.PermissionStateListener;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import model.GuideParams;

public class PermissionManager {
    private static PermissionManager instance = null;
    /**
     * Set by applyResponse from the helper's overlay intent. startInitAsync treats null here as
     * "not loaded yet".
     */
    private IntentResult bgRunInfo;
    /**
     * Set by applyResponse from the helper's usage intent. startInitAsync also uses null here as a
     * reason to start loading.
     */
    private IntentResult overlayInfo;
    /**
     * Default channel; it is used in the host asset key and in getCommonParams.
     */
    private String channel = "lp";
    /**
     * When false, every background init fetches online instead of once per calendar day.
     */
    private boolean checkOncePerDay = true;
    private PermissionCallback callback;
    /**
     * Controls both writing and reading of the cache, so changing it between runs makes the stored
     * text fail to decode, and loading then falls back to the assets.
     */
    private boolean encodeCache = true;
    /**
     * Public and static; readManufacturer and createManufacturerHandler both consult it through
     * isValidOption.
     */
    public static String closeText = "关闭";
    /**
     * Static, so one online result is shared by every observer; true after a 200 response, false
     * otherwise.
     */
    public static final MutableLiveData<Boolean> onlineCheckResult = new MutableLiveData<>();
    public final MutableLiveData<Integer> statusLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> initializedLiveData = new MutableLiveData<>();
    public final MutableLiveData<Boolean> guideShown = new MutableLiveData<>();
    private static final List<String> strategyOptions = Arrays.asList("全部下载", "只有自启", "只有电池优化", "电池优化+下载自启", "电池优化+直跳自启", "关闭");
    private IntentResult protectInfo;
    private PermissionLogger logger;
    private String language;
    private String manufacturer;
    private boolean overseasMode;
    /**
     * Null until first read from PreferenceStore; after that the in-memory value is used and
     * setLastCheckTime keeps both in step.
     */
    private Long lastCheckTime;
    private String customPackageName;
    private PermissionStateListener stateListener;
    private IntentResult autoStartInfo;
    private SettingsCallback settingsCallback;
    private boolean shouldPromptBeforeSettings = false;
    private GuideParams extraParams;

    /**
     * Runs on the worker thread that startInitAsync starts. Cached or asset data is applied first,
     * so the intents are filled even when the network is down or the online check is skipped.
     */
    private void initPermissionInBackground(Context context, PermissionCallback finalCallback, boolean isNetAvailable, boolean isLongOsChanged, String language) {
        loadPermissionData(context);
        // The callback is stored only in overseas mode; otherwise getCallback keeps whatever was
        // set before.
        if (isOverseas()) {
            setCallback(finalCallback);
        }
        if (!isNetAvailable) {
            log("network not available");
            return;
        }
        long lastCheckPermissionTime = getLastCheckTime(context);
        log("lastCheckPermissionOnlineTime:" + ConfigParser.formatDate(lastCheckPermissionTime));
        // A stored time of 0 (never checked) is not the same day as now, so the first run with
        // network always fetches.
        if (isLongOsChanged || true != checkOncePerDay || !ConfigParser.isSameDay(System.currentTimeMillis(), lastCheckPermissionTime)) {
            checkPermissionOnline(context, language);
        } else {
            log("has checked permission today");
        }
    }

    /**
     * A null result or context leaves all four intents unchanged and posts nothing. postValue is
     * used because this runs on worker threads.
     */
    private void applyResponse(Context context, ConfigResult resultData) {
        if (resultData != null && context != null) {
            AutostartHelper manufacturerHandler = createManufacturerHandler(context, resultData);
            IntentResult infoUsage = manufacturerHandler.getUsageIntent(context);
            this.overlayInfo = infoUsage;
            this.bgRunInfo = manufacturerHandler.getOverlayIntent(context);
            this.protectInfo = manufacturerHandler.getBatteryIntent(context);
            this.autoStartInfo = manufacturerHandler.getAutostartIntent(context);
            this.initializedLiveData.postValue(true);
        }
    }

    public static boolean isWebViewAvailable() {
        try {
            CookieManager.getInstance();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private PermissionManager() {
        // LiveData.setValue is allowed only on the main thread, so other threads use postValue.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            this.initializedLiveData.setValue(false);
        } else {
            this.initializedLiveData.postValue(false);
        }
        // The maker is fixed at construction. Later changes to closeText do not change this field,
        // though readManufacturer and resolveManufacturer still read it each time they are called.
        this.manufacturer = resolveManufacturer();
    }

    public static synchronized PermissionManager getInstance() {
        PermissionManager permissionManager;
        synchronized (PermissionManager.class) {
            if (instance == null) {
                instance = new PermissionManager();
            }
            permissionManager = instance;
        }
        return permissionManager;
    }

    // Shows the in-app guide when one can be shown, otherwise opens the settings intent directly.
    private void launchPermissionPage(Activity activity, IntentResult info, int requestCode) {
        if (info == null) {
            return;
        }
        PermissionLogger permissionLogger = this.logger;
        if (permissionLogger != null) {
            // Logging happens only when a logger is set; an empty guide URL is logged as "".
            permissionLogger.log(String.format("permissionType:%s, intentType:%d", Integer.valueOf(info.permissionType), Integer.valueOf(info.code)));
            String str = info.guideUrl;
            if (TextUtils.isEmpty(str)) {
                str = "";
            }
            this.logger.log(String.format("guideUrl:%s", str));
        }
        boolean useReflection = false;
        // For code -2 a guide is used whenever guideUrl is set. Otherwise hasGuide and
        // guideContent are both required. With no guideUrl, overseas mode is also needed; with a
        // guideUrl, either network or overseas mode will do. Example: code 0 with guide content
        // and URL, offline and not overseas gives false, so the settings intent opens directly.
        boolean shouldJump = info.code == -2 ? !TextUtils.isEmpty(info.guideUrl) : info.hasGuide() && !TextUtils.isEmpty(info.guideContent) && (TextUtils.isEmpty(info.guideUrl) ? !(!isOverseas()) : SystemUtils.isNetworkConnected(activity) || isOverseas());
        // For a code other than -2 this branch leaves useReflection false, so the settings intent
        // is opened directly below.
        if (shouldJump && this.shouldPromptBeforeSettings && !isWebViewAvailable()) {
            // Without a WebView a guide page cannot be shown; the caller opens the settings instead.
            if (info.code == -2) {
                SettingsCallback settingsCallback = this.settingsCallback;
                if (settingsCallback != null) {
                    settingsCallback.onOpenSettings(activity);
                }
                return;
            }
        } else if (shouldJump) {
            useReflection = true;
        }
        // The guide activity receives the current language through the same IntentResult object,
        // so that object is modified here.
        if (useReflection) {
            info.language = this.language;
            AppGuideActivity.start(activity, info, requestCode);
            this.guideShown.postValue(true);
        } else {
            this.guideShown.postValue(false);
            try {
                // A negative request code, as the request methods pass, makes Android start the
                // activity without returning a result.
                activity.startActivityForResult(info.intent, requestCode);
            } catch (Exception e) {
                e.printStackTrace();
                // The maker-specific screen is tried only after the configured intent fails to
                // start.
                openVendorSettings(activity, info, requestCode);
            }
        }
    }

    // An option counts unless it is empty or the "close" option.
    private boolean isValidOption(String option) {
        return ("关闭".equals(option) || TextUtils.isEmpty(option)) ? false : true;
    }

    public boolean isHuawei() {
        return TextUtils.equals("huawei", this.manufacturer);
    }

    /**
     * Stores the new code when it differs, so a second call right away returns false. On first run
     * the stored value is empty and the method returns true.
     */
    public boolean isLanguageChanged(Context context) {
        String lang = PreferenceStore.getInstance().getString(context, "LangOs");
        String currentLang = getLanguageCode(context);
        boolean changed = true ^ TextUtils.equals(lang, currentLang);
        if (changed) {
            PreferenceStore.getInstance().putString(context, "LangOs", currentLang);
        }
        return changed;
    }

    public boolean hasCachedPermissionData(Context context) {
        String cache = PreferenceStore.getInstance().getString(context, "sp_permission_data");
        return !TextUtils.isEmpty(cache);
    }

    public boolean hasAutoPermission() {
        IntentResult intentResult = this.autoStartInfo;
        // Autostart needs a real intent, whereas hasProtectPermission also accepts a guide URL
        // alone.
        return (intentResult == null || intentResult.intent == null) ? false : true;
    }

    public boolean hasProtectPermission() {
        IntentResult intentResult = this.protectInfo;
        return intentResult != null && (intentResult.intent != null || !TextUtils.isEmpty(intentResult.guideUrl));
    }

    public boolean isVivo() {
        return TextUtils.equals("vivo", this.manufacturer);
    }

    public void log(String msg) {
        PermissionLogger permissionLogger = this.logger;
        if (permissionLogger != null) {
            permissionLogger.log(msg);
        }
    }

    /**
     * Asset keys are matched to the resolved maker without regard to case, and the first match
     * wins. With no match or a read error, the returned ConfigResult is empty rather than null.
     */
    public ConfigResult readAssetPermissionData(Context context) {
        ConfigResult resultData = new ConfigResult();
        try {
            String content = DataUtils.b(context.getAssets(), "permission");
            JSONObject jsonObject = new JSONObject(content);
            Iterator<String> iterator = jsonObject.keys();
            PermissionManager tool = getInstance();
            // resolveManufacturer is called again instead of using the field, so the current
            // closeText is applied.
            String MasterManufacture = tool.resolveManufacturer().toLowerCase();
            log("MasterManufacture:" + MasterManufacture);
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String key = iterator.next();
                if (TextUtils.equals(key.toLowerCase(), MasterManufacture)) {
                    JSONObject json = jsonObject.getJSONObject(key);
                    ConfigParser.fillConfig(context, resultData, json);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    public void loadPermissionData(Context context) {
        String responseInCache = PreferenceStore.getInstance().getString(context, "sp_permission_data");
        try {
            if (this.encodeCache) {
                // Flag 0 is Base64.DEFAULT, the same flag checkPermissionOnline uses for encoding.
                responseInCache = new String(Base64.decode(responseInCache, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An undecodable cache counts as missing, so the assets are used.
            responseInCache = null;
        }
        ConfigResult resultData = null;
        if (!TextUtils.isEmpty(responseInCache)) {
            log("responseInCache not null, init form cache");
            resultData = ConfigParser.parseConfig(context, DataUtils.a(responseInCache));
        } else {
            log("responseInCache is null, init form assets");
            resultData = readAssetPermissionData(context);
        }
        applyResponse(context, resultData);
    }

    public void resetLiveData() {
        // Posting null lets observers tell "reset" apart from true or false.
        this.guideShown.postValue(null);
        this.statusLiveData.postValue(null);
    }

    public void markAutoPermissionApplied(Context context) {
        PreferenceStore.getInstance().putBoolean(context, "has_apply_auto_permission", true);
    }

    public void markProtectPermissionApplied(Context context) {
        PreferenceStore.getInstance().putBoolean(context, "has_apply_protect_permission", true);
    }

    public void setShouldPromptBeforeSettings(boolean shouldPromptBeforeSettings) {
        this.shouldPromptBeforeSettings = shouldPromptBeforeSettings;
    }

    public void setOverseasMode(boolean overseasMode) {
        this.overseasMode = overseasMode;
    }

    public void setStateListener(PermissionStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setChannel(String channel) {
        // The host cache is keyed by channel, so it is cleared so that the next getHost builds the
        // key from the new channel.
        HostConfig.getInstance().clearCache();
        this.channel = channel;
    }

    public void setLastCheckTime(Context context, long time) {
        // Memory and preferences are both updated, so getLastCheckTime stays in step without
        // reading the preferences again.
        this.lastCheckTime = Long.valueOf(time);
        PreferenceStore.getInstance().putLong(context, "LastCheckTime", time);
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public void setLogger(PermissionLogger logger) {
        this.logger = logger;
    }

    public void setEncodeCache(boolean encodeCache) {
        this.encodeCache = encodeCache;
    }

    public void setCheckOncePerDay(boolean checkOncePerDay) {
        this.checkOncePerDay = checkOncePerDay;
    }

    public void requestAutoPermission(Activity activity) {
        IntentResult autoStart = this.autoStartInfo;
        // -1 asks for no activity result. The "applied" flag is saved even when autoStartInfo is
        // null and nothing opens.
        launchPermissionPage(activity, autoStart, -1);
        markAutoPermissionApplied(activity);
    }

    public void requestProtectPermission(Activity activity) {
        IntentResult protectInfo = this.protectInfo;
        // Same flow as requestAutoPermission, applied to the battery protection entry.
        launchPermissionPage(activity, protectInfo, -1);
        markProtectPermissionApplied(activity);
    }

    /**
     * Makes a network call on the calling thread; in the shown code it is reached from the worker
     * thread in initPermissionInBackground. Only a 200 code saves the time, stores the cache and
     * applies the new data; any other code keeps the current intents.
     */
    public void checkPermissionOnline(Context context, String language) {
        log("checkPermissionOnline");
        this.language = language;
        String pkgName = context.getPackageName();
        // The request uses customPackageName when it is set and the app's own package otherwise.
        PermissionRequest request = new PermissionRequest(context, TextUtils.isEmpty(this.customPackageName) ? pkgName : this.customPackageName, getAppLabel(context), language);
        String responseData = NetworkRequester.fetchPermissionData(context, request);
        ConfigResult resultData = ConfigParser.parseConfig(context, DataUtils.a(responseData));
        if (resultData.code == 200) {
            setLastCheckTime(context, System.currentTimeMillis());
            if (this.encodeCache) {
                try {
                    // The raw response is stored, not the parsed result, so loadPermissionData
                    // parses it again on the next start.
                    responseData = Base64.encodeToString(responseData.getBytes(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            PreferenceStore.getInstance().putString(context, "sp_permission_data", responseData);
            onlineCheckResult.postValue(true);
            applyResponse(context, resultData);
        } else {
            onlineCheckResult.postValue(false);
        }
    }

    public String getAppLabel(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        if (stringId == 0) {
            // With no label resource the manifest label is the literal text in nonLocalizedLabel.
            return applicationInfo.nonLocalizedLabel.toString();
        }
        return context.getString(stringId);
    }

    public IntentResult getAutoStartInfo() {
        return this.autoStartInfo;
    }

    // Picks the helper for the device maker; falls back to the default helper when none fits.
    public AutostartHelper createManufacturerHandler(Context context, ConfigResult data) {
        AutostartHelper specific = null;
        // With the default closeText, isValidOption returns false and the maker switch runs. Any
        // other non-empty value selects ModeBasedHelper for every device.
        if (isValidOption(closeText)) {
            return new ModeBasedHelper(data, closeText);
        }
        String str = this.manufacturer;
        switch (str) {
            case "huawei":
                specific = new HuaweiHelper(data);
                break;
            case "lenovo":
                specific = new LenovoHelper(data);
                break;
            case "xiaomi":
                specific = new DefaultSettingsLauncher(data);
                break;
            case "motorola":
                specific = new PairedIntentHelper(data);
                break;
            case "zte":
                specific = new SimpleSettingsLauncher(data);
                break;
            case "oppo":
                specific = new OppoRomHelper(data);
                break;
            case "sony":
                specific = new SonyHandler(data);
                break;
            case "vivo":
                specific = new VivoSettingsLauncher(data);
                break;
            case "meizu":
                specific = new PackageExtraHelper(data);
                break;
            case "nokia":
                specific = new DualIntentHelper(data);
                break;
            case "samsung":
                specific = new SamsungHelper(data);
                break;
            case "infinix":
                specific = new SingleIntentHelper(data);
                break;
            default:
                break;
        }
        // A maker helper that reports it cannot handle this device is dropped, so the default
        // helper is used.
        if (specific != null && specific.isSupported(context)) {
            return specific;
        }
        return new BaseAutostartHelper(data);
    }

    public Locale getSystemLocale(Context context) {
        try {
            // API 24 added locale lists; the first entry is the main system locale. Any failure
            // gives English.
            if (Build.VERSION.SDK_INT >= 24) {
                return Resources.getSystem().getConfiguration().getLocales().get(0);
            }
            return Resources.getSystem().getConfiguration().locale;
        } catch (Throwable e) {
            e.printStackTrace();
            return Locale.ENGLISH;
        }
    }

    public PermissionStateListener getStateListener() {
        return this.stateListener;
    }

    public String getChannel() {
        return this.channel;
    }

    public long getLastCheckTime(Context context) {
        if (this.lastCheckTime == null) {
            // Read once from preferences; a missing value is taken as 0, meaning never checked.
            this.lastCheckTime = Long.valueOf(PreferenceStore.getInstance().getLong(context, "LastCheckTime"));
        }
        return this.lastCheckTime.longValue();
    }

    public String getHomePackageName(Context context) {
        try {
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.HOME");
            ResolveInfo resolveInfo = context.getApplicationContext().getPackageManager().resolveActivity(intent, 0);
            // A result from the "android" package means no single launcher is set (the system
            // chooser answered), so null is returned.
            if (resolveInfo.activityInfo != null && !resolveInfo.activityInfo.packageName.equals("android")) {
                return resolveInfo.activityInfo.packageName;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public PermissionCallback getCallback() {
        return this.callback;
    }

    public String readManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        // Some devices report "unknown" as the maker, so the brand is used instead.
        if ("unknown".equals(manufacturer)) {
            manufacturer = Build.BRAND;
        }
        if (isValidOption(closeText)) {
            // Any closeText other than the close option makes every device count as oppo.
            manufacturer = "oppo";
        }
        return !TextUtils.isEmpty(manufacturer) ? manufacturer.toLowerCase(Locale.ENGLISH) : "";
    }

    public String resolveManufacturer() {
        String manufacturer = readManufacturer();
        // Exact names are mapped for realme and blackshark, and substrings for the others. For
        // example "hmd global" becomes "nokia" and "tecno mobile" becomes "infinix".
        if (TextUtils.equals("realme", manufacturer)) {
            manufacturer = "oppo";
        } else if (TextUtils.equals("blackshark", manufacturer)) {
            manufacturer = "xiaomi";
        } else if (manufacturer.contains("hmd")) {
            manufacturer = "nokia";
        } else if (manufacturer.contains("infinix") || manufacturer.contains("tecno")) {
            manufacturer = "infinix";
        }
        return manufacturer;
    }

    public String getLanguageCode(Context context) {
        String lang = "en";
        try {
            Locale lll = getSystemLocale(context);
            lang = lll.getLanguage();
            // For these languages the country is added. For example Chinese in China gives
            // "zh_CN", while German gives just "de".
            if (TextUtils.equals("zh", lll.getLanguage()) || TextUtils.equals("pt", lll.getLanguage()) || TextUtils.equals("in", lll.getLanguage()) || TextUtils.equals("bn", lll.getLanguage())) {
                return lang + "_" + lll.getCountry();
            }
            return lang;
        } catch (Exception e) {
            return lang;
        }
    }

    public IntentResult getProtectInfo() {
        return this.protectInfo;
    }

    public boolean openVendorSettings(Activity activity, IntentResult errorInfo, int requestCode) {
        try {
            // Only permissionType 2 is handled; every other type returns false straight away.
            if (errorInfo.permissionType == 2) {
                if (getInstance().isHuawei()) {
                    Intent intent = new Intent();
                    intent.setClassName("com.android.settings", "com.android.settings.Settings$AppAndNotificationDashboardActivity");
                    if (SystemUtils.canResolveIntent(activity, intent)) {
                        // -1 means no result is wanted, so a plain startActivity is used.
                        if (requestCode != -1) {
                            activity.startActivityForResult(intent, requestCode);
                        } else {
                            activity.startActivity(intent);
                        }
                    }
                    // Returns true once the Huawei branch is taken, whether or not the intent
                    // resolved and started.
                    return true;
                } else if (getInstance().isVivo()) {
                    Intent intent2 = new Intent();
                    intent2.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                    intent2.putExtra("packagename", activity.getApplication().getPackageName());
                    if (SystemUtils.canResolveIntent(activity, intent2)) {
                        if (requestCode != -1) {
                            activity.startActivityForResult(intent2, requestCode);
                        } else {
                            activity.startActivity(intent2);
                        }
                    }
                    // As with Huawei, true is returned even when the vivo screen cannot be
                    // resolved.
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isOverseas() {
        // Both the flag and an exact "en" language are needed; "en_US" would not match.
        return this.overseasMode && TextUtils.equals("en", this.language);
    }

    public void initPermission(Context context, String language, PermissionCallback finalCallback) {
        boolean isLongOsChanged = isLanguageChanged(context);
        log("initPermission, isLongOsChanged:" + isLongOsChanged);
        startInitAsync(context, language, isLongOsChanged, finalCallback);
    }

    public void startInitAsync(final Context context, final String language, final boolean isLongOsChanged, final PermissionCallback finalCallback) {
        final boolean isNetAvailable = SystemUtils.isNetworkConnected(context);
        log("initPermission, isNetAvailable:" + isNetAvailable);
        this.language = language;
        // Loading is skipped only when the language is unchanged, both intents are already loaded,
        // and there is no network or the last check was today. Example: a second call on the same
        // day with loaded intents does nothing.
        if (isLongOsChanged || this.overlayInfo == null || this.bgRunInfo == null || isNetAvailable && !ConfigParser.isSameDay(System.currentTimeMillis(), getLastCheckTime(context))) {
            // Work is moved off the caller's thread because checkPermissionOnline blocks on the
            // network.
            new Thread(() -> initPermissionInBackground(context, finalCallback, isNetAvailable, isLongOsChanged, language)).start();
        } else {
            log("Do not repeat init permission");
        }
    }

    public boolean isProtectEnabled() {
        // Besides having an entry, the protect intent must have code -1.
        return hasProtectPermission() && this.protectInfo.code == -1;
    }

    public boolean isBatteryOptimizationIgnored(Context context) {
        // True here means there is nothing to request: no context, no protect entry, or a release
        // before API 23, which added battery optimization exemptions.
        if (context == null || !hasProtectPermission() || Build.VERSION.SDK_INT < 23) {
            return true;
        }
        try {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService("power");
            return pm != null && pm.isIgnoringBatteryOptimizations(context.getApplicationContext().getPackageName());
        } catch (Exception e) {
            // A failed power service query is reported as not exempt.
            return false;
        }
    }

    /**
     * Values every guide page gets: the device maker, the system language and the channel.
     */
    public JSONObject getCommonParams(Context context) {
        JSONObject params = new JSONObject();
        try {
            params.put("manufacturer", this.manufacturer);
            params.put("lang", getLanguageCode(context));
            params.put("channel", this.channel);
        } catch (JSONException e) {
            // A failed put is only printed, so the object may lack later keys.
            e.printStackTrace();
        }
        return params;
    }

    public GuideParams getExtraParams() {
        return this.extraParams;
    }

    /**
     * Called by launchPermissionPage for code -2 guides when no WebView is available.
     */
    interface SettingsCallback {
        void onOpenSettings(Activity activity);
    }
}
