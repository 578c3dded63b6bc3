/*
 * Hosts a SettingsFragment under a toolbar and handles the fragment's events by setting the title,
 * changing the background or closing the screen. The "key_extra" boolean from the launching intent
 * is copied into the fragment's arguments. When the text-to-speech manager accepts an activity
 * result, the engine is shut down and obtained again, and a test phrase is spoken. Choosing an
 * engine from that prompt relaunches this screen and kills the process.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.external.plans.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import prefs.TtsManager;

import nh.SettingsHelper;
import nh.DeviceUtils;

import pedometer.stepcounter.calorieburner.pedometerforwalking.activity.BaseActivity;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

import app.music.BaseStretchFragment;
import app.music.SettingsFragment;

import app.fragment.BaseFragment;

public class TTSConfigActivity extends BaseActivity implements BaseFragment.OnFragmentInteractionListener {
    private Toolbar toolbar;
    private ActionBar actionBar;
    private View rootBg;
    private BaseStretchFragment fragment = null;
    View adLine = null;

    /**
     * Launching itself before killing the process brings this screen back after the app restarts.
     */
    private void restartApp() {
        launch(this, true);
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rootBg = findViewById(R.id.iv_root_bg);
        adLine = findViewById(R.id.v_ad_line);
        // The ad divider is hidden for ad-free users and shown otherwise.
        if (adLine != null) {
            adLine.setVisibility(SettingsHelper.isAdFree(this) ? View.GONE : View.VISIBLE);
        }
    }

    private void initExtras() {

    }

    private void setupToolbar() {
        if (toolbar != null) setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }
        // Reads fragment.getSubtitle(), so onCreate must create the fragment before calling
        // setupToolbar.
        DeviceUtils.setupAd(this, R.id.ad_layout, fragment.getSubtitle());
    }

    /** Brings this screen back once the process that is ending now has restarted. */
    public static void setRestartPending(Context context, boolean pending) {
        if (pending) launch(context, true);
    }

    public static void launch(Context context, boolean newTask) {
        Intent intent = new Intent(context, TTSConfigActivity.class);
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_extra", newTask);
        SettingsHelper.startActivitySafely(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.activity_container);

        autoSetup = false;
        Bundle args = new Bundle();
        fragment = new SettingsFragment();

        // The fragment receives arguments only when an intent is present; the flag defaults to
        // false.
        if (intent != null) {
            args.putBoolean("key_extra", intent.getBooleanExtra("key_extra", false));
            fragment.setArguments(args);
        }

        initViews();
        initExtras();
        setupToolbar();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        t.replace(R.id.fl_container, fragment);
        t.commit();
    }

    @Override
    public void onFragmentEvent(BaseFragment.Event event) {
        switch (event.type) {
            // The title comes from a string resource id or from the data's text, with null giving
            // an empty title. It is styled with the font name and set on both the activity and the
            // action bar.
            case 257: {
                if (actionBar != null) {
                    Spanned text;
                    if (event.data instanceof Integer) {
                        String s = getString(((Integer) event.data).intValue());
                        text = SettingsHelper.styleText(s, getString(R.string.roboto_regular));
                    } else {
                        text = SettingsHelper.styleText(event.data != null ? event.data.toString() : "", getString(R.string.roboto_regular));
                    }

                    setTitle(text);
                    actionBar.setTitle(text);
                }
                break;
            }

            case 259: {
                rootBg.setBackgroundResource(((Integer) event.data).intValue());
                break;
            }

            case 258: {
                finish();
                break;
            }
        }
    }

    @Override
    public String getPageName() {
        return (fragment != null) ? fragment.getSubtitle() : "ContainerActivity";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the fragment has its options menu enabled, every item, including home, is left
        // unhandled here.
        if (this.fragment != null && this.fragment.isOptionsMenuEnabled()) return false;
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TtsManager tm = TtsManager.getInstance(this);
        // Handling continues only when the manager accepts this result.
        if (tm.handleActivityResult(this, requestCode, resultCode, data)) {
            tm.shutdownTts();
            tm = TtsManager.getInstance(this);
            tm.speakWithCallback(getString(R.string.ttslib_test_result_tip), new TtsManager.AppChecker() {
                @Override
                public void onSelectEngine() {
                    TTSConfigActivity.this.restartApp();
                }
            });
        }
    }
}
