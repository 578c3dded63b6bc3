/*
 * Shows a permission setup guide built from the GuideInfo held by the GuideManager singleton, and
 * opens that guide's settings intent when the user taps setup. onCreate inflates the guide's own
 * layout into a ViewStub. The resource layout pages through items read by GuideReader in a
 * ViewPager, or shows three fixed fallback steps when no items load. The setup button logs events
 * and starts guideInfo.intent; if that throws, reportJumpFailure records it and finishes.
 * setupClicked and whether viewPager is set decide in onResume if the screen closes when the user
 * comes back.
 */
package com.cylalor.permissionguide.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import guide.GuideAdapterHolder;
import guide.GuideItem;
import guide.GuidePage;
import guide.ItemFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONObject;

import app.util.EventLogger;
import util.GuideReader;
import app.util.StepUtils;
import util.RomChecker;
import util.SettingsLauncher;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import core.GuideManager;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import model.GuideInfo;

public class PermissionGuideActivity extends AppCompatActivity {
    ViewPager viewPager = null;
    boolean setupClicked = false; //是否点击过设置按钮

    private int layoutResId = -1;
    GuideInfo guideInfo;
    private View.OnClickListener clickListener = new ClickListener();

    /*--------------------------------------------------------------------------
     * others info
     *--------------------------------------------------------------------------*/

