// Stand-in for com.google.android.gms.ads.nativead.NativeAd (play-services-ads, not served).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.Collections;
import java.util.List;

/** A native ad's assets. */
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract MediaContent getMediaContent();

    public abstract ResponseInfo getResponseInfo();

    public abstract void setOnPaidEventListener(OnPaidEventListener listener);

    public abstract void destroy();

    /** One image asset. */
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }

    /** Told of each native ad that a load answers. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    /** The stand-in's native ad: fixed plain text and a grey square for icon and image. */
    public static final class Local extends NativeAd {
        private final Image image = new Image() {
            @Override
            public Drawable getDrawable() {
                return new ColorDrawable(Color.LTGRAY);
            }

            @Override
            public Uri getUri() {
                return Uri.EMPTY;
            }
        };

        public Local(Context context) {
        }

        @Override
        public String getHeadline() {
            return "Ad";
        }

        @Override
        public String getBody() {
            return "A stand-in ad";
        }

        @Override
        public String getCallToAction() {
            return "Open";
        }

        @Override
        public Image getIcon() {
            return image;
        }

        /**
         * There is always exactly one image here, whatever the request options asked for.
         */
        @Override
        public List<Image> getImages() {
            return Collections.singletonList(image);
        }

        @Override
        public MediaContent getMediaContent() {
            return new MediaContent();
        }

        @Override
        public ResponseInfo getResponseInfo() {
            return new ResponseInfo();
        }

        /**
         * The listener is dropped, so no paid event is reported, unlike a real native ad.
         */
        @Override
        public void setOnPaidEventListener(OnPaidEventListener listener) {
        }

        /**
         * Nothing is released here; a real native ad frees its resources and must not be used
         * afterwards.
         */
        @Override
        public void destroy() {
        }
    }
}
