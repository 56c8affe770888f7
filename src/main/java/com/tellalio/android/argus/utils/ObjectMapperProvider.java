package com.tellalio.android.argus.utils;

import android.content.Context;
import android.view.View;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * The shared Jackson mappers. ObjectMapper is thread safe once configured, so one instance of each
 * kind serves the whole app.
 */
public final class ObjectMapperProvider {

    private static volatile ObjectMapper sJsonInstance;
    private static volatile ObjectMapper sSmileInstance;

    private ObjectMapperProvider() {
    }

    private static ObjectMapper newMapper() {
        ObjectMapper mapper = new ObjectMapper();
        // Server objects gain fields over time: unknown ones are skipped rather than failing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        return mapper;
    }

    /** The mapper for JSON text (API requests and responses). */
    public static ObjectMapper getSharedJsonInstance() {
        ObjectMapper mapper = sJsonInstance;
        if (mapper == null) {
            synchronized (ObjectMapperProvider.class) {
                if (sJsonInstance == null) {
                    sJsonInstance = newMapper();
                }
                mapper = sJsonInstance;
            }
        }
        return mapper;
    }

    /**
     * The mapper for the app's own stored and broadcast data (cache files, intent extras). The
     * binary Smile format library is not part of this build, so this mapper writes the same JSON;
     * everything it writes is read back through it as well.
     */
    public static ObjectMapper getSharedSmileInstance() {
        ObjectMapper mapper = sSmileInstance;
        if (mapper == null) {
            synchronized (ObjectMapperProvider.class) {
                if (sSmileInstance == null) {
                    sSmileInstance = newMapper();
                }
                mapper = sSmileInstance;
            }
        }
        return mapper;
    }

    /**
     * True when the object can be written by ObjectMapper: null, or an instance of a named class
     * (not anonymous or local) that is not a Context or a View (which hold the whole screen).
     */
    public static boolean isWritableByObjectMapper(Object object) {
        if (object == null) {
            return true;
        }
        Class<?> type = object.getClass();
        if (type.isAnonymousClass() || type.isLocalClass() || type.isSynthetic()) {
            return false;
        }
        return !(object instanceof Context) && !(object instanceof View);
    }
}
