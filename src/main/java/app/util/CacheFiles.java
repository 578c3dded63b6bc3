/*
 * Static helpers around the app's cache folders and whole-file I/O. Both folder getters return a
 * "files" subfolder, creating it when needed, and the path getters wrap them. The read and write
 * helpers turn every IOException into "" or false, and all text passes through the shared readAll
 * and copy as UTF-8.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Cache folders and small text files: plain or gzip, read whole or written whole.
 */
public class CacheFiles {

    public static File getOrCreateInternalCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "files");
        // mkdirs returns false when the folder already exists, so its result is ignored and the
        // File is returned either way.
        dir.mkdirs();
        return dir;
    }

    public static File getOrCreateExternalCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        // getExternalCacheDir gives null when shared storage is unavailable. In that case the
        // internal cache becomes the parent, so the parent is never null.
        File dir = new File(base != null ? base : context.getCacheDir(), "files");
        dir.mkdirs();
        return dir;
    }

    public static String getCacheDirPath(Context context) {
        return getOrCreateInternalCacheDir(context).getAbsolutePath();
    }

    public static String getExternalCacheDirPath(Context context) {
        return getOrCreateExternalCacheDir(context).getAbsolutePath();
    }

    /** Copies an image file into the shared pictures collection. */
    public static void addImageToGallery(Context context, File file) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // The MIME type is always image/jpeg, whatever the file holds.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert gives null when the store refuses the row, and the copy is then skipped without
        // an error.
        if (uri == null) {
            return;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            if (out != null) {
                copy(in, out);
            }
        }
    }

    public static boolean deleteFile(String path) {
        // Returns false for a null path, a missing file or a folder that still has entries.
        return path != null && new File(path).delete();
    }

    /** The file's text, or "" when it is missing or unreadable. */
    public static String readTextFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            return "";
        }
    }

    /** The gzip file's text, or "" when it is missing or not gzip. */
    public static String readGzipFile(String path) {
        try (InputStream in = new GZIPInputStream(new FileInputStream(path))) {
            return readAll(in);
        } catch (IOException e) {
            return "";
        }
    }

    public static boolean writeGzipFile(String path, String text) {
        // An existing file is overwritten. Closing the stream writes the gzip trailer, and an
        // IOException thrown by that close after "return true" is caught and turns the result into
        // false.
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(path))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream, so a read of 0 bytes just loops again.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
