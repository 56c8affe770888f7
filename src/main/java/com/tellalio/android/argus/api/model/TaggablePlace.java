/*
 * Represents a nearby place that a check-in can be tagged with: its id, Location, address and
 * name, read by Jackson or built by the four-argument constructor. Equality and hashing use the
 * id, name and location but not the address, so two results that differ only in address count as
 * equal. Place.fromTaggablePlace turns one into a Place, and the object is parcelled as JSON
 * through JsonParcels.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A place near the user that a check-in can be tagged with (as the places search returns it).
 */
public class TaggablePlace extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<TaggablePlace> CREATOR = new Parcelable.Creator<TaggablePlace>() {
        @Override
        public TaggablePlace createFromParcel(Parcel source) {
            return JsonParcels.read(source, TaggablePlace.class);
        }

        @Override
        public TaggablePlace[] newArray(int size) {
            return new TaggablePlace[size];
        }
    };

    @JsonProperty("id")
    private String id;
    @JsonProperty("location")
    private Place.Location location;
    @JsonProperty("address")
    private String address;
    @JsonProperty("name")
    private String name;

    public TaggablePlace() {
    }

    public TaggablePlace(String id, Place.Location location, String address, String name) {
        this.id = id;
        this.location = location;
        this.address = address;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public Place.Location getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TaggablePlace)) return false;
        final TaggablePlace other = (TaggablePlace) o;
        // Location compares by its coordinates, so separately created Location objects with the
        // same latitude and longitude still let two places compare equal.
        return equal(id, other.id) && equal(name, other.name) && equal(location, other.location);
    }

    /**
     * Compares with null in mind: two nulls are equal, while null and non-null are not.
     */
    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals uses, with the 31 multiplier and 0 for null,
        // so equal places always get equal hashes.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
