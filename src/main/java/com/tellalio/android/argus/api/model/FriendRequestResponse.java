/*
 * Holds the server's reply to a friend request: the request's id, both sides, its status and when
 * it was created. The fields are bound by Jackson property names and exposed through plain getters
 * and setters, with no checks or logic. Like the other API objects, it crosses Android components
 * as a Parcelable: writeToParcel passes the whole object to JsonParcels.write, and CREATOR
 * restores it with JsonParcels.read.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The reply to a friend request: the request created and its state.
 */
public class FriendRequestResponse extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    /**
     * Android finds this field by name when it unparcels the object; its read must match what
     * writeToParcel writes.
     */
    public static final Parcelable.Creator<FriendRequestResponse> CREATOR = new Parcelable.Creator<FriendRequestResponse>() {
        @Override
        public FriendRequestResponse createFromParcel(Parcel source) {
            return JsonParcels.read(source, FriendRequestResponse.class);
        }

        @Override
        public FriendRequestResponse[] newArray(int size) {
            return new FriendRequestResponse[size];
        }
    };

    @JsonProperty("id")
    private String id;
    /**
     * from and to are plain strings here, not user objects like the author of a Comment.
     */
    @JsonProperty("from")
    private String from;
    @JsonProperty("to")
    private String to;
    /**
     * status is a free string with no check, so any value the server sends is kept as it is.
     */
    @JsonProperty("status")
    private String status;
    /**
     * created is a boxed Long that stays null when the reply has no such key.
     */
    @JsonProperty("created")
    private Long created;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the fields.
     */
    public FriendRequestResponse() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
