package com.tellalio.android.argus.utils.azb_models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where a meal plan or recipe database is downloaded from, and its version: a higher version
 * replaces the cached copy.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AZBRecipeDatabaseDescription {

    @JsonProperty("url")
    public String url;

    @JsonProperty("metaDataUrl")
    public String metaDataUrl;

    @JsonProperty("version")
    public int version;
}
