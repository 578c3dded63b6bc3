/*
 * Renders a view into a bitmap and writes it as a JPEG on a worker thread. It reports the outcome
 * to a handler supplied by the caller, and can first open a share chooser. Construction starts the
 * work: with storage permission it captures at once; otherwise it requests WRITE_EXTERNAL_STORAGE,
 * and the host must pass the result to onPermissionResult. Internal progress travels as MSG_ codes
 * through handlerHelper into handleMessage. handleMessage finishes by posting MSG_CAPTURE_RESULT
 * with the mode in arg1 and either the saved path or null in obj. Context, host, caller handler
 * and view are all held weakly, and the entry points return early once a needed referent has been
 * collected.
 */
package app.util4;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.handler.WeakHandler;
import app.util.StepUtils;
import app.util.EventLogger;
import app.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

import pedometer.stepcounter.calorieburner.pedometerforwalking.MyApp;
import pedometer.stepcounter.calorieburner.pedometerforwalking.provider.MyFileProvider;

/**
 * Captures a view into an image file and optionally shares it.
 */
public class ScreenCaptureHelper implements WeakHandler.HandlerCallback {
    /**
     * These codes are handled by handleMessage. captureScreen and the worker thread post
     * MSG_COMPLETED or MSG_FAIL, and onPermissionResult posts the two toast codes.
     */
    private static final int MSG_COMPLETED = 0x00003000;
    private static final int MSG_FAIL = 0x00003001;
    private static final int TOAST_ERROR_PERMISSION_DENIED = 0x00003002;
    private static final int TOAST_ERROR_PERMISSION_REFUSED = 0x00003003;

    /** Result message sent to the caller's handler, with the mode as arg1 */
    private static final int MSG_CAPTURE_RESULT = 0x00002000;
    /** Mode in which the saved image is shared */
    private static final int MODE_SHARE = 0x00002001;

    /**
     * This code is passed to requestPermissions. onPermissionResult ignores results that carry any
     * other code.
     */
    private static final int REQ_WRITE_EXT_STORAGE = 0x00001000;

    /**
     * This is an opaque white ARGB fill painted under the view, so transparent regions come out
     * white in the JPEG, which has no alpha channel.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private WeakReference<Context> contextRef;

    private final int mode;
    private final WeakHandler<ScreenCaptureHelper> handlerHelper;
    /**
     * Holds either the Activity or the Fragment that started the capture, so onPermissionResult
     * can ask the right object for a permission rationale.
     */
    private final WeakReference<Object> activityRef;
    private final WeakReference<Handler> handlerRef;
    private final WeakReference<View> viewRef;
    private String shareText;

