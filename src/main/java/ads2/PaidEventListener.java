package ads2;

import adsdk.OnPaidEventListener;
import adsdk.PaidEvent;
import app.lifecycle.TextDecoder;

class PaidEventListener implements OnPaidEventListener {
    final AdLoadHandler adLoadHandler;

    PaidEventListener(AdLoadHandler adLoadHandler) {
        this.adLoadHandler = adLoadHandler;
    }

    @Override
    public void onPaidEvent(PaidEvent paidEvent) {
        // This reads provider.ad when the event fires, not when the listener was attached. The
        // response id falls back to an empty string when there is no response info.
        AdLoadHandler adLoadHandler = this.adLoadHandler;
        AdsManager.logPaidEvent(adLoadHandler.context, paidEvent,
                adLoadHandler.provider.responseInfo,
                adLoadHandler.provider.ad.getResponseInfo() != null
                        ? adLoadHandler.provider.ad.getResponseInfo().getResponseId() : "",
                TextDecoder.decode("MmQZbxBJB3QLchR0D3QGYWw=", "testflag"),
                adLoadHandler.provider.adRequestInfo);
    }
}
