/*
 * Builds an explicit intent for the policy activity, and holds the privacy policy address in a
 * mutable public static field.
 */
package app.navigation;

import android.content.Context;
import android.content.Intent;

import ltd.sd.common.core.activity.PolicyActivity;

public class PolicyIntents {
    public static String privacyPolicyUrl = "https://vendor.example/privacypolicy.html";

    public static Intent create(Context context) {
        Intent intent = new Intent(context, PolicyActivity.class);
        return intent;
    }
}
