/*
 * Builds a purchase update payload. The constructor stamps the current time and parses the receipt
 * JSON text into a map, and toString renders the annotated fields back to JSON with the shared
 * Jackson mapper.
 */
package com.tellalio.android.argus.api.model;

import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ObjectMapperProvider;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UpdateReceipt {

    private static final String LOG_TAG = UpdateReceipt.class.getSimpleName();

    public UpdateReceipt(long duration, String type,
                              String orderId, String receiptString) {
        this.type = type;
        // The order id argument is stored under the "productId" key.
        this.productId = orderId;
        this.duration = duration;
        // The start time is the moment of construction, in epoch milliseconds.
        this.startTime = new Date().getTime();
        ObjectMapper mapper =ObjectMapperProvider.getSharedJsonInstance();
        Map<String, Object> map;
        try {
            map = mapper.readValue(receiptString, HashMap.class);
            this.receipt =  map;
        } catch (IOException e) {
            // On a parse failure the error is logged and receipt stays null; the constructor does
            // not throw.
            Log.e(LOG_TAG, "IOException inside Updatereceipt :",e);
        }
    }



    @JsonProperty("type")
    private String type;

    @JsonProperty("productId")
    private String productId;

    @JsonProperty("duration")
    private long duration;

    @JsonProperty("starttime")
    private long startTime;


    @JsonProperty("receipt")
    private Map receipt;


    @Override
    public String toString() {

        try {



            ObjectMapper mapper = ObjectMapperProvider.getSharedJsonInstance();


            return mapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "JsonProcessingException  : ", e);
        }

        // A serialization failure yields an empty string.
        return "";
    }

    public long getDuration() {
        return duration;
    }

    public boolean hasDuration() {
        // A zero or negative duration counts as no duration.
        return duration > 0L;
    }
}
