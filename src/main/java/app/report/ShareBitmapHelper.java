/*
 * Each constant names an image item by its lower-cased enum name and keeps its file path through
 * setPath. loadInto passes the path to ImageRequestFactory for Glide to load. createBitmap instead
 * decodes the file on the calling thread and scales it. decode is the shortcut for BACKGROUND.
 */
package app.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.util.Locale;

import app.image.ImageRequestFactory;
import app.yearreport.ReportItem;

/**
 * The annual report's pictures (share backgrounds, launcher icon, QR code), files of the
 * downloaded report bundle, and their loading into views and bitmaps.
 */
public enum ShareBitmapHelper implements ReportItem {
    BACKGROUND, PIC, PIC_LARGE, FACEBOOK, INSTAGRAM, LAUNCHER, SMALL_LAUNCHER, QR, PRIMARY, SECONDARY, TERTIARY;

    private String path;

    @Override
    public ItemType getType() {
        return ItemType.T_IMG;
    }

    @Override
    public String getName() {
        return name().toLowerCase(Locale.ENGLISH);
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    public void loadInto(Context context, ImageView view) {
        // A null argument or an unset path makes this do nothing, so the view keeps its current
        // image.
        if (context != null && view != null && path != null) {
            ImageRequestFactory.load(context, path).into(view);
        }
    }

    /** The picture scaled to width x height, or null when it is missing. */
    public Bitmap createBitmap(Context context, int width, int height) {
        if (path == null) {
            return null;
        }
        // This reads the whole file at full size. It returns null when the file is missing or
        // cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // The scale ignores aspect ratio, so a 1000x500 file requested at 300x300 is stretched.
        // Filtering smooths the result, and context is not used.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The report's background picture at width x height. */
    public static Bitmap decode(Context context, int width, int height) {
        return BACKGROUND.createBitmap(context, width, height);
    }
}
