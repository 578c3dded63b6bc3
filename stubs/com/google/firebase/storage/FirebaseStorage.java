package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

/**
 * Stand-in for Firebase Storage (firebase-storage, not served): the bucket that the Firebase app's
 * google_storage_bucket setting names is a folder under the app's own files folder.
 */
public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        String bucket = app.getOptions().getStorageBucket();
        return new FirebaseStorage(new File(app.getApplicationContext().getFilesDir(),
                "firebase_storage/" + (bucket == null ? "default" : bucket)));
    }

    /** The bucket that url ("gs://bucket") names, as a folder beside the default one. */
    public static FirebaseStorage getInstance(String url) {
        FirebaseApp app = FirebaseApp.getInstance();
        String bucket = url.startsWith("gs://") ? url.substring(5) : url;
        return new FirebaseStorage(new File(app.getApplicationContext().getFilesDir(), "firebase_storage/" + bucket));
    }

    private long maxDownloadRetryTimeMillis = 600000;

    public void setMaxDownloadRetryTimeMillis(long millis) {
        maxDownloadRetryTimeMillis = millis;
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
