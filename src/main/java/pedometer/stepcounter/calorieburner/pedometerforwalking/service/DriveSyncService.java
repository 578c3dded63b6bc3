/*
 * Runs one cloud backup-sync pass as a started service. On creation it downloads the backup file
 * from Firebase Storage, or falls back to the newest file in the Drive appdata folder when Storage
 * reports nothing stored; it then merges the backup with the phone's TrackStore, uploads the
 * merged file to Storage when the backup lacks data, and stops itself. Worker threads do the
 * network and file work and never call each other's steps directly: they post integer messages to
 * a WeakHandler, and handleMessage starts the next step, shows debug toasts, and on MSG_STOP
 * broadcasts a result and calls stopSelf. The steps share the last-sync time in StepUtils (current
 * time on success, -1 on failure), the syncFlags bitmask, accountEmail and the merged localData
 * handed to StepUtils.onSyncFinished in onDestroy. When SignInManager has an instance, failed
 * sign-ins hand control to it and resume through the cached SyncCallbacks.
 */
package pedometer.stepcounter.calorieburner.pedometerforwalking.service;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;

import java.io.File;

import app.steps2.TrackStore;

import app.util.FileLogger;
import app.util.StepUtils;
import app.util.EventLogger;
import app.util.FileUtils;
import app.util2.SystemUtils;


import config.DebugFlags;

import app.drive.SignInManager;
import app.drive.DriveBackupHelper;
import app.drive.SyncStorage;
import app.drive.SyncListener;
import app.drive.SyncCallback;
import app.auth.AccountCredential;
import app.auth.RecoverableAuthException;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.handler.WeakHandler;

/**
 * Implements WeakHandler.HandlerCallback so that every message posted to handler, from any worker
 * thread or Firebase listener, is processed in handleMessage.
 */
public class DriveSyncService extends Service implements WeakHandler.HandlerCallback {

    /**
     * Returning null means the service can only be started, not bound; all input arrives through
     * onStartCommand.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }


    /**
     * The message codes are final fields with constant initializers, which makes them compile-time
     * constants usable as switch labels; they run from 0 for MSG_STOP to 20 for
     * MSG_STORAGE_DOWNLOAD.
     */
    private final int MSG_STOP = 0;
    private final int MSG_MERGE_OK = 0 + 1;
    private final int MSG_MERGE_FAIL = MSG_MERGE_OK + 1;
    private final int MSG_DRIVE_DOWNLOAD_OK = MSG_MERGE_FAIL + 1;
    private final int MSG_DRIVE_DOWNLOAD_FAIL = MSG_DRIVE_DOWNLOAD_OK + 1;
    private final int MSG_DRIVE_NO_FILE = MSG_DRIVE_DOWNLOAD_FAIL + 1;
    private final int MSG_BACKUP_START = MSG_DRIVE_NO_FILE + 1;
    private final int MSG_BACKUP_OK = MSG_BACKUP_START + 1;
    private final int MSG_BACKUP_FAIL = MSG_BACKUP_OK + 1;
    private final int MSG_MERGE = MSG_BACKUP_FAIL + 1;
    private final int MSG_BACKUP = MSG_MERGE + 1;
    private final int MSG_NO_UPLOAD = MSG_BACKUP + 1;
    private final int MSG_DRIVE_DOWNLOAD = MSG_NO_UPLOAD + 1;
    private final int MSG_STORAGE_DOWNLOAD_OK = MSG_DRIVE_DOWNLOAD + 1;
    private final int MSG_STORAGE_DOWNLOAD_FAIL = MSG_STORAGE_DOWNLOAD_OK + 1;
    private final int MSG_STORAGE_EMPTY = MSG_STORAGE_DOWNLOAD_FAIL + 1;
    private final int MSG_STORAGE_PROGRESS = MSG_STORAGE_EMPTY + 1;
    private final int MSG_UPLOAD_PROGRESS = MSG_STORAGE_PROGRESS + 1;
    private final int MSG_LOGIN_FLOW = MSG_UPLOAD_PROGRESS + 1;
    private final int MSG_DRIVE_LOGIN = MSG_LOGIN_FLOW + 1;
    private final int MSG_STORAGE_DOWNLOAD = MSG_DRIVE_LOGIN + 1;
    /**
     * Never used as msg.what: it only travels as arg1 of MSG_STOP, and its value of 101 lies
     * outside the 0 to 20 range of the real codes.
     */
    private final int MSG_AUTH_ERROR = 101;
    /**
     * Copied from DebugFlags.enabled in onCreate; it gates every toast and every toast-only
     * message (progress, start, OK and fail notices).
     */
    private boolean toastEnabled = false;
    /**
     * Re-entry guard for downloadFromDrive, so that a second MSG_DRIVE_DOWNLOAD arriving while a
     * Drive fetch is running returns at once.
     */
    private boolean driveDownloading = false;
    private String logTag = DriveSyncService.class.getSimpleName();
    /**
     * Re-read from StepUtils at the start of each download or upload step, and compared with the
     * Firebase or Drive account before any transfer.
     */
    private String accountEmail = "";
    /**
     * Holds the merged TrackStore after a merge; it is reset to null when the merge fails and
     * stays null if no merge ran.
     */
    private TrackStore localData = null;
    /**
     * Non-null only when SignInManager already had an instance at onCreate. With a listener, auth
     * failures start an interactive login; without one, the stored account name is cleared
     * instead.
     */
    private SyncListener listener = null;
    WeakHandler<DriveSyncService> handler = null;
    /**
     * Last-sync time captured in onCreate before any step runs; MSG_STOP compares it with the
     * current value to tell whether this pass wrote a new time.
     */
    long lastBackupTime = 0L;
    /**
     * Bits: 0x1 means Storage downloaded or held nothing, 0x2 Drive fetch ok, 0x4 upload finished,
     * 0x8 Storage login callback ran, 0x10 Drive login callback ran. Only 0x1 is read, in
     * MSG_STOP.
     */
    int syncFlags = 0;
    /**
     * Set once by the first onStartCommand; the value "FROM_PROFILE" adds extra analytics events
     * on upload success and merge failure.
     */
    String launchSource = null;

