package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

/**
 * Stand-in for Firebase Storage's StorageTask (firebase-storage, not served): a transfer between
 * the app and the store on this machine. The copy is done when the task is made; the task then
 * reports like any finished Play services task.
 */
public abstract class StorageTask<T> extends Task<T> {
    private final Task<T> done;
    private final T snapshot;

    StorageTask(T snapshot, Exception error) {
        this.snapshot = snapshot;
        this.done = error == null ? Tasks.forResult(snapshot) : Tasks.<T>forException(error);
    }

    /** Reports the finished transfer's bytes. */
    public StorageTask<T> addOnProgressListener(OnProgressListener<? super T> listener) {
        // Called at once on the caller's thread, and only after success; Firebase calls it on the
        // main thread while bytes move.
        if (done.isSuccessful()) {
            listener.onProgress(snapshot);
        }
        return this;
    }

    /** A transfer here is finished when the task is made: nothing is left to take off. */
    public StorageTask<T> removeOnProgressListener(OnProgressListener<? super T> listener) {
        return this;
    }

    public StorageTask<T> removeOnSuccessListener(OnSuccessListener<? super T> listener) {
        // The listener is not taken off, so one added earlier still runs; Firebase stops calling a
        // removed listener.
        return this;
    }

    public StorageTask<T> removeOnFailureListener(OnFailureListener listener) {
        return this;
    }

    @Override
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        final StorageTask<T> self = this;
        done.addOnCompleteListener(task -> listener.onComplete(self));
        return this;
    }

    @Override
    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        done.addOnFailureListener(listener);
        return this;
    }

    @Override
    public Task<T> addOnFailureListener(Activity activity, OnFailureListener listener) {
        done.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public Task<T> addOnFailureListener(Executor executor, OnFailureListener listener) {
        done.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        done.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        done.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public Task<T> addOnSuccessListener(Executor executor, OnSuccessListener<? super T> listener) {
        done.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return done.getException();
    }

    @Override
    public T getResult() {
        return done.getResult();
    }

    @Override
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        return done.getResult(type);
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    /** Transfers finish when they are made, so none is ever still running. */
    public boolean isInProgress() {
        return !isComplete();
    }

    /** A finished transfer can't be cancelled. */
    public boolean cancel() {
        return false;
    }

    @Override
    public boolean isSuccessful() {
        return done.isSuccessful();
    }

    /** Bytes moved by a transfer. */
    public static class SnapshotBase {
        private final long bytes;

        SnapshotBase(long bytes) {
            this.bytes = bytes;
        }

        public long getBytesTransferred() {
            return bytes;
        }

        public long getTotalByteCount() {
            return bytes;
        }
    }
}
