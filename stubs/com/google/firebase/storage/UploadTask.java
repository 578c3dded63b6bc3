package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's UploadTask (firebase-storage, not served).
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(long bytes, Exception error) {
        super(new TaskSnapshot(bytes), error);
    }

    public static class TaskSnapshot extends StorageTask.SnapshotBase {
        TaskSnapshot(long bytes) {
            super(bytes);
        }
    }
}
