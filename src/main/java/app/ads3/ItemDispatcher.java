/*
 * Parses a JSON array of strings and, for each string, picks an ItemBuilder helper by its encoded
 * prefix, appending the resulting AdItems to the caller's list. All four public entry points check
 * their arguments and run the same parseAndAdd on the singleton. loadItems and reloadItems pass no
 * step state, while addItems and addItemsCopy require one. The prefix is removed to build the
 * config object, and the untouched string becomes the item's tag.
 */
package app.ads3;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import kotlin.jvm.internal.Intrinsics;
import app.config4.EighthConfigString;
import app.config4.FifthConfigString;
import app.config4.NinthConfigString;
import app.config4.SeventhConfigString;
import app.config4.SixthConfigString;
import admodel.AdItem;
import app.steps3.StepCounterState;
import kotlin.text.StringsKt;
import app.lifecycle.TextDecoder;

/**
 * Load Item Data.
 */
public final class ItemDispatcher {
    /**
     * Singleton behind the static entry points. parseAndAdd keeps no state between calls.
     */
    public static final ItemDispatcher INSTANCE = new ItemDispatcher();

    private ItemDispatcher() {
    }

    /**
     * add all items will show ad.
     */
    public static final void loadItems(Context context, ArrayList<AdItem> adItems, String data) {
        // Each check throws when its argument is null, before any parsing starts.
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        Intrinsics.checkNotNullParameter(adItems, TextDecoder.decode("AWUFdRdzHUwHc3Q=", "testflag"));
        Intrinsics.checkNotNullParameter(data, TextDecoder.decode("AGUGdhdyJnIKZXI=", "testflag"));
        INSTANCE.parseAndAdd(context, adItems, data, null);
    }

    /**
     * add all items will show ad.
     */
    public static final void reloadItems(Context context, ArrayList<AdItem> adItems, String data) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        Intrinsics.checkNotNullParameter(adItems, TextDecoder.decode("AWUFdRdzHUwHc3Q=", "testflag"));
        Intrinsics.checkNotNullParameter(data, TextDecoder.decode("AGUGdhdyJnIKZXI=", "testflag"));
        INSTANCE.parseAndAdd(context, adItems, data, null);
    }

    /**
     * 增加新的数据
     */
    public static final void addItems(Context context, ArrayList<AdItem> adItems, String data, StepCounterState config) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        Intrinsics.checkNotNullParameter(adItems, TextDecoder.decode("AWUFdRdzHUwHc3Q=", "testflag"));
        Intrinsics.checkNotNullParameter(data, TextDecoder.decode("AGUGdhdyJnIKZXI=", "testflag"));
        // Unlike loadItems, this path needs non-null step state, which the fullscreen helpers copy
        // into the extras.
        Intrinsics.checkNotNullParameter(config, TextDecoder.decode("EmQkYQBhbQ==", "testflag"));
        INSTANCE.parseAndAdd(context, adItems, data, config);
    }

    /**
     * add all items will show ad.
     */
    public static final void addItemsCopy(Context context, ArrayList<AdItem> adItems, String data, StepCounterState config) {
        Intrinsics.checkNotNullParameter(context, TextDecoder.decode("EG8adBd4dA==", "testflag"));
        Intrinsics.checkNotNullParameter(adItems, TextDecoder.decode("AWUFdRdzHUwHc3Q=", "testflag"));
        Intrinsics.checkNotNullParameter(data, TextDecoder.decode("AGUGdhdyJnIKZXI=", "testflag"));
        Intrinsics.checkNotNullParameter(config, TextDecoder.decode("EmQkYQBhbQ==", "testflag"));
        INSTANCE.parseAndAdd(context, adItems, data, config);
    }

    /**
     * The list is changed in place and never cleared first, so two calls with the same data append
     * duplicate items.
     */
    private final void parseAndAdd(Context context, ArrayList<AdItem> adItems, String data, StepCounterState config) {
        try {
            // A malformed array throws here and adds nothing. A JSONException later in the loop
            // stops it and leaves the items already added in the list. In both cases the exception
            // is only printed.
            JSONArray jsonArray = new JSONArray(data);
            int length = jsonArray.length();

            for(int i = 0; i < length ; i++) {
                String item = jsonArray.getString(i);
                Intrinsics.checkNotNullExpressionValue(item, TextDecoder.decode("HHIQZXI=", "testflag"));

                // Prefixes are tried in this order, case-sensitively, and the first match wins. A
                // string matching none of them is skipped.
                if(StringsKt.startsWith(item, TextDecoder.decode("BWtZbi0=", "testflag"), false)) {
                    // StringsKt.replace removes every occurrence of the prefix, not only the
                    // leading one, before the rest goes to the config constructor along with the
                    // context.
                    EighthConfigString native_fnscreen = new EighthConfigString(context, StringsKt.replace(item, TextDecoder.decode("BWtZbi0=", "testflag"), "", false));
                    // The full original string, prefix included, becomes the item's tag.
                    ItemBuilder.addNativeFullscreenWithTag(adItems, native_fnscreen, config, item);

                } else if(StringsKt.startsWith(item, TextDecoder.decode("BWtZbhAt", "testflag"), false)) {
                    SeventhConfigString video_fnscreen = new SeventhConfigString(context, StringsKt.replace(item, TextDecoder.decode("BWtZbhAt", "testflag"), "", false));
                    ItemBuilder.addVideoFullscreenWithTag(adItems, video_fnscreen, config, item);

                } else if(StringsKt.startsWith(item, TextDecoder.decode("BWtZYi0=", "testflag"), false)) {
                    FifthConfigString native_banner = new FifthConfigString(context, StringsKt.replace(item, TextDecoder.decode("BWtZYi0=", "testflag"), "", false));
                    // The banner and interstitial helpers take no step state, so config affects
                    // only the two fullscreen kinds.
                    ItemBuilder.addNativeBanner(adItems, native_banner, item);

                } else if(StringsKt.startsWith(item, TextDecoder.decode("BWtZaS0=", "testflag"), false)) {
                    SixthConfigString inter = new SixthConfigString(context, StringsKt.replace(item, TextDecoder.decode("BWtZaS0=", "testflag"), "", false));
                    ItemBuilder.addInterstitialWithTag(adItems, inter, item);
                } else if(StringsKt.startsWith(item, TextDecoder.decode("BWtZdi0=", "testflag"), false)) {
                    NinthConfigString video_banner = new NinthConfigString(context, StringsKt.replace(item, TextDecoder.decode("BWtZdi0=", "testflag"), "", false));
                    ItemBuilder.addVideoBanner(adItems, video_banner, item);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
