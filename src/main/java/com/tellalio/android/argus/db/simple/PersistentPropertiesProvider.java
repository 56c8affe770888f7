package com.tellalio.android.argus.db.simple;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one {@link PersistentProperties} per file, so that every user of a file sees the same
 * values.
 */
public final class PersistentPropertiesProvider {

    private static final Map<String, PersistentProperties> INSTANCES = new HashMap<>();

    private PersistentPropertiesProvider() {
    }

    public static PersistentProperties getInstance(File file) {
        String key = file.getAbsolutePath();
        synchronized (INSTANCES) {
            PersistentProperties properties = INSTANCES.get(key);
            if (properties == null) {
                properties = new PersistentProperties(file);
                INSTANCES.put(key, properties);
            }
            return properties;
        }
    }
}
