/*
 * Builds a single native ad view from a cached JSON list of ads and reports the outcome to an
 * AdCallback. load validates its inputs, picks the item and container layouts from the config
 * extras, and passes the cached JSON to parseAds, which filters the entries and picks one at
 * random. createAdView then inflates and fills the view and starts a background thread that
 * decodes the ad image. The listener stored by load is later used by the click handler. The
 * decoded bitmap and the image view are shared between that thread, the UI thread and release, and
 * access to them is guarded by the inherited lock.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ng.AdListener.AdCallback;
import ng.BaseAdProvider;
import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import app.ads.AdUtils;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;

public class NativeAdView extends BaseAdProvider {

    public static final String KEY_ITEM_LAYOUT = TextDecoder.decode("H2ENbwd0Nmlk", "testflag");
    public static final String KEY_CONTAINER_LAYOUT = TextDecoder.decode("AW8bdC1sCHkBdRNfD2Q=", "testflag");
    private static final String TAG = TextDecoder.decode("KUo1ZDBhB24Lcg==", "testflag");
    /**
     * Set by load from the request. Layout overrides are read from its extras.
     */
    AdConfig adConfig;
    /**
     * Written by the decode thread and recycled by release; both do so while holding lock, so a
     * recycle cannot overlap a decode.
     */
    Bitmap adBitmap;

    /**
     * Kept so that the click handler, which runs long after load returns, can report clicks.
     */
    AdCallback listener;

    /**
     * Default resource ids are set in the constructor. load replaces them only when the config has
     * extras, and falls back to the same defaults for a missing key.
     */
    int itemLayout;
    int containerLayout;
    /**
     * Stays null until load selects an ad. createAdInfo and getName read it.
     */
    String adPackage;
    ImageView adImageView;

    public NativeAdView() {

        super();

        itemLayout = LayoutIds.ITEM_LAYOUT;
        containerLayout = LayoutIds.CONTAINER_LAYOUT;
    }

    /**
     * Returns one randomly chosen eligible ad, or null when none qualify. If a JSONException
     * occurs partway through, the entries collected so far are still used. For example, if three
     * entries parse and the fourth throws, the result is picked from those three.
     */
    private ImageAdItem parseAds(Context context, String json) {

        List<ImageAdItem> ads = new ArrayList<>();

        try {
            JSONArray array = new JSONArray(json);
            JSONObject adObj;
            for (int i = 0; i < array.length(); i++) {

                adObj = array.getJSONObject(i);

                String adPackage = adObj.optString(TextDecoder.decode("A2EXaxNnZQ==", "testflag"), "");

                // An ad is skipped if its package is already on the device, has been clicked
                // before, or has been shown more than 9 times. A count of 9 still passes, and the
                // show that createAdView then records raises it to 10, which excludes the ad next
                // time.
                if (PackageUtils.isPackageInstalled(context, adPackage)) {
                    continue;
                }
                if (AdUtils.hasClicked(context, adPackage, 1)) {
                    continue;
                }
                if (AdUtils.getShowCount(context, adPackage, 1) > 9) {
                    continue;
                }

                ImageAdItem cr = new ImageAdItem();
                cr.adId = adPackage;
                cr.clickUrl = adObj.optString(TextDecoder.decode("HmEGaxd0NnUcbA==", "testflag"), "");
                cr.title = adObj.optString(TextDecoder.decode("EnAEXxxhBGU=", "testflag"), "");
                cr.description = adObj.optString(TextDecoder.decode("EnAEXxZlcw==", "testflag"), "");
                cr.topPath = adObj.optString(TextDecoder.decode("EnAEXxtjBm4=", "testflag"), "");
                cr.buttonText = adObj.optString(TextDecoder.decode("EmMAaR1u", "testflag"), "");
                cr.bottomPath = adObj.optString(TextDecoder.decode("EnAEXxFvH2Vy", "testflag"), "");

                ads.add(cr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ImageAdItem ret = null;
        if (ads.size() > 0) {
            // When several ads qualify, each has an equal chance of being picked.
            int index = new Random().nextInt(ads.size());
            ret = ads.get(index);
        }
        return ret;
    }

    /**
     * Builds the container view holding one filled ad item. Any throwable is logged rather than
     * thrown, and load treats a null return as a failure.
     */
    private synchronized View createAdView(final Activity activity, final ImageAdItem ad) {
        View containerView = null;
        try {
            View childView = LayoutInflater.from(activity).inflate(itemLayout, null /* root */);
            TextView titleView = (TextView) childView.findViewById(ResourceIds.TITLE);
            TextView descView = (TextView) childView.findViewById(ResourceIds.DESCRIPTION);
            Button installButton = (Button) childView.findViewById(ResourceIds.BUTTON);
            adImageView = (ImageView) childView.findViewById(ResourceIds.IMAGE);

            titleView.setText(ad.title);
            descView.setText(ad.description);
            installButton.setText(ad.buttonText);
            // A button that is not clickable does not consume the tap, so taps on it go to the
            // click listener set on childView below.
            installButton.setClickable(false);
            // The image file is decoded off the UI thread, so the view is returned before the
            // picture appears.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            adBitmap = BitmapFactory.decodeFile(ad.topPath);
                            // Returns without touching the view when the file cannot be decoded,
                            // which leaves the image view empty.
                            if (adBitmap == null || adBitmap.isRecycled()) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the UI thread because this runnable runs
                                    // outside the lock, and release may have recycled the bitmap
                                    // in the meantime.
                                    if (adImageView == null || adBitmap == null || adBitmap.isRecycled())
                                        return;
                                    try {
                                        adImageView.setImageBitmap(adBitmap);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            containerView = LayoutInflater.from(activity).inflate(containerLayout, null);
            LinearLayout containerLayout = (LinearLayout) containerView.findViewById(ResourceIds.CONTAINER);
            containerLayout.addView(childView);

            // The tap is handled only if load stored a listener.
            childView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    if (listener != null) {
                        boolean success = true;
                        try {
                            // The first attempt restricts the intent to one fixed package. If
                            // starting it throws, the same action and URL are sent again with no
                            // package, so any matching app can handle it.
                            Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"), Uri.parse(ad.clickUrl));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage(TextDecoder.decode("EG8ZLhNuDXIBaQMuEGUBZA5uZw==", "testflag"));
                            activity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            success = false;
                        }
                        if (!success) {
                            try {
                                Intent intent = new Intent(TextDecoder.decode("Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=", "testflag"), Uri.parse(ad.clickUrl));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // The click is reported and recorded even when both launch attempts
                        // failed. The recorded click removes this ad from later parseAds results.
                        listener.onAdClicked(activity, createAdInfo());
                        AdUtils.recordClick(activity, ad.adId, 1);
                    }
                }
            });

            // Recorded as soon as the view is built, whether or not the view is ever displayed.
            // This count feeds the limit of 9 in parseAds.
            AdUtils.recordShow(activity, ad.adId, 1);
        } catch (Throwable e) {
            ErrorReporter.getInstance().logException(activity, e);
        }
        return containerView;
    }

    @Override
    public synchronized void release(Activity activity) {
        synchronized (lock) {
            try {
                if (adImageView != null) {
                    adImageView.setImageBitmap(null);
                }
                if (adBitmap != null && !adBitmap.isRecycled()) {
                    adBitmap.recycle();
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().logException(activity, e);
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public String getName() {
        return TextDecoder.decode("KUo1ZDBhB24LckA=", "testflag") + formatId(adPackage);
    }

    /**
     * With a null argument, the failure goes to the listener when there is one; with a null
     * listener, load throws instead. Otherwise exactly one of onAdLoaded or onAdFailed is called,
     * unless a throwable is caught at the end.
     */
    @Override
    public void load(final Activity activity, admodel.AdItem adRequest, AdCallback listener) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("KUo1ZDBhB24Lcl1sCWFk", "testflag"));

        if (activity == null || adRequest == null || adRequest.getConfig() == null || listener == null) {
            if (listener != null) {
                listener.onAdFailed(activity, new AdError(TextDecoder.decode("KUo1ZDBhB24Lcl1QCmUOcwIgUmhXYzQgBGEXYR5zVGkAIAZpFWgdLg==", "testflag")));
            } else {
                throw new IllegalArgumentException(TextDecoder.decode("KUo1ZDBhB24Lcl1QCmUOcwIgUmhXYzQgOWUBaRJ0HW8dTB1zBmUHZRwgDnNGcgZnD3Qu", "testflag"));
            }
            return;
        }

        try {
            adConfig = adRequest.getConfig();
            this.listener = listener;
            if (adConfig.getExtras() != null) {
                itemLayout = adConfig.getExtras().getInt(KEY_ITEM_LAYOUT, LayoutIds.ITEM_LAYOUT);
                containerLayout = adConfig.getExtras().getInt(KEY_CONTAINER_LAYOUT, LayoutIds.CONTAINER_LAYOUT);
            }
            // The ads come only from the locally cached JSON, so load does no network work.
            String cache = AdUtils.getAdCache(activity);
            final ImageAdItem ad = parseAds(activity, cache);

            if (ad != null) {
                adPackage = ad.adId;

                View view = createAdView(activity, ad);
                if (view != null) {
                    listener.onAdLoaded(activity, view, createAdInfo());
                } else {
                    listener.onAdFailed(activity, new AdError("NativeAdView view build failed"));
                }
                ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("KUo1ZDBhB24Lcl0gAWUbIBRlXWZzZGUg", "testflag") + ad.adId);
            } else {
                ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("KUo1ZDBhB24Lcl0gCG9PcwJsV0FWIC1lAHUXbg==", "testflag"));

                listener.onAdFailed(activity, new AdError(TextDecoder.decode("KUo1ZDBhB24Lcl0gCG9PcwJsV0FWIC1lAHUXbg==", "testflag")));
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().logException(activity, e);
        }
    }

    /**
     * Built from two fixed decoded values and adPackage, so it holds null until load has selected
     * an ad.
     */
    public AdInfo2 createAdInfo() {
        return new AdInfo2(TextDecoder.decode("Wg==", "testflag"), TextDecoder.decode("PUI=", "testflag"), adPackage, null);
    }
}
