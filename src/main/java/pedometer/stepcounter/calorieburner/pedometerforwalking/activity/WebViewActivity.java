/*
 * Shows the URL from the "bundle_key_url" extra in a WebView with a toolbar and a progress bar,
 * and finishes at once when no URL is given. When the extra is present it also sets the page name
 * and subtitle and removes the ad layout from its parent. Links are opened inside the same
 * WebView.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import nh.SettingsHelper;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private long startTime;
    private int lastProgress;
    private String title = "";
    private String subtitle = "";
    private Toolbar toolbar;

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webView);
    }

    /**
     * The URL can only come from the launch intent, so an intent without the extra leaves url null
     * and the activity finishes before any view setup.
     */
    private void setupWebView() {
        Intent intent = getIntent();
        if (intent != null) {
            String tmp = intent.getStringExtra("bundle_key_url");
            if (tmp != null) {
                url = tmp;
                title = "权限引导页";
                subtitle = getString(R.string.how_to_fix_issue);

                View view = findViewById(R.id.ad_layout);
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(view);
                }
            }
        }
        // Also catches an empty extra, not only a missing one.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The subtitle is upper-cased and rendered in the Roboto regular typeface.
            actionBar.setTitle(SettingsHelper.applyTypeface(
                    subtitle.toUpperCase(),
                    getString(R.string.roboto_regular)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(getHomeIndicator());
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                long endTime = SystemClock.elapsedRealtime();
                long interval = endTime - startTime;
                // The progress bar is hidden 3 seconds after loading reaches 100; the Handler is
                // created on the UI thread, where these callbacks arrive.
                if (newProgress == 100) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 3000);
                }
                if (newProgress == 100 && newProgress != lastProgress) {
                    lastProgress = newProgress;
                }

            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
        // Password and form data are not saved; file access is turned on.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setAllowFileAccess(true);
        // Recorded just before loading, as the reference point for the progress callback.
        startTime = SystemClock.elapsedRealtime();
        lastProgress = -1;
        webView.loadUrl(url);
    }

    /**
     * NEW_TASK allows the activity to be launched from a context that is not an activity.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("bundle_key_url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SettingsHelper.startActivitySafely(context, intent);
    }

    /**
     * Empty unless the activity was opened with a URL extra.
     */
    @Override
    public String getPageName() {
        return title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        lightStatusBar = false;
        bindViews();
        setupWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
