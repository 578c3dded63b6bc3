/*
 * Hosts a single content fragment, chosen by an integer container type carried in the launching
 * intent, and acts on that fragment's events: it sets the toolbar title and background, finishes,
 * and runs a purchase flow. launch and putPayload write the type and a payload whose form depends
 * on the type. onCreate reads them back, builds the fragment with its arguments, inflates the
 * layout, sets up the toolbar, commits the fragment and registers a local broadcast receiver. For
 * type 7, slotMode picks a group of AdSlot and AdPlacement fields, and ShowOnceTracker marks are
 * recorded at three points: on open, when a purchase starts (event 289) and on purchase success.
 * onDestroy releases the purchase manager and unregisters the receiver, and for non-premium users
 * closing type 5 it may start a 24-hour window and open a type 7 dialog.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.billing2.PurchaseManager;
import app.billing2.SkuCatalog;
import app.fragment.BaseFragment;
import app.lifecycle.TextDecoder;
import app.music.BaseStretchFragment;
import app.music.CompareResultFragment;
import app.music.PayDoneFragment;
import app.music.PlanListFragment;
import app.music.PlanListFragment2;
import app.music.PlanListFragment3;
import app.music.SettingsFragment;
import app.music.StretchDoneFragment;
import app.music.StretchFinishConfirmFragment;
import app.music.StretchIntroFragment;
import app.music.StretchListFragment;
import app.music.TrainingInfoFragment;
import app.music.TrialOfferFragment;
import app.prefs.AdPlacement;
import app.prefs.AdSlot;
import app.prefs.ShowOnceTracker;
import app.premium.PremiumChecker;
import app.handler.ReceiverHolder;
import app.util.StepUtils;
import app.util.ViewUtils;
import app.web.NotificationHelper;
import app.workout2.SystemBarUtils;
import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseAdActivity;

/**
 * Acts as the listener for three sources: fragment events through onFragmentEvent, purchase
 * outcomes through onPurchased, onError and onUnavailable, and local broadcasts through onReceive.
 */
public class ContainerActivity extends BaseAdActivity implements BaseFragment.OnFragmentInteractionListener, PurchaseManager.PurchaseCallback, ReceiverHolder.ReceiverCallback2 {

    /**
     * Intent extra key for the container type, read with getIntExtra in onCreate; a missing extra
     * gives -1, which lands in onCreate's default branch and finishes.
     */
    public static final String EXTRA_TYPE_KEY = TextDecoder.decode("GGUNXwZ5GWU=", "testflag");
    /**
     * Intent extra key for the payload. Types 3 and 5 also reuse it as a fragment argument key,
     * and event 289 and onPurchased read it back through getArgInt.
     */
    public static final String EXTRA_DATA_KEY = TextDecoder.decode("GGUNXxd4HXJh", "testflag");

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, well inside int range. isAdWindowOpen adds it to a long
     * timestamp, so that sum is computed in long arithmetic.
     */
    public static int AD_WINDOW_MS = 24 * 60 * 60 * 1000; // 24 hours in milliseconds

    /**
     * Created lazily only by ensurePurchaseManager (event 288) and released in onDestroy; while it
     * is null, sendToAdManager does nothing.
     */
    protected PurchaseManager adManager;
    /**
     * Registered for the purchase-done action at the end of onCreate and unregistered after
     * super.onDestroy.
     */
    private ReceiverHolder<ContainerActivity> adCallback;

    /**
     * Set in onCreate for every accepted container type before setupToolbar runs; setupToolbar,
     * event 289 and onPurchased dereference it directly.
     */
    private BaseStretchFragment contentFragment = null;

    /**
     * One of the accepted values 1, 2, 3, 5, 6, 7, 9 to 14; any other value makes onCreate finish
     * before the layout is inflated.
     */
    private int containerType = 0;

    private Toolbar toolbar;
    private android.view.View rootBgView;
    private ActionBar actionBar;

    View adLineView = null;

    private boolean showDefaultTitle = true;

