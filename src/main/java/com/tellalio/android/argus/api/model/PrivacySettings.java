/*
 * Keeps the privacy settings as an ordered map from kind to string value that accepts any JSON
 * key. The any-setter stores each pair, and the any-getter writes the map back out as top-level
 * keys. getPrivacy and setPrivacy convert between those strings and Privacy values. Parcelling
 * goes through JsonParcels, which rebuilds the map through the same any-setter.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's default privacy per kind of content (e.g. "checkins" -> "friends"): the privacy a
 * new item of that kind gets.
 */
public class PrivacySettings extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<PrivacySettings> CREATOR = new Parcelable.Creator<PrivacySettings>() {
        @Override
        public PrivacySettings createFromParcel(Parcel source) {
            return JsonParcels.read(source, PrivacySettings.class);
        }

        @Override
        public PrivacySettings[] newArray(int size) {
            return new PrivacySettings[size];
        }
    };

    /**
     * LinkedHashMap keeps keys in the order they were first set, so the JSON output follows that
     * order.
     */
    private final Map<String, String> mValues = new LinkedHashMap<String, String>();

    @JsonAnyGetter
    public Map<String, String> getValues() {
        return mValues;
    }

    @JsonAnySetter
    @Override
    protected void handleUnknownJsonKeyValuePair(String key, Object value) {
        // A null value removes the kind instead of storing it. Any other value is kept as its
        // toString, for example the number 1 becomes "1".
        if (value == null) {
            mValues.remove(key);
        } else {
            mValues.put(key, value.toString());
        }
    }

    /**
     * @return the privacy of the kind, or {@link Privacy#DEFAULT_VALUE} when none is set
     */
    @JsonIgnore
    public Privacy getPrivacy(String kind) {
        final String value = mValues.get(kind);
        return value == null ? Privacy.DEFAULT_VALUE : Privacy.fromStringValue(value);
    }

    /**
     * A null privacy clears the kind, after which getPrivacy falls back to Privacy.DEFAULT_VALUE.
     */
    public void setPrivacy(String kind, Privacy privacy) {
        handleUnknownJsonKeyValuePair(kind, privacy == null ? null : privacy.getStringValue());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
