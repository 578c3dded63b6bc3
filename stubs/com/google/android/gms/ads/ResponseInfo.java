// Stand-in for com.google.android.gms.ads.ResponseInfo (play-services-ads, not served).
package com.google.android.gms.ads;

/** Which network answered an ad request: the stand-in itself. */
public final class ResponseInfo {
    public String getMediationAdapterClassName() {
        return StandIn.class.getName();
    }

    public String getResponseId() {
        return "";
    }
}
