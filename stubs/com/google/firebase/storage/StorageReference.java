package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Firebase Storage's StorageReference (firebase-storage, not served): a path in the
 * bucket kept on this machine. Every call needs a signed-in Firebase user.
 */
public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/");
        return new StorageReference(root, joined.startsWith("/") ? joined.substring(1) : joined);
    }

    public String getPath() {
        return "/" + path;
    }

    public UploadTask putFile(Uri uri) {
        StorageException denied = checkSignedIn();
        if (denied != null) {
            return new UploadTask(0, denied);
        }
        File target = file();
        try {
            target.getParentFile().mkdirs();
            return new UploadTask(copy(new FileInputStream(uri.getPath()), new FileOutputStream(target)), null);
        } catch (IOException e) {
            return new UploadTask(0, new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
        }
    }

    public FileDownloadTask getFile(File destination) {
        StorageException denied = checkSignedIn();
        if (denied != null) {
            return new FileDownloadTask(0, denied);
        }
        File source = file();
        if (!source.isFile()) {
            return new FileDownloadTask(0, notFound());
        }
        try {
            // The copy runs on the calling thread before the task is returned; Firebase transfers
            // in the background.
            return new FileDownloadTask(copy(new FileInputStream(source), new FileOutputStream(destination)), null);
        } catch (IOException e) {
            return new FileDownloadTask(0, new StorageException(StorageException.ERROR_UNKNOWN, e.toString()));
        }
    }

    /** Transfers here finish when they are made, so none is ever running. */
    public List<FileDownloadTask> getActiveDownloadTasks() {
        return new ArrayList<>();
    }

    public Task<Void> delete() {
        StorageException denied = checkSignedIn();
        if (denied != null) {
            return Tasks.forException(denied);
        }
        return file().delete() ? Tasks.<Void>forResult(null) : Tasks.<Void>forException(notFound());
    }

    private File file() {
        return new File(root, path);
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location.");
    }

    private static StorageException checkSignedIn() {
        // Any call fails here without a signed-in user; Firebase leaves access to the bucket's
        // security rules.
        return FirebaseAuth.getInstance().getCurrentUser() != null ? null
                : new StorageException(StorageException.ERROR_NOT_AUTHENTICATED, "User is not authenticated, please authenticate using Firebase Authentication and try again.");
    }

    private static long copy(InputStream in, OutputStream out) throws IOException {
        long total = 0;
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                total += n;
            }
        } finally {
            in.close();
            out.close();
        }
        return total;
    }
}
