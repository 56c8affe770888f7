package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The result of recognizing the food on a photo: groups of candidate foods (e.g. "pasta"), most
 * likely first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FoodRecognitionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One recognized group: its name, the candidate foods and whether it is packaged goods (found
     * by barcode or label rather than by look).
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RecognitionResultGroup implements Serializable {

        private static final long serialVersionUID = 1L;

        @JsonProperty("group")
        public String group;

        @JsonProperty("items")
        public List<FoodSearchData> items = new ArrayList<FoodSearchData>();

        @JsonProperty("packagedgoods")
        public boolean packageGoods;
    }

    @JsonProperty("results")
    public List<RecognitionResultGroup> results = new ArrayList<RecognitionResultGroup>();
}
