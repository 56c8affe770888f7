/*
 * Maps the API's snooze type strings "Auto" and "Manual" to enum values in both JSON directions,
 * falling back to UNKNOWN.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Types of snooze for premium features
 *
 */

public enum SnoozeType {

    UNKNOWN         (null),
    AUTOMATIC       ("Auto"),
    MANUAL          ("Manual");

    private final String mValue;

    @JsonCreator
    public static final SnoozeType fromStringValue(String value) {

        // UNKNOWN is never compared because its string is null. Any unmatched input, null
        // included, becomes UNKNOWN, which serializes back as null.
        if(AUTOMATIC.getStringValue().equalsIgnoreCase(value)) {
            return AUTOMATIC;
        } else if(MANUAL.getStringValue().equalsIgnoreCase(value)) {
            return MANUAL;
        } else {
            return UNKNOWN;
        }
    }

    private SnoozeType(String value) {
        this.mValue = value;
    }

    @JsonValue
    public String getStringValue() {
        return mValue;
    }
}
