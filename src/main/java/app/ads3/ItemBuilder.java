/*
 * Turns config strings into AdItem entries appended to the caller's list, one helper per ad kind,
 * each tagged with a provider name from AdRegistry. Every helper skips a null config or an empty
 * value, so the list grows only for slots that have a value. The two fullscreen helpers also copy
 * step-counter state into the config extras. They use the same encoded keys BannerAdLoader reads,
 * with speed passed through mapPosition. The public overloads use a fixed encoded tag, and the
 * protected ones take the tag from the caller.
 */
package app.ads3;

import android.text.TextUtils;

import java.util.ArrayList;

import app.config4.EighthConfigString;
import app.config4.FifthConfigString;
import app.config4.NinthConfigString;
import app.config4.SeventhConfigString;
import app.config4.SixthConfigString;
import admodel.AdConfig;
import admodel.AdItem;
import app.steps3.StepCounterState;
import app.lifecycle.TextDecoder;

public class ItemBuilder {
    public static void addInterstitial(ArrayList<AdItem> adItems, SixthConfigString config) {
        addInterstitialWithTag(adItems, config, TextDecoder.decode("cg==", "testflag"));
    }

    protected static void addInterstitialWithTag(ArrayList<AdItem> adItems, SixthConfigString config, String data) {
        // A null config or an empty value adds nothing, so callers can pass slots that have no
        // value.
        if(config == null || TextUtils.isEmpty(config.getValue())) return;
        AdConfig adConfig = new AdConfig(config.getValue());
        adItems.add(new AdItem(AdRegistry.interstitialProviderName, data, adConfig));
    }

    public static void addNativeFullscreen(ArrayList<AdItem> adItems, EighthConfigString config, StepCounterState stepCounterState) {
        addNativeFullscreenWithTag(adItems, config, stepCounterState, TextDecoder.decode("cg==", "testflag"));
    }

    protected static void addNativeFullscreenWithTag(ArrayList<AdItem> adItems, EighthConfigString config, StepCounterState stepCounterState, String data) {
        if(config == null || TextUtils.isEmpty(config.getValue())) return;
        AdConfig adConfig = new AdConfig(config.getValue());
        // Without step state, the config holds only what AdConfig builds from the value. A zero
        // step count is not written, so the reader of that key falls back to its own default.
        if(stepCounterState != null){
            if(stepCounterState.getStepCount() != 0){
                adConfig.getExtras().putInt(TextDecoder.decode("H2ENbwd0Nmlk", "testflag"),stepCounterState.getStepCount());
            }
            // Speed goes through mapPosition before it is stored. For example, speed 0 stores 1
            // and speed 7 stores 0.
            adConfig.getExtras().putInt(TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag"), mapPosition(stepCounterState.getSpeed()));

            // isRunning is stored under the key BannerAdLoader reads as its video-skip flag.
            adConfig.getExtras().putBoolean(TextDecoder.decode("EWEaXwRpDWVv", "testflag"), stepCounterState.isRunning());
        }
        adItems.add(new AdItem(AdRegistry.splashProviderName, data, adConfig));
    }

    public static void addVideoFullscreen(ArrayList<AdItem> adItems, SeventhConfigString config, StepCounterState stepCounterState) {
        addVideoFullscreenWithTag(adItems, config, stepCounterState, TextDecoder.decode("cg==", "testflag"));
    }

    protected static void addVideoFullscreenWithTag(ArrayList<AdItem> adItems, SeventhConfigString config, StepCounterState stepCounterState, String data) {
        if(config == null || TextUtils.isEmpty(config.getValue())) return;
        AdConfig adConfig = new AdConfig(config.getValue());
        if(stepCounterState != null){
            if(stepCounterState.getStepCount() != 0){
                adConfig.getExtras().putInt(TextDecoder.decode("H2ENbwd0Nmlk", "testflag"), stepCounterState.getStepCount());
            }

            // Only the video helper writes the step goal, and only when it is non-zero, under a
            // key no other helper uses.
            if(stepCounterState.getStepGoal() != 0){
                adConfig.getExtras().putInt(TextDecoder.decode("AW8bdC1sCHkBdRNfD2Q=", "testflag"), stepCounterState.getStepGoal());
            }

            adConfig.getExtras().putInt(TextDecoder.decode("EmQrYxpvAGMLczhwCXMGdA5vbg==", "testflag"), mapPosition(stepCounterState.getSpeed()));
        }
        adItems.add(new AdItem(AdRegistry.rewardProviderName, data, adConfig));
    }

    protected static void addNativeBanner(ArrayList<AdItem> adItems, FifthConfigString config, String data) {
        if(config == null || TextUtils.isEmpty(config.getValue())) return;
        AdConfig adConfig = new AdConfig(config.getValue());
        adItems.add(new AdItem(AdRegistry.nativeProviderName, data, adConfig));
    }

    protected static void addVideoBanner(ArrayList<AdItem> adItems, NinthConfigString config, String data) {
        if(config == null || TextUtils.isEmpty(config.getValue())) return;
        AdConfig adConfig = new AdConfig(config.getValue());
        adItems.add(new AdItem(AdRegistry.expressProviderName, data, adConfig));
    }

    /**
     * Swaps 0 and 1, keeps 2 and 3, and sends any other value to 0 through the shared case 1 and
     * default branch. For example, 1 maps to 0, and -4 and 9 also map to 0.
     */
    private static int mapPosition(int j) {
        switch (j) {
            case 0:
                return 1;
            case 1:
            default:
                return 0;
            case 2:
                return 2;
            case 3:
                return 3;
        }
    }
}
