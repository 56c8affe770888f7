package com.tellalio.android.argus.utils.azb_models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/** The provider-code (referral) entry of the app settings: whether it is on and its menu title. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderCodeData {

    @JsonProperty("enabled")
    private Boolean enabled;

    @JsonProperty("cell-title")
    private String cellTitle;

    public ProviderCodeData() {
    }

    public ProviderCodeData(Boolean enabled, String cellTitle) {
        this.enabled = enabled;
        this.cellTitle = cellTitle;
    }

    /** A missing flag counts as disabled. */
    public boolean getEnabled() {
        return enabled != null && enabled;
    }

    public String getCellTitle() {
        return cellTitle;
    }
}
