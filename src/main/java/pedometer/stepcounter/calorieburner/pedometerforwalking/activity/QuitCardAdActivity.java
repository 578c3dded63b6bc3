/*
 * Shows a full-screen page that asks whether to quit, with a native ad card placed between the
 * question and the yes/no buttons. onCreate sets the window flags, inflates the layout, binds the
 * views in initViews, then fills the ad card and sizes a spacer once the first layout pass is
 * done. "Yes" goes through the back-press path, which broadcasts a local close action, finishes
 * and releases the ad. "No" only finishes and releases the ad.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spanned;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;
import app.util.SpanText;
import app.util.ScreenUtils;
import app.util.DeviceQuirks;
import app.util.EventLogger;

import app.ads2.NativeAdHolder;
import app.workout2.ThemeUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.util.ViewUtils;

public class QuitCardAdActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView descView;
    private View spaceView;
    private LinearLayout adCardLayout;

    /**
     * Must run after setContentView. The fields assigned here are read later by the layout
     * listener in setupAdAndSpacing.
     */
    private void initViews() {

        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.quit_ask));

        descView = (TextView) findViewById(R.id.tv_desc);
        String tap = getString(R.string.tap_again_to_exit) + " ";
        String text = tap + getString(R.string.see_you_next_time_1);

        // tap.length() is the offset just past the first phrase and its trailing space, handed to
        // SpanText as the icon's position. The icon size comes from the cm_dp_15 dimension.
        Spanned spanned = SpanText.createIconTextAligned(this, text, R.drawable.ic_easy, tap.length(), getResources().getDimensionPixelSize(R.dimen.cm_dp_15));
        descView.setText(spanned);

        FrameLayout cardLayout = (FrameLayout) findViewById(R.id.fl_card);
        adCardLayout = (LinearLayout) findViewById(R.id.ly_card_ad);

        // The background comes from a theme attribute, so the card follows whichever theme is
        // active.
        cardLayout.setBackgroundResource(ThemeUtils.Companion.resolveThemeAttr(this, R.attr.drawableCardAdInnerBgColorOld));

        findViewById(R.id.tv_yes).setOnClickListener(this);
        findViewById(R.id.tv_no).setOnClickListener(this);

        spaceView = findViewById(R.id.viewSpace);

        Context context = adCardLayout.getContext();
        // Smaller text on 720x1208 screens of the matching device type
        if (DeviceQuirks.isMatchingDevice(context) && DeviceQuirks.hasScreen1208x720(context)) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }

    }

    /**
     * Needs initViews to have run first, since it uses adCardLayout, titleView and descView.
     */
    private void setupAdAndSpacing() {
        Resources resources = adCardLayout.getContext().getResources();
        NativeAdHolder.getInstance().showAdInto(this, adCardLayout);

        int screenHeight = (int) ViewUtils.getScreenHeightPx(this);
        int spaceHeight = resources.getDimensionPixelSize(R.dimen.height_space_quitcard);
        int reservedHeight = resources.getDimensionPixelSize(R.dimen.cm_dp_65);

        adCardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Returning early leaves the listener registered, so it tries again on the next
                // layout pass.
                if (titleView == null || descView == null)
                    return;

                // Removed first because setLayoutParams below requests a new layout, which would
                // fire this listener again.
                adCardLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int adCardHeight = adCardLayout.getMeasuredHeight();
                int tvTitleHeight = titleView.getMeasuredHeight();
                int tvDescHeight = descView.getMeasuredHeight();
                // Shrink the spacer to a third of the remaining height when there is not enough room
                int height = screenHeight - adCardHeight - tvTitleHeight - tvDescHeight - reservedHeight;
                // Example: screen 1920, ad 900, title 100, desc 200, reserved 195 gives height
                // 525. With spaceHeight 200, 525 < 600, so the spacer becomes 175. With 600 or
                // more left, the spacer keeps spaceHeight.
                int space = (height < spaceHeight * 3) ? (height / 3) : spaceHeight;

                if (spaceView != null) {
                    ViewGroup.LayoutParams lp = spaceView.getLayoutParams();
                    lp.height = space;
                    spaceView.setLayoutParams(lp);
                }

            }
        });
    }

    /**
     * The local broadcast stays inside the app process and reaches receivers registered for this
     * close action.
     */
    private void closeAppAndFinish() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_CLOSE_MAIN"));
        finish();
        destroyAds();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, QuitCardAdActivity.class);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "退出卡片广告";
    }


    /**
     * Detaches the ad view before releasing the holder for this activity. Both exit paths call
     * this right after finish().
     */
    public void destroyAds() {
        NativeAdHolder.getInstance().detachAdView();
        NativeAdHolder.getInstance().release(this);
        Log.e("ads>", "--->quitCard销毁");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeAppAndFinish();
    }

    @Override
    public void onClick(View v) {
        // "No" closes only this page and sends no close broadcast.
        if (v.getId() == R.id.tv_no) {
            finish();
            destroyAds();
        } else if (v.getId() == R.id.tv_yes) {
            // "Yes" reuses onBackPressed so that it behaves exactly like the back key.
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScreenUtils.setFullScreen(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exit_card_ad);

        // Logged on each creation, so a recreated activity logs the event again.
        EventLogger.logEventWithValues(this, "退出卡片广告", "退出广告展示", "");

        initViews();

        setupAdAndSpacing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
