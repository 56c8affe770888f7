/*
 * Maps the level string from the API to a constant and back, reading leniently and writing
 * lower-case names.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Locale;

/**
 * The level the user has earned with the activity logged; SEEDLING is the first one.
 */
public enum EarnedLevel
{
    SEEDLING,
    SPROUT,
    SAPLING,
    TREE,
    FOREST;

    @JsonCreator
    public static final EarnedLevel fromStringValue(String stringValue)
    {
        if (stringValue != null)
        {
            for (EarnedLevel level : values())
            {
                // Trims the input and ignores case, so " Tree " gives TREE.
                if (level.name().equalsIgnoreCase(stringValue.trim()))
                {
                    return level;
                }
            }
        }
        // Null or unmatched text, such as "oak", falls back to SEEDLING instead of failing.
        return SEEDLING;
    }

    @JsonValue
    public String getStringValue()
    {
        // Locale.US keeps the result the same under locales with their own case rules, such as
        // Turkish.
        return name().toLowerCase(Locale.US);
    }
}
