package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's OnProgressListener (firebase-storage, not served).
 */
public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