    /**
     * Read from the type 7 payload, defaulting to Integer.MAX_VALUE; that default matches no case
     * in either assignment method, so most slot fields stay null.
     */
    int slotMode;
    /**
     * Each slotSet holds three AdSlots used with slotGroup in a fixed order: [0] marked in
     * onCreate, [1] when a purchase starts, [2] on purchase success.
     */
    AdPlacement slotGroup = null;
    AdSlot[] slotSet = null;
    AdSlot[] defaultSlotSet = {AdSlot.s, AdSlot.t, AdSlot.u};
    AdSlot[] slotSetModeTwo = {AdSlot.v, AdSlot.w, AdSlot.x};
    AdSlot[] slotSetModeThirteen = {AdSlot.y, AdSlot.z, AdSlot.A};
    AdSlot[] slotSetModeFourteen = {AdSlot.B, AdSlot.C, AdSlot.D};
    AdSlot[] slotSetModeFifteen = {AdSlot.E, AdSlot.F, AdSlot.G};
    /**
     * slotPrimary and slotSecondary are only assigned by assignSlotsForMode. slotPrimary is paired
     * with the AdSlot for the stage (Q, R/T, S/U), and slotSecondary with the matching placement
     * (v0, w0/x0, y0/z0).
     */
    AdPlacement slotPrimary = null;
    AdSlot slotSecondary = null;
    /**
     * slotTertiary and slotFallbackSet are only assigned by assignSlotsForOtherMode; the fallback
     * set's three entries follow the same [0] open, [1] start, [2] success order as slotSet.
     */
    AdPlacement slotTertiary = null;
    AdSlot[] slotFallbackSet = null;
    /**
     * SKU index of the last purchase started through event 289. onPurchased branches on 5, 6 and
     * 7; the initial 0 matches none of them.
     */
    int adSourceIndex = 0;
    AdSlot[] fallbackSetModeOne = {AdSlot.t0, AdSlot.O0, AdSlot.j1};
    AdSlot[] fallbackSetModeTwo = {AdSlot.u0, AdSlot.P0, AdSlot.k1};
    AdSlot[] fallbackSetModeThirteen = {AdSlot.v0, AdSlot.Q0, AdSlot.l1};
    AdSlot[] fallbackSetModeFourteen = {AdSlot.w0, AdSlot.R0, AdSlot.m1};
    AdSlot[] fallbackSetModeFifteen = {AdSlot.x0, AdSlot.S0, AdSlot.n1};
    AdSlot[] fallbackSetModeThree = {AdSlot.y0, AdSlot.T0, AdSlot.o1};
    AdSlot[] fallbackSetModeFour = {AdSlot.z0, AdSlot.U0, AdSlot.p1};
    AdSlot[] fallbackSetModeFive = {AdSlot.A0, AdSlot.V0, AdSlot.q1};
    AdSlot[] fallbackSetModeSix = {AdSlot.B0, AdSlot.W0, AdSlot.r1};
    AdSlot[] fallbackSetModeSeven = {AdSlot.C0, AdSlot.X0, AdSlot.s1};
    AdSlot[] fallbackSetModeEight = {AdSlot.D0, AdSlot.Y0, AdSlot.t1};
    AdSlot[] fallbackSetModeNine = {AdSlot.E0, AdSlot.Z0, AdSlot.u1};
    AdSlot[] fallbackSetModeTen = {AdSlot.F0, AdSlot.a1, AdSlot.v1};
    AdSlot[] fallbackSetModeSixteen = {AdSlot.G0, AdSlot.b1, AdSlot.w1};
    AdSlot[] fallbackSetModeSeventeen = {AdSlot.H0, AdSlot.c1, AdSlot.x1};
    AdSlot[] fallbackSetModeEighteen = {AdSlot.I0, AdSlot.d1, AdSlot.y1};
    AdSlot[] fallbackSetModeNineteen = {AdSlot.J0, AdSlot.e1, AdSlot.z1};
    AdSlot[] fallbackSetModeTwenty = {AdSlot.K0, AdSlot.f1, AdSlot.A1};
    AdSlot[] fallbackSetModeTwentyOne = {AdSlot.L0, AdSlot.g1, AdSlot.B1};
    AdSlot[] fallbackSetModeTwentyTwo = {AdSlot.M0, AdSlot.h1, AdSlot.C1};
    AdSlot[] fallbackSetModeTwentyThree = {AdSlot.N0, AdSlot.i1, AdSlot.D1};
    AdSlot[] fallbackSetModeTwelve = {AdSlot.E1, AdSlot.F1, AdSlot.G1};
    /**
     * Set only for modes 3 to 10 and 16 to 23; it is marked with placement B0 in onPurchased.
     */
    AdSlot slotTail = null;

    /**
     * Looks up views in the inflated layout, so it must run after setContentView. A lookup returns
     * null when the layout lacks that id, which is why toolbar and adLineView are null-checked
     * later.
     */
    private void findViews() {
        toolbar = findViewById(pedometer.stepcounter.calorieburner.pedometerforwalking.R.id.toolbar);
        rootBgView = findViewById(pedometer.stepcounter.calorieburner.pedometerforwalking.R.id.iv_root_bg);
        adLineView = findViewById(pedometer.stepcounter.calorieburner.pedometerforwalking.R.id.v_ad_line);
    }

    private void initListeners() {

    }

    /**
     * Must run after findViews and after contentFragment is set, because its last step asks the
     * fragment whether the ad layout view should be removed.
     */
    private void setupToolbar() {
        if (this.toolbar != null) {
            setSupportActionBar(this.toolbar);
        }

        this.actionBar = getSupportActionBar();
        if (this.actionBar != null) {
            this.actionBar.setDisplayHomeAsUpEnabled(true);
            this.actionBar.setHomeAsUpIndicator(getBackArrowIcon());
        }
        ViewUtils.removeViewById(this, pedometer.stepcounter.calorieburner.pedometerforwalking.R.id.ad_layout, contentFragment.getAdLayoutOption());
    }

