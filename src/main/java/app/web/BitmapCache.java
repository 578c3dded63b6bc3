/*
 * Keeps one process-wide map of decoded bitmaps and reloads an entry whenever it is missing or
 * recycled. App resources are keyed by Integer id; assets and zip entries are keyed by String
 * name. All loaders are synchronized on the class, so they never write the map at the same time.
 * The asset and zip loaders share String keys, so whichever stores a name first serves both.
 * preloadZipBitmaps fills the map from a zip on a background thread, so later getCachedBitmap
 * calls can find those entries.
 */
package app.web;

import static app.lifecycle.TextDecoder.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.workout.ResourceDownloader;
import compat.ResourceCompat;
import stream.CountingInputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BitmapCache {

  /**
   * Values may be null: a failed decode is stored as null, and the next load of that key tries
   * again because null counts as missing.
   */
  private static HashMap<Object, Bitmap> cache = new HashMap();

  public static synchronized Bitmap getCachedBitmap(String filename) {
    return cache.get(filename);
  }

  public static synchronized Bitmap loadResourceBitmap(Context context, int resId) {
    Bitmap bitmap = cache.get(Integer.valueOf(resId));
    if (bitmap == null || bitmap.isRecycled()) {
      bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
      // decodeResource returns null for drawables that are not bitmap files; the drawable is then
      // drawn at its intrinsic size onto a new ARGB_8888 bitmap.
      if (bitmap == null) {
        Drawable drawable = ResourceCompat.getDrawable(context, resId);
        if (drawable != null) {
          drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
          bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          drawable.draw(canvas);
        }
      }
      cache.put(Integer.valueOf(resId), bitmap);
    }
    return bitmap;
  }

  public static synchronized Bitmap loadAssetBitmap(Context context, String filename) {
    Bitmap bitmap = cache.get(filename);
    if (bitmap == null || bitmap.isRecycled()) {
      try {
        if (context != null) {
          InputStream is = context.getAssets().open(filename);
          CountingInputStream cis = new CountingInputStream(is);
          bitmap = BitmapFactory.decodeStream(cis);
          is.close();
        }

        cache.put(filename, bitmap);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return bitmap;
  }

  public static synchronized Bitmap loadZipBitmap(ZipFile zipFile, String filename, boolean canAvoidAsset) {
    Bitmap bitmap = (Bitmap)cache.get(filename);
    if (bitmap == null || bitmap.isRecycled()) {

      InputStream is = null;
      try {
        ZipEntry entry = zipFile.getEntry(filename);
        if (entry != null) {
          // With canAvoidAsset the entry stream is wrapped, so each buffer read is counted and
          // passed to AssetReader.onBytesRead.
          if (canAvoidAsset)
            is = (InputStream)new CountingInputStream(zipFile.getInputStream(entry));
          else
            is = zipFile.getInputStream(entry);
          bitmap = BitmapFactory.decodeStream(is);
          // Only a found entry is cached; an absent name leaves the map untouched and returns the
          // value the map already held.
          cache.put(filename, bitmap);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
    return bitmap;
  }

  public static void preloadZipBitmaps(Context context, ArrayList<String> names) {

    File localFile_obb = ResourceDownloader.resolveFile(context, decode("Gm0VZxdzR3oHcA==", "testflag"));

    // The zip is opened and read off the calling thread, but each loadZipBitmap still takes the
    // class lock, so other callers wait per entry rather than for the whole batch.
    Thread t = new Thread(new Runnable() {
      public void run() {
        try {
          ZipFile file = new ZipFile(localFile_obb);
          for (String filename : names)
            loadZipBitmap(file, filename, true);
          file.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    });
    t.start();
  }
}
