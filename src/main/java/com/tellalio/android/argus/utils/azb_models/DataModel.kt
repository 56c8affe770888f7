/*
 * Carries a title, description, image URL and feature list, which Jackson maps from JSON keys of
 * the same names and Android passes between components as a Parcelable. The no-argument
 * constructor serves Jackson, the three-string one builds instances by hand, and CREATOR rebuilds
 * them from a parcel.
 */
package com.tellalio.android.argus.utils.azb_models

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonProperty

class DataModel : Parcelable {
    @JsonProperty("features")
    var features: ArrayList<String>? = null

    @JsonProperty("imageUrl")
    var imageUrl: String? = null

    @JsonProperty("description")
    var description: String? = null

    @JsonProperty("title")
    var title: String? = null

    constructor() {}
    /**
     * Leaves features null, so a parcel written from this instance carries a null list.
     */
    constructor(imageUrl: String, description: String, title: String) {
        this.imageUrl = imageUrl
        this.description = description
        this.title = title
    }

    /**
     * The write order must match the read order in the Parcel constructor: imageUrl, description,
     * title, features.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(imageUrl)
        parcel.writeString(description)
        parcel.writeString(title)
        parcel.writeStringList(features)
    }

    override fun describeContents(): Int {
        return 0
    }

    protected constructor(`in`: Parcel) {
        imageUrl = `in`.readString()
        description = `in`.readString()
        title = `in`.readString()
        // A null list written by writeStringList reads back as null here, not as an empty list.
        features = `in`.createStringArrayList()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataModel?> = object : Parcelable.Creator<DataModel?> {
            override fun createFromParcel(`in`: Parcel): DataModel? {
                return DataModel(`in`)
            }

            override fun newArray(size: Int): Array<DataModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
