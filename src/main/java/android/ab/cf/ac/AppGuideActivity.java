/*
 * Shows a permission guide in a WebView for the IntentResult passed through start(), choosing
 * between permission.guideUrl and the bundled asset page from network state and PermissionManager
 * flags. When a remote page loads with a timeout, GuideHandler swaps in the local page after 5
 * seconds unless onPageFinished on an http page cancels it first. Once the local page finishes,
 * the JSON from buildParams is handed to its setParams script function. The page calls back
 * through the JsBridge exposed as "Permission" to close the guide or open the target settings
 * screen. Outcomes go to PermissionManager's callback and state listener.
 */
package android.ab.cf.ac;

import android.ab.cf.view.AnimatedProgressBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

import app.util2.PermissionManager;
import app.util2.SystemUtils;
import model.GuideParams;
import app.permission.IntentResult;
import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class AppGuideActivity extends AppCompatActivity {
  private WebView webView;
  private AnimatedProgressBar progressBar;
  /**
   * Read from the "permissionIntent" extra in onCreate, which finishes before any WebView setup
   * when it or its intent is null, so later methods treat it as non-null.
   */
  private IntentResult permission;
  /**
   * Holds the activity only through a weak reference, so a pending timeout message does not keep a
   * finished activity alive; onDestroy also clears its queue.
   */
  private GuideHandler handler = new GuideHandler(this);
  private String url;
  /**
   * Holds the network-connected check made in initWebView, not a permission grant.
   */
  private boolean granted;
  private static final int WEBVIEW_TIMEOUT_MSG = 111;

  // Falls back to the local guide page when the remote page takes too long.
  private static class GuideHandler extends Handler {
    private WeakReference<AppGuideActivity> activityRef;

    public GuideHandler(AppGuideActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      AppGuideActivity activity = activityRef.get();
      // The timeout message can fire up to 5 seconds after it was posted, so work is skipped once
      // the activity is gone or finishing.
      if (activity == null || activity.isFinishing()) {
        return;
      }
      switch (msg.what) {
        case WEBVIEW_TIMEOUT_MSG:
          // Timeout path reports 2, which tells it apart from the no-network fallback in
          // initWebView that reports 1.
          activity.loadGuideUrl();
          activity.reportGuideResult(true);
          break;
      }
    }
  }

  /**
   * Bundled asset page; isGuideUrl matches by prefix, so a query or fragment on it still counts.
   */
  private String guideUrl = "file:///android_asset/index.html";
  /**
   * Common params go in first, then the app label with guide content, language and permission
   * type, then any extra params are merged on top.
   */
  private String buildParams() {
    GuideParams.Builder builder = GuideParams.newBuilder();
    String appName =
        PermissionManager.getInstance().getAppLabel(AppGuideActivity.this);
    builder.setCommonParams(PermissionManager.getInstance().getCommonParams(this));
    builder.setPermission(appName, permission.guideContent, permission.language, permission.permissionType);
    GuideParams json = PermissionManager.getInstance().getExtraParams();
    if (json != null) {
      builder.merge(json);
    }
    return builder.build().toJson();
  }

  /**
   * Page script calls these methods on a WebView background thread, not the UI thread.
   */
  class JsBridge {
    @JavascriptInterface
    public void closeGuide() {
      finish();
    }

    @JavascriptInterface
    public void watchVideo(String result) {

    }

    @JavascriptInterface
    public void goToSetting() {
      // The permission is marked as applied before launching, so the mark is kept even when
      // startActivity throws. Success reports 1; on failure a vendor settings screen is tried,
      // reporting 2, and if that also fails -1 is reported and the guide closes.
      try {
        requestPermission();
        startActivity(permission.intent);
        PermissionManager.getInstance().getStateListener().onResult(1);
      } catch (Exception e) {
        e.printStackTrace();
        if (!PermissionManager.getInstance().openVendorSettings(AppGuideActivity.this, permission, -1)) {
          PermissionManager.getInstance().getStateListener().onResult(-1);
          finish();
        } else {
          PermissionManager.getInstance().getStateListener().onResult(2);
        }
      }
    }
  }

  private void initWebView() {
    WebSettings webSettings;
    if (null != progressBar) {
      progressBar.setVisibility(View.VISIBLE);
    }
    webSettings = webView.getSettings();
    // Script and file access are needed by the asset page and by the "Permission" bridge object
    // its script calls.
    webSettings.setJavaScriptEnabled(true);
    webSettings.setAllowFileAccess(true);
    JsBridge bridge = new JsBridge();
    webView.addJavascriptInterface(bridge, "Permission");
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) {
          progressBar.setVisibility(View.GONE);
        }
        // A finished http page means the remote guide loaded in time, so the pending fallback is
        // cancelled; only the local page is given params.
        if (isHttpUrl(url)) {
          handler.removeMessages(WEBVIEW_TIMEOUT_MSG);
        } else if (isGuideUrl(url)) {
          // Backslashes are escaped first so the later quote escapes are not doubled; the JSON
          // then fits a single-quoted JS string, e.g. {"a":"it's"} becomes {\"a\":\"it\'s\"}.
          view.evaluateJavascript(("javascript:setParams('" + buildParams().replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"") + "')"), null);
        }
        webView.setBackgroundColor(Color.parseColor("#00000000"));
      }

      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = super.shouldOverrideUrlLoading(view, url);
        return result;
      }
    });
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        progressBar.setProgress(newProgress);
        if (newProgress < 100) {
          progressBar.setVisibility(View.VISIBLE);
        } else {
          progressBar.setVisibility(View.GONE);
        }
      }
    });
    url = permission.guideUrl;
    granted = SystemUtils.isNetworkConnected(this);
    boolean showService = true;
    boolean loadUrl;
    // Three cases: code -2 or isOverseas false loads url with no timeout; network up with a
    // non-empty url loads it with the 5-second fallback; otherwise the local page loads at once
    // and 1 is reported. Example: isOverseas true and no network gives showService false, whatever
    // url holds.
    if (permission.code == -2 || !PermissionManager.getInstance().isOverseas()) {
      loadUrl = false;
    } else if (granted && !TextUtils.isEmpty(url)) {
      loadUrl = true;
    } else {
      loadUrl = true;
      showService = false;
    }
    if (showService) {
      webView.loadUrl(url);
      if (loadUrl) {
        // GuideHandler switches to the local page after 5000 ms unless an http page finishes
        // first.
        handler.sendEmptyMessageDelayed(WEBVIEW_TIMEOUT_MSG, 5000);
      }
    } else {
      loadGuideUrl();
      reportGuideResult(false);
    }
  }

  private boolean isGuideUrl(String url) {
    return !TextUtils.isEmpty(url) && url.startsWith(guideUrl);
  }

  private boolean isHttpUrl(String url) {
    // Prefix check accepts both http and https.
    return !TextUtils.isEmpty(url) && url.startsWith("http");
  }

  private void loadGuideUrl() {
    if (webView != null && !TextUtils.isEmpty(guideUrl)) {
      webView.loadUrl(guideUrl);
    }
  }

  private void reportGuideResult(boolean result) {
    if (PermissionManager.getInstance().getCallback() != null) {
      PermissionManager.getInstance().getCallback().onResult(result ? 2 : 1);
    }
  }

  private void requestPermission() {
    // Primary is checked first, so a permission that is both kinds is only marked as auto.
    if (permission.isPrimaryPermission()) {
      PermissionManager.getInstance().markAutoPermissionApplied(this);
    } else if (permission.isSecondaryPermission()) {
      PermissionManager.getInstance().markProtectPermissionApplied(this);
    }
  }

  public static void start(Activity activity, IntentResult permission, int requestCode) {
    Intent intent = new Intent(activity, AppGuideActivity.class);
    intent.putExtra("permissionIntent", permission);
    // -1 means no result is wanted; any other code goes to startActivityForResult.
    if (-1 == requestCode) {
      activity.startActivity(intent);
    } else {
      activity.startActivityForResult(intent, requestCode);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    int v = Build.VERSION.SDK_INT;
    // The window paints the bars itself in the statusBar colour, which needs translucency cleared
    // and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.statusBar));
    getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.statusBar));
    if (v >= Build.VERSION_CODES.M) {
      int flags = getWindow().getDecorView().getSystemUiVisibility();
      flags &= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
      getWindow().getDecorView().setSystemUiVisibility(flags);
    }
    setContentView(R.layout.aa_ac_app_guide);
    permission = getIntent().getParcelableExtra("permissionIntent");
    if (null == permission || null == permission.intent) {
      finish();
      return;
    }
    progressBar = findViewById(R.id.aa_web_pb);
    webView = findViewById(R.id.aa_web);
    // Transparent before the first load, matching the reset in onPageFinished.
    webView.setBackgroundColor(0);
    initWebView();
  }

  @Override
  public void onDestroy() {
    // Nulling webView after destroy makes loadGuideUrl skip any later load.
    try {
      if (null != webView) {
        webView.removeAllViews();
        webView.destroy();
        webView = null;
      }
      if (null != handler) {
        handler.removeCallbacksAndMessages(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {

    // With history, back on the local guide closes rather than returning to the remote page it
    // replaced, while other pages step back; with no history back closes. The event is always
    // consumed.
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      if (webView != null && webView.canGoBack()) {
        if (isGuideUrl(webView.getUrl())) {
          finish();
        } else {
          webView.stopLoading();
          webView.goBack();
        }
        return true;
      } else {
        finish();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onPause() {
    // Errors are only logged so the super call still runs.
    try {
      if (null != webView) {
        webView.onPause();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    try {
      if (null != webView) {
        webView.onResume();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }
}