    /**
     * The window is open for times in [start, start + 86,400,000). With start = 1,000,000 it is
     * open from 1,000,000 until just before 87,400,000. A stored value of 0 means it was never
     * started, and a clock set back before start also returns false.
     */
    public static boolean isAdWindowOpen(Context context) {
        long startMs = StepUtils.accessLongPref(context, TextDecoder.decode("GGUNXwZyAGECMjhjDmUMazhkUHRl", "testflag"), null, 0);
        long currentMs = System.currentTimeMillis();
        return startMs > 0 && currentMs >= startMs && currentMs < (startMs + AD_WINDOW_MS);
    }

    /**
     * Convenience entry point: packs the type and payload through putPayload, then starts the
     * activity through startActivitySafe.
     */
    public static void launch(Context context, int containerType, Object data) {
        Intent intent = new Intent(context, ContainerActivity.class);
        putPayload(context, intent, containerType, data);
        StepUtils.startActivitySafe(context, intent);
    }

    /**
     * Types 7 and 5 run without ads; every other type reports ad support to the base activity.
     */
    @Override
    protected boolean isAdSupported() {
        if (containerType == 7 || containerType == 5) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empty hook that onError and onUnavailable route to; it is public and non-final, so a
     * subclass can give those outcomes behavior.
     */
    public void onContentDone() {

    }

    /**
     * Runs before super.onCreate, so an override here acts before the base activity's setup.
     */
    protected void beforeCreate() {

    }

    protected int getLayoutRes() {
        return pedometer.stepcounter.calorieburner.pedometerforwalking.R.layout.activity_container;
    }

    protected boolean useTransparentStatusBar() {
        return true;
    }

    /**
     * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so it is
     * added only in that case. The payload form depends on the type: Integer for 1, 5, 7 and 9,
     * Boolean for 2 and 3, int[] for 10 and 12, float[] for 11, and toString() otherwise. A
     * non-null value of the wrong class for 1, 5, 7, 9, 2 or 3 throws ClassCastException. For the
     * array types a wrong class is silently left out, and onCreate then skips setting arguments.
     */
    protected static Intent putPayload(Context context, Intent intent, int containerType, Object data) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra(EXTRA_TYPE_KEY, containerType);
        switch (containerType) {
            case 1:
                // Type 1 additionally clears the static NotificationHelper flag before sharing the
                // Integer payload path.
                NotificationHelper.isEnabled = false;
                // falls through
            case 5:
            case 7:
            case 9:
                intent.putExtra(EXTRA_DATA_KEY, (Integer) data);
                break;
            case 2:
            case 3:
                intent.putExtra(EXTRA_DATA_KEY, (Boolean) data);
                break;
            case 10:
            case 12:
                if (data instanceof int[]) {
                    intent.putExtra(EXTRA_DATA_KEY, (int[]) data);
                }
                break;
            case 11:
                if (data instanceof float[]) {
                    intent.putExtra(EXTRA_DATA_KEY, (float[]) data);
                }
                break;
            default:
                // A null payload in the default branch writes no data extra at all, rather than
                // the text "null".
                if (data != null) {
                    String appendText = data.toString();
                    intent.putExtra(EXTRA_DATA_KEY, appendText);
                }
                break;
        }
        return intent;
    }

    /**
     * Forwards the receiver-holder refresh callback to the hosted fragment, if one was created.
     */
    @Override
    public void onRefreshed() {
        if (this.contentFragment != null) {
            this.contentFragment.onRefresh();
        }
    }

