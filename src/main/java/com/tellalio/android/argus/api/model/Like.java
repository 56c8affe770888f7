/*
 * Describes a like by its id, the liking user and its creation time, filled by Jackson or by the
 * three-argument constructor and read through getters. Parcelling writes the like as JSON through
 * JsonParcels and CREATOR parses it back, so the UserPointer inside travels as its JSON mapping.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;


/**
 * A like of a check-in or news feed item: who liked it and when.
 */
public class Like extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<Like> CREATOR = new Parcelable.Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel source) {
            return JsonParcels.read(source, Like.class);
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };

    @JsonProperty("id")
    private String id;
    @JsonProperty("from")
    private UserPointer from;
    /** Milliseconds since the epoch. */
    @JsonProperty("created")
    private Long created;

    /**
     * Jackson needs this constructor, since it creates the object empty and then sets the
     * annotated fields.
     */
    public Like() {
    }

    /**
     * The primitive created is boxed here, so a like built this way never has a null time.
     */
    public Like(String id, UserPointer from, long created) {
        this.id = id;
        this.from = from;
        this.created = created;
    }

    public String getId() {
        return id;
    }

    public UserPointer getFrom() {
        return from;
    }

    public Long getCreated() {
        return created;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
