package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Gender of the user profile. Each value carries the factor that turns the body height into an
 * approximate walking stride length.
 */
public enum Gender
{
    UNKNOWN(null, 0.414),
    MALE("male", 0.415),
    FEMALE("female", 0.413),
    OTHER("other", 0.414);

    private final String mValue;
    private final double mStrideFactor;

    private Gender(String value, double strideFactor)
    {
        this.mValue = value;
        this.mStrideFactor = strideFactor;
    }

    /**
     * Converts the string representation (any case); unknown values and null give UNKNOWN.
     */
    @JsonCreator
    public static final Gender fromStringValue(String stringValue)
    {
        for (Gender gender : values())
        {
            if (gender.mValue != null && gender.mValue.equalsIgnoreCase(stringValue))
            {
                return gender;
            }
        }
        return UNKNOWN;
    }

    @JsonValue
    public String getStringValue()
    {
        return mValue;
    }

    public double getStrideFactor()
    {
        return mStrideFactor;
    }
}
