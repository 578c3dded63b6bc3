// Stand-in for Google Mobile Ads' full-screen ad activity (play-services-ads, not served).
package com.google.android.gms.ads;

import android.app.Activity;

/** The activity that shows full-screen ads; the stand-in shows them without it. */
public class AdActivity extends Activity {
}
