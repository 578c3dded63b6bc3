package app.workout2;

import android.os.Binder;

import java.lang.ref.WeakReference;

/** The binder a bound service hands out: it gives the service itself back, held weakly. */
public class MusicBinder<T> extends Binder {
    private final WeakReference<T> service;

    public MusicBinder(T service) {
        this.service = new WeakReference<>(service);
    }

    public T getService() {
        return service.get();
    }
}
