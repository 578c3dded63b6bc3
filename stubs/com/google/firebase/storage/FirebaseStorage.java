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

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
