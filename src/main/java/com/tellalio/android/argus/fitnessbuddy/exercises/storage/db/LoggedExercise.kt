/*
 * Models one exercise in a logged workout with its list of series, and moves it between JSON, the
 * local database and Android parcels. Jackson maps the snake_case JSON keys onto the fields, and
 * type, imgUrl and logTimeStamp are kept out of JSON. The series list is the shared state. The
 * add, remove and count methods all work on it, and getAndFillSeriesFromDB fills it from stored
 * rows only while it is empty. writeToParcel and the Parcel constructor must handle the fields in
 * the same order.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.raizlabs.android.dbflow.sql.language.SQLite

class LoggedExercise() : LoggedExerciseAccess, AbstractAPIObject() {

    @field:JsonProperty("exercise_id")
    override var id: String = "0"

    @field:JsonProperty("exercise_name")
    override var name: String = ""

    @field:JsonProperty("exercise_type")
    override var exerciseType: String = ""

    @field:JsonIgnore
    override var type: Int = 0

    @field:JsonProperty("exercise_remoteid")
    override var exercise_remoteid: String? = null

    @field:JsonProperty("notes")
    override var notes: String = ""

    // Deserialized into a mutable ArrayList of LoggedSeries.
    @field:JsonProperty("sets")
    @field:JsonDeserialize(
        `as` = java.util.ArrayList::class,
        contentAs = LoggedSeries::class
    )
    /**
     * Backing list for every series method. getAndFillSeriesFromDB and the Parcel constructor
     * replace it with a new list, so a reference taken earlier from loggedSeries will not see that
     * swap.
     */
    private var series: MutableList<LoggedSeries> = mutableListOf()

    @field:JsonIgnore
    override var imgUrl: String? = null

    @field:JsonProperty("workout_id")
    var workoutId: Long? = null

    // Custom when flagged or when the exercise type contains "Custom", ignoring case.
    override var isCustom: Boolean = false
        get() = field || exerciseType.contains("Custom", true)

    @field:JsonIgnore
    var logTimeStamp: Long = 0

    override var isLogged: Boolean = false

    @field:JsonProperty("rest")
    override var rest: Long? = null

    @field:JsonProperty("reps")
    override var reps: Int? = null

    constructor(
        id: String,
        name: String,
        custom: Boolean,
        type: Int,
        remoteId : String? = null,
        exerciseType : String = ""
    ) : this() {
        this.id = id
        this.name = name
        // Stored in the backing field only; the getter still reports true whenever exerciseType
        // contains "Custom", so passing false here does not override the type.
        this.isCustom = custom
        this.type = type

        exercise_remoteid = remoteId
        this.exerciseType = exerciseType
    }

    /**
     * Loads the LoggedSeries rows whose logged_exercise_id equals id, but only while the in-memory
     * list is empty. A non-empty list is returned as is. An exercise with no stored rows queries
     * again on each call.
     */
    fun getAndFillSeriesFromDB() : MutableList<LoggedSeries> {

        if (series.isEmpty()) {
            series = SQLite.select().from(LoggedSeries::class.java)
                .where(LoggedSeries_Table.logged_exercise_id.eq(id))
                .queryList()
        }
        return series
    }

    /**
     * Copy constructor.
     */
    constructor(copy: LoggedExerciseAccess) : this(
        id = copy.id,
        name = copy.name,
        custom = copy.isCustom,
        type = copy.type,
        remoteId = copy.exercise_remoteid,
        exerciseType = copy.exerciseType
    )

    /**
     * The no-argument LoggedSeries() resolves to the primary constructor rather than the
     * all-defaults one, so the new series starts with isLog false and no values.
     */
    override fun addEmptySeries() {

        val loggedSeries = LoggedSeries()

        addSeries(loggedSeries)
    }

    /**
     * Overwrites the series' rest and reps with this exercise's values before adding it, even when
     * those values are null.
     */
    override fun addAndFillSeries(series: LoggedSeries) {
        series.rest = rest
        series.reps = reps
        this.series.add(series)
    }

    override fun addSeries(series: LoggedSeries) {
        this.series.add(series)
    }
    override fun addAllSeries(series: List<LoggedSeries>) {
        series.forEach(::addSeries)
    }

    /**
     * Returns the backing list itself under a read-only type, so later adds and removes on this
     * exercise show up in it.
     */
    override val loggedSeries: List<LoggedSeries>
        get() = series

    override fun isSeriesEmpty() : Boolean {
        return series.isEmpty()
    }

    override fun countSeries() : Int {
        return series.size
    }

    override fun removeSeries(item: LoggedSeries) {
        series.remove(item)
    }

    override fun clearSeries() {
        series.clear()
    }

    /**
     * Boilerplate constructor required by [Parcelable].
     */
    constructor(parcel: Parcel) : this() {
        // Reads must follow writeToParcel's order exactly; the !! reads expect non-null strings
        // for id, name, exerciseType and notes.
        imgUrl = parcel.readString()
        id = parcel.readString()!!
        name = parcel.readString()!!
        exerciseType = parcel.readString()!!
        type = parcel.readInt()
        exercise_remoteid = parcel.readString()
        notes = parcel.readString()!!
        // isCustom was written through its getter, so an exercise whose exerciseType contains
        // "Custom" arrives with the backing field set to true.
        isCustom = parcel.readByte() != 0.toByte()
        isLogged = parcel.readByte() != 0.toByte()
        series = parcel.createTypedArrayList(LoggedSeries.CREATOR)!!
        logTimeStamp = parcel.readLong()

        // writeValue records nulls, so a null rest or reps comes back as null.
        rest = parcel.readValue(Long::class.java.classLoader) as? Long
        reps = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    /**
     * Boilerplate required by [Parcelable].
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imgUrl)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(exerciseType)
        parcel.writeInt(type)
        parcel.writeString(exercise_remoteid)
        parcel.writeString(notes)
        parcel.writeByte(if (isCustom) 1 else 0)
        parcel.writeByte(if (isLogged) 1 else 0)
        parcel.writeTypedList(series)
        parcel.writeLong(logTimeStamp)
        parcel.writeValue(rest)
        parcel.writeValue(reps)
    }

    /**
     * Boilerplate required by [Parcelable].
     */
    override fun describeContents(): Int = 0

    /**
     * Identity is the id alone, matching hashCode: two exercises with the same id are equal even
     * if their name, notes or series differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LoggedExercise

        if (id != other.id) return false

        return true
    }

    override fun hashCode(): Int = id.hashCode()

    override fun toString(): String = name

    /**
     * Creator required by [Parcelable].
     */
    companion object CREATOR : Parcelable.Creator<LoggedExercise> {

        private val TYPE_CUSTOM: String = "Custom"
        override fun createFromParcel(parcel: Parcel): LoggedExercise = LoggedExercise(parcel)

        override fun newArray(size: Int): Array<LoggedExercise?> = arrayOfNulls(size)
    }
}
