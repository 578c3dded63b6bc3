// Stand-in for Meta Audience Network (com.facebook.android:audience-network-sdk), which no
// registry here serves.
package com.facebook.ads;

import android.app.Activity;

/** The activity that shows Audience Network's full-screen ads; the app only tests for it. */
public class AudienceNetworkActivity extends Activity {
}
