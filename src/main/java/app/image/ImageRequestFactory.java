package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;

/** Glide requests for the explore bundle's images: asset URIs as they are, other paths as files. */
public class ImageRequestFactory {

    public static RequestBuilder<Drawable> load(Context context, String path) {
        if (path.startsWith("file:///android_asset/")) {
            return Glide.with(context).load(Uri.parse(path));
        }
        return Glide.with(context).load(new File(path));
    }
}
