/*
 * Builds, filters and ranks a list of promoted apps from a JSON config held by FeatureFlags, hands
 * out one of them, and records the user's response in preferences keyed per package. loadVisible
 * parses the config through loadApps, drops entries that isAvailable rejects, and sorts by
 * priority. getNextApp keeps the first result behind a weak reference and a static initialized
 * flag until reset clears both and recycles the cached bitmaps. markOpened, checkTiming and
 * checkLaunchCount drive each promo's lastRequestTime and lastReminderTime and raise a stored
 * launch count up to 3. applyChoice ends a promo by storing -1 or -2 under the same key.
 * ImageLoader decodes images on a worker thread into a static cache guarded by LOCK.
 */
package app.steps2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import app.lifecycle.TextDecoder;
import app.strings.ObfuscatedStrings;
import app.featureflag.DateUtils;
import flags.FeatureFlags;
import app.telemetry.IntentUtil;
import app.util.EventLogger;
import app.util.StepUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Promos sort in ascending priority through compareTo, so after Collections.sort the entry with
 * the smallest priority comes first.
 */
public class AppPromo implements Comparable<AppPromo>{
    /**
     * Package names that isAvailable compares against pkg to add one extra condition for those
     * promos.
     */
    public static final String CHECK_NIGHT_PACKAGE 			= TextDecoder.decode("EG8ZLhd5DGYHbBNlFC4BaQBoRW1dZDouFmwQZR9pE2gHZh1sBmVy", "testflag");
    public static final String CHECK_SETTING_A_PACKAGE 		= TextDecoder.decode("EG8ZLgJvGXUCYRVhFnBBcAJyWG9WYz5sEW4BYXI=", "testflag");
    public static final String CHECK_SETTING_B_PACKAGE 		= TextDecoder.decode("H28HZQVlAGcGdEl3A2kIaBNsXnNBLihvBmsKdQcuEmkHbhFzcw==", "testflag");
    public static final String CHECK_SETTING_C_PACKAGE 		= TextDecoder.decode("EXUAdB1jAnMZbxVrCXUbLg9pQXNFby1rG3URc11mG3IEbxllHC4FZQl3CHINbxp0", "testflag");
    public static final String CHECK_SETTING_D_PACKAGE 		= TextDecoder.decode("EmIHdx1yAm8bdEliA2wDeQFhRXddcjRvAXRLdxJpB3QEbwZrHXUdLg9iA28LaQFhC3decllvKnQ=", "testflag");

    /**
     * isAvailable shows a promo with this package only when hasEnoughScore passes.
     */
    public static final String CHECK_THRESHOLD_PACKAGE 		= TextDecoder.decode("EG8ZLhxvG3QGcAZyDS4Lcg5uWndTdDpy", "testflag");
    /**
     * When isPromoEnabled is true, loadApps keeps only config entries whose package equals this
     * value.
     */
    public static final String SPECIAL_PACKAGE 				= TextDecoder.decode("BGEYaxtuDi4ZZQ5nDnQDbxRzH3dTbDQuAHIEYxhlcg==", "testflag");
    // link = LINK_PREFIX + package + LINK_SUFFIX
    public static final String LINK_PREFIX 			= TextDecoder.decode("G3QAcAE6Ri8ebAZ5SGcAbwBsVC5RbzIvB3QKchYvFXADc1tkF3QIaQJzWGkCPQ==", "testflag");
    /**
     * Appended after pkg in openLink to form the address the intent opens.
     */
    public static final String LINK_SUFFIX 			= TextDecoder.decode("VXIRZhdyG2UcPRJ0C18cbxJyUmUXMxtQEWQKbRZ0EXJBJUY2B3QEXwNlA2kTbUozI3RUeEYx", "testflag");

    /**
     * Set by the first getNextApp call so that later calls return null without reloading; only
     * reset clears it.
     */
    private static boolean initialized = false;
    /**
     * Zero-length array used only as a monitor, guarding every access to bitmapCache in this file.
     */
    private static final byte[] LOCK = new byte[0];