    private boolean isAndroid10OrLater() {
        // Q is API level 29; on these versions the setup click also calls SettingsLauncher before
        // the intent is started.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /*--------------------------------------------------------------------------
     * resource guide info
     *--------------------------------------------------------------------------*/

    private List<GuideItem> loadGuideItems(File dir, String dataFileName) {
        List<GuideItem> itemList = new ArrayList<>();
        // Reads the guideType field, so callers must assign it first, as onCreate does just before
        // calling. onCreate treats an empty returned list as a failed load.
        JSONObject rootObj = GuideReader.getInstance().readGuideJson(dir, dataFileName, guideType);
        GuideReader.getInstance().parseGuideItems(rootObj, itemList, dir, dataFileName, guideType);

        return itemList;
    }

    private void setupViewPager(View rootView, List<GuideItem> itemList) {
        // The local alias is captured by the button listeners, and the field copy lets
        // startSetupIntent and onResume see the pager.
        ViewPager viewPager = this.viewPager = (ViewPager) rootView.findViewById(R.id.vp);
        GuideAdapterHolder<GuidePage> adapterHolder = new GuideAdapterHolder<>(viewPager);

        CircleIndicator indicator = (CircleIndicator) rootView.findViewById(R.id.indicator);
        adapterHolder.setItems(itemList, new ItemFactory<GuidePage>() {
            @Override
            public GuidePage create() {
                return new GuidePage();
            }
        });
        indicator.setViewPager(this.viewPager);

        View btnSetup = rootView.findViewById(R.id.btn_setup);
        View prevView = rootView.findViewById(R.id.btn_prev);
        View nextView = rootView.findViewById(R.id.btn_next);

        Space leftSpace = (Space) rootView.findViewById(R.id.left_space);
        Space rightSpace = (Space) rootView.findViewById(R.id.right_space);

        prevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int curIndex = viewPager.getCurrentItem();
                // Stops at the first page.
                if (curIndex > 0) {
                    viewPager.setCurrentItem(curIndex - 1);
                }
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int curIndex = viewPager.getCurrentItem();
                // The upper bound is the number of guide items.
                if (curIndex < itemList.size() - 1) {
                    viewPager.setCurrentItem(curIndex + 1);
                }
            }
        });

        // ViewPager does not report its starting page through onPageSelected, so the single-page
        // state is applied here. With more pages, the layout's own visibility stays until the
        // first page change.
        if (itemList.size() == 1) {
            prevView.setVisibility(View.GONE);
            nextView.setVisibility(View.GONE);
            btnSetup.setVisibility(View.VISIBLE);
            leftSpace.setVisibility(View.VISIBLE);
            rightSpace.setVisibility(View.VISIBLE);
        }

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            public void onPageSelected(int position) {
                // With several items, the first page hides prev and the right space, and the
                // last page swaps next for setup. With one item, only setup and both spaces show.
                int count = itemList.size();
                if (count > 1) {
                    if (position == 0) { //第一页显示NEXT
                        prevView.setVisibility(View.GONE);
                        leftSpace.setVisibility(View.VISIBLE);
                        rightSpace.setVisibility(View.VISIBLE);
                    } else {
                        prevView.setVisibility(View.VISIBLE);
                        leftSpace.setVisibility(View.VISIBLE);
                        rightSpace.setVisibility(View.GONE);
                    }

                    if (position == count - 1) {
                        btnSetup.setVisibility(View.VISIBLE);
                        nextView.setVisibility(View.GONE);
                    } else {
                        btnSetup.setVisibility(View.GONE);
                        nextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    prevView.setVisibility(View.GONE);
                    nextView.setVisibility(View.GONE);
                    btnSetup.setVisibility(View.VISIBLE);
                    leftSpace.setVisibility(View.VISIBLE);
                    rightSpace.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private int guideType;

    /**
     * Only guide types 2 and 1 log the brand, model and release, write their own int preference
     * key and send the local exception broadcast. Every type then finishes. It runs from the catch
     * in startSetupIntent.
     */
    private void reportJumpFailure() {
        if (2 == guideInfo.type) {
            EventLogger.logEventWithDetails(this, "引导跳转设置失败", "自启", Build.BRAND + " " + Build.MODEL + " - " + Build.VERSION.RELEASE, null);
            StepUtils.accessIntPref(this, "key_perm_dont_show_autostart", 1, 0);
            Log.e("test-", ": 错误自启动");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_BROADCAST_PERM_GUIDE_START_EXCEPTION"));
        } else if (1 == guideInfo.type) {
            EventLogger.logEventWithDetails(this, "引导跳转设置失败", "后台", Build.BRAND + " " + Build.MODEL + " - " + Build.VERSION.RELEASE, null);
            StepUtils.accessIntPref(this, "key_perm_dont_show_protect", 1, 0);
            Log.e("test-", ": 错误后台");
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_BROADCAST_PERM_GUIDE_START_EXCEPTION"));
        }

        finish();
    }

    /**
     * onCreate applies this only below API 26 (O), and only when RomChecker disallows rotation.
     */
    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Both the setup and close buttons share this listener, which tells them apart by view id.
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btn_setup) {
                if (null != guideInfo) {
                    EventLogger.logEventWithDetails(PermissionGuideActivity.this, "PGuide", guideInfo.labelPrefix + "_" + guideInfo.type + "_" + guideInfo.labelSuffix, "setup", null);
                }

                setupClicked = true;

                // On API 29 and later, SettingsLauncher is called and startSetupIntent still runs
                // after it, so both launches are tried.
                if (isAndroid10OrLater()) {
                    SettingsLauncher.launch(view.getContext(), guideInfo.type);
                }

                startSetupIntent(true);

            } else if (view.getId() == R.id.btn_close) {
                if (null != guideInfo) {
                    EventLogger.logEventWithDetails(PermissionGuideActivity.this, "PGuide", guideInfo.labelPrefix + "_" + guideInfo.type + "_" + guideInfo.labelSuffix, "close", null);
                }

                startSetupIntent(false);
            }
        }
    }

    /**
     * A true argument starts guideInfo.intent. Any Exception logs "setup-failed" plus the
     * exception class name and goes to reportJumpFailure. A false argument only finishes the
     * activity.
     */
    private void startSetupIntent(boolean clicked) {
        if (clicked) {
            try {
                startActivity(guideInfo.intent);

                if (null != guideInfo) {
                    EventLogger.logEventWithDetails(PermissionGuideActivity.this, "PGuide", guideInfo.labelPrefix + "_" + guideInfo.type + "_" + guideInfo.labelSuffix, "setup-success", null);
                }

            } catch (Exception e) {
                e.printStackTrace();

                EventLogger.logEventWithDetails(PermissionGuideActivity.this, "PGuide", guideInfo.labelPrefix + "_" + guideInfo.type + "_" + guideInfo.labelSuffix, "setup-failed", null);
                EventLogger.logEventWithDetails(PermissionGuideActivity.this, "PGuide", guideInfo.labelPrefix + "_" + guideInfo.type + "_" + guideInfo.labelSuffix, "exception-" + e.getClass().getName(), null);

                reportJumpFailure();
            }

            // When a pager exists, it jumps back to the first page 350 ms later with no animation.
            // A user who left from page 3 of 3 returns to page 1.
            if (viewPager != null) {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != viewPager) {
                            viewPager.setCurrentItem(0, false);
                        }
                    }
                }, 350);
            }

        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // N, O and Q are API levels 24, 26 and 29.
        if (!RomChecker.isRotationAllowed(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setPortrait(this);
        }

        // With no guide set, the activity finishes before any content view is set.
        guideInfo = GuideManager.getInstance().guideInfo;

        if (null == guideInfo) {
            finish();
        } else {
            layoutResId = guideInfo.layoutId;

            // A layoutId of -1 leaves the activity with no content view, and nothing below runs.
            if (layoutResId != -1) {
                setContentView(R.layout.activity_permission_guide);

                // The ViewStub is replaced by the guide-specific layout. The returned root is used
                // for all later lookups inside that layout.
                ViewStub viewStub = (ViewStub) findViewById(R.id.view_stub);
                viewStub.setLayoutResource(layoutResId);
                View inflateView = viewStub.inflate();

                // These lookups go through the activity, so the buttons may live in the outer
                // layout or in the inflated one.
                findViewById(R.id.btn_setup).setOnClickListener(clickListener);
                findViewById(R.id.btn_close).setOnClickListener(clickListener);

                // The simple, setup-manual and go-back branches all fall through to the shared
                // title and logo code below. The last two first put the app name into their tip
                // text.
                if (layoutResId == R.layout.layout_guide_simple) {
                    //只显示下方的标题和图标
                } else if (layoutResId == R.layout.layout_guide_setup_manual) {
                    TextView tvSetupManual = (TextView) inflateView.findViewById(R.id.tv_setup_manual);
                    tvSetupManual.setText(getString(R.string.setup_manual_tip, GuideManager.getInstance().appInfo.appName));
                } else if (layoutResId == R.layout.layout_guide_go_back) {
                    TextView tvGoback = (TextView) inflateView.findViewById(R.id.tv_goback);
                    tvGoback.setText(getString(R.string.goback_tip, GuideManager.getInstance().appInfo.appName));
                } else if (layoutResId == R.layout.layout_guide_resource) {
                    // Set before loadGuideItems because the reader takes the type from this field.
                    guideType = guideInfo.type;
                    List<GuideItem> itemList = loadGuideItems(new File(GuideManager.getInstance().guideDirPath), GuideManager.getInstance().getDataFileName());
                    if (0 == itemList.size()) { //引导内容加载失败
                        // Without a fallback, it tries the settings intent at once and closes the
                        // guide.
                        if (!guideInfo.showFallback) {
                            startSetupIntent(true);
                            finish();
                        } else {
                            ((LinearLayout) inflateView.findViewById(R.id.layout_edit)).setVisibility(View.VISIBLE);
                            // The pager is hidden but still stored in the field. That keeps
                            // onResume from finishing this screen after the user returns from
                            // settings.
                            viewPager = (ViewPager) inflateView.findViewById(R.id.vp);

                            viewPager.setVisibility(View.GONE);

                            TextView tvTitle1 = (TextView) inflateView.findViewById(R.id.tv_title1);
                            TextView tvTitle2 = (TextView) inflateView.findViewById(R.id.tv_title2);
                            TextView tvTitle3 = (TextView) inflateView.findViewById(R.id.tv_title3);

                            // The two tag strings are format arguments that wrap the emphasised
                            // words in bold orange. The second step also receives the app name.
                            String s1 = getResources().getString(R.string.fallback_step_1, "<font color = \"#FFAC00\"><b>", "</b></font>");
                            String s2 = getResources().getString(R.string.fallback_step_2, "<font color = \"#FFAC00\"><b>", "</b></font>", GuideManager.getInstance().appInfo.appName);
                            String s3 = getResources().getString(R.string.fallback_step_3, "<font color = \"#FFAC00\"><b>", "</b></font>");

                            // The two-argument Html.fromHtml overload exists from API 24. Older
                            // versions use the single-argument form.
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                                tvTitle1.setText(Html.fromHtml(passThrough(s1),Html.FROM_HTML_MODE_LEGACY));
                                tvTitle2.setText(Html.fromHtml(passThrough(s2),Html.FROM_HTML_MODE_LEGACY));
                                tvTitle3.setText(Html.fromHtml(passThrough(s3),Html.FROM_HTML_MODE_LEGACY));
                            }else{
                                tvTitle1.setText(Html.fromHtml(passThrough(s1)));
                                tvTitle2.setText(Html.fromHtml(passThrough(s2)));
                                tvTitle3.setText(Html.fromHtml(passThrough(s3)));
                            }

                            ((TextView) inflateView.findViewById(R.id.btn_next)).setVisibility(View.GONE);

                            TextView tvGoToSetup = (TextView) inflateView.findViewById(R.id.btn_setup);
                            tvGoToSetup.setVisibility(View.VISIBLE);
                            tvGoToSetup.setText(R.string.go_to_setup);
                        }
                    } else {
                        setupViewPager(inflateView, itemList);
                    }
                    // The resource layout returns here, so it is not expected to have the tv_title
                    // and iv_logo views.
                    return;
                } else {
                    // Any other layout id gets the stub and button listeners only.
                    return;
                }

                // Reached only for the simple, setup-manual and go-back layouts.
                TextView tvTitle = (TextView) inflateView.findViewById(R.id.tv_title);
                tvTitle.setText(GuideManager.getInstance().appInfo.appName);

                ImageView ivLogo = (ImageView) inflateView.findViewById(R.id.iv_logo);
                ivLogo.setImageResource(GuideManager.getInstance().appInfo.iconResId);
            }
        }
    }

    private String passThrough(String src) {
        return src;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * viewPager is still null only for layouts without a pager. For them, coming back after the
     * setup tap closes the guide.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (null == viewPager && setupClicked) {
            //点击过设置按钮
            finish();
        }
    }

    /**
     * Runs on each start, including a return from settings, so an "open-" event with one of two
     * tags is logged each time. The tag depends on whether the resource layout is in use.
     */
    @Override
    public void onStart() {
        super.onStart();

        String extraData;
        if (layoutResId == R.layout.layout_guide_resource) {
            extraData = "资源";
        } else {
            extraData = "内置";
        }

        if (null != guideInfo) {
            EventLogger.logEventWithDetails(PermissionGuideActivity.this, "PGuide", guideInfo.labelPrefix + "_" + guideInfo.type + "_" + guideInfo.labelSuffix, "open-" + extraData, null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
