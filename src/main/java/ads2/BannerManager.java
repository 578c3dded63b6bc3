package ads2;

import app.lifecycle.TextDecoder;
import ng.BaseNamedHandler;

/**
 * Holds an ad unit and an enabled flag. Its key constants carry the same encoded values as
 * InterstitialManager's keys.
 */
public class BannerManager extends BaseNamedHandler {
    boolean enabled = false;
    String adUnit;
    private static final String TAG = TextDecoder.decode("MmQZbxBWAGQLbw==", "testflag");
    /**
     * Identical to InterstitialManager.KEY_FLAG, KEY_ID and KEY_SWITCH, so both classes name the
     * same extras.
     */
    public static final String KEY_FLAG = TextDecoder.decode("EmQrZh1yNmMGaQtk", "testflag");
    public static final String KEY_ID = TextDecoder.decode("EG8ZbR1uNmMBbgFpZw==", "testflag");
    public static final String KEY_SWITCH = TextDecoder.decode("AGsdcC1pB2l0", "testflag");

    /**
     * Retrieves the ad tag.
     *
     * @return A string containing the ad tag, including the ad unit.
     */
    @Override
    public String getName() {
        return TextDecoder.decode("MmQZbxBWAGQLb0A=", "testflag") + formatId(adUnit);
    }
}