    /**
     * Weak, so the chosen promo can be collected. Once that happens, getNextApp returns the
     * cleared reference's null until reset.
     */
    private static WeakReference<AppPromo> instanceRef = null;
    /**
     * Keyed by image file path; a value may be null or recycled, and each reader here checks for
     * both.
     */
    public static Map<String, Bitmap> bitmapCache = new HashMap<>();

    /**
     * Preference key made of a fixed prefix plus pkg. It holds the launch count 0..3, or -1 after
     * dismiss, or -2 after openLink, and it also labels logged events.
     */
    private final String tagKey;
    public final String pkg;
    public final String imagePath;
    public final String description;
    public final String actionText;
    /**
     * Copied from isPromoEnabled when loadApps builds the promo.
     */
    public boolean enabled = false;
    /**
     * Comes from the priority JSON, or is 100 plus the config index when the package is absent
     * there.
     */
    private int priority;

    /**
     * Set by applyChoice after either outcome.
     */
    public boolean shown;
    /**
     * -2 right after getNextApp, -1 after a cancelled launch, 0 when idle, otherwise the time in
     * milliseconds of the last open request.
     */
    public long lastRequestTime;
    /**
     * -1 at first. Set to the current time when a launch is counted or when checkTiming renews
     * after 10 minutes.
     */
    public long lastReminderTime;

    public AppPromo(String pkg, String imagePath, String description, String actionText) {
        this.pkg = pkg;
        this.imagePath = imagePath;
        this.description = description;
        this.actionText = actionText;
        this.tagKey = TextDecoder.decode("MnAELQ==", "testflag") + pkg;
    }

