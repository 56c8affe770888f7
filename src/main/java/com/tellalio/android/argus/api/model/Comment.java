/*
 * Holds one comment as the API's JSON gives it, with each field bound by its Jackson property
 * name, and passes it between Android components as a Parcelable. writeToParcel hands the whole
 * object to JsonParcels.write, and CREATOR rebuilds it with JsonParcels.read, so the two must be
 * changed together.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A comment on a check-in or news feed item.
 */
public class Comment extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    /**
     * Android looks this field up by name to rebuild Comment objects from a parcel, and
     * createFromParcel must read the same form that writeToParcel writes.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel source) {
            return JsonParcels.read(source, Comment.class);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    @JsonProperty("id")
    private String id;
    @JsonProperty("from")
    private UserPointer from;
    @JsonProperty("comment")
    private String comment;
    /** Linked words of the comment (mentions, tags). */
    @JsonProperty("tags")
    private List<Tag> tags;
    /** Milliseconds since the epoch. */
    @JsonProperty("timestamp")
    private Long timestamp;

    /**
     * The no-argument constructor lets Jackson create the object before it fills the annotated
     * fields.
     */
    public Comment() {
    }

    /**
     * Stores every argument as passed: tags is not copied, and any argument may be null.
     */
    public Comment(String id, UserPointer from, String comment, List<Tag> tags, Long timestamp) {
        this.id = id;
        this.from = from;
        this.comment = comment;
        this.tags = tags;
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public UserPointer getFrom() {
        return from;
    }

    public String getComment() {
        return comment;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
