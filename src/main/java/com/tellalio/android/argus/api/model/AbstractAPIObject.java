/*
 * Common base for API model objects: Jackson writes only non-null fields and drops unknown keys on
 * read, and every subclass reports no special parcel contents.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcelable;

import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
// Parcelable.getStability() (newer Android) is no JSON property of the API objects.
@JsonIgnoreProperties({"stability"})
public abstract class AbstractAPIObject implements APIObject, Serializable, Parcelable
{
    private static final String LOG_TAG = "AbstractJSONObject";

    protected static final ObjectMapper getSharedObjectMapper()
    {
        return ObjectMapperProvider.getSharedJsonInstance();
    }

    // Taking unknown keys here keeps deserialization from failing on fields the model does not
    // declare; being protected, subclasses can override it.
    @JsonAnySetter
    protected void handleUnknownJsonKeyValuePair(String key, Object value)
    {
        // Unknown json pairs are ignored.
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
