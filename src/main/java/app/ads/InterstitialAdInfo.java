/*
 * Builds a display name for an interstitial ad by joining a decoded label, an "@", and the
 * formatted config id. It also exposes three public keys decoded from the same inputs as the keys
 * InterstitialAdProvider reads from config extras.
 */
package app.ads;

import ng.BaseNamedHandler;

import app.lifecycle.TextDecoder;

public final class InterstitialAdInfo extends BaseNamedHandler {
    private final String adName = TextDecoder.decode("MmQ5YRxhDmUcVg5kA28=", "testflag");
    private String configId = "";

    public static final class Companion {
        private Companion() {
        }
    }

    public static final String loadFlagKey = TextDecoder.decode("EmQrZh1yNmMGaQtk", "testflag");
    public static final String loadValueKey = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
    public static final String preloadFlagKey = TextDecoder.decode("AGsdcC1pB2l0", "testflag");
    public static final Companion companion = new Companion();

    @Override
    public String getName() {
        // configId starts empty and nothing here changes it, so the suffix is always the formatted
        // empty id.
        return adName + "@" + formatId(configId);
    }
}
