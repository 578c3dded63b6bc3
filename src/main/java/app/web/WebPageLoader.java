/*
 * Embeds a WebView in a caller-supplied container and loads a page whose URL carries an id and
 * time offset parsed from pageUrl, the JavaScript interface name and the package name. The
 * expected order is construct, load with a container and LoadCallback, then pause, resumeVideo or
 * reload as needed, and finally release. Once release nulls webView, the other methods do nothing.
 * A main-frame load error sets loadFailed, which makes isSupported false so later load calls fail
 * at once. The inner JsBridge receives calls from the page and loads fixed URLs for pauseVideo and
 * playVideo.
 */
package app.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import analytics.AnalyticsTracker;

import app.lifecycle.TextDecoder;
import app.util.EventLogger;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pedometer.stepcounter.calorieburner.pedometerforwalking.R;

public class WebPageLoader {
    /**
     * Shared by every EventLogger report here: load start, elapsed page time and errors.
     */
    private static final String EVENT_NAME = TextDecoder.decode("EmMAaR1uNncLYjh2D2QKbw==", "testflag");
    private Activity activity;
    private WebView webView;
    private JsBridge jsBridge;
    private LoadCallback callback;
    /**
     * Last segment of the activity's local class name, used both as the JavaScript interface name
     * and as a URL parameter, so the page receives the name the bridge is registered under.
     */
    private String interfaceName;
    private String packageName;
    private String pageUrl;
    /**
     * Only main-frame errors set this and nothing resets it after construction, so one failure
     * disables isSupported for the life of the instance.
     */
    private boolean loadFailed = false;

    public interface LoadCallback {
        void onFailed();

        void onLoaded();
    }

    public WebPageLoader(Activity activity, String url) {
        this.activity = activity;
        this.interfaceName = lastSegment(activity.getLocalClassName());
        this.packageName = activity.getPackageName();
        this.pageUrl = url;
        this.loadFailed = false;
    }

