/*
 * Process-wide singleton that loads one native banner at a time through a WaterfallAdLoader and
 * places the loaded view into a caller's container. loadAd keeps weak references to the activity
 * and container, builds an AdLoadRequest of ad items tagged with a layout-direction flag, starts
 * the loader and records an AdSlot. The request's listener then calls showAd, which moves the view
 * into the container and themes it. The slots list records which activity each loader belongs to,
 * so a destroyed activity can release its loaders, and pause and resume are forwarded to the
 * current loader.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ads3.WaterfallAdLoader;

import app.listing.ItemListFactory;
import app.strings.ObfuscatedStrings;
import app.lifecycle.TextDecoder;
import app.util.LocaleUtils;
import app.util.OptionCatalog;
import app.util.StepUtils;

import adconfig.AdLoadRequest;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;

import app.font.FontProvider;

import adlistener.AdEventListener;

import popup.ListPopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.SplashActivity;

import app.workout2.ThemeMode;
import app.workout2.ThemeUtils;

public class NativeBannerAdManager {
    private static final String TAG = TextDecoder.decode("EmQHPhF0G2wg", "testflag");
    /**
     * Created lazily by getInstance and nulled by destroy, so the next getInstance builds a fresh
     * manager.
     */
    private static NativeBannerAdManager instance;

    /**
     * One entry per load, each pointing at the loader that load started; entries are pruned per
     * activity or all at once.
     */
    private List<AdSlot> slots = new ArrayList<>();

    /**
     * The request is reused across loads: it is created once with the listener and cleared before
     * each new batch of items.
     */
    private AdLoadRequest adBatch;

    private WaterfallAdLoader adLoader;

    /**
     * True while a load is in flight or a loaded view is waiting to be shown; it blocks new loads
     * unless loadFailed is set.
     */
    private boolean loading;

    /**
     * Set by the click callback; when it is set, the next loadAd starts a load even while loading
     * is true.
     */
    public boolean loadFailed;

    /**
     * Weak references, so that this long-lived manager does not keep the screen's container, the
     * ad view or the activity alive.
     */
    private WeakReference<ViewGroup> containerRef;

    private WeakReference<View> adViewRef;

    private WeakReference<Activity> activityRef;

    /**
     * Set on pause, not on resume, and cleared on resume; onAdLoaded reads it together with
     * resumedActivityName.
     */
    private boolean resumed = false;

    private String resumedActivityName = "";

    private String currentActivityName;

    /**
     * Puts an int under one decoded key into each item's extras: 0 for right-to-left layouts and 1
     * otherwise. Null items and items without a config or extras are skipped, and a null or empty
     * list or a null activity does nothing.
     */
    private void putDeviceFlags(Activity activity, ArrayList<AdItem> customAdItems) {
        if (customAdItems == null || customAdItems.size() <= 0 || activity == null) {
            return;
        }
        for (AdItem config : customAdItems) {
            if (config == null) {
                continue;
            }
            AdConfig adConfig = config.getConfig();
            if (adConfig == null || adConfig.getExtras() == null) {
                continue;
            }
            boolean rtl = LocaleUtils.isRtlLayout(activity);
            if (rtl) {
                adConfig.getExtras().putInt(TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag"), 0);
            } else {
                adConfig.getExtras().putInt(TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag"), 1);
            }
        }
    }

    /**
     * Makes the ad lines of a BaseAdActivity visible; other activities are left unchanged.
     */
    private void notifyActivityAdClosed(Activity activity) {
        if (activity != null) {
            if (activity instanceof BaseAdActivity) {
                BaseAdActivity baseAdActivity = (BaseAdActivity) activity;
                baseAdActivity.setAdLinesVisible(true);
            }
        }
    }

    private void clearContainerRef() {
        if (containerRef != null) {
            containerRef = null;
        }
    }

    private void clearViewRef() {
        if (adViewRef != null) {
            adViewRef = null;
        }
    }

    /**
     * Detaches every slot's loader from the activity and empties the list. An exception is
     * printed, ends the loop and skips the clear.
     */
    private void releaseSlots(Activity activity) {
        if (slots != null && slots.size() > 0) {
            try {
                Iterator<AdSlot> iterator = slots.iterator();
                while (iterator.hasNext()) {
                    AdSlot slot = iterator.next();
                    slot.loader.releaseActivity(activity);
                    slot.loader = null;
                    slot.activityName = null;
                }
                slots.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static NativeBannerAdManager getInstance() {
        if (instance == null) {
            instance = new NativeBannerAdManager();
        }
        return instance;
    }

    /**
     * Returns true once a live container and a still-referenced view exist; the view is moved into
     * the container and styled from the current theme. The view reference and the loading flag are
     * cleared even if the container was collected in between, so each loaded view is placed at
     * most once.
     */
    public boolean showAd() {
        if (hasContainer() && adViewRef != null && adViewRef.get() != null) {
            ViewGroup container = containerRef.get();
            if (container != null) {
                container.removeAllViews();
                View adView = adViewRef.get();
                if (adView != null) {
                    ViewGroup parentView = (ViewGroup) adView.getParent();
                    if (parentView != null) {
                        // A view can have only one parent, so its old parent is emptied before the
                        // view is added here.
                        parentView.removeAllViews();
                    }
                    container.addView(adView);
                    if (activityRef != null && activityRef.get() != null) {
                        Activity activity = activityRef.get();
                        TextView tvTitle = adView.findViewById(R.id.ad_title_textview);
                        TextView tvBody = adView.findViewById(R.id.ad_describe_textview);
                        View bgView = adView.findViewById(R.id.ad_banner_layout_root);
                        ThemeUtils.Companion theme = ThemeUtils.Companion;
                        ThemeMode themeMode = theme.getCurrentTheme(activity);
                        if (tvTitle != null) {
                            tvTitle.setTypeface(FontProvider.getInstance().getTitleTypeface(activity));
                            tvTitle.setTextColor(ContextCompat.getColor(activity, theme.getPlanItemColor(themeMode)));
                        }
                        if (tvBody != null) {
                            tvBody.setTypeface(FontProvider.getInstance().getBodyTypeface(activity));
                            tvBody.setTextColor(ContextCompat.getColor(activity, theme.getPlanItemColor(themeMode)));
                        }

                        if (bgView != null) {
                            bgView.setBackgroundResource(theme.getSurfaceColor(themeMode));
                        }

                        if (activity instanceof BaseAdActivity) {
                            notifyActivityAdClosed(activity);
                            BaseAdActivity baseActivity = (BaseAdActivity) activity;
                            // Records the show time in elapsed-realtime milliseconds; the helper
                            // is restarted only if the activity is not finishing.
                            baseActivity.lastAdTime = SystemClock.elapsedRealtime();
                            if (baseActivity.adHelper != null && !baseActivity.isFinishing()) {
                                if (adLoader != null) {
                                    adLoader.onResume();
                                }
                                baseActivity.adHelper.restart();
                            }
                        }
                    }
                    // Caches the container height for popups, asynchronously.
                    ListPopup.cacheAdHeightAsync(container);
                }
            }
            clearViewRef();
            loading = false;
            return true;
        }
        return false;
    }

    public void showAdIfReady() {
        showAd();
    }

    public boolean tryShowAd() {
        return showAd();
    }

    /**
     * Releases the slots, detaches and clears the request, drops every reference and nulls the
     * singleton, so the next getInstance returns a manager with empty state.
     */
    public void destroy(Activity activity) {
        releaseSlots(activity);
        if (adBatch != null) {
            adBatch.setListener(null);
            adBatch.clear();
            adBatch = null;
        }
        clearViewRef();
        clearContainerRef();
        if (activityRef != null) {
            activityRef = null;
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Removes only active slots whose hash matches this activity. Slots added by loadAd stay
     * inactive until updateSlotsForActivity marks them, so they are not released here.
     */
    public void releaseSlotsForActivity(Activity activity) {
        if (slots != null && slots.size() > 0 && activity != null) {
            int hashCode = activity.hashCode();
            List<AdSlot> deleteSlots = new ArrayList<>();
            for (AdSlot slot : slots) {
                if (slot.active && hashCode == slot.activityHash) {
                    deleteSlots.add(slot);
                }
            }
            if (deleteSlots.size() > 0) {
                slots.removeAll(deleteSlots);
                try {
                    for (AdSlot slot : deleteSlots) {
                        // Slots leave the list before their loaders are released, so an exception
                        // here still leaves them out of the list.
                        slot.loader.releaseActivity(activity);
                        slot.activityName = null;
                        slot.loader = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deleteSlots.clear();
            }
        }
    }

    /**
     * Walks the slots from newest to oldest. For slots that match this activity's name and hash,
     * the newest is rebound to the current loader and marked active, and the older matches are
     * removed and released. Any other slot that holds the current loader is reassigned to this
     * activity. Example: with three matching slots, the last one is kept and the two earlier ones
     * are released.
     */
    public void updateSlotsForActivity(Activity activity) {
        if (slots != null && slots.size() > 0 && activity != null) {
            String activityName = activity.getClass().getSimpleName();
            int hashCode = activity.hashCode();
            List<AdSlot> deleteSlots = new ArrayList<>();
            int count = 0;
            for (int i = slots.size() - 1; i >= 0; i--) {
                AdSlot slot = slots.get(i);
                if (activityName.equals(slot.activityName) && hashCode == slot.activityHash) {
                    count++;
                    if (1 == count) {
                        slot.activityName = activityName;
                        // Identity comparison: the old loader is released only when it is a
                        // different object from the current one.
                        if (slot.loader != adLoader) {
                            slot.loader.releaseActivity(activity);
                            slot.loader = null;
                        }
                        slot.loader = adLoader;
                        slot.activityHash = hashCode;
                        slot.active = true;
                    }
                    if (count > 1) {
                        deleteSlots.add(slot);
                    }
                } else {
                    if (adLoader == (slot.loader)) {
                        slot.activityName = activityName;
                        slot.activityHash = hashCode;
                        slot.active = true;
                    }
                }
            }
            if (deleteSlots.size() > 0) {
                slots.removeAll(deleteSlots);
                try {
                    for (AdSlot slot : deleteSlots) {
                        slot.loader.releaseActivity(activity);
                        slot.activityName = null;
                        slot.loader = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                deleteSlots.clear();
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasContainer() {
        return containerRef != null && containerRef.get() != null;
    }

    /**
     * True only while a load is pending and no click has set loadFailed.
     */
    public boolean canShowAd() {
        return !loadFailed && isLoading();
    }

    /**
     * Refreshes the weak references when the container or activity has changed, then starts a load
     * unless one is already pending. Returns false when a load is in flight, or when ads are
     * removed and loadFailed is not set; returns true once a new load has started.
     */
    public boolean loadAd(Activity activity, ViewGroup container) {
        if (containerRef == null || containerRef.get() != container) {
            if (containerRef != null) {
                containerRef = null;
            }
            containerRef = new WeakReference<>(container);
        }
        if (activityRef == null || activityRef.get() != activity) {
            if (activityRef != null) {
                activityRef = null;
            }
            activityRef = new WeakReference<>(activity);
        }
        if (loadFailed || !isLoading()) {
            String language = null;
            // After a failed load the ads-removed check is skipped.
            if (!loadFailed && StepUtils.isAdsRemoved(activity)) {
                return false;
            }
            loading = true;
            // The listener is attached only when the request is first created, so later loads
            // reuse the same callbacks.
            if (adBatch == null) {
                AdEventListener listener = new AdEventListener() {
                    @Override
                    public void onAdFailed(AdError exception) {
                        // A failure whose text contains one decoded marker keeps loading set,
                        // which blocks later loads; any other failure clears the flag so that
                        // loadAd can retry.
                        if (exception != null && !TextUtils.isEmpty(exception.toString())
                                && exception.toString().contains(TextDecoder.decode("SSAYbxNkSWIbcw5uA3McIAZkcw==", "testflag"))) {
                            return;
                        } else {
                            loading = false;
                        }
                    }

                    @Override
                    public void onAdLoaded(Context context, View view, AdInfo2 adInfo) {
                        // The view is kept even when it cannot be shown yet, so a later showAd
                        // call can still place it.
                        adViewRef = new WeakReference<>(view);
                        if (activityRef != null && (activityRef.get() != null)) {
                            Activity activity = activityRef.get();
                            // A banner that arrives while the splash screen is the target is not
                            // shown, and both references are dropped so the splash screen is not
                            // held.
                            if (activity instanceof SplashActivity) {
                                if (containerRef != null) {
                                    containerRef = null;
                                }
                                if (activityRef != null) {
                                    activityRef = null;
                                }
                                return;
                            } else if (context instanceof Activity) {
                                if (activityRef != null && (activityRef.get() != null) && !StepUtils.isAdsRemoved(activityRef.get())) {
                                    if (activityRef != null) {
                                        Activity realActivity = activityRef.get();
                                        if (realActivity != null) {
                                            currentActivityName = realActivity.getClass().getSimpleName();
                                        }
                                        // Because && binds tighter than ||, the ad is shown when
                                        // no pause was recorded, when the paused activity differs
                                        // from the current one, or when the current activity has
                                        // one decoded name, a banner refresh is pending and the
                                        // banner should be shown.
                                        if (!resumed || !resumedActivityName.equals(currentActivityName) || currentActivityName.equals(TextDecoder.decode("PmEdbjNjHWkYaRN5", "testflag")) && MainActivity.bannerRefreshPending && StepUtils.shouldShowBannerAd(activity)) {
                                            if (containerRef != null && (containerRef.get() != null)) {
                                                showAdIfReady();
                                                // After the view is shown, the slots are rebound so
                                                // the current loader is tracked under this activity.
                                                updateSlotsForActivity(activity);
                                                loading = false;
                                            }
                                        }
                                    }

                                }
                            }
                        }

                    }

                    @Override
                    public void onAdClicked(Context context, AdInfo2 exception) {
                        loading = false;
                        loadFailed = true;
                    }
                };
                adBatch = new AdLoadRequest(listener);
            }

            // A language summary is passed to the item factory only when the override switch is
            // on; otherwise it stays null.
            if (ObfuscatedStrings.overrideEnabled) {
                language = OptionCatalog.getSummary(TextDecoder.decode("lrrh6fGojLDh5eqh", "testflag"));
            }

            // Items from the previous load are cleared before the new ones are added.
            if (adBatch.size() > 0) {
                adBatch.clear();
            }
            ArrayList<AdItem> customAdItems = ItemListFactory.loadVariantDefault(activity, R.layout.ad_native_banner, language, StepUtils.sNewUserForAdId);
            putDeviceFlags(activity, customAdItems);
            adBatch.addAll(customAdItems);
            adLoader = new WaterfallAdLoader();
            // Uses the activity from the weak reference, which was set to this activity above.
            adLoader.load(activityRef.get(), adBatch);
            loadFailed = false;
            // Each load adds a new inactive slot; updateSlotsForActivity later removes duplicates
            // and activates it.
            AdSlot slot = new AdSlot();
            slot.loader = adLoader;
            if (activity != null) {
                slot.activityName = activity.getClass().getSimpleName();
                slot.activityHash = activity.hashCode();
            }
            slots.add(slot);
            return true;
        }
        return false;
    }

    /**
     * Releases this activity's active slots, and drops the activity and container references only
     * when they belong to this activity.
     */
    public void onActivityDestroyed(Activity activity) {
        releaseSlotsForActivity(activity);
        if (activityRef != null && activityRef.get() != null) {
            Activity realActivity = activityRef.get();
            if (realActivity == activity) {
                activityRef.clear();
                activityRef = null;
                if (containerRef != null && (containerRef.get() != null)) {
                    containerRef = null;
                }
            }
        }
    }

    /**
     * Pauses the loader and records which activity paused, but only when a loader and a live
     * container exist.
     */
    public void onActivityPaused(Activity activity) {
        if (activity != null && adLoader != null && hasContainer()) {
            adLoader.onPause();
            resumed = true;
            resumedActivityName = activity.getClass().getSimpleName();
        }
    }

    /**
     * The pause marker is cleared on every resume, even when there is no loader or container to
     * resume.
     */
    public void onActivityResumed(Activity activity) {
        resumed = false;
        if (activity != null && adLoader != null && hasContainer()) {
            adLoader.onResume();
        }
    }
}
