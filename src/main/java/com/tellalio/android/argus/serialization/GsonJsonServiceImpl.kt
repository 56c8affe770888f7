/*
 * Converts objects to and from JSON with Gson, building a new default Gson on each call, so calls
 * share no state.
 */
package com.tellalio.android.argus.serialization

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Provides a Gson implementation of [JsonService].
 */
class GsonJsonServiceImpl : JsonService {
    override fun toJson(obj: Any): String {
        val gson = GsonBuilder().create()
        return gson.toJson(obj)
    }

    override fun <T> fromJson(json: String, type: Class<T>): T {
        val gson = GsonBuilder().create()
        return gson.fromJson(json, type)
    }

    fun <T> listFromJson(json: String, type: TypeToken<List<T>>): List<T> {
        // Parsing uses the token's full generic type, so list elements are built as T rather than
        // as erased objects.
        return Gson().fromJson<Any>(json, type.getType()) as List<T>
    }

    fun toJsonObject(obj: Any): JsonObject {

        val gson = GsonBuilder().create()
        return gson.toJsonTree(obj).getAsJsonObject()
    }
}
