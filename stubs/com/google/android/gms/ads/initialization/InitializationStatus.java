// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (play-services-ads, not served).
package com.google.android.gms.ads.initialization;

import java.util.Map;

/** The state of the SDK's adapters after start: the stand-in has none. */
public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
