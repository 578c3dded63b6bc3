// Stand-in for com.google.android.gms.ads.initialization.AdapterStatus (play-services-ads, not served).
package com.google.android.gms.ads.initialization;

/** The state of one mediation adapter. */
public interface AdapterStatus {
    /**
     * Only the description is offered here; the real interface also gives the adapter's state and
     * latency.
     */
    String getDescription();
}
