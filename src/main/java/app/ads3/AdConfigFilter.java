/*
 * Turns one source key into at most one ad request entry and appends it to the output list,
 * picking the provider class name from AdRegistry. One exact key maps to a fixed slot id. A key
 * with a known prefix is passed on whole as the slot id. A key that matches nothing adds nothing,
 * and a null key throws from equals.
 */
package app.ads3;

import java.util.ArrayList;

import adrequest.AdRequestFactory;
import admodel.AdItem;
import app.lifecycle.TextDecoder;

public class AdConfigFilter {
    /**
     * The exact match is tested first, then the native prefix, then the express one, so a key
     * fitting both prefixes would go to the native provider.
     */
    public static void addMixedSources(String sourceKey, ArrayList<AdItem> items, ArrayList<AdItem> configs) {
        AdItem config = null;
        if (sourceKey.equals(TextDecoder.decode("BWs=", "testflag"))) {
            config = AdRequestFactory.create(AdRegistry.nativeProviderName, TextDecoder.decode("cg==", "testflag"), items);
        } else if (sourceKey.startsWith(TextDecoder.decode("BWtZbhAt", "testflag"))) {
            config = AdRequestFactory.create(AdRegistry.nativeProviderName, sourceKey, items);
        } else if (sourceKey.startsWith(TextDecoder.decode("BWtZYi0=", "testflag"))) {
            config = AdRequestFactory.create(AdRegistry.expressProviderName, sourceKey, items);
        }
        // Without this guard an unmatched key would append null; with it, configs stays unchanged.
        if (config != null) {
            configs.add(config);
        }
    }

    /**
     * Same shape as addMixedSources, but with a single prefix, and every match goes to the reward
     * provider.
     */
    public static void addRewardSources(String sourceKey, ArrayList<AdItem> items, ArrayList<AdItem> configs) {
        AdItem config = null;
        if (sourceKey.equals(TextDecoder.decode("BWs=", "testflag"))) {
            config = AdRequestFactory.create(AdRegistry.rewardProviderName, TextDecoder.decode("cg==", "testflag"), items);
        } else if (sourceKey.startsWith(TextDecoder.decode("BWtZaS0=", "testflag"))) {
            config = AdRequestFactory.create(AdRegistry.rewardProviderName, sourceKey, items);
        }
        if (config != null) {
            configs.add(config);
        }
    }

    /**
     * Uses the splash provider name; sourcesList goes to the factory as is, and the result lands
     * in resultList.
     */
    public static void addSplashSources(String sourceIdentifier, ArrayList<AdItem> sourcesList, ArrayList<AdItem> resultList) {
        AdItem sourceInfo = null;
        if (sourceIdentifier.equals(TextDecoder.decode("BWs=", "testflag"))) {
            sourceInfo = AdRequestFactory.create(AdRegistry.splashProviderName, TextDecoder.decode("cg==", "testflag"), sourcesList);
        } else if (sourceIdentifier.startsWith(TextDecoder.decode("BWtZbi0=", "testflag"))) {
            sourceInfo = AdRequestFactory.create(AdRegistry.splashProviderName, sourceIdentifier, sourcesList);
        }
        if (sourceInfo != null) {
            resultList.add(sourceInfo);
        }
    }
}