    /**
     * configText must be a JSON array of objects, and priorityText a JSON object that maps package
     * to int. If priorityText fails to parse, the entries read before the error stay in the map.
     * If configText fails partway, the promos built before the bad entry are still returned.
     * Installed packages are skipped. Example: a missing-priority entry at index 2 gets priority
     * 102, so any explicit priority below 100 ranks ahead of it.
     */
    public static ArrayList<AppPromo> loadApps(Context context, String configText, String priorityText) {
        ArrayList<AppPromo> apps = new ArrayList<>();

        Map<String, Integer> priorityMap = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(priorityText)) {
                JSONObject priorities = new JSONObject(priorityText);
                for (Iterator<String> it = priorities.keys(); it.hasNext(); ) {
                    String appPackage = it.next();
                    int priority = priorities.getInt(appPackage);
                    priorityMap.put(appPackage, priority);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Read once, so every promo in this load shares the same flag value.
        boolean enabled = isPromoEnabled(context);
        try {
            JSONArray array = new JSONArray(configText);
            for (int index = 0; index < array.length(); index++) {
                JSONObject config = array.getJSONObject(index);
                String pkg = config.optString(TextDecoder.decode("A2EXaxNnZQ==", "testflag"), "");
                if (!IntentUtil.isInstalled(context, pkg)) {
                    // With the flag on, only SPECIAL_PACKAGE passes. With it off, every
                    // uninstalled package does.
                    if (!enabled || SPECIAL_PACKAGE.equals(pkg)) {
                        AppPromo ap = new AppPromo(
                                pkg,
                                config.optString(TextDecoder.decode("EnAEXxtjBm4=", "testflag"), ""),
                                config.optString(TextDecoder.decode("EnAEXxxhBGU=", "testflag"), ""),
                                config.optString(TextDecoder.decode("EnAEXxZlcw==", "testflag"), ""));

                        apps.add(ap);

                        if (enabled) {
                            ap.enabled = true;
                        } else {
                            ap.enabled = false;
                        }

                        // Looked up by package; a package missing from the priority map falls back
                        // to index order.
                        Integer priority = priorityMap.get(ap.pkg);
                        if (priority != null) {
                            ap.priority = priority;
                        } else {
                            // fallback to initial order
                            ap.priority = 100 + index;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return apps;
    }

    /**
     * Synchronized on the class, like getNextApp, so a reload cannot interleave with the reset.
     * Bitmaps are recycled separately under LOCK.
     */
    public static synchronized void reset() {
        initialized = false;
        instanceRef = null;
        recycleBitmaps();
    }

    public static void recycleBitmaps() {
        synchronized (LOCK) {
            // Removes through the iterator, which avoids ConcurrentModificationException while
            // emptying the map. Each loader that runs afterwards must decode its image again.
            for (Iterator<Map.Entry<String, Bitmap>> it = bitmapCache.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Bitmap> next = it.next();
                Bitmap bm = next.getValue();
                if (bm != null) {
                    try {
                        if (!bm.isRecycled()) {
                            bm.recycle();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                it.remove();
            }
        }
    }

    public static boolean isNightTime() {
        // 8:00 PM to 8:00 AM
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Example: hour 7 gives true, hour 8 gives false, and hour 20 gives true.
        return hour >= 20 || hour < 8;
    }

    public static boolean isPluggedIn(Context context) {
        // Returns true only when StepUtils.getGender returns 1.
        return StepUtils.getGender(context) == 1;
    }

    public static boolean hasEnoughScore(Context context) {
        // Initializes today's steps first, because the check reads the static
        // StepUtils.sTodaySteps. Example: 4999 gives false, 5000 gives true.
        StepUtils.tryInitTodaySteps(context);
        return StepUtils.sTodaySteps >= 5000;
    }

    public static ArrayList<AppPromo> loadVisible(Context context) {
        ArrayList<AppPromo> apps = new ArrayList<>();

        String configText = FeatureFlags.getPersistedString(context);
        String priorityMap = FeatureFlags.getString(context, TextDecoder.decode("AGUYZi1hDXMxcBVpCXIGdHk=", "testflag"));
        // An empty config skips parsing and leaves an empty list.
        if (!configText.equals("")) {
            apps = loadApps(context, configText, priorityMap);
        }

        // Filters before sorting, through the list iterator so that removal during the walk is
        // allowed.
        for (ListIterator<AppPromo> it = apps.listIterator(); it.hasNext(); ) {
            AppPromo next = it.next();
            if (!next.isAvailable(context)) {
                it.remove();
            }
        }
        Collections.sort(apps);
        return apps;
    }

    /**
     * Only the first call after reset does any work. initialized is set before the ads checks, so
     * a result of "no promo" also sticks until reset. The promo handed out starts at
     * lastRequestTime -2, so the first markOpened only stamps the time.
     */
    public static synchronized AppPromo getNextApp(Context context) {
        if (instanceRef != null) {
            return instanceRef.get();
        }
        if (initialized) {
            return null;
        }
        initialized = true;
        AppPromo promo = null;
        if (!StepUtils.isAdsRemoved(context)) {
            if (StepUtils.shouldShowInnerAds(context)) {
                ArrayList<AppPromo> apps = loadVisible(context);
                if (apps.size() > 0) {
                    promo = apps.get(0);
                    promo.lastRequestTime = -2;
                    promo.lastReminderTime = -1;

                    instanceRef = new WeakReference<>(promo);
                    return promo;
                }
            }
        }
        return null;
    }

    public static boolean isPromoEnabled(Context context) {
        // Defaults to true when the flag is absent.
        return FeatureFlags.getBoolean(context, TextDecoder.decode("Gm4aZQBfBm4CeTh3cA==", "testflag"), true);
    }

    /**
     * skipOrOpen true dismisses and false opens the store link. Both paths store today's date
     * number under a key shared by all promos, so isAvailable hides every promo for the rest of
     * that day.
     */
    public static void applyChoice(AppPromo promo, Context context, boolean skipOrOpen) {
        if (promo != null) {
            if (skipOrOpen) {
                promo.dismiss(context);
            } else {
                promo.openLink(context);
            }

            promo.shown = true;
        }
    }

    public static void notifyShown(AppPromo promo, Context context) {
        if (promo != null) {
            // Counts a launch only if an open request is pending; see checkLaunchCount.
            promo.checkLaunchCount( context);
        }
    }

    public static void markOpened(AppPromo promo, Context context) {
        if (promo != null) {
            // Only the -2 set by getNextApp is below -1. That first call records the time, and
            // every later call goes through checkTiming.
            if (promo.lastRequestTime < -1) {
                promo.lastRequestTime = System.currentTimeMillis();
            } else {
                promo.checkTiming(context);
            }
        }
    }

    // check count of launching
    public void checkLaunchCount(Context context) {
        // Acts only when an open request is pending (lastRequestTime > 0). Example: request at t
        // and call at t+1500 gives -1 (cancelled); at t+2500 the launch is counted and
        // lastRequestTime returns to 0.
        long current = System.currentTimeMillis();
        if (lastRequestTime > 0) {
            if (lastRequestTime + 1000 * 2 < current){
                lastReminderTime = current;
                lastRequestTime = 0;
                long old = StepUtils.getLongSafe(context, tagKey, 0);
                // Stored values -1, -2 and 3 are left untouched, so a finished promo never counts
                // again and the count stops at 3.
                if (old >= 0 && old < 3) {
                    // increase launch count when it's between 0~2
                    StepUtils.saveLongPref(context, tagKey, old + 1);
                    EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lobx5vyo", "testflag"), tagKey, TextDecoder.decode("lZz95ueI", "testflag") + (old + 1), null);
                }
                // When the DEBUG flag is on, shows the count as it was before this launch.
                if (ObfuscatedStrings.DEBUG && old < 3) {
                    Toast.makeText(context, TextDecoder.decode("AGgbd1JvB2MLIUd0D20KIA==", "testflag") + old, Toast.LENGTH_SHORT).show();
                }
            } else {
                // cancelled
                lastRequestTime = -1;
            }
        }
    }

    // update request time, renewing it once 10 minutes have passed since the last reminder
    public void checkTiming(Context context) {
        // A negative value (-1 or -2) starts a new request. Otherwise the request renews only when
        // the last reminder is more than 600000 ms old; any other case sets 0, which makes
        // checkLaunchCount ignore the next call. Example: reminder at 0 and call at 600001 renews;
        // a call at 600000 gives 0.
        long current = System.currentTimeMillis();
        if (lastRequestTime < 0) {
            lastRequestTime = current;
        } else if (lastReminderTime > 0 && lastReminderTime + 1000 * 60 * 10 < current) {
            lastRequestTime = current;
            lastReminderTime = current;
        } else {
            lastRequestTime = 0;
        }

        // The event carries the stored count plus one, without saving it; saving happens in
        // checkLaunchCount.
        if (lastRequestTime != 0) {
            long old = StepUtils.getLongSafe(context, tagKey, 0);
            EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lobx5vyo", "testflag"), tagKey, TextDecoder.decode("lrHh59a6", "testflag") + (old + 1), null);
        }
    }

    @Override
    public int compareTo(AppPromo another) {
        // Negative when this promo ranks first.
        return priority - another.priority;
    }

    public void dismiss(Context context) {
        EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lobx5vyo", "testflag"), tagKey, TextDecoder.decode("EGwbc2U=", "testflag"), null);
        // -1 falls outside isAvailable's 0..2 range, so this promo is never shown again.
        StepUtils.saveLongPref(context, tagKey, -1);
        // The day number is narrowed to int before it is saved as a long.
        int nd = (int) DateUtils.getTodayDateNumber();
        StepUtils.saveLongPref(context, TextDecoder.decode("GGUNXx5hGnQxbxdfD24BZRVfUGRBXzthAGU=", "testflag"), nd);
    }

    public void openLink(Context context) {
        EventLogger.logEventWithTimestamp(context, TextDecoder.decode("lobx5vyo", "testflag"), tagKey, TextDecoder.decode("EGwdY2s=", "testflag"), null);
        // -2 also permanently hides this promo in isAvailable.
        StepUtils.saveLongPref(context, tagKey, -2);
        int nd = (int) DateUtils.getTodayDateNumber();
        StepUtils.saveLongPref(context, TextDecoder.decode("GGUNXx5hGnQxbxdfD24BZRVfUGRBXzthAGU=", "testflag"), nd);

        String uriAddress = LINK_PREFIX + pkg + LINK_SUFFIX;
        try {
            Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"), Uri.parse(uriAddress));
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Restricts the intent to one package first. If startActivity throws, for example when
            // that package cannot handle the intent, the same intent is retried through
            // StepUtils.startActivitySafe without the package restriction.
            intent.setPackage(TextDecoder.decode("EG8ZLhNuDXIBaQMuEGUBZA5uZw==", "testflag"));
            context.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();

            Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"), Uri.parse(uriAddress));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            StepUtils.startActivitySafe(context, intent);
        }
    }

    public void loadImage(ImageView imageView) {
        // The ImageLoader constructor runs on the caller's thread: it tags the view and shows a
        // cached bitmap at once, before the thread starts.
        new ImageLoader(imageView, imagePath).start();
    }

    public boolean isAvailable(Context context) {
        // Only counts 0..2 qualify. The checks then run in order, and a gated package returns its
        // gate's result directly.
        long tag = StepUtils.getLongSafe(context, tagKey, 0);
        if (tag >= 0 && tag < 3) {
            long lastChoiceDay = StepUtils.getLongSafe(context, TextDecoder.decode("GGUNXx5hGnQxbxdfD24BZRVfUGRBXzthAGU=", "testflag"), 0);
            // No choice stored yet, so the one-day gap is measured from StepUtils.getFirstUsedDate
            // instead.
            if (lastChoiceDay <= 0) {
                lastChoiceDay = StepUtils.getFirstUsedDate(context);
            }
            int nd = (int) DateUtils.getTodayDateNumber();
            // Example: a choice made today gives 0 days, so no promo shows until the next day.
            if (DateUtils.daysBetween(lastChoiceDay, nd) < 1) {
                return false;
            }

            if (IntentUtil.isInstalled(context, pkg)) {
                return false;
            }

            if (CHECK_NIGHT_PACKAGE.equals(pkg)) {
                return isNightTime();
            }

            if (CHECK_SETTING_A_PACKAGE.equals(pkg) || CHECK_SETTING_B_PACKAGE.equals(pkg) || CHECK_SETTING_C_PACKAGE.equals(pkg) || CHECK_SETTING_D_PACKAGE.equals(pkg)) {
                return isPluggedIn(context);
            }

            if (CHECK_THRESHOLD_PACKAGE.equals(pkg)) {
                return hasEnoughScore(context);
            }

            return true;
        }
        return false;
    }

    /**
     * Uses one thread per request. The view's tag holds the latest requested path, so an older
     * load finishing late will not replace a newer image.
     */
    public static class ImageLoader extends Thread {
        final WeakReference<ImageView> imageRef;
        final String path;
        final boolean cached;

        public ImageLoader(ImageView imageView, String path) {
            this.imageRef = new WeakReference<>(imageView);
            imageView.setTag(path);
            this.path = path;

            // Reads the cache under LOCK, because recycleBitmaps may be clearing it on another
            // thread.
            synchronized (LOCK) {
                Bitmap bitmap = bitmapCache.get(path);
                if (bitmap != null && !bitmap.isRecycled()) {
                    // immediately show cached image
                    cached = true;
                    imageView.setImageBitmap(bitmap);
                } else {
                    cached = false;
                }
            }
        }

        @Override
        public void run() {
            // A cached image was already set in the constructor, so nothing else is done.
            if (!cached) {
                synchronized (LOCK) {
                    Bitmap bitmap = bitmapCache.get(path);
                    if (bitmap == null || bitmap.isRecycled()) {
                        bitmap = null;
                    }
                    if (bitmap == null) {
                        try {
                            // Decoding happens while LOCK is held, so other loaders and
                            // recycleBitmaps wait. decodeFile returns null for an unreadable file;
                            // that null is cached, and later lookups treat it as absent and retry.
                            bitmap = BitmapFactory.decodeFile(path);
                            bitmapCache.put(path, bitmap);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                final ImageView imageView = imageRef.get();
                // The view has been collected, so there is nothing to post to.
                if (imageView == null) {
                    return;
                }
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageView imageView2 = imageRef.get();
                        // Skips the update if the view has since been given another path.
                        if (imageView2 != null && path.equals(imageView2.getTag())) {
                            try {
                                synchronized (LOCK) {
                                    Bitmap bitmap = bitmapCache.get(path);
                                    if (bitmap != null) {
                                        imageView2.setImageBitmap(bitmap);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }
}
