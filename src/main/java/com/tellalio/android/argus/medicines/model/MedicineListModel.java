package com.tellalio.android.argus.medicines.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's list of the user's glucose items ("data"); the medicines are those of type
 * "medicine".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MedicineListModel {

    @JsonProperty("data")
    public List<Medicine> data = new ArrayList<>();

    public List<Medicine> getData() {
        return data;
    }
}
