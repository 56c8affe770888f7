/*
 * Maps body type strings to constants, and back, for Jackson.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Defines bodytype values associated with check in objects.
 *
 */
public enum BodyType
{
    UNKNOWN(null),
    REGULAR("regular"),
    ATHLETIC("athletic");

    private final String mValue;

    /**
     * Case-insensitive match with ATHLETIC checked before REGULAR; null or any other text gives
     * UNKNOWN. Only the two non-null values are compared, so UNKNOWN's null value is never
     * dereferenced.
     */
    @JsonCreator
    public static final BodyType fromStringValue(String stringValue)
    {
        if (ATHLETIC.getStringValue().equalsIgnoreCase(stringValue))
        {
            return ATHLETIC;
        }
        else if (REGULAR.getStringValue().equalsIgnoreCase(stringValue))
        {
            return REGULAR;
        }
        else
        {
            return UNKNOWN;
        }
    }

    private BodyType(String value)
    {
        this.mValue = value;
    }

    /**
     * UNKNOWN serializes as JSON null.
     */
    @JsonValue
    public String getStringValue()
    {
        return mValue;
    }
}
