/*
 * Carries the user-editable social fields of a check-in as a Parcelable: note, one image, privacy,
 * tagged users, tags and place. It is filled from an existing check-in or through setters, and
 * addCheckInSocialData copies the values back onto a MutableCheckIn. The Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.tellalio.android.argus.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.tellalio.android.argus.utils.ParcelHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CheckInSocialDataBundle implements Parcelable
{
    public static final String KEY = "CHECKIN_SOCIAL_DATA_KEY";

    public static final Parcelable.Creator<CheckInSocialDataBundle> CREATOR = new Parcelable.Creator<CheckInSocialDataBundle>()
    {
        public CheckInSocialDataBundle createFromParcel(Parcel in)
        {
            return new CheckInSocialDataBundle(in);
        }

        public CheckInSocialDataBundle[] newArray(int size)
        {
            return new CheckInSocialDataBundle[size];
        }
    };

    private String note;
    private Uri imageUri;
    /**
     * A bundle made with no arguments starts at the default privacy and empty lists, so it writes
     * empty rather than null lists to a check-in.
     */
    private int privacy = Privacy.DEFAULT_VALUE.getIntValue();
    private List<UserPointer> taggedUsers = Collections.emptyList();
    private List<String> serverTags = Collections.emptyList();
    private Place place;

    public CheckInSocialDataBundle()
    {

    }

    /**
     * Reads in the order writeToParcel writes: note, nullable Uri, privacy, tagged users, tags,
     * nullable place.
     */
    protected CheckInSocialDataBundle(Parcel in)
    {
        note = in.readString();
        imageUri = (Uri) ParcelHelper.readNullableParcelable(in, Uri.class.getClassLoader());
        privacy = in.readInt();
        taggedUsers = ParcelHelper.readParcelableList(in, UserPointer.class.getClassLoader());
        serverTags = ParcelHelper.readStringList(in);
        place = (Place) ParcelHelper.readNullableParcelable(in, Place.class.getClassLoader());
    }

    /**
     * Only the first photo of the check-in becomes imageUri, and a null privacy falls back to the
     * default value; the user and tag lists are taken as the check-in returns them.
     */
    public CheckInSocialDataBundle(ICheckIn checkIn)
    {
        note = checkIn.getNote();
        final String imageUriAsString = APIObjectUtils.getPhotoUri(checkIn);
        imageUri = imageUriAsString == null ? null : Uri.parse(imageUriAsString);
        taggedUsers = checkIn.getWith();
        privacy = checkIn.getPrivacy() == null ? Privacy.DEFAULT_VALUE.getIntValue() : checkIn.getPrivacy().intValue();
        serverTags = checkIn.getTags();
        place = checkIn.getPlace();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(note);
        ParcelHelper.writeNullable(dest, imageUri, flags);
        dest.writeInt(privacy);
        ParcelHelper.writeParcelableList(dest, taggedUsers, flags);
        ParcelHelper.writeStringList(dest, serverTags);
        ParcelHelper.writeNullable(dest, place, flags);
    }

    public void addCheckInSocialData(MutableCheckIn checkIn)
    {
        // Trimmed only on the way out, so the bundle itself keeps any spaces the user typed.
        checkIn.setNote(note == null ? null : note.trim());

        final List<HashMap<String, Object>> photoObjects = APIObjectUtils.createPhotoJsonObject(imageUri);
        // With no image the "photos" property is removed rather than left as it was, so an earlier
        // photo does not survive an edit that cleared it.
        if(photoObjects == null)
        {
            checkIn.removeProperty("photos");
        }
        else
        {
            checkIn.setProperty("photos", (Object) photoObjects);
        }
        checkIn.setWith(taggedUsers);
        checkIn.setTags(serverTags);
        checkIn.setPlace(place);
        checkIn.setPrivacy(privacy);
    }


    /**
     * Setters store the given references without copying; the list getters below return copies
     * instead.
     */
    public void setImageUri(Uri imageUri)
    {
        this.imageUri = imageUri;
    }

    public void setNote(String note)
    {
        this.note = note;
    }

    public void setPrivacy(int privacy)
    {
        this.privacy = privacy;
    }

    public void setServerTags(List<String> serverTags)
    {
        this.serverTags = serverTags;
    }

    public void setTaggedUsers(List<UserPointer> taggedUsers)
    {
        this.taggedUsers = taggedUsers;
    }

    public String getNote()
    {
        return note;
    }

    public Uri getImageUri()
    {
        return imageUri;
    }

    public int getPrivacy()
    {
        return privacy;
    }

    public Place getPlace()
    {
        return place;
    }

    public void setPlace(Place place)
    {
        this.place = place;
    }

    /**
     * Returns a new list on each call, empty when the field is null, so changes made by callers do
     * not reach the bundle.
     */
    public ArrayList<String> getServerTags()
    {
        return serverTags == null ? new ArrayList<String>() : new ArrayList<String>(serverTags);
    }

    public ArrayList<UserPointer> getTaggedUsers()
    {
        return taggedUsers == null ? new ArrayList<UserPointer>() : new ArrayList<UserPointer>(taggedUsers);
    }
}
