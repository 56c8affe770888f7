/*
 * Describes one workout plan subscription asset. Jackson fills its public fields for id, product
 * id and start and end times, and the getters read them. It parcels its four fields directly in a
 * fixed order (id, productId, startDate, endDate), which the Parcel constructor must read back in
 * the same order. ignoreUnknown lets the JSON carry extra keys.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One asset of a workout plan subscription: the product bought and the period it covers (milliseconds since the epoch).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubscriptionAssets extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<SubscriptionAssets> CREATOR = new Parcelable.Creator<SubscriptionAssets>() {
        @Override
        public SubscriptionAssets createFromParcel(Parcel source) {
            return new SubscriptionAssets(source);
        }

        @Override
        public SubscriptionAssets[] newArray(int size) {
            return new SubscriptionAssets[size];
        }
    };

    @JsonProperty("id")
    public String id;
    @JsonProperty("productId")
    public String productId;
    /**
     * startDate and endDate are primitive, so they are 0 when the JSON lacks them.
     */
    @JsonProperty("startDate")
    public long startDate;
    @JsonProperty("endDate")
    public long endDate;

    public SubscriptionAssets() {
    }

    protected SubscriptionAssets(Parcel source) {
        id = source.readString();
        productId = source.readString();
        startDate = source.readLong();
        endDate = source.readLong();
    }

    public String getId() {
        return id;
    }

    public String getProductId() {
        return productId;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null id or productId is written as a null string and comes back as null through
        // readString.
        dest.writeString(id);
        dest.writeString(productId);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
    }
}
