/*
 * Wraps a Jackson JsonNode so it can travel in a Parcel. It writes the tree as its JSON text, and
 * the receiving side parses that text back with the shared JSON mapper. The tree is held exactly
 * as given, and CREATOR rebuilds an instance through the Parcel constructor.
 */
package com.tellalio.android.argus.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/** Carries a JSON tree across processes (as its JSON text). A null tree stays null. */
public class JsonNodeParcelableObjectWrapper implements Parcelable {

    private final JsonNode mWrappedNode;

    public JsonNodeParcelableObjectWrapper(JsonNode wrappedNode) {
        mWrappedNode = wrappedNode;
    }

    /**
     * This is the reverse of writeToParcel. A null string gives a null tree, and so does text that
     * fails to parse: that failure is logged instead of aborting the unparcel.
     */
    protected JsonNodeParcelableObjectWrapper(Parcel in) {
        String json = in.readString();
        JsonNode node = null;
        if (json != null) {
            try {
                node = ObjectMapperProvider.getSharedJsonInstance().readTree(json);
            } catch (IOException e) {
                Log.w("JsonNodeWrapper", "Unreadable JSON in parcel", e);
            }
        }
        mWrappedNode = node;
    }

    public JsonNode getWrappedNode() {
        return mWrappedNode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mWrappedNode != null ? mWrappedNode.toString() : null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JsonNodeParcelableObjectWrapper> CREATOR = new Creator<JsonNodeParcelableObjectWrapper>() {
        @Override
        public JsonNodeParcelableObjectWrapper createFromParcel(Parcel in) {
            return new JsonNodeParcelableObjectWrapper(in);
        }

        @Override
        public JsonNodeParcelableObjectWrapper[] newArray(int size) {
            return new JsonNodeParcelableObjectWrapper[size];
        }
    };
}
