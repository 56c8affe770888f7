/*
 * Records one referral reward: its id, type, the referred user's id, creation time and whether it
 * was redeemed, each with a getter and a setter. Jackson fills it from the named keys. It is
 * parcelled as JSON through JsonParcels, so values changed through the setters travel too.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A reward earned through a referral (one month of premium).
 */
public class Reward extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<Reward> CREATOR = new Parcelable.Creator<Reward>() {
        @Override
        public Reward createFromParcel(Parcel source) {
            return JsonParcels.read(source, Reward.class);
        }

        @Override
        public Reward[] newArray(int size) {
            return new Reward[size];
        }
    };

    @JsonProperty("id")
    private String id;
    @JsonProperty("type")
    private String type;
    @JsonProperty("referredUserId")
    private String referredUserId;
    @JsonProperty("created")
    private Long created;
    /**
     * This is Boolean rather than boolean, so a reward whose JSON lacks the key has null, which is
     * neither redeemed nor unredeemed, and callers must handle that case.
     */
    @JsonProperty("redeemed")
    private Boolean redeemed;

    /**
     * Jackson needs this no-argument constructor to create the reward before setting its fields.
     */
    public Reward() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getReferredUserId() {
        return referredUserId;
    }

    public void setReferredUserId(String referredUserId) {
        this.referredUserId = referredUserId;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    public Boolean getRedeemed() {
        return redeemed;
    }

    public void setRedeemed(Boolean redeemed) {
        this.redeemed = redeemed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
