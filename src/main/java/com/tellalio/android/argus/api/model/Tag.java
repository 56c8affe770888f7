/*
 * Pairs a display text with a url, both settable, which Jackson reads from "text" and "url" and
 * which is parcelled as one JSON string through JsonParcels.
 */
package com.tellalio.android.argus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A linked word in a text: the text shown and the address it opens.
 */
public class Tag extends AbstractAPIObject {

    private static final long serialVersionUID = 1L;

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel source) {
            return JsonParcels.read(source, Tag.class);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

    @JsonProperty("text")
    private String text;
    @JsonProperty("url")
    private String url;

    /**
     * Jackson needs this constructor, since it creates the tag empty and then fills it.
     */
    public Tag() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Only the two annotated fields reach the parcel, because the JSON mapping decides what is
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }
}
