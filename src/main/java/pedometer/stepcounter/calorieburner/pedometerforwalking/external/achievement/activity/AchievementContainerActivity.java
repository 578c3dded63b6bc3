/*
 * Hosts a single achievement fragment chosen by the integer "key_item_type" extra, and connects it
 * to the toolbar, the back button, the options menu and a local rate-prompt broadcast. onCreate
 * maps type 0 to the list fragment, 1 to 4 to an AchievementFragment given that same type, and 13
 * to the category fragment; any other value finishes before a layout is set. The fragment reports
 * back through onFragmentEvent, where event 257 sets the title and 258 closes the screen. Back
 * presses and menu items go to the fragment first. The receiver registered in onCreate is released
 * in onDestroy.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.achievement.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import prefs.AppSettings;

import app.util.StatusBarUtils;
import app.workout2.ThemeUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import nh.SettingsHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.MainActivity;

import app.fragment.BaseFragment;

import app.handler.ReceiverHolder;

import app.achievement2.AchievementCategoryFragment;
import app.achievement2.AchievementFragment;
import app.achievement2.AchievementListFragment;

public class AchievementContainerActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener, ReceiverHolder.ReceiverCallback {

    /**
     * Static, so every instance shares it; onDestroy resets it to -1.
     */
    public static int currentItemType = -1;

    private ActionBar actionBar;

    private Toolbar toolbar;
    /**
     * Stays 0 only when getIntent() is null, which opens the list page; an intent without the
     * extra yields -1 and the screen finishes.
     */
    private int itemType = 0;

    private BaseFragment contentFragment;
    /**
     * Returned by getPageName as the page name; the visible toolbar title comes from fragment
     * event 257 instead.
     */
    private String pageTitle = "";

    private ReceiverHolder<AchievementContainerActivity> broadcastReceiver;

    View adLine;

    @Override
    public String getPageName() {
        return pageTitle;
    }

    private void findViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    /**
     * The holder is built with this activity as its callback and registered through
     * LocalBroadcastManager, so only in-process broadcasts with the rate action reach onReceive.
     */
    private void registerReceiver() {
        broadcastReceiver = new ReceiverHolder<>(this);
        IntentFilter filter = new IntentFilter("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_RATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
    }

    private void setupActionBar() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }

        nh.DeviceUtils.setupAd(this, R.id.ad_layout, getAdPlacement());
        adLine = findViewById(R.id.v_ad_line);
        if(adLine != null){
            // The divider above the ad slot is hidden whenever SettingsHelper.shouldHideAds
            // reports true.
            adLine.setVisibility(SettingsHelper.shouldHideAds(this) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected int getHomeIndicator() {
        return ThemeUtils.Companion.resolveThemeAttr(this, R.attr.imgBackArrow);
    }


    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, AchievementContainerActivity.class);
        // onCreate reads this extra back under the same key, with -1 as the default when it is
        // absent.
        intent.putExtra("key_item_type", mode);
        SettingsHelper.startActivitySafely(context,intent);
    }

    public static void startIfValid(Context context, int type){
        // Only the types 0 to 4 pass, so type 13 cannot launch through here. Because start is
        // static, this call always opens AchievementContainerActivity, even when reached through a
        // subclass.
        if(type == 0 || type == 1 || type == 2 || type == 3 || type == 4) {
            AchievementContainerActivity.start(context, type);
        }
    }

    @Override
    public void onFragmentEvent(BaseFragment.Event event) {
        // Runs before the switch on every event, so the status bar and toolbar colours follow the
        // fragment that is current.
        applyThemeColor();
        switch (event.type) {
            // title changed
            case 257: {
                if (actionBar != null) {

                    // event.data must be an Integer string resource id. The text is uppercased,
                    // wrapped in a Roboto font span and set on both the window and the action bar.
                    Spanned spanned =  SettingsHelper.createFontSpanned(getString((Integer) event.data).toUpperCase(),getString(R.string.roboto_regular));

                    setTitle(spanned);
                    actionBar.setTitle(spanned);
                }
                break;
            }
            // close requested
            case 258: {
                finish();
                break;
            }
        }
    }

    public void applyThemeColor() {
        // The category fragment gets colorPrimary and every other fragment gets colorAreaBG. The
        // theme attribute resolves to a colour resource id first. toolbar must already be bound,
        // so call this only after findViews.
        int color =
                contentFragment instanceof AchievementCategoryFragment ?getResources().getColor(ThemeUtils.Companion.resolveThemeAttr(AchievementContainerActivity.this, R.attr.colorPrimary)) :
                        getResources().getColor(ThemeUtils.Companion.resolveThemeAttr(AchievementContainerActivity.this, R.attr.colorAreaBG));

        StatusBarUtils.applyStatusBar(this, color);
        toolbar.setBackgroundColor(color);
    }


    @Override
    public void onBackPressed() {
        // The activity's own back handling runs only when there is no fragment or the fragment
        // declines the press.
        if (contentFragment == null || !contentFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            itemType = intent.getIntExtra("key_item_type", -1);
        }
        switch (itemType) {
            case 0: {
                pageTitle = "成就页_LEVEL";
                contentFragment = new AchievementListFragment();
                break;
            }
            case 1: {
                pageTitle = "成就页_STEPS";
                contentFragment = new AchievementFragment();
                ((AchievementFragment) contentFragment).setAchievementType(itemType);
                break;
            }
            case 2: {
                pageTitle = "成就页_COMBO";
                contentFragment = new AchievementFragment();
                ((AchievementFragment) contentFragment).setAchievementType(itemType);
                break;
            }
            case 3: {
                pageTitle = "成就页_DAYS";
                contentFragment = new AchievementFragment();
                ((AchievementFragment) contentFragment).setAchievementType(itemType);
                break;
            }
            case 4: {
                pageTitle = "成就页_DISTANCE";
                contentFragment = new AchievementFragment();
                ((AchievementFragment) contentFragment).setAchievementType(itemType);
                break;
            }
            case 13: {
                pageTitle = "新成就页";
                // Opening the category page records that the new achievement page has been shown.
                AppSettings.setNewAchievementShown(this,true);
                contentFragment = new AchievementCategoryFragment();
                break;
            }
            default: {
                // Returns before setContentView, so no receiver is registered and no fragment is
                // attached; onDestroy's null check covers that path.
                finish();
                return;
            }
        }

        // Order matters here: the layout must exist before findViews, and setupActionBar needs the
        // bound toolbar.
        setContentView(R.layout.activity_achievement_container);
        findViews();

        registerReceiver();

        setupActionBar();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace swaps out any fragment already in fl_container.
        transaction.replace(R.id.fl_container, contentFragment);
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        currentItemType = -1;
        super.onDestroy();
        // The receiver is null when onCreate finished early, so unregistering is skipped.
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the fragment intercepts the item, this returns false without running the home
        // handling.
        if (contentFragment != null && contentFragment.interceptOptionsItem()) {

        } else {
            switch (item.getItemId()) {
                case android.R.id.home:
                    // Home/up closes this screen instead of navigating to a parent activity.
                    finish();
                    return true;
            }
            return super.onOptionsItemSelected(item);
        }
        return false;
    }

    @Override
    public void onReceive(Context context, String action, Intent intent) {
        if ("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_RATE".equals(action)) {
            // The rate flag on MainActivity is cleared only when this screen is not paused and
            // checkShowRate returns true.
            if(!paused && MainActivity.checkShowRate(this)){
                MainActivity.rateDialogAllowed = false;
            }
        }
    }
}
