package app.net;

import androidx.annotation.NonNull;

import app.collection.OptionArrayMap;

import java.security.MessageDigest;

/** A set of option values that can be written to a message digest. */
public final class RequestOptions implements CacheKey {
    private final androidx.collection.a_2<RequestOption<?>, Object> values = new OptionArrayMap<>();

    private static <T> void updateDigest(
            @NonNull RequestOption<T> option,
            @NonNull Object value,
            @NonNull MessageDigest md) {
        // This unchecked cast relies on set() storing only a T for each RequestOption<T>.
        option.update((T) value, md);
    }

    @Override
    public void addToDigest(@NonNull MessageDigest messageDigest) {
        for (int i = 0; i < values.size(); i++) {
            RequestOption<?> key = values.i(i);
            Object value = values.m(i);
            updateDigest(key, value, messageDigest);
        }
    }

    /**
     * Returns the value for the given option stored in this object if it has been set, or the
     * options default value if it has not been set.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(@NonNull RequestOption<T> option) {
        // An unset option yields its default, and the default is not stored. So get() never
        // changes equals or hashCode.
        return values.containsKey(option) ? (T) values.get(option) : option.getDefault();
    }

    /** Adds all the options from the given {@link RequestOptions} to this set of options. */
    public void putAll(@NonNull RequestOptions other) {
        values.j(other.values);
    }

    /** Sets a new value for the given parameter and returns this object. */
    @NonNull
    public <T> RequestOptions set(@NonNull RequestOption<T> option, @NonNull T value) {
        values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RequestOptions) {
            RequestOptions other = (RequestOptions) o;
            // Equality and hash come only from explicitly set values. Defaults are ignored, so an
            // option set to its default differs from an unset one.
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }
}
