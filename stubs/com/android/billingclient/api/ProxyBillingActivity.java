// Stand-in for Play Billing (com.android.billingclient:billing), which no registry here serves.
package com.android.billingclient.api;

import android.app.Activity;

/** The activity that hosts the store's purchase screen; the stand-in store has none to show. */
public class ProxyBillingActivity extends Activity {
}
