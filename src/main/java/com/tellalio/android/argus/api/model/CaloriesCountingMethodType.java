/*
 * Names the two calorie counting methods and converts them to and from their lowercase JSON
 * strings.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum CaloriesCountingMethodType
{
    RUN("run"), MET("met");

    private final String mValue;

    private CaloriesCountingMethodType(String value)
    {
        this.mValue = value;
    }

    /**
     * Converts string representation into known identifier. If unknown will return {@link CaloriesCountingMethodType#MET}.
     */
    @JsonCreator
    public static final CaloriesCountingMethodType fromStringValue(String stringValue)
    {
        // The comparison ignores case, so "Run" also gives RUN; null falls through to MET.
        if (RUN.getStringValue().equalsIgnoreCase(stringValue))
        {
            return RUN;
        }
        else
        {
            return MET;
        }
    }

    @JsonValue
    public String getStringValue()
    {
        return mValue;
    }
}
