/*
 * Relays the Google Mobile Ads lifecycle events of one native ad request to the owning
 * NativeAdLoader. The loader creates one listener per request in loadAd and passes its application
 * context. Click, close, failure, load and open events are written to ErrorReporter, each prefixed
 * with the loader's log tag. Clicks, failures and impressions are also forwarded to the loader's
 * AdCallback, with request info or an AdError built from the SDK error. The ad view itself is
 * delivered to the caller by the forNativeAd callback in NativeAdLoader, not here.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import admodel.AdError;

import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;

public final class NativeAdListener extends AdListener {

    /**
     * Owning loader, read through its static accessors for the log tag and the callback that was
     * stored when load ran.
     */
    final NativeAdLoader loader;
    /**
     * Context handed to every log call and callback; NativeAdLoader.loadAd passes the application
     * context rather than the activity.
     */
    final Context context;

    NativeAdListener(
            Context context,
            NativeAdLoader loader
    ) {
        this.context = context;
        this.loader = loader;
    }

    /**
     * Logs the click, then reports it to the caller with a fresh AdInfo2 from createRequestInfo,
     * so the info reflects the loader's current ad unit id.
     */
    @Override
    public void onAdClicked() {
        super.onAdClicked();

        ErrorReporter.getInstance()
                .logMessage(
                        context,
                        NativeAdLoader.getLogTag(loader) +
                                TextDecoder.decode(
                                        "SW8aQRZDBWkNawJk",
                                        "testflag"
                                )
                );

        NativeAdLoader.getListener(loader)
                .onAdClicked(
                        context,
                        loader.createRequestInfo()
                );
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();

        ErrorReporter.getInstance()
                .logMessage(
                        context,
                        NativeAdLoader.getLogTag(loader) +
                                TextDecoder.decode(
                                        "SW8aQRZDBW8dZWQ=",
                                        "testflag"
                                )
                );
    }

    /**
     * Turns an SDK load failure into both a log line and a caller failure, embedding the numeric
     * code and the SDK message.
     */
    @Override
    public void onAdFailedToLoad(
            LoadAdError loadAdError
    ) {
        super.onAdFailedToLoad(loadAdError);

        ErrorReporter.getInstance()
                .logMessage(
                        context,
                        NativeAdLoader.getLogTag(loader) +
                                TextDecoder.decode(
                                        "SW8aQRZGCGkCZQNUCUwAYQMgVHJAby1DG2QAOg==",
                                        "testflag"
                                ) +
                                loadAdError.getCode() +
                                TextDecoder.decode("Uy1KIA==", "testflag") +
                                loadAdError.getMessage()
                );

        // The AdError text is built exactly like the logged text above, so the caller sees the
        // same prefix, code and message as the log.
        NativeAdLoader.getListener(loader)
                .onAdFailed(
                        context,
                        new AdError(
                                NativeAdLoader.getLogTag(loader) +
                                        TextDecoder.decode(
                                                "SW8aQRZGCGkCZQNUCUwAYQMgVHJAby1DG2QAOg==",
                                                "testflag"
                                        ) + loadAdError.getCode() +
                                        TextDecoder.decode("Uy1KIA==", "testflag") +
                                        loadAdError.getMessage()
                        )
                );
    }

    /**
     * Impressions are forwarded without logging, unlike the other events here.
     */
    @Override
    public void onAdImpression() {
        super.onAdImpression();

        NativeAdLoader.getListener(loader)
                .onAdImpression(
                        context,
                        loader.createRequestInfo()
                );
    }

    /**
     * Only logs; the loaded ad reaches the caller through the forNativeAd callback registered in
     * NativeAdLoader.setAdListener, which fires separately.
     */
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();

        ErrorReporter.getInstance()
                .logMessage(
                        context,
                        NativeAdLoader.getLogTag(loader) +
                                TextDecoder.decode(
                                        "SW8aQRZMBmEKZWQ=",
                                        "testflag"
                                )
                );
    }

    /**
     * Only logs the open event; the caller is not notified.
     */
    @Override
    public void onAdOpened() {
        super.onAdOpened();

        ErrorReporter.getInstance()
                .logMessage(
                        context,
                        NativeAdLoader.getLogTag(loader) +
                                TextDecoder.decode(
                                        "SW8aQRZPGWUAZWQ=",
                                        "testflag"
                                )
                );
    }
}
