/*
 * Resolves a content or file Uri to a filesystem path string. getPath first calls
 * copyContentToCache, which copies content-scheme data into a new file in the external cache
 * directory or wraps a file-scheme path, and returns that absolute path. Only when that result is
 * null or empty does it fall back to getPathFromDocument. That method sorts document Uris by
 * provider authority and reads a single column through queryDataColumn, prefixing results with a
 * decoded prefix. Most failures end in a null result rather than an exception.
 */
package app.util5;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import app.lifecycle.TextDecoder;
import app.util.CacheFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UriPathUtils {
    /**
     * Returns the decoded column's string from the first row, or null when the cursor is null, has
     * no rows, or the query throws. The finally block closes the cursor on each of these paths.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        TextDecoder.decode("LGQVdGE=", "testflag");
        String[] projection = {TextDecoder.decode("LGQVdGE=", "testflag")};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(TextDecoder.decode("LGQVdGE=", "testflag"));
                return cursor.getString(columnIndex);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @SuppressLint("NewApi")
    public static String getPathFromDocument(Context context, Uri uri) {
        String filePrefix = TextDecoder.decode("FWkYZUgvRi8=", "testflag");
        // Document Uris are handled only on API 19 and later; on older versions, or for
        // non-document Uris, the scheme checks in the else branch apply.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // The document id is split on a decoded separator: element 0 names the volume and
                // element 1 the path below it. A volume other than the one matched falls through
                // to the final null.
                String[] split = DocumentsContract.getDocumentId(uri).split(TextDecoder.decode("Og==", "testflag"));
                if (TextDecoder.decode("A3IdbRNyeQ==", "testflag").equalsIgnoreCase(split[0])) {
                    return filePrefix + Environment.getExternalStorageDirectory() + TextDecoder.decode("Lw==", "testflag") + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                if (!TextUtils.isEmpty(documentId)) {
                    // Ids carrying this decoded prefix already hold a path after it, so that path
                    // is returned as is, without the file prefix.
                    if (documentId.startsWith(TextDecoder.decode("AWEDOg==", "testflag"))) {
                        return documentId.replaceFirst(TextDecoder.decode("AWEDOg==", "testflag"), "");
                    }
                    // Any other id must parse as a long so it can be appended to a content Uri. A
                    // non-numeric id makes Long.valueOf throw NumberFormatException, which is
                    // turned into null.
                    try {
                        String path = queryDataColumn(context, ContentUris.withAppendedId(Uri.parse(TextDecoder.decode("EG8adBduHTpBLwNvEW4DbwZkQi9CdT1sHWM6ZBx3GmwcYRBz", "testflag")), Long.valueOf(documentId)), null, null);
                        return path == null ? null : filePrefix + path;
                    } catch (NumberFormatException e) {
                        return null;
                    }
                }
            } else if (isMediaDocument(uri)) {
                String[] split = DocumentsContract.getDocumentId(uri).split(TextDecoder.decode("Og==", "testflag"));
                String type = split[0];
                // The type part selects the image, video or audio external content Uri; any other
                // type leaves contentUri null.
                Uri contentUri = TextDecoder.decode("Gm0VZ2U=", "testflag").equals(type) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : TextDecoder.decode("BWkQZW8=", "testflag").equals(type) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : TextDecoder.decode("EnUQaW8=", "testflag").equals(type) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
                TextDecoder.decode("LGkQPT8=", "testflag");
                // The id after the separator is the only argument bound into the decoded
                // selection.
                String[] selectionArgs = {split[1]};
                try {
                    String path = queryDataColumn(context, contentUri, TextDecoder.decode("LGkQPT8=", "testflag"), selectionArgs);
                    return path == null ? null : filePrefix + path;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            // A plain content-scheme Uri is queried directly for the column, with no selection.
            if (TextDecoder.decode("EG8adBdudA==", "testflag").equalsIgnoreCase(uri.getScheme())) {
                try {
                    String path = queryDataColumn(context, uri, null, null);
                    return path == null ? null : filePrefix + path;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            // A file-scheme Uri contributes its own path after the prefix.
            if (TextDecoder.decode("FWkYZQ==", "testflag").equalsIgnoreCase(uri.getScheme())) {
                try {
                    return filePrefix + uri.getPath();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // Reached when no authority, volume, type or scheme matches, or when a downloads id is
        // empty.
        return null;
    }

    /**
     * The three authority checks compare against decoded provider names, and their result picks
     * the branch in getPathFromDocument.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return TextDecoder.decode("EG8ZLhNuDXIBaQMuFnIAdg5kVHJBLjtvA24JbxJkBy4Xbxd1H2UHdHM=", "testflag").equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return TextDecoder.decode("EG8ZLhNuDXIBaQMuA3gbZRVuUGxBdDByFWcALhdvF3UeZRp0cw==", "testflag").equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return TextDecoder.decode("EG8ZLhNuDXIBaQMuFnIAdg5kVHJBLjJlEGkELhdvF3UeZRp0cw==", "testflag").equals(uri.getAuthority());
    }

    public static String getPath(Context context, Uri uri) {
        String copyContentToCache = copyContentToCache(context, uri);
        // A copy wins whenever it produced a non-empty path; otherwise the document-based lookup
        // is tried.
        return (copyContentToCache == null || copyContentToCache.isEmpty()) ? getPathFromDocument(context, uri) : copyContentToCache;
    }

    public static String copyContentToCache(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        File file;
        if (uri.getScheme().equals(TextDecoder.decode("FWkYZQ==", "testflag"))) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals(TextDecoder.decode("EG8adBdudA==", "testflag"))) {
            ContentResolver contentResolver = context.getContentResolver();
            // The name is the current milliseconds plus a random 1000 to 2000, then a separator
            // and the extension for the MIME type. For example, time 5000 and random 0.437 give
            // 5000 + 1437 = 6437.
            String fileName = (System.currentTimeMillis() + Math.round((1.0d + Math.random()) * 1000.0d)) + TextDecoder.decode("Lg==", "testflag") + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            file = null;
            // Try-with-resources closes the input stream whether the copy ends normally or not.
            try (InputStream inputStream = contentResolver.openInputStream(uri)) {
                FileOutputStream fileOutputStream;
                try {
                    File cacheDir = CacheFiles.getOrCreateExternalCacheDir(context);
                    file = new File(cacheDir.getAbsolutePath(), fileName);
                    fileOutputStream = new FileOutputStream(file);
                    // The copy runs in 8 KB chunks until read returns -1 at the end of the stream.
                    byte[] buffer = new byte[8192];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                } catch (Throwable th) {
                    // A copy that failed midway leaves no usable file
                    file = null;
                    throw th;
                }
                // Closed once the loop ends, before the input stream's own close.
                fileOutputStream.close();
            } catch (IOException e) {
                // Because failures inside the copy reset file to null before rethrowing, an
                // IOException from opening or copying ends in a null result.
                e.printStackTrace();
            }
        } else {
            // Schemes other than file and content produce no file.
            file = null;
        }
        if (file == null) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
