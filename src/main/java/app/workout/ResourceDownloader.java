/*
 * Keeps a zip resource in the app's files directory up to date from Firebase Storage and reports
 * progress to a Handler. download checks the local zip and only attaches to a download that is
 * already running, while fetchLatest starts one into a cache temp file when none is running.
 * startDownload wires shared success, failure and progress listeners that move the temp file over
 * the real file and post statuses through sendStatus. The statuses are -1 for failure, 0 to 100
 * for progress percent, and 101 for a valid file in place. isValidZip decides validity, optionally
 * comparing a version entry against minVersion.
 */
package app.workout;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.util.EventLogger;
import app.lifecycle.TextDecoder;
import firebase.FirebaseBootstrap;
import app.logging.Logger;
import com.google.firebase.storage.OnProgressListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceDownloader {
    /**
     * Local file names, decoded once when the class loads.
     */
    public static final String NAME_PRIMARY = TextDecoder.decode("EnMHZQZzRmkDYQBlFV9cLh1pcA==", "testflag");
    public static final String NAME_SECONDARY = TextDecoder.decode("Gm0VZxdzR3oHcA==", "testflag");
    public static final String NAME_TERTIARY = TextDecoder.decode("AWUHLxFvH2UcXw5tB2cKLh1pcA==", "testflag");
    public static final String NAME_QUATERNARY = TextDecoder.decode("EG8CZQBfAG0PZwIuHGlw", "testflag");

    /**
     * Name of the zip entry whose text content isValidZip parses as an integer version.
     */
    public static final String VERSION_ENTRY = TextDecoder.decode("BWUGcxtvBy4aeHQ=", "testflag");

    public static File resolveFile(Context context, String localFileName) {
        File filesDir = context.getFilesDir();
        File actFile = new File(filesDir, localFileName);
        return actFile;
    }

    private final String remotePath;
    private final String localFileName;
    private final String tempFileName;

    private final int minVersion;

    private WeakReference<Handler> handler;

    public ResourceDownloader(String remotePath, String localFileName, int minVersion) {
        this.remotePath = remotePath;
        this.localFileName = localFileName;
        this.minVersion = minVersion;
        // Appends the hash of remotePath, a separator and localFileName to a decoded prefix, so
        // each remote/local pair gets its own temp name in the cache directory.
        this.tempFileName = TextDecoder.decode("B21w", "testflag") + (remotePath + TextDecoder.decode("Xw==", "testflag") + localFileName).hashCode();
    }

    /*
     * 返回的是当前本地文件是否有效
     */
    public boolean download(Context context, Handler handler, Bundle savedInstance) {
        // Held weakly so a pending download does not keep the receiving Handler alive; sendStatus
        // silently drops messages once it is collected.
        this.handler = new WeakReference<>(handler);

        StorageReference ref = null;

        StorageReference storage = getStorageReference(context);
        if (storage != null)
            ref = storage.child(this.remotePath);

        File filesDir = context.getFilesDir();
        File cacheDir = context.getCacheDir();
        File actFile = new File(filesDir, this.localFileName);
        boolean ret = isValidZip(actFile);
        int status;
        if (!ret) {
            File tmpFile = new File(cacheDir, this.tempFileName);
            status = -1;

            // A null ref means Firebase could not be reached; status then stays -1.
            if (ref != null) {
                List<FileDownloadTask> taskList = ref.getActiveDownloadTasks();
                // Only an already-running task is attached here, for example after the Activity is
                // recreated; no new download is started, so the status stays -1 when none is
                // running.
                if (taskList.size() > 0) {
                    status = 0;
                    FileDownloadTask task = taskList.get(0);
                    startDownload(task, actFile, tmpFile);
                }
            }
        } else {
            status = 101;
        }
        // Sent synchronously before returning, so the Handler always gets one initial status: 101,
        // 0 or -1.
        sendStatus(status);
        return ret;
    }

    public boolean isLocalFileValid(Context context) {
        File localFile = resolveFile(context, this.localFileName);
        boolean ret = isValidZip(localFile);
        return ret;
    }

    public boolean isValidZip(File zip) {
        boolean ret = false;
        if (zip.isFile()) {
            ZipFile zipFile = null;
            InputStream reader = null;
            try {
                zipFile = new ZipFile(zip);
                // With minVersion of zero or less, any zip that opens counts as valid.
                if (this.minVersion > 0) {
                    ZipEntry entry = zipFile.getEntry(VERSION_ENTRY);
                    int readLen = 0;
                    // A missing entry makes getEntry return null, and the resulting exception
                    // lands in the outer catch, leaving the result false.
                    int len = (int) entry.getSize();
                    if (len > 0) {
                        // Reads at most 1024 bytes in one read call; the extra slot is never
                        // filled by that read.
                        byte[] bytes = new byte[(len > 1024 ? 1024 : len) + 1];
                        reader = zipFile.getInputStream(entry);
                        readLen = reader.read(bytes);
                        if (readLen > 0) {
                            try {
                                // Example: entry text "3" with minVersion 2 gives true. Text that
                                // does not parse, such as text with a trailing newline, leaves ret
                                // false.
                                int version = Integer.parseInt(new String(bytes, 0, readLen));
                                ret = version >= this.minVersion;
                            } catch (Throwable e) {
                            }
                        }
                    }
                } else {
                    ret = true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Throwable e) {
                    }
                }
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (Throwable e) {
                    }
                }
            }
        }
        return ret;
    }

    public void sendStatus(int status) {
        // Sends the status as arg1; nothing is sent if no Handler was given or it has been
        // collected.
        if (this.handler != null && this.handler.get() != null) {
            // 32769: download status message
            Message.obtain(this.handler.get(), 32769, status, 0).sendToTarget();
        }
    }

    public void restoreState(Bundle savedInstanceState) {
    }

    /** Nothing to keep: a running download is found again through getActiveDownloadTasks. */
    public void saveState(Bundle outState) {
    }

    public void fetchLatest(Context context) {
        File filesDir = context.getFilesDir();
        File cacheDir = context.getCacheDir();
        File actFile = new File(filesDir, this.localFileName);
        File tmpFile = new File(cacheDir, this.tempFileName);

        StorageReference storage = getStorageReference(context);
        if (storage == null)
            return;
        StorageReference ref = storage.child(this.remotePath);

        List<FileDownloadTask> taskList = ref.getActiveDownloadTasks();
        FileDownloadTask task = null;
        if (taskList.size() > 0)
            task = taskList.get(0);
        // Reuses a running task for the same path rather than starting a second one. Otherwise any
        // stale temp file is removed first, and failing to delete it aborts with -1.
        if (task == null) {
            if (tmpFile.exists()) {
                if (!tmpFile.delete()) {
                    sendStatus(-1);
                    return;
                }
            }
            task = ref.getFile(tmpFile);
        }

        startDownload(task, actFile, tmpFile);
        // Status 0 is posted after the listeners are attached, so early progress callbacks may
        // arrive before it.
        sendStatus(0);
    }

    public void startDownload(FileDownloadTask task, File actFile, File tmpFile) {
        // Each listener is created once per instance and reused by later calls, so the files
        // captured are those of the first startDownload call.
        if (successListener == null) {
            successListener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot snapshot) {
                    boolean ret = true;
                    // The existing file is removed only when a new temp file is there to replace
                    // it, because renameTo may fail onto an existing target.
                    if (tmpFile.exists() && actFile.exists()) {
                        ret = actFile.delete();
                    }
                    if (ret) {
                        ret = tmpFile.renameTo(actFile);
                    }
                    // If the delete or rename failed, success is still reported when the current
                    // local file already holds a valid zip.
                    if (!ret) {
                        ret = isValidZip(actFile);
                    }
                    int status = ret ? 101 : -1;

                    sendStatus(status);
                }
            };
        }

        if (failureListener == null) {
            failureListener = new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    sendStatus(-1);
                }
            };
        }

        if (progressListener == null) {
            progressListener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onProgress(FileDownloadTask.TaskSnapshot snapshot) {
                    long bytes = snapshot.getBytesTransferred();
                    long total = snapshot.getTotalByteCount();
                    // Skips unknown totals (0) and inconsistent counts. Example: 512 of 2048 bytes
                    // gives (100*512)/2048 = 25; the long math avoids int overflow.
                    if (total != 0 && bytes <= total)
                        sendStatus((int) ((100 * bytes) / total));
                    Logger.log(TextDecoder.decode("HG4kch1nG2Udcw==", "testflag"), "" + bytes);
                }
            };
        }

        // Removing before adding keeps a task that is attached again, as download and fetchLatest
        // may do, from holding the same listeners twice.
        task.removeOnSuccessListener(successListener)
                .removeOnFailureListener(failureListener)
                .removeOnProgressListener(progressListener);
        task.addOnSuccessListener(successListener)
                .addOnFailureListener(failureListener)
                .addOnProgressListener(progressListener);
    }

    OnSuccessListener<FileDownloadTask.TaskSnapshot> successListener = null;
    OnFailureListener failureListener = null;
    OnProgressListener<FileDownloadTask.TaskSnapshot> progressListener = null;

    /**
     * FirebaseStorage.getInstance throws IllegalStateException when no default Firebase app
     * exists. The code then initializes once and retries; any other failure is logged and null is
     * returned, and callers treat null as unavailable.
     */
    private static StorageReference getStorageReference(Context context) {
        StorageReference ret = null;

        do {
            try {
                ret = FirebaseStorage.getInstance().getReference();
            } catch (IllegalStateException e) {
                try {
                    FirebaseBootstrap.initialize(context);
                    ret = FirebaseStorage.getInstance().getReference();
                } catch (Throwable e2) {
                    EventLogger.logException(context, TextDecoder.decode("NUIndBNyHUQBdwlsCWFk", "testflag"), e2, false);
                }
            }
        } while (false);

        return ret;
    }
}
