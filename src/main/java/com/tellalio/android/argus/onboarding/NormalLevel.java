/*
 * Lists activity levels whose display strings are also their JSON form; UNKNOWN carries null.
 */
package com.tellalio.android.argus.onboarding;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum NormalLevel {
    UNKNOWN(null),
    SEDENTARY("Sedentary"),
    LIGHTLY_ACTIVE("Lightly Active"),
    ACTIVE("Active"),
    VERY_ACTIVE("Very Active"),
    EXTREME("Extreme");
    private final String mValue;

    /**
     * Matches display text without regard to case. Anything else, including null or a constant
     * name like "LIGHTLY_ACTIVE" (its underscore misses "Lightly Active"), gives UNKNOWN. Each
     * comparison is called on a constant's non-null value, so null input cannot throw.
     */
    @JsonCreator
    public static final NormalLevel fromStringValue(String stringValue)
    {
        if(SEDENTARY.getStringValue().equalsIgnoreCase(stringValue)){
            return SEDENTARY;
        }else if(LIGHTLY_ACTIVE.getStringValue().equalsIgnoreCase(stringValue)){
            return LIGHTLY_ACTIVE;
        }else if(ACTIVE.getStringValue().equalsIgnoreCase(stringValue)){
            return ACTIVE;
        }else if(VERY_ACTIVE.getStringValue().equalsIgnoreCase(stringValue)){
            return VERY_ACTIVE;
        }else if(EXTREME.getStringValue().equalsIgnoreCase(stringValue)){
            return EXTREME;
        }else{
            return UNKNOWN;
        }
    }

    NormalLevel(String value)
    {
        mValue = value;
    }

    /**
     * UNKNOWN serializes as null.
     */
    @JsonValue
    public String getStringValue()
    {
        return mValue;
    }
}
