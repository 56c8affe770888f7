/*
 * Adds login and premium checks to UserProfile, and lets a map of string-keyed maps travel through
 * a Parcel. writeAnyMap writes the entry count, or -1 for null, then each key followed by its
 * value as Gson JSON. readAnyMap reads the count back and parses each JSON string into a HashMap,
 * so the two must be used as a pair at the same parcel position.
 */
@file:JvmName("UserProfileKt")

package com.tellalio.android.argus.api.model

import android.os.Parcel
import com.tellalio.android.argus.utils.ParcelHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The user is not logged-in. */
inline val UserProfile.isAnonymous: Boolean
    get() = id == null

/** The user is logged-in. */
inline val UserProfile.isLoggedIn: Boolean
    get() = !isAnonymous

/** Premium user. */
inline val UserProfile.isPremium: Boolean
    get() = PremiumStatus.isPremium(UserProfile.getPremiumStatus())

/** Serialize a map into a [Parcel]. */
fun ParcelHelper.writeAnyMap(destination: Parcel, map: Map<String, Map<String, Any>>?) {
    if (map != null) {
        destination.writeInt(map.size)
        val gson = Gson()
        map.forEach { (key, value) ->
            destination.writeString(key)
            destination.writeString(gson.toJson(value))
        }
    } else {
        // -1 lets the reader tell null from an empty map, but readAnyMap still turns it into an
        // empty map.
        destination.writeInt(-1)
    }
}

/** Deserialize a map from a [Parcel]. */
fun ParcelHelper.readAnyMap(source: Parcel): Map<String, Map<String, Any>> {
    var map: MutableMap<String, Map<String, Any>>? = null
    val size = source.readInt()
    val gson = Gson()
    val collectionType = object: TypeToken<HashMap<String, Any?>>() {}.type
    if (size >= 0) {
        map = HashMap(size)
        repeat(size) {
            val key = source.readString()
            // Gson parses untyped JSON numbers as Double, so a value written as 3 comes back as
            // 3.0.
            val value = gson.fromJson<Any>(source.readString(), collectionType) as HashMap<String, Any>
            // A null key drops the entry, but its value was already read, so the parcel stays in
            // step.
            if (key != null)
                map[key] = value
        }
    }
    return map ?: mutableMapOf()
}
