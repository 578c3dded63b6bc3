/*
 * SharedPreferences decorator. Reads and listener registration pass straight to the wrapped
 * preferences, while edit returns a TimestampEditor. That editor writes every put through to the
 * real editor and also stores the current wall-clock milliseconds as a long under the key plus a
 * fixed suffix. This gives each value a last-written time beside it. Nothing is saved until apply
 * or commit is called on the returned editor.
 */
package app.ui;

import android.content.SharedPreferences;

import app.lifecycle.TextDecoder;

import java.util.Map;
import java.util.Set;

public class PrefsWrapper implements SharedPreferences
{
    private final SharedPreferences prefs;

    public PrefsWrapper(SharedPreferences prefs)
    {
        this.prefs = prefs;
    }

    @Override
    public boolean contains(String s)
    {
        return prefs.contains(s);
    }

    @Override
    public Editor edit()
    {
        // A new wrapping editor on each call; its changes still need apply or commit.
        return new TimestampEditor(prefs.edit());
    }

    @Override
    public Map<String, ?> getAll()
    {
        return prefs.getAll();
    }

    @Override
    public boolean getBoolean(String s, boolean b)
    {
        return prefs.getBoolean(s, b);
    }

    @Override
    public float getFloat(String s, float v)
    {
        return prefs.getFloat(s, v);
    }

    @Override
    public int getInt(String s, int i)
    {
        return prefs.getInt(s, i);
    }

    @Override
    public long getLong(String s, long l)
    {
        return prefs.getLong(s, l);
    }

    @Override
    public String getString(String s, String s1)
    {
        return prefs.getString(s, s1);
    }

    @Override
    public Set<String> getStringSet(String s, Set<String> set)
    {
        return prefs.getStringSet(s, set);
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        prefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public static class TimestampEditor implements Editor
    {
        /**
         * Appended to a key to name its timestamp entry, so the timestamp for key k is read with
         * getLong(k + suffix). These entries also appear in getAll.
         */
        public static final String timestampSuffix = TextDecoder.decode("LEgncDdkAHQxVFM=", "testflag");
        private final Editor delegate;

        public TimestampEditor(SharedPreferences.Editor delegate)
        {
            this.delegate = delegate;
        }

        @Override
        public void apply()
        {
            delegate.apply();
        }

        @Override
        public Editor clear()
        {
            delegate.clear();
            // Returning this instead of the delegate keeps chained puts going through the
            // timestamping wrapper.
            return this;
        }

        @Override
        public boolean commit()
        {
            return delegate.commit();
        }

        @Override
        public Editor putBoolean(String key, boolean value)
        {
            delegate.putBoolean(key, value);
            // The timestamp joins the same batch as the value, so both are saved by the same apply
            // or commit.
            delegate.putLong(key + timestampSuffix, System.currentTimeMillis());
            return this;
        }

        @Override
        public Editor putFloat(String key, float value)
        {
            delegate.putFloat(key, value);
            delegate.putLong(key + timestampSuffix, System.currentTimeMillis());
            return this;
        }

        @Override
        public Editor putInt(String key, int value)
        {
            delegate.putInt(key, value);
            delegate.putLong(key + timestampSuffix, System.currentTimeMillis());
            return this;
        }

        @Override
        public Editor putLong(String key, long value)
        {
            delegate.putLong(key, value);
            // A key that already ends in the suffix overwrites another key's timestamp and gains
            // its own doubly suffixed entry.
            delegate.putLong(key + timestampSuffix, System.currentTimeMillis());
            return this;
        }

        @Override
        public Editor putString(String key, String value)
        {
            delegate.putString(key, value);
            delegate.putLong(key + timestampSuffix, System.currentTimeMillis());
            return this;
        }

        @Override
        public Editor putStringSet(String key, Set<String> values)
        {
            delegate.putStringSet(key, values);
            delegate.putLong(key + timestampSuffix, System.currentTimeMillis());
            return this;
        }

        @Override
        public Editor remove(String key)
        {
            // Removing a key leaves its timestamp entry in place; clear does drop timestamps,
            // because they are ordinary entries.
            delegate.remove(key);
            return this;
        }
    }
}
