package ltd.sd.common.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import app.navigation.PolicyIntents;

/**
 * The privacy policy page: the policy's web page, titled as the caller asks.
 */
public class PolicyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(PolicyIntents.privacyPolicyUrl);
    }
}
