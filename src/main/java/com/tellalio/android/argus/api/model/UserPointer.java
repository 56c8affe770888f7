/*
 * Holds a user's id and name under the JSON members "id" and "name", and crosses Parcels through
 * JsonParcels in both directions. It can be built empty or with both values given by hand.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A reference to a user (id and display name), as likes, comments and friend lists carry it.
 */
public class UserPointer extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<UserPointer> CREATOR = new Parcelable.Creator<UserPointer>() {
        @Override
        public UserPointer createFromParcel(Parcel source) {
            return JsonParcels.read(source, UserPointer.class);
        }

        @Override
        public UserPointer[] newArray(int size) {
            return new UserPointer[size];
        }
    };

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;

    /**
     * Jackson needs this no-argument constructor to create the object before it fills the fields.
     */
    public UserPointer() {
    }

    public UserPointer(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    /** The id of the user pointed at. */
    @JsonIgnore
    public String getPointerId() {
        // Returns the same field as getId(). @JsonIgnore keeps it from adding a second id member
        // to the written JSON.
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