    /**
     * Below Android M, or when permission is already granted, this captures synchronously.
     * Otherwise it shows a toast and has the activity request permission; that callback must be
     * routed to onPermissionResult.
     */
    public ScreenCaptureHelper(@NonNull Activity context, @NonNull Handler handler, @NonNull View viewToCapture,
                               @Nullable String appText, int mode) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        handlerHelper = new WeakHandler<>(this);
        activityRef = new WeakReference<>(context);
        handlerRef = new WeakReference<>(handler);
        viewRef = new WeakReference<>(viewToCapture);
        shareText = appText;
        this.mode = mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!FileUtils.hasStoragePermission(context)) {
                Toast.makeText(context, 2131886661, Toast.LENGTH_SHORT).show();
                context.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_WRITE_EXT_STORAGE);
            } else {
                captureScreen();
            }
        } else {
            captureScreen();
        }
    }

    /**
     * Same flow as the Activity constructor, except the request goes through the fragment. Its
     * result therefore arrives in the fragment's onRequestPermissionsResult and must be forwarded
     * from there.
     */
    public ScreenCaptureHelper(@NonNull Fragment frag, @NonNull Handler handler, @NonNull View viewToCapture,
                               @Nullable String appText, int mode) {
        Context context = frag.getActivity();
        if (context == null) {
            // Fall back to the application context.
            context = MyApp.getAppContext();
        }
        if (context != null) {
            contextRef = new WeakReference<>(context.getApplicationContext());
        }
        handlerHelper = new WeakHandler<>(this);
        activityRef = new WeakReference<>(frag);
        handlerRef = new WeakReference<>(handler);
        viewRef = new WeakReference<>(viewToCapture);
        shareText = appText;
        this.mode = mode;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!FileUtils.hasStoragePermission(context)) {
                Toast.makeText(context, 2131886661, Toast.LENGTH_SHORT).show();
                frag.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_WRITE_EXT_STORAGE);
            } else {
                captureScreen();
            }
        } else {
            captureScreen();
        }
    }

    /**
     * Drawing happens synchronously on the calling thread; only JPEG encoding and the file write
     * move to SaveBitmapThread.
     */
    private void captureScreen() {
        Context context = contextRef.get();
        if (context == null) return;
        View view = viewRef.get();
        if (view == null) return;
        Toast.makeText(context, context.getString(2131886840), Toast.LENGTH_SHORT).show();
        Bitmap bitmap = null;
        // Rendering starts at twice the view's pixel size. Each OutOfMemoryError halves the scale,
        // so attempts run at 2, 1, 0.5 and 0.25 before the loop gives up.
        float mInitZoomRatio = 2f;
        do {
            try {
                // The size is the view's width and measured height times the scale, e.g. a 540×960
                // view at 2 gives 1080×1920. A zero dimension makes createBitmap throw
                // IllegalArgumentException.
                bitmap = Bitmap.createBitmap((int) (view.getWidth() * mInitZoomRatio),
                        (int) (view.getMeasuredHeight() * mInitZoomRatio),
                        Bitmap.Config.ARGB_8888);
                Canvas bitmapHolder = new Canvas(bitmap);
                bitmapHolder.setBitmap(bitmap);

                // Scaling the canvas lets view.draw use its normal coordinates while still filling
                // the enlarged bitmap.
                bitmapHolder.scale(mInitZoomRatio, mInitZoomRatio);
                bitmapHolder.drawColor(backgroundColor);
                view.draw(bitmapHolder);
            } catch (OutOfMemoryError error) {
                //decrease bitmap size
                mInitZoomRatio /= 2F;
                // After the 0.25 attempt fails, the scale drops to 0.125 and the loop exits with
                // bitmap still null.
                if (mInitZoomRatio < 0.25f) {
                    break;
                }
            } catch (Throwable e) {
                // Any other error ends the attempts at once, without retrying at a smaller scale.
                break;
            }
        } while (bitmap == null);
        // Failure goes through handlerHelper, not straight to the caller, so handleMessage shows
        // the failure toast and posts the null result.
        if (bitmap == null) {
            handlerHelper.sendEmptyMessage(MSG_FAIL);
            return;
        }
        // handlerHelper is passed as the worker's Handler, so the worker's outcome comes back into
        // handleMessage.
        Thread t = new SaveBitmapThread(context, handlerHelper, bitmap);
        t.start();
    }

    /**
     * Builds an ACTION_SEND intent with the saved image and share text, then opens a chooser;
     * without storage permission it returns without sharing.
     */
    private void shareImage(String filePath, Context context, String appText) {
        // From here on, the context that MyFileProvider returns is used for the permission check,
        // the cache path, FileProvider and startActivity.
        context = MyFileProvider.getDeviceProtectedContext(context);
        if (!FileUtils.hasStoragePermission(context)) return;
        Uri uUri;
        // This is true when the file lies under this context's cache directory; such files go
        // through FileProvider at every API level.
        boolean isPublic = filePath.startsWith(context.getCacheDir().getAbsolutePath());
        File cf = new File(filePath);
        // Files under the cache dir, and any file from N on, go through FileProvider. Its
        // authority and paths must match a declared provider, or getUriForFile throws
        // IllegalArgumentException.
        if (isPublic || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uUri = FileProvider.getUriForFile(context,
                    "pedometer.stepcounter.calorieburner.pedometerforwalking.fileprovider", cf);
        } else {
            // This branch is reached only before Android N. From N on, sending a file URI out of
            // the app throws FileUriExposedException, so the branch above handles those devices.
            uUri = Uri.fromFile(cf);
        }
        Intent emailIntent1 = new Intent();
        emailIntent1.setAction(Intent.ACTION_SEND);
        StringBuilder sb = new StringBuilder();
        // The text is appText, then a line break only if appText was present, then a fixed link.
        // For example, appText "Hi" gives "Hi", a line break and the link; null or empty appText
        // gives the link alone.
        if (!TextUtils.isEmpty(appText)) {
            sb.append(appText);
        }
        if (sb.length() > 0) {
            sb.append("\n");
        }
        sb.append("https://share.example/app");
        String sjt = context.getString(2131886716, context.getString(2131886159));
        emailIntent1.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
        emailIntent1.putExtra(Intent.EXTRA_SUBJECT, sjt);
        // Add the URI to the Intent.
        emailIntent1.putExtra(Intent.EXTRA_STREAM, uUri);
        // Set the MIME type
        emailIntent1.setType("image/*");
        // Add the flag that gives other apps permission to read the image
        emailIntent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A failed launch, such as when no activity can handle the chooser, is logged rather than
        // thrown, so handleMessage still forwards the result afterwards.
        try {
            context.startActivity(Intent.createChooser(emailIntent1,
                    context.getString(2131886717)));
        } catch (Exception e) {
            EventLogger.logException(context, "ScreenCapHelper", e, false);
        }
    }

    /**
     * If the application context or the caller's handler has been collected, the message is
     * dropped without reporting anything.
     */
    @Override
    public void handleMessage(Message message) {
        Context context = contextRef.get();
        if (context == null) return;
        Handler theHandler = handlerRef.get();
        if (theHandler == null) return;
        switch (message.what) {
            case MSG_FAIL:
                Toast.makeText(context, 2131886714, Toast.LENGTH_SHORT).show();
                // On failure, arg1 carries the mode and obj is null; a null obj is how the caller
                // tells failure from success.
                theHandler.obtainMessage(MSG_CAPTURE_RESULT, mode, 0, null).sendToTarget();
                break;

            case MSG_COMPLETED:
                // Sharing happens only in MODE_SHARE and only for a String path, and the chooser
                // opens before the result is forwarded.
                if (mode == MODE_SHARE && message.obj instanceof String) {
                    shareImage((String) message.obj, context, shareText);
                }
                // On success, what and arg1 match the failure case, and obj holds the absolute
                // JPEG path.
                theHandler.obtainMessage(MSG_CAPTURE_RESULT, mode, 0, message.obj).sendToTarget();
                break;

            case TOAST_ERROR_PERMISSION_REFUSED:
                Toast.makeText(context, 2131886596, Toast.LENGTH_SHORT).show();
                break;

            case TOAST_ERROR_PERMISSION_DENIED:
                Toast.makeText(context, 2131886391, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Handles the result of the storage permission request.
     *
     * @param requestCode  request code of the permission request
     * @param permissions  permissions
     * @param grantResults grant or deny
     */
    public void onPermissionResult(int requestCode,
                                   @NonNull String[] permissions,
                                   @NonNull int[] grantResults) {
        // The caller's handler, the host and the context must all still be live; otherwise the
        // result is ignored and the caller is not notified.
        final Handler theHandler = handlerRef.get();
        if (theHandler == null) return;
        Object ao = activityRef.get();
        if (ao == null) return;
        Context context = contextRef.get();
        if (context == null) return;
        if (requestCode == REQ_WRITE_EXT_STORAGE) {
            // An empty grantResults array, which is delivered when the request is interrupted,
            // counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureScreen();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showDialog;
                    if (ao instanceof Fragment) {
                        showDialog = ((Fragment) ao).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else if (ao instanceof Activity) {
                        showDialog = ActivityCompat.shouldShowRequestPermissionRationale((Activity) ao, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        showDialog = false;
                    }
                    // No rationale after a denial is how the platform signals the user asked not
                    // to be asked again. In that case app settings are opened instead of only
                    // showing a toast.
                    if (!showDialog) {
                        handlerHelper.sendEmptyMessage(TOAST_ERROR_PERMISSION_DENIED);
                        StepUtils.openAppSettings(context);
                    } else {
                        handlerHelper.sendEmptyMessage(TOAST_ERROR_PERMISSION_REFUSED);
                    }
                }
                // On denial the caller gets a null result at once; on grant, the result arrives
                // later from the capture.
                theHandler.obtainMessage(MSG_CAPTURE_RESULT, mode, 0, null).sendToTarget();
            }
        }
    }

    /**
     * Encodes and writes the bitmap off the calling thread, then reports to the given Handler,
     * which is handlerHelper here.
     */
    private static class SaveBitmapThread extends Thread {
        final WeakReference<Context> contextRef;
        final WeakReference<Handler> handlerRef;
        Bitmap bitmap;

        SaveBitmapThread(Context context, Handler handler, Bitmap bitmap) {
            contextRef = new WeakReference<>(context.getApplicationContext());
            handlerRef = new WeakReference<>(handler);
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context == null) return;
            // If the context is gone or permission is missing, the thread returns without posting
            // any message.
            if (!FileUtils.hasStoragePermission(context)) return;
            String path = FileUtils.getCacheDirPath(context);
            // The file name is fixed, so each capture overwrites the previous image in the same
            // cache path.
            File file = new File(path, "screen_shot.jpg");
            try {
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                fos.flush();
                fos.close();
                // Clearing the field drops the thread's reference, so the bitmap can be reclaimed
                // before the message is handled.
                bitmap = null;
                Handler handler = handlerRef.get();
                if (handler != null) {
                    // obj carries the absolute path, which handleMessage shares and forwards to
                    // the caller.
                    Message.obtain(handler, MSG_COMPLETED, file.getAbsolutePath()).sendToTarget();
                }
            } catch (Throwable t) {
                // Any error while writing, including an OutOfMemoryError during compression,
                // becomes MSG_FAIL.
                Handler handler = handlerRef.get();
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_FAIL);
                }
                t.printStackTrace();
            }
        }
    }
}
