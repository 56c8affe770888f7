/*
 * Maps one user object of a reply onto fields, each bound to its member name by @JsonProperty, and
 * crosses Parcels through JsonParcels in both directions. Getters add defaults and derived values.
 * A missing counter reads as a zero Counter, and the friend request flags come from whether the
 * request ids are present. Picture and background addresses are resized by sized(). Counter is a
 * small nested serializable holder for one "count" member.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Another user as the community screens show it (v2/users/{id}): names, pictures, the
 * friend/follow counts and this user's relation to the current one.
 */
public class User extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return JsonParcels.read(source, User.class);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * A count of related users (friends, followers, following).
     */
    public static class Counter implements Serializable {
        private static final long serialVersionUID = 1L;

        @JsonProperty("count")
        private int count;

        /**
         * The empty constructor lets Jackson create a Counter before it fills "count".
         */
        public Counter() {
        }

        public Counter(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("about")
    private String about;
    @JsonProperty("picture")
    private String picture;
    @JsonProperty("background")
    private String background;
    @JsonProperty("premium")
    private Boolean premium;
    @JsonProperty("friends")
    private Counter friends;
    @JsonProperty("following")
    private Counter following;
    @JsonProperty("followers")
    private Counter followers;
    /**
     * Primitive booleans, so an absent "isFollowing" or "isFriend" member reads as false.
     */
    @JsonProperty("isFollowing")
    private boolean isFollowing;
    @JsonProperty("isFriend")
    private boolean isFriend;
    /** Id of the friend request this user sent to the current user, if any. */
    @JsonProperty("incomingFriendRequest")
    private String incomingFriendRequest;
    /** Id of the friend request the current user sent to this user, if any. */
    @JsonProperty("outgoingFriendRequest")
    private String outgoingFriendRequest;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAbout() {
        return about;
    }

    public Boolean getPremium() {
        return premium;
    }

    /**
     * Answers a new zero Counter when the member was absent, so callers can call getCount()
     * without a null check. The fallback is not stored, so each call makes a fresh one.
     */
    public Counter getFriends() {
        return friends != null ? friends : new Counter(0);
    }

    public Counter getFollowing() {
        return following != null ? following : new Counter(0);
    }

    public Counter getFollowers() {
        return followers != null ? followers : new Counter(0);
    }

    @JsonIgnore
    public boolean isFollowing() {
        return isFollowing;
    }

    @JsonIgnore
    public boolean isFriend() {
        return isFriend;
    }

    @JsonIgnore
    public boolean isIncomingFriendRequest() {
        // True whenever an id is present, an empty string included; only null counts as no
        // request.
        return incomingFriendRequest != null;
    }

    @JsonIgnore
    public boolean isOutgoingFriendRequest() {
        return outgoingFriendRequest != null;
    }

    public String getIncomingFriendRequest() {
        return incomingFriendRequest;
    }

    public String getOutgoingFriendRequest() {
        return outgoingFriendRequest;
    }

    @JsonIgnore
    public Uri getPictureUri() {
        // A width of 0 skips resizing, so the address is parsed exactly as stored.
        return getPictureUri(0);
    }

    /**
     * The picture, sized for the width when the address ends with "=s0" (see UserProfile).
     */
    @JsonIgnore
    public Uri getPictureUri(int desiredWidth) {
        return sized(picture, desiredWidth);
    }

    @JsonIgnore
    public Uri getBackgroundUri(int desiredWidth) {
        return sized(background, desiredWidth);
    }

    /**
     * Replaces the final "0" of an address ending in "=s0" with the width: "pic=s0" with 200 gives
     * "pic=s200". A width of zero or less, or any other ending, leaves the address as it is, and a
     * null address gives null.
     */
    private static Uri sized(String address, int desiredWidth) {
        if (address == null) {
            return null;
        }
        String str = address;
        if (str.endsWith("=s0") && desiredWidth > 0) {
            str = str.substring(0, str.length() - 1) + desiredWidth;
        }
        return Uri.parse(str);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