    /**
     * Dispatches on the event type code; codes other than 257, 258, 259, 288 and 289 are ignored.
     */
    @Override
    public void onFragmentEvent(BaseFragment.Event event) {
        switch (event.type) {
            // Title event: an Integer is treated as a string resource id, any other non-null value
            // goes through toString(), and null gives an empty title. The styled result is applied
            // to both the window title and the action bar.
            case 257: {
                if (this.actionBar != null) {
                    Object titleData = event.data;
                    String safeTitle = "";
                    if (titleData instanceof Integer) {
                        safeTitle = getString((Integer) titleData);
                    } else if (titleData != null) {
                        safeTitle = titleData.toString();
                    }
                    Spanned spanned = StepUtils.spanWithStyle(safeTitle, getString(2131886674));
                    setTitle(spanned);
                    this.actionBar.setTitle(spanned);
                }
                break;
            }
            // Background event: the data must be an Integer drawable resource id, because it is
            // cast without a check.
            case 259:
                Object resData = event.data;
                rootBgView.setBackgroundResource((Integer) resData);
                break;
            case 258:
                finish();
                break;
            // Must be sent before event 289, because the purchase flow is only started through an
            // existing adManager.
            case 288:
                this.ensurePurchaseManager();
                break;
            // Purchase-start event. A non-Integer value or an index outside SkuCatalog.skuList is
            // ignored. For example, with index 7 the start marks for slotPrimary/R and
            // w0/slotSecondary are recorded before startPurchaseFlow runs with skuList[7].
            case 289: {
                Object skuIndex = event.data;
                if (skuIndex instanceof Integer) {
                    int index = (Integer) skuIndex;
                    if (index >= 0 && index < SkuCatalog.skuList.length) {
                        adSourceIndex = index;
                        if (slotGroup != null && slotSet != null) {
                            ShowOnceTracker.markOnce(this, slotGroup, slotSet[1]);
                        }
                        // Index 6 adds an extra mark when the fragment's data argument is
                        // non-zero; that argument is set only for type 5 (type 7 builds its
                        // fragment without arguments).
                        if (index == 6) {
                            boolean isFallbackMode = contentFragment.getArgInt(EXTRA_DATA_KEY, 0) != 0;
                            if (isFallbackMode) {
                                ShowOnceTracker.markOnce(this, AdPlacement.j, AdSlot.t);
                            }
                            if (slotTertiary != null && slotFallbackSet != null) {
                                ShowOnceTracker.markOnce(this, slotTertiary, slotFallbackSet[1]);
                            }
                        } else if (index == 7) {
                            if (slotPrimary != null) {
                                ShowOnceTracker.markOnce(this, slotPrimary, AdSlot.R);
                            }
                            if (slotSecondary != null) {
                                ShowOnceTracker.markOnce(this, AdPlacement.w0, slotSecondary);
                            }
                        } else if (index == 5) {
                            if (slotPrimary != null) {
                                ShowOnceTracker.markOnce(this, slotPrimary, AdSlot.T);
                            }
                            if (slotSecondary != null) {
                                ShowOnceTracker.markOnce(this, AdPlacement.x0, slotSecondary);
                            }
                        }
                        sendToAdManager(SkuCatalog.skuList[index]);
                    }
                }
                break;
            }
        }
    }

    /**
     * Silently drops the request when adManager has not yet been created by event 288.
     */
    private void sendToAdManager(String sku) {
        if (this.adManager != null) {
            this.adManager.startPurchaseFlow(this, sku);
        }
    }

    /**
     * Idempotent: a second call keeps the existing manager. Setting the callback is what routes
     * onPurchased, onError and onUnavailable back to this activity.
     */
    private void ensurePurchaseManager() {
        if (adManager == null) {
            adManager = new PurchaseManager(this);
            adManager.setCallback(this);
        }
    }

