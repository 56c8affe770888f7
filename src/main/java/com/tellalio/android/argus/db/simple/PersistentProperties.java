/*
 * A key/value map held in memory and backed by one file. The first access loads the file through
 * the shared ObjectMapperProvider mapper, and each put or effective remove writes the whole map
 * back. The methods that touch the values are synchronized on the instance. Instances are created
 * only within this package, through PersistentPropertiesProvider. A null file keeps the values in
 * memory only.
 */
package com.tellalio.android.argus.db.simple;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A small key/value store kept in one file (JSON). Values are read lazily on first access and every
 * change is written through to the file. Instances are shared per file by
 * {@link PersistentPropertiesProvider}, and all access is synchronized.
 */
public class PersistentProperties {
    private static final String LOG_TAG = "PersistentProperties";

    private final File mFile;
    /**
     * Stays null until values() first runs. After that it is never null, so save() can use it
     * directly.
     */
    private Map<String, Object> mValues;

    PersistentProperties(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }

    private Map<String, Object> values() {
        if (mValues == null) {
            // The map is assigned before the read. If the read fails, it stays empty and the load
            // is not retried, and the next save writes only the values set since then.
            mValues = new LinkedHashMap<>();
            // A missing or zero-length file is not parsed and simply gives an empty map.
            if (mFile != null && mFile.isFile() && mFile.length() > 0) {
                try {
                    Map<String, Object> read = ObjectMapperProvider.getSharedSmileInstance()
                            .readValue(mFile, new TypeReference<LinkedHashMap<String, Object>>() { });
                    if (read != null) {
                        mValues.putAll(read);
                    }
                } catch (Throwable t) {
                    Log.w(LOG_TAG, "Could not read properties from " + mFile, t);
                }
            }
        }
        return mValues;
    }

    private void save() {
        // With no file, changes are kept in memory only.
        if (mFile == null) {
            return;
        }
        try {
            File parent = mFile.getParentFile();
            if (parent != null) {
                // Creates missing parent directories so the first write to a new location
                // succeeds. A failure here shows up as a failed write below.
                parent.mkdirs();
            }
            // Writes the whole map each time. Errors are logged and not thrown, so callers cannot
            // tell that the change was not saved.
            ObjectMapperProvider.getSharedSmileInstance().writeValue(mFile, mValues);
        } catch (Throwable t) {
            Log.e(LOG_TAG, "Could not write properties to " + mFile, t);
        }
    }

    public synchronized boolean contains(String key) {
        return values().containsKey(key);
    }

    public synchronized int getInt(String key, int defaultValue) {
        Object value = values().get(key);
        // Any Number is accepted and cut to an int. For example, a stored 3.7 returns 3, while a
        // String "5" returns defaultValue.
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public synchronized void putInt(String key, int value) {
        values().put(key, value);
        save();
    }

    /**
     * @return the value stored under key converted to the class, or defaultValue when there is none
     * or it cannot be converted.
     */
    public synchronized <T> T getObject(String key, Class<T> objectClass, T defaultValue) {
        Object value = values().get(key);
        if (value == null) {
            return defaultValue;
        }
        // A value already of the requested class is returned as is. Other values, such as maps
        // left by putObject, are converted by the mapper.
        if (objectClass.isInstance(value)) {
            return objectClass.cast(value);
        }
        try {
            ObjectMapper mapper = ObjectMapperProvider.getSharedSmileInstance();
            return mapper.convertValue(value, objectClass);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Could not convert property " + key + " to " + objectClass, t);
            return defaultValue;
        }
    }

    public synchronized void putObject(String key, Object value) {
        if (value == null) {
            values().remove(key);
        } else {
            // Converting to Object.class turns the value into plain maps, lists and scalars. That
            // form is what the file holds and what getObject converts back from.
            values().put(key, ObjectMapperProvider.getSharedSmileInstance().convertValue(value, Object.class));
        }
        save();
    }

    public synchronized void remove(String key) {
        // Saves only when a non-null value was actually removed, so removing an absent key does
        // not touch the file.
        if (values().remove(key) != null) {
            save();
        }
    }

    /**
     * Removes every value and the file.
     */
    public synchronized void clear() {
        values().clear();
        // Does not call save(). The map stays loaded and empty, so later reads do not reload it
        // even if the delete failed.
        if (mFile != null && mFile.exists() && !mFile.delete()) {
            Log.w(LOG_TAG, "Could not delete " + mFile);
        }
    }
}