    /**
     * Reached through MSG_BACKUP after a merge found data the cloud copy lacks. Uploads the merged
     * temp file to the Storage path that downloadFromStorage reads, but only when the signed-in
     * Firebase user's email equals the stored Drive account name. The branch that starts the
     * upload returns early, so its MSG_STOP comes from the completion listener and not from the
     * end of the worker.
     */
    private synchronized void uploadBackup() {
        FileLogger.getInstance().debug(logTag, "backupToGoogle");
        if (toastEnabled) {
            Toast.makeText(this, "开始上传自动备份至Storage", Toast.LENGTH_SHORT).show();
        }

        // Read on the calling thread before the worker starts, so the worker compares against the
        // account name stored at this moment.
        accountEmail = StepUtils.getGoogleDriveAccountName(this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (SystemUtils.isNetworkConnected(DriveSyncService.this)) {
                        FileLogger.getInstance().debug(logTag, "backupToGoogle has net");
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        // A missing Firebase user or a different email skips the upload, clears
                        // the stored account name and ends the pass without touching the last-sync
                        // time.
                        if (currentUser != null && accountEmail.equals(currentUser.getEmail())) {
                            FileLogger.getInstance().debug(logTag, "backupToGoogle start");
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            StorageReference storageRef = storage.getReference();
                            // Path keyed by the Firebase uid; it must stay identical to the one in
                            // downloadFromStorage, or a later pass would not find this upload.
                            StorageReference backupFileRef = storageRef.child("/backup/" + currentUser.getUid() + "/backup.data");
                            // The temp path is where mergeLocalAndCloud saved the merged
                            // TrackStore; nothing here checks that the file exists before putFile.
                            String localBackupFile = SyncStorage.getTempPath(DriveSyncService.this);
                            StorageTask<UploadTask.TaskSnapshot> uploadTask = backupFileRef.putFile(Uri.fromFile(new File(localBackupFile)));

                            // MSG_BACKUP_START only produces a toast, so it is posted only when
                            // toasts are on.
                            if (toastEnabled) {
                                handler.sendEmptyMessage(MSG_BACKUP_START);
                            }
                            uploadTask.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<UploadTask.TaskSnapshot>() {
                                public void onProgress(UploadTask.TaskSnapshot snapshot) {
                                    long bytesTransferred = snapshot.getBytesTransferred();
                                    long totalByteCount = snapshot.getTotalByteCount();
                                    FileLogger.getInstance().debug(logTag, "backupToGoogle progress " + bytesTransferred + "/" + totalByteCount);
                                    if (toastEnabled) {
                                        Message msg = Message.obtain();
                                        msg.what = MSG_UPLOAD_PROGRESS;
                                        msg.obj = bytesTransferred + "/" + totalByteCount;
                                        handler.sendMessage(msg);
                                    }
                                }
                            });

                            uploadTask.addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<UploadTask.TaskSnapshot>() {
                                public void onComplete(com.google.android.gms.tasks.Task<UploadTask.TaskSnapshot> task) {
                                    FileLogger.getInstance().debug(logTag, "backupToGoogle complete ");
                                    // The temp file is deleted after success and after failure
                                    // alike, so a stale merged file never survives into the next
                                    // pass.
                                    File uploadFile = new File(SyncStorage.getTempPath(DriveSyncService.this));
                                    if (uploadFile.exists()) {
                                        uploadFile.delete();
                                    }
                                    // Set on both outcomes; the success or failure itself is
                                    // recorded only through the last-sync time below.
                                    syncFlags |= 0x4;
                                    if (task.isSuccessful()) {
                                        // A fresh time that differs from lastBackupTime makes
                                        // MSG_STOP broadcast SHOW_SUCCESS with source 14; -1 on
                                        // the failure path makes it broadcast SHOW_ERROR with
                                        // source 15.
                                        StepUtils.setLastSyncTime(DriveSyncService.this, System.currentTimeMillis());
                                        EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "上传文件", "上传成功", null);
                                        FileLogger.getInstance().appendSecondary(DriveSyncService.this, "upload success");
                                        if("FROM_PROFILE".equals(launchSource)) {
                                            EventLogger.logEventWithValues(DriveSyncService.this, "资料填写页", "完成备份恢复数", "");
                                        }

                                        if (toastEnabled) {
                                            handler.sendEmptyMessage(MSG_BACKUP_OK);
                                        }
                                    } else {
                                        Exception e = task.getException();
                                        StepUtils.setLastSyncTime(DriveSyncService.this, -1L);
                                        EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "上传文件", "上传失败", null);
                                        FileLogger.getInstance().appendSecondary(DriveSyncService.this, "upload fail" + ":" + e);
                                        if (toastEnabled) {
                                            handler.sendEmptyMessage(MSG_BACKUP_FAIL);
                                        }
                                        FileLogger.getInstance().logThrowable(DriveSyncService.this, e, true);
                                        // Only the in-memory email is cleared here; unlike the
                                        // account-mismatch branch, the stored account name is
                                        // kept.
                                        accountEmail = "";
                                    }

                                    handler.sendEmptyMessage(MSG_STOP);
                                }
                            });
                            // Returning here skips the MSG_STOP at the end of run; the completion
                            // listener posts it once the upload ends.
                            return;
                        } else {
                            EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "上传文件", "上传失败", null);
                            FileLogger.getInstance().appendSecondary(DriveSyncService.this, "upload account not match");
                            StepUtils.setGoogleDriveAccountName(DriveSyncService.this, "");
                            accountEmail = "";
                        }
                    } else {
                        FileLogger.getInstance().appendSecondary(DriveSyncService.this, "backup no net");
                    }
                    handler.sendEmptyMessage(MSG_STOP);
                    return;
                } catch (Throwable throwable) {
                    // Any throwable while setting up the upload marks the sync as failed (-1), and
                    // execution falls through to the final MSG_STOP.
                    FileLogger.getInstance().debug(logTag, "backupToGoogle except " + throwable);
                    StepUtils.setLastSyncTime(DriveSyncService.this, -1L);
                    EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "上传文件", "上传错误", null);
                    FileLogger.getInstance().appendSecondary(DriveSyncService.this, "upload error:" + throwable);
                    FileLogger.getInstance().logThrowable(DriveSyncService.this, throwable, true);
                }
                handler.sendEmptyMessage(MSG_STOP);
            }
        }).start();
    }

    /**
     * Builds the Drive credential for the given account, which may be null; downloadFromDrive then
     * checks the credential's account name against the stored email.
     */
    private AccountCredential createCredential(Account account) {
        return SignInManager.getDriveCredential(this, null, account);
    }

    /**
     * Wrapping a UserRecoverableAuthException makes the account-mismatch case caught by
     * downloadFromDrive's RecoverableAuthException handler, so it is treated as needing login
     * rather than as a general download error.
     */
    static class CredentialMismatchException extends RecoverableAuthException {
        public CredentialMismatchException(String msg) {
            super(new com.google.android.gms.auth.UserRecoverableAuthException(msg, null));
        }
    }

    /**
     * Created lazily and cached, so every Storage login flow in this service instance receives the
     * same callback object.
     */
    SyncCallback storageCallback = null;

    /**
     * Given to listener.onSuccess by MSG_LOGIN_FLOW. On success the Storage download is started
     * again; on failure the pass ends, and a message containing either Storage auth prefix tags
     * MSG_STOP with MSG_AUTH_ERROR in arg1, which suppresses the source 13 error broadcast.
     */
    private SyncCallback getStorageCallback() {
        if (storageCallback == null) {
            storageCallback = new SyncCallback() {
                @Override
                public void onResult(boolean success, Object data, int payload) {
                    FileLogger.getInstance().debug(logTag, "downFromStorage onResult " + success);
                    syncFlags |= 0x8;
                    if (success) {
                        handler.sendEmptyMessage(MSG_STORAGE_DOWNLOAD);
                    } else {
                        // data is cast to String, so the sign-in side is expected to report
                        // failures as a message string or as null.
                        if (data != null) {
                            String msg = (String) data;
                            if (msg.contains("Storage授权出错12501:") || msg.contains("Storage授权出错16:")) {
                                Message.obtain(handler, MSG_STOP, MSG_AUTH_ERROR, 0).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(MSG_STOP);
                            }
                        } else {
                            handler.sendEmptyMessage(MSG_STOP);
                        }
                    }
                }
            };
        }
        return storageCallback;
    }

    /**
     * Cached like storageCallback; handed over by MSG_DRIVE_LOGIN.
     */
    SyncCallback driveCallback = null;

    /**
     * Given to listener.onFailure by MSG_DRIVE_LOGIN. On success the Drive fetch is retried; on
     * failure the pass stops. Only the single Drive auth prefix marks the stop as an auth error.
     */
    private SyncCallback getDriveCallback() {
        if (driveCallback == null) {
            driveCallback = new SyncCallback() {
                @Override
                public void onResult(boolean success, Object data, int payload) {
                    FileLogger.getInstance().debug(logTag, "downFromDrive result " + success);
                    syncFlags |= 0x10;
                    if (success) {
                        handler.sendEmptyMessage(MSG_DRIVE_DOWNLOAD);
                    } else {
                        if (data != null) {
                            String msg = (String) data;
                            if (msg.contains("Drive授权出错12501:")) {
                                Message.obtain(handler, MSG_STOP, MSG_AUTH_ERROR, 0).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(MSG_STOP);
                            }
                        } else {
                            handler.sendEmptyMessage(MSG_STOP);
                        }
                    }
                }
            };
        }
        return driveCallback;
    }

    /**
     * Reached through MSG_MERGE after a Storage or Drive download. It merges the phone's
     * TrackStore with the downloaded backup file, writes the result to the temp path only when
     * something changed, verifies it when the phone's data must change, deletes the downloaded
     * backup, then either continues to uploadBackup or records the outcome and posts MSG_STOP.
     */
    private void mergeLocalAndCloud() {

        synchronized (this) {
            FileLogger.getInstance().debug(logTag, "mergeData");
            if (toastEnabled) {
                Toast.makeText(this, "开始自动合并", Toast.LENGTH_SHORT).show();
            }

            new Thread(new Runnable() {
                public void run() {
                    boolean isSuccess = false;
                    FileLogger.getInstance().debug(logTag, "mergeData start");
                    // Removing any old temp file first means that a file found after the merge can
                    // only have been written by this run.
                    String mergedFile = SyncStorage.getTempPath(DriveSyncService.this);
                    File uploadFile = new File(mergedFile);
                    if (uploadFile.exists()) {
                        uploadFile.delete();
                    }

                    // The phone's data is the local side: days only the backup has update the
                    // phone (modified), days only the phone has go up to the backup (conflict).
                    SyncStorage.MergeResult mergeResult = SyncStorage.merge(
                            TrackStore.load(DriveSyncService.this), TrackStore.fromFile(DriveSyncService.this, SyncStorage.getBackupPath(DriveSyncService.this)));
                    // Example outcomes: conflict only means the file is written, not verified,
                    // then uploaded; modified only means it is written and verified, with no
                    // upload; neither means nothing is written and the pass counts as a success
                    // with no upload.
                    boolean needUpload = mergeResult.conflict;
                    boolean needUpdate = mergeResult.modified;
                    isSuccess = true;
                    // Assigned before the saved file is checked; the failure branch resets it to
                    // null so onDestroy does not receive an unverified merge.
                    localData = mergeResult.result;
                    if (needUpload || needUpdate) {
                        mergeResult.result.save(DriveSyncService.this, mergedFile);
                    }

                    // Example: modified is true but save left no file, so isSuccess turns false
                    // and the last-sync time becomes -1.
                    File targetFile = new File(mergedFile);
                    if (!targetFile.exists()) {
                        // a merged file was expected but was not written
                        if (needUpload || needUpdate) {
                            isSuccess = false;
                        }
                    } else {
                        // Only merges that change the phone's data are checked with
                        // TrackStore.verify; an upload-only result goes up unverified.
                        if (needUpdate) {
                            if (TrackStore.verify(DriveSyncService.this, mergedFile)) {
                                FileLogger.getInstance().appendSecondary(DriveSyncService.this, "local update success");
                                if (toastEnabled) {
                                    handler.sendEmptyMessage(MSG_MERGE_OK);
                                }
                            } else {
                                isSuccess = false;
                                FileLogger.getInstance().appendSecondary(DriveSyncService.this, "local update error");
                                // On a failed verification, the sync.touch marker in the cache log
                                // directory is removed and the merged file is copied
                                // asynchronously to sync.log there.
                                String path = FileLogger.getCacheLogDir(DriveSyncService.this);
                                File flag = new File(path, "/sync.touch");
                                if (flag.exists()) {
                                    flag.delete();
                                }

                                File targetLogFile = new File(path + "/sync.log");
                                FileUtils.copyFileAsync(targetFile, targetLogFile);
                            }
                        }
                    }


                    // The downloaded backup is deleted on every outcome, so a later pass cannot
                    // merge a leftover download.
                    File tmpFile = new File(SyncStorage.getBackupPath(DriveSyncService.this));
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }

                    FileLogger.getInstance().debug(logTag, "mergeData import " + isSuccess + ", cloud should update " + needUpload);
                    // The upload branch posts no MSG_STOP here because uploadBackup ends the pass
                    // itself.
                    if (isSuccess && needUpload) {
                        handler.sendEmptyMessage(MSG_BACKUP);
                    } else {
                        if (toastEnabled) {
                            handler.sendEmptyMessage(isSuccess ? MSG_NO_UPLOAD : MSG_MERGE_FAIL);
                        }
                        if(isSuccess) {
                            EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "合并数据", "无需上传", null);
                            FileLogger.getInstance().appendSecondary(DriveSyncService.this, "no need upload");
                            // Success without upload stamps the current time, which MSG_STOP
                            // reports as SHOW_SUCCESS when it differs from lastBackupTime.
                            StepUtils.setLastSyncTime(DriveSyncService.this, System.currentTimeMillis());
                        } else {
                            EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "合并数据", "合并失败" + (needUpdate ? "本地需要更新" : "") + ", " + (needUpload ? "drive需要更新" : ""), null);
                            FileLogger.getInstance().appendSecondary(DriveSyncService.this, "merge fail" + ":" + needUpdate + needUpload);
                            StepUtils.setLastSyncTime(DriveSyncService.this, -1L);
                            localData = null;
                        }

                        handler.sendEmptyMessage(MSG_STOP);
                    }

                    // Sent in addition to the general failure events above, only for passes
                    // launched with the "FROM_PROFILE" source.
                    if(!isSuccess && "FROM_PROFILE".equals(launchSource)) {
                        EventLogger.logEventWithValues(DriveSyncService.this, "资料填写页", "恢复失败原因", (needUpdate? "本地需要更新" : "") + ", " + (needUpload? "drive需要更新" : ""));
                        EventLogger.logEventWithValues(DriveSyncService.this, "资料填写页", "恢复失败数", "");
                    }
                }
            }).start();
            return;
        }
    }

    /**
     * Single dispatch point for the pass: step codes start the next worker, notice codes show
     * debug toasts, and codes with no case are ignored.
     */
    @Override
    public void handleMessage(Message msg) {

        FileLogger.getInstance().debug(logTag, "processMsg " + msg.what);
        switch (msg.what) {
            // Picks at most one broadcast, checked in order. Example: lastBackupTime 1000 and a
            // new time 5000 give SHOW_SUCCESS with source 14; -1 gives error 15; an unchanged time
            // with no network gives 11; an unchanged time with network, bit 0x1 clear and no auth
            // tag gives 13; otherwise nothing is sent.
            case MSG_STOP:
                FileLogger.getInstance().appendSecondary(this, "AutoBackup stop");

                Intent lIntent = null;
                long curBackup = StepUtils.getLastSyncTime(this);
                // The greater-than-zero test comes first, so a time unchanged since onCreate drops
                // through to the network and flag checks.
                if (curBackup > 0 && curBackup != lastBackupTime) {
                    lIntent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_SUCCESS");
                    lIntent.putExtra("source", 14);
                    // auto is true exactly when SignInManager.getInstance(null) yields null, the same
                    // lookup that sets listener in onCreate.
                    lIntent.putExtra("auto", SignInManager.getInstance(null)==null);
                } else if (curBackup < 0) {
                    lIntent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                    lIntent.putExtra("source", 15);
                    lIntent.putExtra("auto", SignInManager.getInstance(null)==null);
                } else if (!SystemUtils.isNetworkConnected(this)) {
                    lIntent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                    lIntent.putExtra("source", 11);
                    lIntent.putExtra("auto", SignInManager.getInstance(null)==null);
                } else if (curBackup == lastBackupTime && (syncFlags & 0x1) == 0
                        && msg.arg1 != MSG_AUTH_ERROR) {
                    lIntent = new Intent("pedometer.stepcounter.calorieburner.pedometerforwalking.ACTION_LOCAL_BROADCAST_SHOW_ERROR");
                    lIntent.putExtra("source", 13);
                    lIntent.putExtra("auto", SignInManager.getInstance(null)==null);
                }

                if (lIntent != null) {
                    LocalBroadcastManager.getInstance(this).sendBroadcast(lIntent);
                }
                // Ends the service, which runs onDestroy and hands localData to StepUtils.
                stopSelf();
                break;

            case MSG_MERGE_OK:
                Toast.makeText(DriveSyncService.this, "合并成功", Toast.LENGTH_SHORT).show();
                break;

            case MSG_MERGE_FAIL:
                Toast.makeText(DriveSyncService.this, "合并失败", Toast.LENGTH_SHORT).show();
                break;

            case MSG_STORAGE_DOWNLOAD_OK:
                Toast.makeText(DriveSyncService.this, "从Storage下载数据成功", Toast.LENGTH_SHORT).show();
                break;

            case MSG_STORAGE_DOWNLOAD_FAIL:
                Toast.makeText(DriveSyncService.this, "从Storage下载数据失败", Toast.LENGTH_SHORT).show();
                break;

            case MSG_DRIVE_DOWNLOAD_OK:
                Toast.makeText(DriveSyncService.this, "从googledrive下载数据成功", Toast.LENGTH_SHORT).show();
                break;

            case MSG_DRIVE_DOWNLOAD_FAIL:
                Toast.makeText(DriveSyncService.this, "从googledrive下载数据失败", Toast.LENGTH_SHORT).show();
                break;

            case MSG_DRIVE_NO_FILE:
                Toast.makeText(DriveSyncService.this, "googledrive无文件", Toast.LENGTH_SHORT).show();
                break;

            case MSG_BACKUP_START:
                Toast.makeText(DriveSyncService.this, "开始上传自动备份至googledrive", Toast.LENGTH_SHORT).show();
                break;

            case MSG_BACKUP_OK:
                Toast.makeText(DriveSyncService.this, "自动备份上传至googledrive成功", Toast.LENGTH_SHORT).show();
                break;

            case MSG_BACKUP_FAIL:
                Toast.makeText(DriveSyncService.this, "自动备份上传至googledrive失败", Toast.LENGTH_SHORT).show();
                break;

            // The step cases run the next worker on this handler's thread; each worker then moves
            // its blocking work onto a new Thread.
            case MSG_MERGE:
                mergeLocalAndCloud();
                break;

            case MSG_BACKUP:
                uploadBackup();
                break;

            case MSG_NO_UPLOAD:
                Toast.makeText(DriveSyncService.this, "无需上传", Toast.LENGTH_SHORT).show();
                break;

            case MSG_DRIVE_DOWNLOAD:
                downloadFromDrive();
                break;

            case MSG_STORAGE_DOWNLOAD:
                downloadFromStorage();
                break;

            case MSG_STORAGE_EMPTY:
                Toast.makeText(DriveSyncService.this, "从Storage下载数据空", Toast.LENGTH_SHORT).show();
                break;

            case MSG_STORAGE_PROGRESS:
                Toast.makeText(DriveSyncService.this, "从Storage下载数据" + msg.obj, Toast.LENGTH_SHORT).show();
                break;

            case MSG_UPLOAD_PROGRESS:
                Toast.makeText(DriveSyncService.this, "向Storage上传数据" + msg.obj, Toast.LENGTH_SHORT).show();
                break;

            // Posted only from branches that have already checked listener for null; the sign-in
            // side resumes the pass through the Storage callback.
            case MSG_LOGIN_FLOW:
                if (listener != null) {
                    listener.onSuccess(getStorageCallback());
                }
                break;

            // Same handoff for Drive: onFailure receives the Drive callback, whose success retries
            // downloadFromDrive.
            case MSG_DRIVE_LOGIN:
                if (listener != null) {
                    listener.onFailure(getDriveCallback());
                }
                break;
        }
    }

    /**
     * Fetches the newest file from the Drive appdata folder. It is reached after Storage reports
     * nothing stored, or after a Drive login succeeds. It ends in one of three ways: MSG_MERGE on
     * success, MSG_DRIVE_LOGIN for a login handoff, or MSG_STOP.
     */
    public void downloadFromDrive() {
        FileLogger.getInstance().debug(logTag, "downFromDrive downloading " + driveDownloading);
        if (driveDownloading) {
            return;
        }

        if (toastEnabled) {
            Toast.makeText(DriveSyncService.this, "开始从Drive下载数据 ", Toast.LENGTH_SHORT).show();
        }
        // Set before the worker starts, so a call arriving before the thread runs already sees it;
        // it is cleared at the login handoff and at the end of the worker.
        driveDownloading = true;
        accountEmail = StepUtils.getGoogleDriveAccountName(this);
        new Thread(new Runnable() {
            public void run() {
                try {
                    boolean isNetworkAvailable = SystemUtils.isNetworkConnected(DriveSyncService.this);
                    FileLogger.getInstance().debug(logTag, "downFromDrive network " + isNetworkAvailable);
                    boolean isSuccess;
                    if (isNetworkAvailable) {
                        boolean needLogin;
                        // An empty account name skips the fetch but still counts as a success;
                        // with a listener it hands off to login, and without one it continues to
                        // the merge.
                        if (!accountEmail.equals("")) {
                            FileLogger.getInstance().debug(logTag, "downFromDrive start downloading");
                            try {
                                // The last Google sign-in may be missing, in which case a null
                                // account is passed to the credential builder.
                                GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(DriveSyncService.this);
                                Account account = null;
                                if (googleAccount != null) {
                                    account = googleAccount.getAccount();
                                }

                                AccountCredential credential = createCredential(account);
                                String nameGot = credential.getAccountName();
                                FileLogger.getInstance().debug(logTag, "downFromDrive check credential got " + nameGot);
                                FileLogger.getInstance().appendSecondary(DriveSyncService.this, "downFromDrive name: " + nameGot);
                                // A name mismatch is thrown as a recoverable auth error, so it
                                // takes the login or account-clearing route rather than the
                                // general error catch.
                                if (!accountEmail.equals(nameGot)) {
                                    throw new CredentialMismatchException("credential mismatch");
                                }

                                boolean fetchSuccess = true;

                                Drive dservice = DriveBackupHelper.createDriveService(credential);
                                Drive.Files service = dservice.files();
                                Drive.Files.List request = service.list();
                                // Drive query that limits the listing to files whose parent is the
                                // appdata folder.
                                request.setQ("'appdata' in parents");
                                com.google.api.services.drive.model.File sFile = null;

                                // keep the most recently modified file of all pages
                                do {
                                    FileList files = request.execute();
                                    if (files != null) {
                                        for (com.google.api.services.drive.model.File file : files.getItems()) {
                                            if (sFile == null) {
                                                sFile = file;
                                            }
                                            // Keeps the newest value from getModifiedDate().getValue().
                                            // On a tie the file seen first wins. Example: values 5
                                            // and 9 on the first page and 7 on the second leave
                                            // the file with 9.
                                            if (sFile.getModifiedDate().getValue() < file.getModifiedDate()
                                                    .getValue()) {
                                                sFile = file;
                                            }
                                        }
                                        // The next page token drives the loop; a null or empty
                                        // token ends it after the current page.
                                        request.setPageToken(files.getNextPageToken());
                                    } else {
                                        // A null page stops paging and marks the listing as
                                        // failed, which changes what happens when no file was
                                        // found.
                                        fetchSuccess = false;
                                    }
                                } while (fetchSuccess && request.getPageToken() != null && request.getPageToken().length() > 0);

                                if (sFile != null) {
                                    // Downloads the chosen file's content through the service's
                                    // request factory and saves the stream with
                                    // DriveBackupHelper.saveStreamToCache; an empty returned path
                                    // counts as failure.
                                    com.google.api.client.http.HttpResponse target = dservice.getRequestFactory().buildGetRequest(new com.google.api.client.http.GenericUrl(sFile.getDownloadUrl()))
                                            .execute();
                                    String fpath = DriveBackupHelper.saveStreamToCache(DriveSyncService.this, target.getContent());
                                    if (fpath.length() > 0) {
                                        File gotFile = new File(fpath);
                                        if (gotFile.exists()) {
                                            FileLogger.getInstance().appendSecondary(DriveSyncService.this, "Drive fetch success");
                                        }
                                        isSuccess = true;
                                        if (toastEnabled) {
                                            handler.sendEmptyMessage(MSG_DRIVE_DOWNLOAD_OK);
                                        }
                                    } else {
                                        FileLogger.getInstance().appendSecondary(DriveSyncService.this, "Drive download fail");
                                        if (toastEnabled) {
                                            handler.sendEmptyMessage(MSG_DRIVE_DOWNLOAD_FAIL);
                                        }
                                        isSuccess = false;
                                    }
                                } else {
                                    // An empty appdata folder with every page fetched counts as a
                                    // success, so the merge still runs.
                                    if (fetchSuccess) {
                                        isSuccess = true;
                                        if (toastEnabled) {
                                            handler.sendEmptyMessage(MSG_DRIVE_NO_FILE);
                                        }
                                    } else {
                                        FileLogger.getInstance().appendSecondary(DriveSyncService.this, "Drive fetch file fail");
                                        if (toastEnabled) {
                                            handler.sendEmptyMessage(MSG_DRIVE_DOWNLOAD_FAIL);
                                        }
                                        isSuccess = false;
                                    }
                                }
                                needLogin = false;

                            } catch (RecoverableAuthException e) {
                                isSuccess = false;
                                if (listener == null) {
                                    FileLogger.getInstance().appendSecondary(DriveSyncService.this, "Drive auth fail");
                                    if (toastEnabled) {
                                        handler.sendEmptyMessage(MSG_DRIVE_DOWNLOAD_FAIL);
                                    }

                                    StepUtils.setGoogleDriveAccountName(DriveSyncService.this, "");
                                    accountEmail = "";
                                    FileLogger.getInstance().logThrowable(DriveSyncService.this, e, true);
                                }
                                needLogin = true;
                            }
                        } else {
                            isSuccess = true;
                            needLogin = true;
                        }

                        FileLogger.getInstance().debug(logTag, "downFromDrive need login " + needLogin + ", hasListener " + (listener != null));

                        // The login handoff returns before the final block, so no MSG_STOP is
                        // posted; the guard is released because the Drive callback may call
                        // downloadFromDrive again.
                        if (needLogin && listener != null) {
                            handler.sendEmptyMessage(MSG_DRIVE_LOGIN);
                            driveDownloading = false;
                            return;
                        } else {
                            // The download-failure event is logged only when a fetch was actually
                            // tried, not for login cases.
                            if (!needLogin && !isSuccess) {
                                EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "下载文件Drive", "下载失败", null);
                            }
                        }
                    } else {
                        isSuccess = false;
                    }

                    FileLogger.getInstance().debug(logTag, "downFromDrive success " + isSuccess);
                    if (isSuccess) {
                        syncFlags |= 0x2;
                        handler.sendEmptyMessage(MSG_MERGE);
                        FileLogger.getInstance().appendSecondary(DriveSyncService.this, "drive download complete");
                    } else {
                        // The time is set to -1 only when the network was up and a listener
                        // existed; otherwise it is left as it was, and MSG_STOP chooses from
                        // source 11, source 13 or no broadcast.
                        if (isNetworkAvailable && listener != null) {
                            StepUtils.setLastSyncTime(DriveSyncService.this, -1L);
                        }
                        handler.sendEmptyMessage(MSG_STOP);
                        FileLogger.getInstance().appendSecondary(DriveSyncService.this, "data lost,no data,stop self");
                    }

                } catch (Throwable e) {
                    FileLogger.getInstance().debug(logTag, "downFromDrive exception " + e);
                    EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "下载文件Drive", "下载错误", null);
                    StepUtils.setLastSyncTime(DriveSyncService.this, -1L);
                    FileLogger.getInstance().logThrowable(DriveSyncService.this, e, true);
                    FileLogger.getInstance().appendSecondary(DriveSyncService.this, "Drive download fail:" + e);
                    handler.sendEmptyMessage(MSG_STOP);
                }

                driveDownloading = false;
            }
        }).start();
    }

    /**
     * First step of every pass, posted by onCreate and again by the Storage login callback. It
     * downloads the uid-keyed backup.data from Firebase Storage to the backup path that
     * mergeLocalAndCloud reads.
     */
    public void downloadFromStorage() {
        FileLogger.getInstance().debug(logTag, "downFromStorage");
        if (toastEnabled) {
            Toast.makeText(DriveSyncService.this, "开始从Storage下载数据 ", Toast.LENGTH_SHORT).show();
        }

        accountEmail = StepUtils.getGoogleDriveAccountName(this);
        new Thread(new Runnable() {
            public void run() {
                boolean isNetworkAvailable = false;
                String accountName = "";
                try {
                    isNetworkAvailable = SystemUtils.isNetworkConnected(DriveSyncService.this);
                    FileLogger.getInstance().debug(logTag, "downFromStorage network " + isNetworkAvailable);
                    if (isNetworkAvailable) {

                        EventLogger.logEventWithDetails(DriveSyncService.this, "同步检测", "准备开始同步", "", null);
                        // The returned account name is used here only as a label in the analytics
                        // events.
                        accountName = SignInManager.initServices(DriveSyncService.this);

                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        // Same account check as the upload: the Firebase user's email must equal
                        // the stored Drive account name.
                        if (currentUser != null && accountEmail.equals(currentUser.getEmail())) {
                            FileLogger.getInstance().appendSecondary(DriveSyncService.this, "firebase email:" + accountEmail);
                            FileLogger.getInstance().debug(logTag, "downFromStorage start download");
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            StorageReference storageRef = storage.getReference();
                            StorageReference backupFileRef = storageRef.child("/backup/" + currentUser.getUid() + "/backup.data");
                            String localBackupFile = SyncStorage.getBackupPath(DriveSyncService.this);
                            // getFile writes the download to SyncStorage.getBackupPath;
                            // mergeLocalAndCloud reads the backup from there and deletes it
                            // afterwards.
                            StorageTask<FileDownloadTask.TaskSnapshot> downloadTask = backupFileRef.getFile(new File(localBackupFile));
                            EventLogger.logEventWithDetails(DriveSyncService.this, "同步检测", "进入同步流程", accountName, null);
                            EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "下载文件Storage", "下载开始", null);
                            // Register observers to listen for when the download is done or if it fails
                            downloadTask.addOnProgressListener(new com.google.firebase.storage.OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                                public void onProgress(FileDownloadTask.TaskSnapshot snapshot) {
                                    long bytesTransferred = snapshot.getBytesTransferred();
                                    long totalByteCount = snapshot.getTotalByteCount();
                                    FileLogger.getInstance().debug(logTag, "downFromStorage process " + bytesTransferred + "/" + totalByteCount);
                                    if (toastEnabled) {
                                        Message msg = Message.obtain();
                                        msg.what = MSG_STORAGE_PROGRESS;
                                        msg.obj = bytesTransferred + "/" + totalByteCount;
                                        handler.sendMessage(msg);
                                    }
                                }
                            });
                            downloadTask.addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                public void onSuccess(FileDownloadTask.TaskSnapshot state) {
                                    if (state != null) {
                                        long totalSize = state.getTotalByteCount();
                                        FileLogger.getInstance().appendSecondary(DriveSyncService.this, "downFromStorage down success: " + totalSize);
                                    }
                                    FileLogger.getInstance().debug(logTag, "downFromStorage down success");
                                    // Setting 0x1 before the merge prevents MSG_STOP from choosing
                                    // the source 13 error if a later step leaves the time
                                    // unchanged.
                                    syncFlags |= 0x1;
                                    handler.sendEmptyMessage(MSG_MERGE);
                                    if (toastEnabled) {
                                        handler.sendEmptyMessage(MSG_STORAGE_DOWNLOAD_OK);
                                    }
                                }
                            });

                            downloadTask.addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                                public void onFailure(Exception exception) {
                                    FileLogger.getInstance().debug(logTag, "downFromStorage down fail " + exception);
                                    // The failure ends in one of three ways: a login handoff, a
                                    // fallback to Drive, or the generic failure block at the end,
                                    // which sets -1 and stops.
                                    boolean hasHandled = false;
                                    if (exception instanceof com.google.firebase.storage.StorageException) {
                                        int errorCode = ((com.google.firebase.storage.StorageException) exception).getErrorCode();
                                        // -13020 / -13021: start the login flow when a listener is present
                                        if (errorCode == -13020 ||
                                                errorCode == -13021) {
                                            hasHandled = true;
                                            FileLogger.getInstance().debug(logTag, "downFromStorage fail has listener " + (listener != null));
                                            if (listener != null) {
                                                handler.sendEmptyMessage(MSG_LOGIN_FLOW);
                                            } else {
                                                // Without a listener, an auth rejection clears the
                                                // stored account, and hasHandled is reset so the
                                                // generic failure block also runs.
                                                StepUtils.setGoogleDriveAccountName(DriveSyncService.this, "");
                                                accountEmail = "";
                                                hasHandled = false;
                                            }
                                        } else {
                                            // -13010 / -13011 / -13012: nothing stored yet, fall back to Drive
                                            switch (errorCode) {
                                                case -13010:
                                                case -13011:
                                                case -13012:
                                                    hasHandled = true;
                                                    // An empty Storage also sets 0x1, so a Drive step
                                                    // that leaves the time unchanged ends without the
                                                    // source 13 error.
                                                    syncFlags |= 0x1;
                                                    handler.sendEmptyMessage(MSG_DRIVE_DOWNLOAD);
                                                    if (toastEnabled) {
                                                        handler.sendEmptyMessage(MSG_STORAGE_EMPTY);
                                                    }
                                                    FileLogger.getInstance().appendSecondary(DriveSyncService.this, "storage no data,fetch drive");
                                                    break;
                                            }
                                        }
                                    }
                                    if (!hasHandled) {
                                        if (toastEnabled) {
                                            handler.sendEmptyMessage(MSG_STORAGE_DOWNLOAD_FAIL);
                                        }
                                        EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "下载文件Storage", "下载失败", null);
                                        StepUtils.setLastSyncTime(DriveSyncService.this, -1L);
                                        FileLogger.getInstance().logThrowable(DriveSyncService.this, exception, true);
                                        FileLogger.getInstance().appendSecondary(DriveSyncService.this, "Storage download fail" + exception);
                                        handler.sendEmptyMessage(MSG_STOP);
                                    }
                                }
                            });
                            // Returning skips the MSG_STOP at the end of run; the success or
                            // failure listener now owns the next step.
                            return;
                        } else {
                            FileLogger.getInstance().debug(logTag, "downFromStorage has listener " + (listener != null));
                            // A missing Firebase user or a different email starts login when a
                            // listener exists; without one, the pass ends with the last-sync time
                            // untouched.
                            if (listener != null) {
                                EventLogger.logEventWithDetails(DriveSyncService.this, "同步检测", "进入登陆流程", accountName, null);
                                handler.sendEmptyMessage(MSG_LOGIN_FLOW);
                                return;
                            } else {
                                EventLogger.logEventWithDetails(DriveSyncService.this, "同步检测", "自动备份未登录", accountName, null);
                            }
                        }
                    }

                } catch (Throwable throwable) {
                    // The per-account event is sent only when the network was up, because
                    // accountName is filled only in that branch.
                    if (isNetworkAvailable) {
                        EventLogger.logEventWithDetails(DriveSyncService.this, "同步检测", accountName + "异常", throwable.getMessage(), null);
                    }
                    FileLogger.getInstance().debug(logTag, "downFromStorage exception " + throwable);
                    EventLogger.logEventWithDetails(DriveSyncService.this, "同步", "下载文件Storage", "下载错误", null);
                    StepUtils.setLastSyncTime(DriveSyncService.this, -1L);
                    FileLogger.getInstance().logThrowable(DriveSyncService.this, throwable, true);
                    FileLogger.getInstance().appendSecondary(DriveSyncService.this, "Storage download fail" + ":" + throwable);
                }
                // Reached when there is no network, on an account mismatch without a listener, or
                // after an exception.
                handler.sendEmptyMessage(MSG_STOP);
            }
        }).start();
    }

    /**
     * Sets up shared state before the first message is posted: the handler, the toast flag, the
     * global task-cancel flag that onDestroy resets, the optional sign-in listener and the
     * baseline last-sync time. It then starts the pass with a Storage download.
     */
    @Override
    public void onCreate() {
        FileLogger.getInstance().debug(logTag, "onCreate");
        EventLogger.setSessionActive(false, true);
        super.onCreate();
        handler = new WeakHandler<>(this);
        toastEnabled = DebugFlags.enabled;
        StepUtils.sCancelTasks = true;

        listener = SignInManager.getInstance(null);
        // The listener is assumed to be a SignInManager; clearAccount(false) runs before the first
        // download uses it.
        if (listener != null) {
            ((SignInManager) listener).clearAccount(false);
        }

        // Must be read before any step can write the sync time, or MSG_STOP could not detect that
        // this pass changed it.
        lastBackupTime = StepUtils.getLastSyncTime(this);
        StepUtils.sendUpdateRequest(this);

        FileLogger.getInstance().appendSecondary(this, "sync onCreate");

        handler.sendEmptyMessage(MSG_STORAGE_DOWNLOAD);
    }

    /**
     * Undoes onCreate's global settings and passes localData to StepUtils.onSyncFinished; that
     * value is null when the merge failed or never ran.
     */
    @Override
    public void onDestroy() {
        FileLogger.getInstance().debug(logTag, "onDestroy");
        super.onDestroy();
        StepUtils.sCancelTasks = false;
        SignInManager.clearInstance();
        StepUtils.onSyncFinished(this, localData);
        EventLogger.setSessionActive(false, false);

        FileLogger.getInstance().appendSecondary(this, "sync onDestroy");
    }

    /**
     * Only the first start sets launchSource; a null intent or an empty "from" extra stores an
     * empty string, so later starts cannot change it.
     */
    @Override
    public int onStartCommand(Intent intent, int paramInt1, int paramInt2) {
        int startCommand = super.onStartCommand(intent, paramInt1, paramInt2);
        if(launchSource == null) {
            String from = null;
            if (intent != null) {
                from = intent.getStringExtra("from");
            }
            if(TextUtils.isEmpty(from)) {
                from = "";
            }
            launchSource = from;
        }
        return startCommand;
    }
}
