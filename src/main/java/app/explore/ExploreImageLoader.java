package app.explore;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.image.ImageRequestFactory;

public class ExploreImageLoader {

    public static RequestBuilder<Drawable> loadImage(Context context, String uri) {
        return loadResolvedImage(context, uri);
    }

    public static RequestBuilder<Drawable> loadResolvedImage(Context context, String uri) {
        // The stripped form is used for both routing and loading. Glide sees the original uri only
        // in the fallback.
        String str = ConfigKeyUtils.stripEncryptionPrefix(uri);
        if (TextUtils.isEmpty(str)) {
            return Glide.with(context).load(uri);
        }
        if (ExploreFileUtils.isAssetPath(str)) {
            return ImageRequestFactory.load(context, str);
        }
        return ImageRequestFactory.load(context, ExploreFileUtils.stripFilePrefix(str));
    }
}
