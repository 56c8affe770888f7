/*
 * Holds the follow relation returned after following a user: its id, a user id, the followed
 * user's id and the creation time. Jackson fills the fields, the setters can change them, and the
 * object is parcelled as a JSON string through JsonParcels.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The reply to following a user: the follow relation created.
 */
public class StartFollowResponse extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    /**
     * The JsonParcels mapper does not fail on unknown properties, so extra keys in the parcelled
     * JSON are ignored when it is read back.
     */
    public static final Parcelable.Creator<StartFollowResponse> CREATOR = new Parcelable.Creator<StartFollowResponse>() {
        @Override
        public StartFollowResponse createFromParcel(Parcel source) {
            return JsonParcels.read(source, StartFollowResponse.class);
        }

        @Override
        public StartFollowResponse[] newArray(int size) {
            return new StartFollowResponse[size];
        }
    };

    @JsonProperty("id")
    private String id;
    @JsonProperty("userId")
    private String userId;
    @JsonProperty("followedUserId")
    private String followedUserId;
    /**
     * A reply without "created" leaves this nullable Long as null.
     */
    @JsonProperty("created")
    private Long created;

    /**
     * Jackson and JsonParcels.read use this empty constructor to create the object before filling
     * it.
     */
    public StartFollowResponse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFollowedUserId() {
        return followedUserId;
    }

    public void setFollowedUserId(String followedUserId) {
        this.followedUserId = followedUserId;
    }

    public Long getCreated() {
        return created;
    }

    public void setCreated(Long created) {
        this.created = created;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
