/*
 * Hosts one of three fragments, chosen by the int item type in the launching intent, under a
 * toolbar with an up arrow. start builds that intent. onCreate maps the type to a fragment and a
 * page title, and finishes on any other type. For the training type, a floating button launches
 * TrainingPlayActivity and may show a spotlight tip over itself. Fragments report back through
 * onFragmentEvent with codes for setting the title, finishing, or toggling the button. Back
 * presses and menu items go to the fragment first.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.DimenUtil;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.achievement2.AchievementFragment;
import app.achievements.TimeLineFragment;
import app.achievements.TimeLineFragment2;

import enums.ItemType;

import app.util.EventLogger;
import nh.SettingsHelper;

import app.drawable.CircleSpotlightView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import flags.FeatureFlags;

import app.fragment.BaseFragment;

import app.font.FontProvider;


public class ContainerActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {
    private ItemType itemType = ItemType.DEFAULT;
    private Toolbar toolbar;
    private ActionBar actionBar;

    private BaseFragment currentFragment = null;
    /**
     * Holds at most one spotlight at a time; it is null when no spotlight is shown.
     */
    CircleSpotlightView coverView = null;
    FloatingActionButton fab = null;

    private String pageTitle = "";

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
    }

    private void initPlaceholder() {
    }

    /**
     * Must run after bindViews and after onCreate picks currentFragment, because it reads both.
     */
    @SuppressLint("RestrictedApi")
    private void setupToolbarAndFab() {
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }

        if (currentFragment instanceof AchievementFragment) {
            loadAndShowBanner();
        }

        if (itemType == ItemType.FRAG_TRAINING) {
            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears any shown tip before leaving for the training screen.
                    showCoverTip(0, 10);

                    EventLogger.logEventWithDetails(view.getContext(), "点击", "锻炼列表", "开始锻炼", null);
                    EventLogger.logEvent(view.getContext(), "开始锻炼数");

                    SettingsHelper.startActivitySafely(ContainerActivity.this, new Intent(ContainerActivity.this, TrainingPlayActivity.class));
                }
            });

            // The first visit shows the tip and stores the flag. Later visits show it again only
            // when FeatureFlags.enableForcedL allows it.
            if (!SettingsHelper.getBoolean(this, "key_training_guided")) {
                //第一次进入要显示指引
                showCoverTip(R.id.fab, 10);
                SettingsHelper.putBoolean(this, "key_training_guided", true);
            } else if (FeatureFlags.enableForcedL(this)) {
                showCoverTip(R.id.fab, 10);
            }
        }
    }


    /*----------------
     * 外部跳转
    ----------------*/

    public static void start(Context activity, int itemType) {
        Intent subPageIntent = new Intent(activity, ContainerActivity.class);
        subPageIntent.putExtra("key_item_type", itemType);
        SettingsHelper.startActivitySafely(activity, subPageIntent);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onFragmentEvent(BaseFragment.Event message) {
        // Code 257 sets the title, 258 closes the screen, and 260 shows or hides the button. Other
        // codes are ignored.
        switch (message.type) {
            case 257:
                if(null==actionBar){
                    break;
                }

                // message.data must be an Integer string resource id. The text is uppercased and
                // styled with the title typeface.
                Spanned title = SettingsHelper.applyFont(this.getString((Integer) message.data).toUpperCase(), FontProvider.getInstance().getTitleTypeface(this));
                setTitle(title);
                actionBar.setTitle(title);

                break;

            case 258:
                finish();
                break;

            case 260: {
                if (null == fab) {
                    break;
                }

                Object obj = message.data;

                if (obj instanceof Boolean) {
                    boolean isShow = (boolean) obj;
                    // INVISIBLE keeps the button's layout space. Data that is not a Boolean is
                    // ignored.
                    fab.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * A resId of 0 dismisses the current tip. Otherwise the tip is shown only if the target view
     * exists and is VISIBLE. An existing cover is dismissed and reused. For example,
     * showCoverTip(R.id.fab, 10) spotlights the button using 10 dp converted to pixels.
     */
    public void showCoverTip(int resId, int dp) {
        if (resId == 0) {
            if (coverView != null) {
                coverView.dismiss();
                coverView = null;
            }
        } else if (null != findViewById(resId) && (findViewById(resId).getVisibility() == View.VISIBLE)) {
            if (coverView == null) {
                coverView = new CircleSpotlightView(ContainerActivity.this);
                coverView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coverView.dismiss();
                        coverView = null;
                    }
                });
            } else {
                coverView.dismiss();
            }

            coverView.setTarget(findViewById(resId), DimenUtil.dpToPx(this, dp));
            coverView.setContent(LayoutInflater.from(this).inflate(R.layout.item_cover_txt, null),
                    DimenUtil.dpToPx(this, 10), DimenUtil.dpToPx(this, 6));
            coverView.attachToWindow(getWindow());
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment can consume the back press; only if it returns false does the default
        // behaviour run.
        if (null == currentFragment || !currentFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            // A missing extra gives -1. Whatever fromOrdinal returns, any type other than the
            // three handled below finishes the activity.
            int iType = intent.getIntExtra("key_item_type", -1);
            itemType = ItemType.fromOrdinal(iType);

            if(ItemType.FRAG_TRAINING.ordinal()==iType){
                animEnabled = false;
            }
        }

        itemType.name();

        switch (itemType) {
            case FRAG_TRAINING:
                currentFragment = new TimeLineFragment2();
                pageTitle = "锻炼列表页";
                break;

            case FRAG_STEP_INFO:
                currentFragment = new TimeLineFragment();
                pageTitle = "TimeLine页";
                break;

            case FRAG_ACHIEVEMENT:
                currentFragment = new AchievementFragment();
                pageTitle = "成就页";
                break;

            default:
                finish();
                return;
        }

        // The layout must be set before bindViews looks up the toolbar and button.
        setContentView(R.layout.activity_container);
        bindViews();
        initPlaceholder();
        setupToolbarAndFab();

        FragmentManager fragMgr = getSupportFragmentManager();
        FragmentTransaction transaction=fragMgr.beginTransaction();
        transaction.replace(R.id.fl_container, currentFragment);
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the fragment intercepts, the method returns false and the home action is not
        // handled here.
        if( null!=currentFragment && currentFragment.interceptOptionsItem()){
            return false;
        }

        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

}
