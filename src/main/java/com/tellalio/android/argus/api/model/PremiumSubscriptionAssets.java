/*
 * Describes one premium asset by its id, product id and start and end times. Jackson fills the
 * public fields, which the getters also expose. This class parcels itself field by field:
 * writeToParcel writes id, productId, startDate and endDate, and the Parcel constructor reads them
 * in that same order, so both must change together. ignoreUnknown lets Jackson skip keys that have
 * no field.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One asset behind the user's premium status: the product that grants it and the period it covers (milliseconds since the epoch).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PremiumSubscriptionAssets extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<PremiumSubscriptionAssets> CREATOR = new Parcelable.Creator<PremiumSubscriptionAssets>() {
        @Override
        public PremiumSubscriptionAssets createFromParcel(Parcel source) {
            return new PremiumSubscriptionAssets(source);
        }

        @Override
        public PremiumSubscriptionAssets[] newArray(int size) {
            return new PremiumSubscriptionAssets[size];
        }
    };

    @JsonProperty("id")
    public String id;
    @JsonProperty("productId")
    public String productId;
    /**
     * The dates are primitive longs, so a date missing from the JSON reads as 0 rather than null.
     */
    @JsonProperty("startDate")
    public long startDate;
    @JsonProperty("endDate")
    public long endDate;

    public PremiumSubscriptionAssets() {
    }

    /**
     * Each read must stay in the order writeToParcel writes, or the values land in the wrong
     * fields.
     */
    protected PremiumSubscriptionAssets(Parcel source) {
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
        dest.writeString(id);
        dest.writeString(productId);
        dest.writeLong(startDate);
        dest.writeLong(endDate);
    }
}
