/*
 * Converts objects to and from JSON with Jackson, creating a new ObjectMapper for each call, so no
 * settings carry over.
 */
package com.tellalio.android.argus.serialization

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException

/**
 * Provides a Jackson implementation of [JsonService].
 */
class JacksonJsonServiceImpl : JsonService {
    override fun toJson(obj: Any): String {
        return ObjectMapper().writeValueAsString(obj)
    }

    override fun <T> fromJson(json: String, type: Class<T>): T {
        val objectMapper = ObjectMapper()
        return objectMapper.readValue(json, type)
    }

    @Throws(IOException::class)
    fun <T> listFromJson(json: String, type: TypeReference<List<T>>): List<T> {
        // The TypeReference passes the full list type, element type included, to the mapper.
        return ObjectMapper().readValue(json, type)
    }
}
