/*
 * Models a news feed story as Jackson reads it: who posted it, its type, texts, picture, tag and
 * times, plus one Header for likes and one for comments. Both Header instances are created along
 * with the story. A story whose JSON lacks those keys therefore reports a count of 0 and userLiked
 * false instead of null. The story is parcelled as one JSON string through JsonParcels, which
 * carries the headers inside it.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One story of the news feed: what happened (a check-in of a friend, ...), when, and the counts
 * of its likes and comments.
 */
public class NewsFeed extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<NewsFeed> CREATOR = new Parcelable.Creator<NewsFeed>() {
        @Override
        public NewsFeed createFromParcel(Parcel source) {
            return JsonParcels.read(source, NewsFeed.class);
        }

        @Override
        public NewsFeed[] newArray(int size) {
            return new NewsFeed[size];
        }
    };

    /**
     * Count of comments or likes of a story, and whether the current user is among the likers.
     */
    public static class Header implements Serializable {
        private static final long serialVersionUID = 1L;

        @JsonProperty("count")
        private int count;
        @JsonProperty("userLiked")
        private boolean userLiked;

        public int getCount() {
            return count;
        }

        /**
         * getLikesHeader and getCommentsHeader return the story's own instances, so these setters
         * change the story directly.
         */
        public void setCount(int count) {
            this.count = count;
        }

        public boolean isUserLiked() {
            return userLiked;
        }

        public void setUserLiked(boolean userLiked) {
            this.userLiked = userLiked;
        }
    }

    @JsonProperty("id")
    private String id;
    @JsonProperty("from")
    private UserPointer from;
    @JsonProperty("type")
    private String type;
    @JsonProperty("title")
    private String title;
    @JsonProperty("text")
    private String text;
    @JsonProperty("picture")
    private String picture;
    @JsonProperty("tag")
    private String tag;
    @JsonProperty("created")
    private Long created;
    @JsonProperty("modified")
    private Long modified;
    /**
     * Created here so that a story parsed without a "likes" key still has a header with count 0.
     */
    @JsonProperty("likes")
    private Header likesHeader = new Header();
    /**
     * The same default applies to comments.
     */
    @JsonProperty("comments")
    private Header commentsHeader = new Header();

    public String getId() {
        return id;
    }

    public UserPointer getFrom() {
        return from;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getPicture() {
        return picture;
    }

    public String getTag() {
        return tag;
    }

    public Long getCreated() {
        return created;
    }

    public Long getModified() {
        return modified;
    }

    public Header getLikesHeader() {
        return likesHeader;
    }

    public Header getCommentsHeader() {
        return commentsHeader;
    }

    /**
     * Writes the whole story as JSON, headers included; each Header reaches the parcel through its
     * annotated fields count and userLiked.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