    /**
     * Used when the 24-hour window is open. slotSet is reset to the default first, and only modes
     * 2, 13, 14 and 15 replace it; those four share group m. Modes 0 and 11 leave slotGroup null,
     * so no group marks are recorded for them. The tertiary fields are never touched here, so the
     * tertiary marks are skipped in this path.
     */
    private void assignSlotsForMode() {
        slotSet = defaultSlotSet;
        switch (slotMode) {
            case 0:
                slotPrimary = AdPlacement.X;
                slotSecondary = AdSlot.V;
                break;
            case 1:
                slotGroup = AdPlacement.k;
                slotPrimary = AdPlacement.Y;
                slotSecondary = AdSlot.W;
                break;
            case 2:
                slotSet = slotSetModeTwo;
                slotGroup = AdPlacement.m;
                slotPrimary = AdPlacement.Z;
                slotSecondary = AdSlot.X;
                break;
            case 3:
                slotGroup = AdPlacement.o;
                slotPrimary = AdPlacement.d0;
                slotSecondary = AdSlot.b0;
                slotTail = AdSlot.L1;
                break;
            case 4:
                slotGroup = AdPlacement.p;
                slotPrimary = AdPlacement.e0;
                slotSecondary = AdSlot.c0;
                slotTail = AdSlot.M1;
                break;
            case 5:
                slotGroup = AdPlacement.q;
                slotPrimary = AdPlacement.f0;
                slotSecondary = AdSlot.d0;
                slotTail = AdSlot.N1;
                break;
            case 6:
                slotGroup = AdPlacement.r;
                slotPrimary = AdPlacement.g0;
                slotSecondary = AdSlot.e0;
                slotTail = AdSlot.O1;
                break;
            case 7:
                slotGroup = AdPlacement.s;
                slotPrimary = AdPlacement.h0;
                slotSecondary = AdSlot.f0;
                slotTail = AdSlot.H1;
                break;
            case 8:
                slotGroup = AdPlacement.t;
                slotPrimary = AdPlacement.i0;
                slotSecondary = AdSlot.g0;
                slotTail = AdSlot.I1;
                break;
            case 9:
                slotGroup = AdPlacement.u;
                slotPrimary = AdPlacement.j0;
                slotSecondary = AdSlot.h0;
                slotTail = AdSlot.J1;
                break;
            case 10:
                slotGroup = AdPlacement.v;
                slotPrimary = AdPlacement.k0;
                slotSecondary = AdSlot.i0;
                slotTail = AdSlot.K1;
                break;
            case 11:
                slotPrimary = AdPlacement.u0;
                slotSecondary = AdSlot.r0;
                break;
            case 12:
                slotGroup = AdPlacement.U;
                slotPrimary = AdPlacement.t0;
                slotSecondary = AdSlot.s0;
                break;
            case 13:
                slotSet = slotSetModeThirteen;
                slotGroup = AdPlacement.m;
                slotPrimary = AdPlacement.a0;
                slotSecondary = AdSlot.Y;
                break;
            case 14:
                slotSet = slotSetModeFourteen;
                slotGroup = AdPlacement.m;
                slotPrimary = AdPlacement.b0;
                slotSecondary = AdSlot.Z;
                break;
            case 15:
                slotSet = slotSetModeFifteen;
                slotGroup = AdPlacement.m;
                slotPrimary = AdPlacement.c0;
                slotSecondary = AdSlot.a0;
                break;
            case 16:
                slotGroup = AdPlacement.E;
                slotPrimary = AdPlacement.l0;
                slotSecondary = AdSlot.j0;
                slotTail = AdSlot.L1;
                break;
            case 17:
                slotGroup = AdPlacement.F;
                slotPrimary = AdPlacement.m0;
                slotSecondary = AdSlot.k0;
                slotTail = AdSlot.M1;
                break;
            case 18:
                slotGroup = AdPlacement.G;
                slotPrimary = AdPlacement.n0;
                slotSecondary = AdSlot.l0;
                slotTail = AdSlot.N1;
                break;
            case 19:
                slotGroup = AdPlacement.H;
                slotPrimary = AdPlacement.o0;
                slotSecondary = AdSlot.m0;
                slotTail = AdSlot.O1;
                break;
            case 20:
                slotGroup = AdPlacement.I;
                slotPrimary = AdPlacement.p0;
                slotSecondary = AdSlot.n0;
                slotTail = AdSlot.H1;
                break;
            case 21:
                slotGroup = AdPlacement.J;
                slotPrimary = AdPlacement.q0;
                slotSecondary = AdSlot.o0;
                slotTail = AdSlot.I1;
                break;
            case 22:
                slotGroup = AdPlacement.K;
                slotPrimary = AdPlacement.r0;
                slotSecondary = AdSlot.p0;
                slotTail = AdSlot.J1;
                break;
            case 23:
                slotGroup = AdPlacement.L;
                slotPrimary = AdPlacement.s0;
                slotSecondary = AdSlot.q0;
                slotTail = AdSlot.K1;
                break;
        }
    }

    /**
     * Used when the window is closed. slotTertiary is set for every mode, but modes 0 and 11 (and
     * MAX_VALUE) have no case, so slotGroup and slotFallbackSet stay null and both group and
     * tertiary marks are skipped. slotPrimary and slotSecondary are never set in this path.
     */
    private void assignSlotsForOtherMode() {
        slotTertiary = AdPlacement.A0;
        slotSet = defaultSlotSet;
        switch (slotMode) {
            case 1:
                slotGroup = AdPlacement.l;
                slotFallbackSet = fallbackSetModeOne;
                break;
            case 2:
                slotSet = slotSetModeTwo;
                slotGroup = AdPlacement.n;
                slotFallbackSet = fallbackSetModeTwo;
                break;
            case 3:
                slotGroup = AdPlacement.w;
                slotFallbackSet = fallbackSetModeThree;
                slotTail = AdSlot.L1;
                break;
            case 4:
                slotGroup = AdPlacement.x;
                slotFallbackSet = fallbackSetModeFour;
                slotTail = AdSlot.M1;
                break;
            case 5:
                slotGroup = AdPlacement.y;
                slotFallbackSet = fallbackSetModeFive;
                slotTail = AdSlot.N1;
                break;
            case 6:
                slotGroup = AdPlacement.z;
                slotFallbackSet = fallbackSetModeSix;
                slotTail = AdSlot.O1;
                break;
            case 7:
                slotGroup = AdPlacement.A;
                slotFallbackSet = fallbackSetModeSeven;
                slotTail = AdSlot.H1;
                break;
            case 8:
                slotGroup = AdPlacement.B;
                slotFallbackSet = fallbackSetModeEight;
                slotTail = AdSlot.I1;
                break;
            case 9:
                slotGroup = AdPlacement.C;
                slotFallbackSet = fallbackSetModeNine;
                slotTail = AdSlot.J1;
                break;
            case 10:
                slotGroup = AdPlacement.D;
                slotFallbackSet = fallbackSetModeTen;
                slotTail = AdSlot.K1;
                break;
            case 12:
                slotGroup = AdPlacement.V;
                slotFallbackSet = fallbackSetModeTwelve;
                break;
            case 13:
                slotSet = slotSetModeThirteen;
                slotGroup = AdPlacement.n;
                slotFallbackSet = fallbackSetModeThirteen;
                break;
            case 14:
                slotSet = slotSetModeFourteen;
                slotGroup = AdPlacement.n;
                slotFallbackSet = fallbackSetModeFourteen;
                break;
            case 15:
                slotSet = slotSetModeFifteen;
                slotGroup = AdPlacement.n;
                slotFallbackSet = fallbackSetModeFifteen;
                break;
            case 16:
                slotGroup = AdPlacement.M;
                slotFallbackSet = fallbackSetModeSixteen;
                slotTail = AdSlot.L1;
                break;
            case 17:
                slotGroup = AdPlacement.N;
                slotFallbackSet = fallbackSetModeSeventeen;
                slotTail = AdSlot.M1;
                break;
            case 18:
                slotGroup = AdPlacement.O;
                slotFallbackSet = fallbackSetModeEighteen;
                slotTail = AdSlot.N1;
                break;
            case 19:
                slotGroup = AdPlacement.P;
                slotFallbackSet = fallbackSetModeNineteen;
                slotTail = AdSlot.O1;
                break;
            case 20:
                slotGroup = AdPlacement.Q;
                slotFallbackSet = fallbackSetModeTwenty;
                slotTail = AdSlot.H1;
                break;
            case 21:
                slotGroup = AdPlacement.R;
                slotFallbackSet = fallbackSetModeTwentyOne;
                slotTail = AdSlot.I1;
                break;
            case 22:
                slotGroup = AdPlacement.S;
                slotFallbackSet = fallbackSetModeTwentyTwo;
                slotTail = AdSlot.J1;
                break;
            case 23:
                slotGroup = AdPlacement.T;
                slotFallbackSet = fallbackSetModeTwentyThree;
                slotTail = AdSlot.K1;
                break;
        }
    }

