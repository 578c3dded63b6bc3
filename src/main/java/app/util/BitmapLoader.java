/*
 * Loads an image from a content Uri at a reduced size and turns it upright. decodeSampledBitmap
 * first reads only the image bounds through decodeStream and picks a power-of-two sample size with
 * calculateSampleSize. It then decodes through decodeWithRetry, reads a rotation from
 * readExifRotation and applies it with rotateBitmap, which builds a Matrix for transformBitmap.
 * transformBitmap allocates its output through createBitmapSafely. When rotation yields a new
 * bitmap, the decoded one is recycled, so callers receive a single bitmap they own.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;

import androidx.exifinterface.media.ExifInterface;
import app.lifecycle.TextDecoder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {
    /**
     * Returns a power of two, starting at 1 and doubling while either half dimension divided by it
     * is still larger than requested. Example: source 4000x3000 with request 1000x1000 gives
     * halves 2000 and 1500; size 1 fails the test (1500 > 1000), and size 2 passes (1000 and 750),
     * so the result is 2.
     */
    public static int calculateSampleSize(int reqWidth, int reqHeight, int srcWidth, int srcHeight) {
        // A non-positive request means no downsampling, so the result is 1.
        if (reqWidth <= 0 || reqHeight <= 0) return 1;
        int size = 1;
        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            int halfHeight = srcHeight / 2;
            int halfWidth = srcWidth / 2;
            while (halfHeight / size > reqHeight || halfWidth / size > reqWidth) {
                size *= 2;
            }
        }
        return size;
    }

    // Retries the allocation after requesting garbage collection when it fails.
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config) {
        Bitmap result = null;
        boolean triedGc = false;
        try {
            result = Bitmap.createBitmap(width, height, config);
        } catch (Throwable e) {
            e.printStackTrace();
            triedGc = true;
        }

        // The second attempt runs only when the first one threw, after two garbage-collection
        // requests.
        if (result == null || triedGc) {
            System.gc();
            System.gc();

            try {
                result = Bitmap.createBitmap(width, height, config);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // A third and last attempt follows if the second also failed; the method returns null when
        // all three throw.
        if (result == null) {
            System.gc();
            System.gc();

            try {
                result = Bitmap.createBitmap(width, height, config);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static Bitmap rotateBitmap(Bitmap source, int degrees) {
        // A null source or an angle that is not a multiple of 90 yields null rather than an
        // exception, and callers check for that.
        if (source == null || degrees % 90 != 0) return null;
        int targetWidth;
        int targetHeight;
        // Quarter turns (90, 270) swap width and height; half turns keep them.
        if (degrees % 180 != 0) {
            targetWidth = source.getHeight();
            targetHeight = source.getWidth();
        } else {
            targetWidth = source.getWidth();
            targetHeight = source.getHeight();
        }

        Matrix matrix = new Matrix();
        // The image centre is moved to the origin, rotated, then moved to the centre of the
        // target. For example, 400x300 turned 90 degrees gets a 300x400 target, centred at (150,
        // 200).
        matrix.postTranslate(-(source.getWidth() / 2.0f), -(source.getHeight() / 2.0f));
        matrix.postRotate(degrees);
        matrix.postTranslate(targetWidth / 2.0f, targetHeight / 2.0f);
        return transformBitmap(source, matrix);
    }

    public static Bitmap transformBitmap(Bitmap source, Matrix matrix) {
        int width = source.getWidth();
        int height = source.getHeight();
        Rect sourceRect = new Rect(0, 0, width + 0, height + 0);
        RectF targetRect = new RectF(0, 0, width, height);
        // getConfig can return null, so ARGB_8888 is used in that case.
        Bitmap.Config config = source.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }

        Bitmap result;
        if (matrix != null && !matrix.isIdentity()) {
            RectF mappedRect = new RectF();
            matrix.mapRect(mappedRect, targetRect);
            // The output size comes from the bounds of the transformed rectangle, rounded to whole
            // pixels.
            result = createBitmapSafely(Math.round(mappedRect.width()), Math.round(mappedRect.height()), config);
            if (result == null) {
                // On allocation failure the unchanged source is returned, so callers must compare
                // identity before recycling.
                return source;
            }

            Canvas canvas = new Canvas(result);
            // Shifting by the mapped rectangle's top-left corner keeps content drawn at negative
            // coordinates inside the new bitmap.
            canvas.translate(-mappedRect.left, -mappedRect.top);
            canvas.concat(matrix);
            // Paint flags 3 combine ANTI_ALIAS_FLAG (1) and FILTER_BITMAP_FLAG (2) for smooth
            // rotated edges.
            Paint paint = new Paint(3);
            canvas.drawBitmap(source, sourceRect, targetRect, paint);
            return result;
        } else {
            // With a null or identity matrix the bitmap is only copied at the same size, using
            // createBitmap directly.
            result = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(source, sourceRect, targetRect, null);
            return result;
        }
    }

    public static int readExifRotation(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT > 5) {
            InputStream inputStream = null;
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream != null) {
                    // Reads an integer EXIF attribute named by TextDecoder, defaulting to 1 when
                    // it is absent.
                    int orientation = new ExifInterface(inputStream).getAttributeInt(TextDecoder.decode("PHIdZRx0CHQHb24=", "testflag"), 1);
                    // Values 3, 6 and 8 map to 180, 90 and 270 degrees; every other value means no
                    // rotation.
                    switch (orientation) {
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                        default:
                            return 0;
                    }
                }
            } catch (Throwable e) {
                // Any failure while opening or parsing ends at the final return of 0.
                e.printStackTrace();
            } finally {
                // The finally block closes the stream on every path, including the returns inside
                // the switch.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * When options has inJustDecodeBounds set, only the out fields of options are filled. The
     * listed exceptions are logged and give null, while OutOfMemoryError is not caught here and
     * reaches decodeWithRetry.
     */
    public static Bitmap decodeStream(Context context, Uri uri, BitmapFactory.Options options) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (NullPointerException e3) {
            e3.printStackTrace();
        } catch (SecurityException e4) {
            e4.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
            }
        }
        return null;
    }

    // Doubles the sample size after each OutOfMemoryError until the attempts run out.
    public static Bitmap decodeWithRetry(Context context, Uri uri, BitmapFactory.Options options, int maxAttempts) {
        Bitmap bitmap = null;
        do {
            try {
                bitmap = decodeStream(context, uri, options);
                // A null decode counts as a failure that retrying cannot help, so it returns at
                // once.
                if (bitmap == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                // Each OutOfMemoryError halves the decoded size, for example sample 2 becomes 4.
                options.inSampleSize <<= 1;
                maxAttempts--;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } while (bitmap == null && maxAttempts >= 0);
        if (bitmap == null) {
            // decodeSampledBitmap catches this error and turns it into null.
            throw new OutOfMemoryError();
        }
        return bitmap;
    }

    public static Bitmap decodeSampledBitmap(Context context, int reqWidth, int reqHeight, Uri uri, Bitmap.Config config) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only measures the image, so no pixel memory is allocated yet.
            options.inJustDecodeBounds = true;
            options.inPreferredConfig = config;

            decodeStream(context, uri, options);
            int srcHeight = options.outHeight;
            int srcWidth = options.outWidth;

            // Negative dimensions mean the bounds pass could not read the image.
            if (srcWidth < 0 || srcHeight < 0) {
                return null;
            } else {
                // The larger requested side is used as a square bound. For example, 800x1200
                // becomes 1200x1200.
                int reqSize = Math.round(Math.max(reqWidth, reqHeight));
                options.inSampleSize = calculateSampleSize(reqSize, reqSize, srcWidth, srcHeight);
                options.inJustDecodeBounds = false;
                Bitmap bitmap = decodeWithRetry(context, uri, options, 2);
                if (bitmap == null) return null;
                int rotation = readExifRotation(context, uri);
                if (rotation != 0) {
                    Bitmap rotated = rotateBitmap(bitmap, rotation);
                    // The identity check stops the source from being recycled when transformBitmap
                    // handed back the source itself.
                    if (rotated != null && rotated != bitmap) {
                        bitmap.recycle();
                        return rotated;
                    }
                }
                return bitmap;
            }
        } catch (OutOfMemoryError e) {
            // Any OutOfMemoryError left over from decoding or rotating is reported as null.
            e.printStackTrace();
            return null;
        }
    }
}
