package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to one shared preferences file. Each value is described by a key object that knows
 * its name and its default, so callers never repeat defaults.
 */
public class PreferencesHelper {

    /** The name of a stored value and the value read while nothing is stored. */
    public abstract static class PreferenceKey<T> {
        private final String mName;

        protected PreferenceKey(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public abstract T getDefaultValue();
    }

    /** A stored boolean. */
    public abstract static class BooleanPreferenceKey extends PreferenceKey<Boolean> {
        public BooleanPreferenceKey(String name) {
            super(name);
        }
    }

    private final SharedPreferences mPreferences;

    private PreferencesHelper(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /** The helper over the private preferences file with the given name. */
    public static PreferencesHelper of(Context context, String fileName) {
        return new PreferencesHelper(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    /** The stored boolean, or the key's default when none is stored. */
    public boolean getPreference(BooleanPreferenceKey key) {
        Boolean defaultValue = key.getDefaultValue();
        return mPreferences.getBoolean(key.getName(), defaultValue != null && defaultValue);
    }

    public void setPreference(BooleanPreferenceKey key, boolean value) {
        mPreferences.edit().putBoolean(key.getName(), value).apply();
    }
}
