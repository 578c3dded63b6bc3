/*
 * Carries a service instance to clients that bind within the same process.
 */
package j4;

import android.app.Service;
import android.os.Binder;

/**
 * The binder a service hands to its clients; the client reads the service back from it.
 */
public class ServiceBinder<T extends Service> extends Binder {
    /**
     * Holds a strong reference, so the service stays reachable for as long as the binder is.
     */
    private final T service;

    public ServiceBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
