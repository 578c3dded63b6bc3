/*
 * Builds the privacy policy screen in code, with no layout file. The intent extras set the title
 * text, the title bar colour and an optional contact row, then a WebView shows the policy URL from
 * PolicyIntents. The views are stacked vertically in that order.
 */
package ltd.sd.common.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.navigation.PolicyIntents;

/**
 * The privacy policy page: a title bar in the caller's colour, the policy page and the contact
 * address.
 */
public class PolicyActivity extends Activity {
    public static final String EXTRA_TITLE = "policy_title";
    public static final String EXTRA_COLOR = "policy_color";
    public static final String EXTRA_EMAIL = "policy_email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText(intent.getStringExtra(EXTRA_TITLE));
        title.setTextColor(Color.WHITE);
        title.setTextSize(20);
        // setPadding takes pixels and setTextSize(float) takes scaled pixels, so the padding does
        // not scale with screen density.
        title.setPadding(32, 32, 32, 32);
        // Without a colour extra, the bar is dark grey.
        title.setBackgroundColor(intent.getIntExtra(EXTRA_COLOR, Color.DKGRAY));
        root.addView(title);

        String email = intent.getStringExtra(EXTRA_EMAIL);
        // The contact row appears only when the email extra is present.
        if (email != null) {
            TextView contact = new TextView(this);
            contact.setText(email);
            contact.setPadding(32, 16, 32, 16);
            root.addView(contact);
        }

        WebView page = new WebView(this);
        // The page is given a height of 0 and a weight of 1 below, so it takes all the height left
        // under the title and contact rows.
        page.loadUrl(PolicyIntents.privacyPolicyUrl);
        root.addView(page, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }
}
