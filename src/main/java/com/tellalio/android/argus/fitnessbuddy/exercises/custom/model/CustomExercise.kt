/*
 * Holds one custom exercise as a Serializable bean that Jackson maps and that also satisfies
 * ExerciseAccess for the exercise list. Getter, is-getter and setter detection are switched off
 * and field visibility is ANY, so Jackson reads and writes the annotated backing fields directly
 * and Kotlin accessors play no part in JSON. Keys in incoming JSON that match no field are dropped
 * rather than failing the parse.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.custom.model

import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.io.Serializable

/**
 * A custom exercise as the server sends and receives it. [primaryKey] is the local database key and
 * is not sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE
)
class CustomExercise : ExerciseAccess, Serializable {

    @field:JsonProperty("id")
    var id: Long = 0

    @field:JsonIgnore
    var primaryKey: Long = 0

    @field:JsonProperty("name")
    override var name: String = ""

    @field:JsonProperty("description")
    var description: String? = null

    @field:JsonProperty("img_url")
    var imgUrl: String? = null

    @field:JsonProperty("params")
    var params: String? = null

    /**
     * Nullable here; remoteId() below turns null into an empty string for ExerciseAccess callers.
     */
    @field:JsonProperty("remote_id")
    var remoteId: String? = null

    @field:JsonProperty("type")
    var type: String? = null

    @field:JsonProperty("timestamp")
    var timestamp: Long = 0

    @field:JsonProperty("version")
    var version: Int? = null

    @field:JsonProperty("image_timestamp")
    var imageTimestamp: Long = 0

    /**
     * A private field so that the JSON key "favourite" binds to it through field visibility.
     * isFavourite has no backing field of its own, so it is never serialized and only forwards to
     * this field.
     */
    @field:JsonProperty("favourite")
    private var favourite: Boolean = false

    override var isFavourite: Boolean
        get() = favourite
        set(value) {
            favourite = value
        }

    override fun id(): Long = id

    override fun remoteId(): String = remoteId ?: ""

    override fun toString(): String = "CustomExercise(name='$name', remoteId=$remoteId)"

    companion object {
        /**
         * Fixed so that Java serialization of this class keeps matching; changing it makes
         * previously serialized instances unreadable.
         */
        private const val serialVersionUID = 1L
    }
}
