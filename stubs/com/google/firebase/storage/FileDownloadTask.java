package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's FileDownloadTask (firebase-storage, not served).
 */
public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(long bytes, Exception error) {
        super(new TaskSnapshot(bytes), error);
    }

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long bytes) {
            super(bytes);
        }
    }
}