    /**
     * Pauses through the bridge, stops loading, detaches both clients, turns off JavaScript,
     * clears the cache including disk files, removes child views and destroys the view. An
     * exception from destroy is only printed, and nulling webView makes pause, resumeVideo, reload
     * and analogPlayVideo no-ops.
     */
    public void release() {
        this.callback = null;
        WebView webView = this.webView;
        if (webView != null) {
            JsBridge jsBridge = this.jsBridge;
            if (jsBridge != null) {
                jsBridge.pauseVideo(webView);
                this.jsBridge = null;
            }
            this.webView.stopLoading();
            this.webView.setWebChromeClient(null);
            this.webView.setWebViewClient(null);
            this.webView.getSettings().setJavaScriptEnabled(false);
            this.webView.clearCache(true);
            this.webView.removeAllViews();
            try {
                this.webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.webView = null;
        }
    }

    /**
     * Does nothing, and fires no callback, when the callback, activity or container is null. The
     * callback is stored before the support check so the unsupported path can still report
     * onFailed through it.
     */
    public void load(ViewGroup viewGroup, LoadCallback loadCallback) {
        if (loadCallback != null) {
            Activity activity = this.activity;
            if (activity != null && viewGroup != null) {
                this.callback = loadCallback;
                if (isSupported()) {
                    // Start time for the elapsed report in onPageFinished; integer division means
                    // 2500 ms logs as 2.
                    long currentTimeMillis = System.currentTimeMillis();
                    EventLogger.sendEvent(this.activity, EVENT_NAME, TextDecoder.decode("BGUWXxtuAHQ=", "testflag"));
                    try {
                        this.webView = new WebView(this.activity);
                        this.webView.setBackgroundColor(activity.getResources().getColor(R.color.black));
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
                        // Existing children are removed so the new WebView fills the container
                        // alone, with -1 (MATCH_PARENT) for width and height.
                        viewGroup.removeAllViews();
                        viewGroup.addView(this.webView, layoutParams);
                        this.webView.getSettings().setJavaScriptEnabled(true);
                        this.jsBridge = new JsBridge();
                        // Only JsBridge methods marked @JavascriptInterface become callable from
                        // page script under interfaceName; JavaScript is enabled just before so
                        // the page can reach them.
                        this.webView.addJavascriptInterface(this.jsBridge, this.interfaceName);
                        this.webView.getSettings().setDefaultTextEncodingName(TextDecoder.decode("BnQSLTg=", "testflag"));
                        this.webView.loadUrl(buildUrl(TextDecoder.decode("FWkYZUgvRi9BYQlkFG8GZDhhQnNXdA==", "testflag") + File.separator + TextDecoder.decode("A2EBcxdWAGQLbw==", "testflag") + File.separator + TextDecoder.decode("BGUWdhtkDG9AaBNtbA==", "testflag")));
                        this.webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView webView, String url) {
                                super.onPageFinished(webView, url);
                                EventLogger.sendEvent(WebPageLoader.this.activity, WebPageLoader.EVENT_NAME, TextDecoder.decode("A2ETZTRpB2kdaAJkOg==", "testflag") + ((System.currentTimeMillis() - currentTimeMillis) / 1000) + TextDecoder.decode("cw==", "testflag"));
                            }

                            @Override
                            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                                super.onReceivedError(webView, webResourceRequest, webResourceError);
                                // WebResourceError getters exist from API 23 on; this overload is
                                // only called from API 23 on, older versions use the one below.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    EventLogger.sendEvent(WebPageLoader.this.activity, WebPageLoader.EVENT_NAME, TextDecoder.decode("FnIGbwA6", "testflag") + Build.VERSION.SDK_INT + TextDecoder.decode("STo=", "testflag") + webResourceError.getErrorCode() + TextDecoder.decode("STo=", "testflag") + webResourceError.getDescription().toString());
                                } else {
                                    EventLogger.sendEvent(WebPageLoader.this.activity, WebPageLoader.EVENT_NAME, TextDecoder.decode("FnIGbwA6", "testflag") + Build.VERSION.SDK_INT + TextDecoder.decode("STo=", "testflag") + webResourceError.toString());
                                }
                                // Only main-frame failures mark the loader failed and notify the
                                // callback; sub-resource errors are logged only.
                                if (webResourceRequest.isForMainFrame()) {
                                    WebPageLoader.this.loadFailed = true;
                                    WebPageLoader.this.callback.onFailed();
                                }
                            }

                            @Override
                            @SuppressWarnings("deprecation")
                            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                                super.onReceivedError(webView, errorCode, description, failingUrl);
                                // From API 23 the newer overload reports errors, so this guard
                                // keeps each error from being handled twice.
                                if (Build.VERSION.SDK_INT < 23) {
                                    EventLogger.sendEvent(WebPageLoader.this.activity, WebPageLoader.EVENT_NAME, TextDecoder.decode("FnIGbwA6", "testflag") + Build.VERSION.SDK_INT + TextDecoder.decode("STo=", "testflag") + errorCode + TextDecoder.decode("STo=", "testflag") + description);
                                    WebPageLoader.this.loadFailed = true;
                                    WebPageLoader.this.callback.onFailed();
                                }
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                                // Returning true stops the WebView from navigating when the page
                                // follows a link, and nothing else opens it.
                                return true;
                            }
                        });
                        // onLoaded fires as soon as the load is issued, not when the page
                        // finishes, so onFailed can still follow from the error handlers.
                        this.callback.onLoaded();
                    } catch (Throwable th) {
                        th.printStackTrace();
                        this.callback.onFailed();
                    }
                } else {
                    this.callback.onFailed();
                }
            }
        }
    }

    public boolean isSupported() {
        // Needs API 21 or later and no earlier main-frame failure.
        return Build.VERSION.SDK_INT >= 21 && !this.loadFailed;
    }

    // Sends a touch down/up pair at the given point of the view.
    private static void simulateTap(View view, float x, float y) {
        if (view != null) {
            // Nothing is sent unless both coordinates are positive; a view not yet laid out has
            // width 0, giving x = 0.
            if (x > 0.0f) {
                if (y > 0.0f) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    MotionEvent downEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 0, x, y, 0);
                    view.onTouchEvent(downEvent);
                    // Action 1 is ACTION_UP, stamped 90 ms after the down event (action 0) so the
                    // pair reads as a short press; both events are recycled after dispatch.
                    MotionEvent upEvent = MotionEvent.obtain(uptimeMillis, 90 + uptimeMillis, 1, x, y, 0);
                    view.onTouchEvent(upEvent);
                    downEvent.recycle();
                    upEvent.recycle();
                }
            }
        }
    }

    public void reload() {
        // Works only between a load that stored callback and webView and release; rebuilding the
        // URL picks up any pageUrl set through setPageSource since then.
        if (this.callback != null && this.activity != null && this.webView != null) {
            try {
                this.webView.loadUrl(buildUrl(TextDecoder.decode("FWkYZUgvRi9BYQlkFG8GZDhhQnNXdA==", "testflag") + File.separator + TextDecoder.decode("A2EBcxdWAGQLbw==", "testflag") + File.separator + TextDecoder.decode("BGUWdhtkDG9AaBNtbA==", "testflag")));
            } catch (Throwable unused) {
                this.callback.onFailed();
            }
        }
    }

    public void pause() {
        JsBridge jsBridge = this.jsBridge;
        if (jsBridge != null && this.webView != null) {
            jsBridge.pauseVideo(this.webView);
        }
    }

    public void resumeVideo() {
        JsBridge jsBridge = this.jsBridge;
        if (jsBridge != null) {
            WebView webView = this.webView;
            if (webView != null) {
                jsBridge.playVideo(webView);
            }
        }
    }

    public void setPageSource(String url) {
        // Takes effect on the next load or reload, which build the URL from pageUrl, and on
        // openExternal, which reads it directly.
        this.pageUrl = url;
    }

    public void openExternal() {
        Activity activity = this.activity;
        if (activity != null) {
            String videoId = extractVideoId(this.pageUrl);
            // The first intent uses the extracted id with one URI prefix; if no activity handles
            // it, the second with another prefix is tried, and if that fails too the error is only
            // printed.
            Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"), Uri.parse(TextDecoder.decode("BW4QLgtvHHQbYgI6", "testflag") + videoId));
            Intent fallbackIntent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"), Uri.parse(TextDecoder.decode("G3QAcAE6Ri8ZdxAuH28adBJiVC5RbzIvA2ERYxs_Aj0=", "testflag") + videoId));
            try {
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException unused) {
                try {
                    this.activity.startActivity(fallbackIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String buildUrl(String base) {
        // Appends four values after fixed separator strings: the extracted id, interfaceName, the
        // offset in seconds and packageName.
        return base + TextDecoder.decode("THYdZBdvAGQ9", "testflag") + extractVideoId(this.pageUrl) + TextDecoder.decode("VWEXdBt2AHQXbgZtAz0=", "testflag") + this.interfaceName + TextDecoder.decode("VWQRdhtjDHQXcAI9VyYIbxNpXGU9", "testflag") + parseTimeOffset(this.pageUrl) + TextDecoder.decode("VXAfZz0=", "testflag") + this.packageName;
    }

    private String lastSegment(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // String.split takes a regular expression; the last piece is returned, or "" when the
        // split yields none.
        String[] parts = name.split(TextDecoder.decode("Ly4=", "testflag"));
        return (parts == null || parts.length == 0) ? "" : parts[parts.length - 1];
    }

    private String extractVideoId(String url) {
        // Three outcomes: null for null or blank input, "" when nothing matches, otherwise group 1
        // of the first match.
        if (url == null || url.trim().length() <= 0) {
            return null;
        }
        String decode = TextDecoder.decode("Wz9OeR11HXUMZU8_XC0BbwRvXmtbZXY_KC4Gbx5cWyhMOi9eLi81bjJzOis6LzNTTFwefBo_ZXYIZU0_SW0WZRcpSykuLxVcPSpYW1kmMnZaKU15XXUrdSguB2UvL10oKGFZejMtMzBDOTgtO3teMRop", "testflag");
        // Matching ignores case and may start anywhere in the string.
        Pattern pattern = Pattern.compile(decode, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    // Reads a minutes/seconds offset that follows the last known marker; 0 when none is found.
    private int parseTimeOffset(String url) {
        int seconds = 0;
        try {
            int index;
            int minutes;
            // Markers are tried in order, and the first one present decides using its last
            // occurrence; later markers are not checked.
            String[] markers = new String[]{TextDecoder.decode("VXQ9", "testflag"), TextDecoder.decode("UHQ9", "testflag"), TextDecoder.decode("VSMAPQ==", "testflag")};
            for (String marker : markers) {
                index = url.lastIndexOf(marker);
                if (index != -1) {
                    String rest = url.substring(index + marker.length());
                    // Text after the marker containing both unit markers gives minutes before the
                    // first and seconds between them; text ending in the second unit marker gives
                    // seconds only; all digits gives seconds only; anything else yields 0.
                    if (rest.contains(TextDecoder.decode("bQ==", "testflag")) && rest.contains(TextDecoder.decode("cw==", "testflag"))) {
                        seconds = Integer.parseInt(rest.substring(0, rest.indexOf(TextDecoder.decode("bQ==", "testflag"))));
                        index = rest.indexOf(TextDecoder.decode("bQ==", "testflag")) + TextDecoder.decode("bQ==", "testflag").length();
                        minutes = seconds;
                        seconds = Integer.parseInt(rest.substring(index, rest.indexOf(TextDecoder.decode("cw==", "testflag"))));
                    } else if (rest.indexOf(TextDecoder.decode("cw==", "testflag")) == rest.length() - 1) {
                        url = rest.substring(0, rest.indexOf(TextDecoder.decode("cw==", "testflag")));
                        minutes = 0;
                        seconds = Integer.parseInt(url);
                    } else {
                        minutes = 0;
                        if (TextUtils.isDigitsOnly(rest)) {
                            minutes = Integer.parseInt(rest);
                        }
                        seconds = minutes;
                        minutes = 0;
                    }
                    // A minutes part of 1 and a seconds part of 30 return 30 + 1 * 60 = 90.
                    return seconds + (minutes * 60);
                }
            }
        } catch (Exception e) {
            // Non-numeric parts, a null url or bad substring indexes throw inside the try and fall
            // through to 0.
            e.printStackTrace();
        }
        return 0;
    }

    private class JsBridge {
        private void runCleanupScript(WebView webView) {
            if (webView != null) {
                webView.loadUrl(TextDecoder.decode("GWECYQFjG2kedF1zEm8fVg5kVG8aKQ==", "testflag"));
            }
        }

        public void pauseVideo(WebView webView) {
            if (webView != null) {
                // Each pause first loads the URL in runCleanupScript, then the pause URL, always
                // in that order.
                runCleanupScript(webView);
                webView.loadUrl(TextDecoder.decode("GWECYQFjG2kedF1jCmUOcjFpVWVdKCk=", "testflag"));
            }
        }

        public void playVideo(WebView webView) {
            if (webView != null) {
                webView.loadUrl(TextDecoder.decode("GWECYQFjG2kedF1wB3UcZTFpVWVdKCk=", "testflag"));
            }
        }

        @JavascriptInterface
        public void gareport(String name, String category, String action, String label) {
            if (WebPageLoader.this.activity != null) {
                AnalyticsTracker.logEvent(WebPageLoader.this.activity, TextDecoder.decode("EmMAaR1uNncLYhFpAmVv", "testflag"), new String[]{TextDecoder.decode("B18XYQZlDm8ceQ==", "testflag"), TextDecoder.decode("B18VYwZpBm4=", "testflag"), TextDecoder.decode("B18YYRBlbA==", "testflag")}, new String[]{category, action, label});
            }
        }

        @JavascriptInterface
        public void analogPlayVideo() {
            if (WebPageLoader.this.webView != null) {
                // Calls from the page arrive on a WebView background thread, so postDelayed moves
                // the tap onto the UI thread after 800 ms.
                WebPageLoader.this.webView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Checked again because release may null webView during the delay; the
                            // tap lands at the view's centre.
                            if (WebPageLoader.this.webView != null) {
                                WebPageLoader.simulateTap(WebPageLoader.this.webView, WebPageLoader.this.webView.getWidth() / 2.0F, WebPageLoader.this.webView.getHeight() / 2.0F);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 800);
            }
        }
    }
}
