/*
 * Represents a check-in's place as a name plus a Location. Jackson reads the Location's latitude
 * and longitude from "lat" and "lng" through its annotated constructor. fromTaggablePlace copies
 * the name and the same Location object out of a TaggablePlace. Location defines value equality on
 * both coordinates, which TaggablePlace's equals and hashCode rely on. The place is parcelled as
 * JSON through JsonParcels.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The place a check-in was made at: its name and coordinates.
 */
public class Place extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<Place> CREATOR = new Parcelable.Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return JsonParcels.read(source, Place.class);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Coordinates of a place, in degrees.
     */
    public static class Location implements Serializable {

        private static final long serialVersionUID = 1L;

        @JsonProperty("lat")
        private final double latitude;
        @JsonProperty("lng")
        private final double longitude;

        @JsonCreator
        public Location(@JsonProperty("lat") double latitude, @JsonProperty("lng") double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Location)) return false;
            final Location other = (Location) o;
            // Double.compare is used rather than ==, so NaN equals NaN and 0.0 differs from -0.0,
            // which matches the doubleToLongBits values used in hashCode.
            return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
        }

        @Override
        public int hashCode() {
            // Mixes both bit patterns, then folds the 64-bit result into an int by XOR of its high
            // and low halves; equal coordinates give equal bits and so equal hashes.
            final long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
            return (int) (bits ^ (bits >>> 32));
        }
    }

    @JsonProperty("name")
    private String name;
    @JsonProperty("location")
    private Location location;

    public Place() {
    }

    public Place(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public static Place fromTaggablePlace(TaggablePlace taggablePlace) {
        // A null TaggablePlace yields null. The id and address are dropped, and the Location
        // instance is shared rather than copied.
        return taggablePlace == null ? null : new Place(taggablePlace.getName(), taggablePlace.getLocation());
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
