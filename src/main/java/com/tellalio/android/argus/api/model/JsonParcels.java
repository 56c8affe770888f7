package com.tellalio.android.argus.api.model;

import android.os.Parcel;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Parcels model objects as their JSON text: the object is written with its Jackson mapping and
 * read back the same way, so a parcelled object equals the one parsed from the API.
 */
final class JsonParcels {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private JsonParcels() {
    }

    static void write(Parcel dest, Object value) {
        try {
            dest.writeString(value == null ? null : MAPPER.writeValueAsString(value));
        } catch (IOException e) {
            throw new IllegalStateException("Could not parcel " + value.getClass().getName(), e);
        }
    }

    static <T> T read(Parcel source, Class<T> type) {
        final String json = source.readString();
        if (json == null) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            throw new IllegalStateException("Could not unparcel " + type.getName(), e);
        }
    }
}
