/*
 * Shows one randomly chosen image ad from a JSON list that AdUtils supplies. load takes the layout
 * id from the request config, and pickRandomAd filters the entries and picks one. buildView then
 * inflates the layout, fills in its text and starts two background threads that decode the top and
 * bottom image files and post them to the UI thread. Those worker threads, the UI thread and
 * release all share the bitmaps and image views held in fields. release clears the views and
 * recycles the bitmaps under the same lock. A click opens the entry's URL and reports the click to
 * the listener and to AdUtils.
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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import admodel.AdConfig;
import admodel.AdError;
import admodel.AdInfo2;
import admodel.AdItem;
import ng.AdListener;
import ng.BaseAdProvider;
import app.lifecycle.TextDecoder;
import app.logging.ErrorReporter;
import app.ads.AdUtils;

public class ImageAd extends BaseAdProvider {
    /**
     * Config of the latest load request; each call to load replaces it.
     */
    AdConfig extras;
    String adId;
    private static final String tagPrefix = TextDecoder.decode("KUo1ZDFhG2Q=", "testflag");
    /**
     * Layout inflated by buildView; load overwrites it from the request extras and keeps
     * BANNER_LAYOUT when the key is absent.
     */
    int layoutId = LayoutIds.BANNER_LAYOUT;
    /**
     * Set by load and read by the click handler, which does nothing while it is null.
     */
    AdListener.AdCallback listener;
    public static final String keyIndex = TextDecoder.decode("H2ENbwd0Nmlk", "testflag");
    /**
     * Written by the decode threads, read on the UI thread and recycled by release; the views
     * below are set in buildView so those threads and release can reach them.
     */
    Bitmap topBitmap;
    Bitmap bottomBitmap;
    ImageView topImage;
    ImageView bottomImage;

    /**
     * 根据活动具体数据构建视图
     *
     * @param activity 活动
     */
    private synchronized View buildView(final Activity activity, final ImageAdItem item) {
        // Returns null if inflation or any lookup throws; the Throwable is reported and load turns
        // a null view into onAdFailed. The images keep loading after the return, so the text
        // appears first and the pictures follow.
        View view = null;
        try {
            view = LayoutInflater.from(activity).inflate(layoutId, null);
            // 控件
            TextView titleView = (TextView) view.findViewById(ResourceIds.TITLE);
            TextView descriptionView = (TextView) view.findViewById(ResourceIds.DESCRIPTION);
            Button button = (Button) view.findViewById(ResourceIds.BUTTON);
            topImage = (ImageView) view.findViewById(ResourceIds.TOP_IMAGE);
            bottomImage = (ImageView) view.findViewById(ResourceIds.BOTTOM_IMAGE);
            titleView.setText(item.title);
            descriptionView.setText(item.description);
            button.setText(item.buttonText);
            // A non-clickable button does not consume the tap, so it falls through to the
            // whole-view click listener set below.
            button.setClickable(false);
            // 加载广告
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Decoding and posting happen while holding lock, so release
                                // cannot recycle the bitmap partway through. The two decode
                                // threads also run one after the other.
                                synchronized (lock) {
                                    // decodeFile returns null for a missing or unreadable path,
                                    // including an empty topPath, and then nothing is posted.
                                    topBitmap = BitmapFactory.decodeFile(item.topPath);
                                    if (topBitmap != null && !topBitmap.isRecycled()) {
                                        activity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Checked again on the UI thread because release may
                                                        // have run between the post and this callback.
                                                        if (topImage != null && topBitmap != null && !topBitmap.isRecycled()) {
                                                            try {
                                                                topImage.setImageBitmap(topBitmap);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }

                        }
                    }
            ).start();
            // Mirrors the top-image thread; bottomPath is the one path that pickRandomAd requires
            // to be non-empty.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                synchronized (lock) {
                                    bottomBitmap = BitmapFactory.decodeFile(item.bottomPath);
                                    if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
                                        activity.runOnUiThread(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (bottomImage != null && bottomBitmap != null && !bottomBitmap.isRecycled()) {
                                                            try {
                                                                bottomImage.setImageBitmap(bottomBitmap);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    }
            ).start();
            // 点击事件
            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (listener != null) {
                                try {
                                    Intent intent = new Intent(
                                            TextDecoder.decode(
                                                    "Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=",
                                                    "testflag"),
                                            Uri.parse(item.clickUrl));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Restricting the intent to one decoded package makes
                                    // startActivity throw when that package cannot handle it, and
                                    // the catch below depends on that.
                                    intent.setPackage(TextDecoder.decode(
                                            "EG8ZLhNuDXIBaQMuEGUBZA5uZw==",
                                            "testflag"));
                                    activity.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // 指定应用打开失败时不限定应用再打开一次
                                    try {
                                        Intent uriConvertIntent = new Intent(
                                                TextDecoder.decode(
                                                        "Em4Qch1pDS4HbhNlCHRBYQR0WG9cLglJMVc=",
                                                        "testflag"),
                                                Uri.parse(item.clickUrl));
                                        uriConvertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        activity.startActivity(uriConvertIntent);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                // These run whether or not either launch succeeded; 3 is the same
                                // value that pickRandomAd passes to AdUtils.shouldSkipAd.
                                listener.onAdClicked(activity, createInfo());
                                AdUtils.recordClick(activity, item.adId, 3);
                            }
                        }
                    });

        } catch (Throwable e) {
            ErrorReporter.getInstance().logException(activity, e);
        }
        return view;
    }

    @Override
    public synchronized void release(Activity activity) {
        synchronized (lock) {
            try {
                if (topImage != null) {
                    topImage.setImageBitmap(null);
                }
                if (topBitmap != null && !topBitmap.isRecycled()) {
                    topBitmap.recycle();
                }
                if (bottomImage != null) {
                    bottomImage.setImageBitmap(null);
                }
                if (bottomBitmap != null && !bottomBitmap.isRecycled()) {
                    bottomBitmap.recycle();
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().logException(activity, e);
            }
        }
    }

    @Override
    public String getName() {
        // A fixed decoded prefix plus formatId(adId); adId stays null until a load picks an entry.
        return TextDecoder.decode("KUo1ZDFhG2RA", "testflag") + formatId(adId);
    }

    @Override
    public void load(Activity activity, AdItem request, AdListener.AdCallback listener) {
        ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("KUo1ZDFhG2RUbAhhZA==", "testflag"));
        // All four must be non-null, otherwise control falls to the failure path after this block.
        if (activity != null && request != null && request.getConfig() != null && listener != null) {
            try {
                this.listener = listener;
                extras = request.getConfig();
                if (extras.getExtras() != null) {
                    layoutId = extras.getExtras().getInt(keyIndex, LayoutIds.BANNER_LAYOUT);
                }
                String imageAdList = AdUtils.getImageAds(activity);
                // Null when the JSON is malformed or empty, or when every entry is filtered out.
                ImageAdItem item = pickRandomAd(activity, imageAdList);
                if (item != null) {
                    // Set before buildView so that every createInfo call in the callbacks carries
                    // this entry's id.
                    adId = item.adId;
                    View view = buildView(activity, item);
                    if (view != null) {
                        listener.onAdLoaded(activity, view, createInfo());
                    } else {
                        listener.onAdFailed(activity, new AdError("ImageAd view build failed"));
                    }
                    ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("KUo1ZDFhG2RUIABlEiAcZQtmcGQIIA==", "testflag") + item.adId);
                } else {
                    ErrorReporter.getInstance().logMessage(activity, TextDecoder.decode("KUo1ZDFhG2RUIAlvRnMKbAFBVSBAZSt1Bm4=", "testflag"));
                    listener.onAdFailed(activity, new AdError(TextDecoder.decode("KUo1ZDFhG2RUIAlvRnMKbAFBVSBAZSt1Bm4=", "testflag")));
                }
            } catch (Throwable e) {
                ErrorReporter.getInstance().logException(activity, e);
            }
            // Returning here means the code below runs only when the guard failed.
            return;
        }
        // A null listener cannot be told of the failure, so the method throws. Otherwise the
        // listener gets onAdFailed for a null activity, request or config.
        if (listener == null) {
            throw new IllegalArgumentException(TextDecoder.decode("KUo1ZDFhG2RUUAtlB3MKIARoVGNZIBJlEGkEdBpvGkwacwBlHGUbIAdzR3IPZwd0Lg==", "testflag"));
        }
        listener.onAdFailed(activity, new AdError(TextDecoder.decode("KUo1ZDFhG2RUUAtlB3MKIARoVGNZIC9hBmEIc1NpByABaRNoBi4=", "testflag")));
    }

    /**
     * Parses imageAds as a JSON array and keeps entries whose id is not an installed package
     * (checked with isPackageInstalled) and is not rejected by AdUtils.shouldSkipAd. An entry also
     * needs a non-empty bottom path. For example, with three entries where one is installed and
     * one has no bottom path, the single remaining entry is always returned.
     */
    public ImageAdItem pickRandomAd(Context context, String imageAds) {
        List<ImageAdItem> list = new ArrayList<>();
        try {
            JSONArray adsArray = new JSONArray(imageAds);
            // getJSONObject throws when an element is not an object. That ends the loop at that
            // point, and the entries already collected are kept.
            for (int i = 0; i < adsArray.length(); i++) {
                ImageAdItem Ad = new ImageAdItem();
                JSONObject adJson = adsArray.getJSONObject(i);
                String adId = adJson.optString(TextDecoder.decode("A2EXaxNnZQ==", "testflag"), "");
                if (PackageUtils.isPackageInstalled(context, adId)) {
                    continue;
                }
                if (AdUtils.shouldSkipAd(context, adId, 3)) {
                    continue;
                }
                Ad.adId = adId;
                Ad.clickUrl = adJson.optString(TextDecoder.decode("HmEGaxd0NnUcbA==", "testflag"), "");
                Ad.title = adJson.optString(TextDecoder.decode("EnAEXxxhBGU=", "testflag"), "");
                Ad.description = adJson.optString(TextDecoder.decode("EnAEXxZlcw==", "testflag"), "");
                Ad.topPath = adJson.optString(TextDecoder.decode("EnAEXxtjBm4=", "testflag"), "");
                Ad.buttonText = adJson.optString(TextDecoder.decode("EmMAaR1u", "testflag"), "");
                Ad.bottomPath = adJson.optString(TextDecoder.decode("EnAEXxFvH2Vy", "testflag"), "");
                // Apart from the bottom path, any field may be empty and the entry is still
                // eligible.
                if (!Ad.bottomPath.equals("")) {
                    list.add(Ad);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (list.size() > 0) {
            // Every eligible entry is equally likely; with 4 entries, nextInt(4) picks an index
            // from 0 to 3.
            return list.get(new Random().nextInt(list.size()));
        }
        return null;
    }

    public AdInfo2 createInfo() {
        // Built fresh from the current adId, so it reflects the most recently picked entry; the
        // other two values are fixed decoded strings.
        return new AdInfo2(TextDecoder.decode("Wg==", "testflag"), TextDecoder.decode("PUM=", "testflag"), adId, null);
    }
}