    /**
     * Adds nothing beyond the base behavior; results are not inspected here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back proceeds, with RESULT_CANCELED, when there is no fragment or when its allowsBack()
     * returns false; otherwise the press is consumed and nothing happens.
     */
    @Override
    public void onBackPressed() {
        boolean allowed = true;
        if (this.contentFragment != null) {
            allowed = !this.contentFragment.allowsBack();
        }
        if (allowed) {
            this.setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }


    /**
     * Order matters. The intent is read and the fragment chosen before setContentView, so
     * unsupported types finish without inflating anything. findViews, setupToolbar and the
     * fragment commit all follow inflation, and the receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        beforeCreate();
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        setIntent(intent);
        this.containerType = intent.getIntExtra(EXTRA_TYPE_KEY, -1);

        Bundle args = new Bundle();
        switch (this.containerType) {
            case 2:
                this.contentFragment = new SettingsFragment();
                args.putBoolean(TextDecoder.decode("BG8Gax11HV8dZRN0D24IXwFyXm1tdzByH28QdA==", "testflag"), intent.getBooleanExtra(EXTRA_DATA_KEY, false));
                this.contentFragment.setArguments(args);
                break;
            case 1:
                this.contentFragment = new TrainingInfoFragment();
                args.putInt(TextDecoder.decode("BG8Gax11HV8KYRNhOXAAcw==", "testflag"), intent.getIntExtra(EXTRA_DATA_KEY, -1));
                this.contentFragment.setArguments(args);
                break;
            case 9:
                this.contentFragment = new StretchListFragment();
                args.putInt(TextDecoder.decode("B3kEZQ==", "testflag"), intent.getIntExtra(EXTRA_DATA_KEY, 0));
                this.contentFragment.setArguments(args);
                break;
            // For types 10, 11 and 12, a missing or too-short array breaks out before
            // setArguments, so the fragment is still shown but with no arguments; for example, an
            // int[] of length 2 for type 10 gives no arguments.
            case 10:
                this.contentFragment = new StretchIntroFragment();
                int[] introData = intent.getIntArrayExtra(EXTRA_DATA_KEY);
                if (introData == null || introData.length < 3) {
                    break;
                }
                args.putInt(TextDecoder.decode("AHQGZQZjaA==", "testflag"), introData[0]);
                args.putInt(TextDecoder.decode("BG8Gax11dA==", "testflag"), introData[1]);
                args.putInt(TextDecoder.decode("B3kEZQ==", "testflag"), introData[2]);
                this.contentFragment.setArguments(args);
                break;
            case 11:
                this.contentFragment = new StretchDoneFragment();
                this.showDefaultTitle = false;
                float[] resultData = intent.getFloatArrayExtra(EXTRA_DATA_KEY);
                if (resultData == null || resultData.length < 2) {
                    break;
                }
                args.putFloat(TextDecoder.decode("B2kZZQ==", "testflag"), resultData[0]);
                args.putFloat(TextDecoder.decode("GGMVbA==", "testflag"), resultData[1]);
                this.contentFragment.setArguments(args);
                break;
            case 12:
                this.contentFragment = new StretchFinishConfirmFragment();
                this.showDefaultTitle = false;
                int[] resultIntData = intent.getIntArrayExtra(EXTRA_DATA_KEY);
                if (resultIntData == null || resultIntData.length < 2) {
                    break;
                }
                args.putIntArray(TextDecoder.decode("AGUTbRduHV8KYRNh", "testflag"), resultIntData);
                this.contentFragment.setArguments(args);
                break;
            case 13:
                this.contentFragment = new PlanListFragment3();
                break;
            case 14:
                this.contentFragment = new PlanListFragment2();
                break;
            case 3:
                this.contentFragment = new PlanListFragment();
                args.putBoolean(EXTRA_DATA_KEY, intent.getBooleanExtra(EXTRA_DATA_KEY, false));
                this.contentFragment.setArguments(args);
                break;
            case 6:
                this.contentFragment = new PayDoneFragment();
                break;
            case 5:
                this.contentFragment = new CompareResultFragment();
                args.putInt(EXTRA_DATA_KEY, intent.getIntExtra(EXTRA_DATA_KEY, 0));
                this.contentFragment.setArguments(args);
                break;
            // Type 7 picks its slot assignment from the window state, then records the open-stage
            // marks. For slotMode 3 with the window open, this marks group o with slotSet[0], d0
            // with Q, and v0 with b0; slotTertiary stays null, so the fourth mark is skipped.
            case 7: {
                int value = intent.getIntExtra(EXTRA_DATA_KEY, Integer.MAX_VALUE);
                this.slotMode = value;
                if (isAdWindowOpen(this)) {
                    this.assignSlotsForMode();
                    this.contentFragment = new TrialOfferFragment();
                } else {
                    this.assignSlotsForOtherMode();
                    this.contentFragment = new CompareResultFragment();
                }
                if (slotGroup != null && slotSet != null) {
                    ShowOnceTracker.markOnce(this, slotGroup, slotSet[0]);
                    // Placement E (mode 16 in the open-window path) gets an extra open mark with
                    // AdSlot.H; the check compares event names, not object identity.
                    if (slotGroup.eventName.equals(AdPlacement.E.eventName)) {
                        ShowOnceTracker.markOnce(this, slotGroup, AdSlot.H);
                    }
                }
                if (slotPrimary != null) {
                    ShowOnceTracker.markOnce(this, slotPrimary, AdSlot.Q);
                }
                if (slotSecondary != null) {
                    ShowOnceTracker.markOnce(this, AdPlacement.v0, slotSecondary);
                }
                if (slotTertiary != null && slotFallbackSet != null) {
                    ShowOnceTracker.markOnce(this, slotTertiary, slotFallbackSet[0]);
                }
                break;
            }
            // Covers -1 (no type extra) and any unhandled type such as 4 or 8; returning here also
            // skips receiver registration, which onDestroy tolerates by null-checking adCallback.
            default:
                this.finish();
                return;
        }

        setContentView(this.getLayoutRes());
        if (useTransparentStatusBar()) {
            ViewUtils.setTransparentStatusBar(this, !ThemeUtils.Companion.isDarkMode(this));
            SystemBarUtils.applyDarkStatusBar(this, themeMode);
        }

        findViews();
        initListeners();
        setupToolbar();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(pedometer.stepcounter.calorieburner.pedometerforwalking.R.id.fl_container, this.contentFragment);
        // Commits even if the state has already been saved, accepting that the transaction may be
        // lost on restore instead of throwing.
        transaction.commitAllowingStateLoss();

        // Listens for the same action that onPurchased broadcasts, so a purchase finishing in one
        // instance hides ads in every registered instance, including the sender until it is
        // destroyed.
        adCallback = new ReceiverHolder<ContainerActivity>(this);
        IntentFilter filter = new IntentFilter(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUME4oVHhGa18PUjFNLFVN", "testflag"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).registerReceiver(adCallback, filter);
    }

    /**
     * For type 5 and non-premium users, a stored start of 0 means the window has never begun. The
     * current time is then recorded under the same key isAdWindowOpen reads, so the check that
     * follows is true right away. While the window lasts, every later close of type 5 opens the
     * type 7 dialog again.
     */
    @Override
    protected void onDestroy() {
        if (containerType == 5 && !PremiumChecker.getInstance(this).isPremium()) {
            long launchMs = StepUtils.accessLongPref(this, TextDecoder.decode("GGUNXwZyAGECMjhjDmUMazhkUHRl", "testflag"), null, 0);
            long sampleMs = 0;
            if (sampleMs == launchMs) {
                sampleMs = System.currentTimeMillis();
                StepUtils.accessLongPref(this, TextDecoder.decode("GGUNXwZyAGECMjhjDmUMazhkUHRl", "testflag"), sampleMs, 0);
            }
            if (isAdWindowOpen(this)) {
                Intent trialIntent = new Intent(this, DialogContainerActivity.class);
                // Payload 0 becomes slotMode 0 for a type 7 container launched this way.
                putPayload(this, trialIntent, 7, 0);
                StepUtils.startActivitySafe(this, trialIntent);

                Intent resetIntent = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUMFU3RHBUd18MRSBULE40XzhJIFQ=", "testflag"));
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(resetIntent);

                Intent updateIntent = new Intent(TextDecoder.decode("MkMgST1ONkwhQyZMOUI9TyZEckFhVABQOEErXz9JJ1QsVSREM1RF", "testflag"));
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(updateIntent);
            }
        }
        // Failures while releasing the purchase manager are logged through Analytics instead of
        // interrupting destruction; the callback is cleared first so no late result reaches this
        // finishing activity.
        try {
            if (this.adManager != null) {
                this.adManager.setCallback(null);
                this.adManager.release();
                this.adManager = null;
            }
        } catch (Exception ex) {
            Analytics.log(TextDecoder.decode("NngXZQJ0AG8AIA==", "testflag") + ex.toString());
        }
        super.onDestroy();
        // Unregistered after super.onDestroy; the null check covers activities that finished in
        // onCreate before registering.
        if(this.adCallback != null) {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(this.adCallback);
        }
    }

    /**
     * When the fragment handles its own options menu, returning false leaves the selection
     * unconsumed so the fragment can act on it. Otherwise home finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (this.contentFragment != null && contentFragment.isOptionsMenuEnabled()) {
            return false;
        }

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Re-evaluated on every resume, so the ad divider disappears once ads are removed, even after
     * a purchase made elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (this.adLineView != null) {
            this.adLineView.setVisibility(StepUtils.isAdsRemoved(this) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Success-stage marks mirror event 289: the same adSourceIndex branches use the success slots
     * (S/U with y0/z0, or fallback [2]), then slotSet[2] and slotTail. After that it opens the
     * type 6 screen, returns RESULT_OK, finishes and broadcasts the ads-removed action.
     */
    @Override
    public void onPurchased() {
        if (adSourceIndex == 6) {
            boolean isFallbackMode = contentFragment.getArgInt(EXTRA_DATA_KEY, 0) != 0;
            if (isFallbackMode) {
                ShowOnceTracker.markOnce(this, AdPlacement.j, AdSlot.u);
            }
            if (slotTertiary != null && slotFallbackSet != null) {
                ShowOnceTracker.markOnce(this, slotTertiary, slotFallbackSet[2]);
            }
        } else if (adSourceIndex == 7) {
            if (slotPrimary != null) {
                ShowOnceTracker.markOnce(this, slotPrimary, AdSlot.S);
            }
            if (slotSecondary != null) {
                ShowOnceTracker.markOnce(this, AdPlacement.y0, slotSecondary);
            }
        } else if (adSourceIndex == 5) {
            if (slotPrimary != null) {
                ShowOnceTracker.markOnce(this, slotPrimary, AdSlot.U);
            }
            if (slotSecondary != null) {
                ShowOnceTracker.markOnce(this, AdPlacement.z0, slotSecondary);
            }
        }
        if (slotGroup != null && slotSet != null) {
            ShowOnceTracker.markOnce(this, slotGroup, slotSet[2]);
        }
        if (slotTail != null) {
            ShowOnceTracker.markOnce(this, AdPlacement.B0, slotTail);
        }
        TitleLessTopImgContainerActivity.launchDefault(this, 6);
        this.setResult(RESULT_OK);
        this.finish();
        Intent intent = new Intent(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUME4oVHhGa18PUjFNLFVN", "testflag"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Purchase failure and unavailability are both routed to onContentDone, which is empty in this
     * class.
     */
    @Override
    public void onError() {
        this.onContentDone();
    }

    @Override
    public void onUnavailable() {
        this.onContentDone();
    }

    /**
     * On the purchase-done action, the inherited ad flag is cleared and the ad layout and its
     * divider lines are hidden; other actions are ignored.
     */
    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if (action.equals(TextDecoder.decode("A2UQbx9lHWUcLhR0A3AMbxJuRWVALjxhGG8XaRZiAXIdZQYuAmUNbwNlE2UUZgByEGFda1tuOC41QzFJPE4rTDxDNUwtQjtPL0QkQTVUME4oVHhGa18PUjFNLFVN", "testflag"))) {
            this.adEnabled = false;
            this.adLayout = findViewById(pedometer.stepcounter.calorieburner.pedometerforwalking.R.id.ad_layout);
            if (this.adLayout != null) {
                this.adLayout.setVisibility(View.GONE);
                setAdLinesVisible(false);
            }
        }
    }

    /**
     * Uses the fragment's subtitle as the ad placement name, falling back to a fixed decoded name
     * when no fragment exists.
     */
    @Override
    public String getAdPlacement() {
        if (this.contentFragment != null) {
            return this.contentFragment.getSubtitle();
        }
        return TextDecoder.decode("MG8adBNpB2UcQQR0D3YGdHk=", "testflag");
    }

}
