/*
 * Holds one series of an exercise, with weight, reps, duration, rest and notes, as a DBFlow row
 * that can also be read from JSON and passed in a Parcel. Each instance gets a random localId when
 * it is created. equals falls back to that localId whenever the database ids do not match, so
 * unsaved series stay distinct. isFilled decides completeness from the exercise type. The
 * companion's list extensions build on isFilled and isLog to filter logged series and total their
 * reps.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import android.os.Parcel
import android.os.Parcelable
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.raizlabs.android.dbflow.structure.BaseModel
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import java.util.UUID

/**
 * Database model of a logged series.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LoggedSeries() : BaseModel(), Parcelable {

    var loggedSetId: Long? = null

    val localId : String = UUID.randomUUID().toString()

    @field:JsonProperty("series_id")
    var dbId: Long? = null

    var loggedExerciseId: String? = null

    var weight: Double? = null
    var reps: Int? = null
    var duration: Int? = null

    var isLog: Boolean = false

    var notes: String? = null

    var rest: Long? = null

    @field:JsonIgnore
    var isDraft: Boolean = false

    @field:JsonIgnore
    var timestamp: Long = 0

    /**
     * Reads in writeToParcel's order. localId and loggedSetId are not in the parcel, so the result
     * gets a new localId and a null loggedSetId.
     */
    constructor(parcel: Parcel) : this() {
        dbId = parcel.readValue(Long::class.java.classLoader) as? Long
        loggedExerciseId = parcel.readString()
        weight = parcel.readValue(Double::class.java.classLoader) as? Double
        reps = parcel.readValue(Int::class.java.classLoader) as? Int
        duration = parcel.readValue(Int::class.java.classLoader) as? Int
        isLog = parcel.readByte() != 0.toByte()
        notes = parcel.readString()
        rest = parcel.readValue(Long::class.java.classLoader) as? Long
        isDraft = parcel.readByte() != 0.toByte()
        timestamp = parcel.readLong()
    }

    /**
     * Unlike the no-argument constructor, this one defaults log to true, so series built through
     * it count as logged unless the caller passes false.
     */
    constructor(
        dbId: Long? = null,
        weight: Double? = null,
        reps: Int? = null,
        duration: Int? = null,
        log: Boolean = true,
        notes: String = "",
        rest: Long? = null,
        draft: Boolean = false,
        timestamp: Long = 0
    ) : this() {
        this.dbId = dbId
        this.weight = weight
        this.reps = reps
        this.duration = duration
        isLog = log
        this.notes = notes
        this.rest = rest
        isDraft = draft
        this.timestamp = timestamp
    }

    /**
     * Copy constructor; the copy gets a new [localId].
     */
    constructor(
        copy: LoggedSeries
    ) : this(
        copy.dbId,
        copy.weight,
        copy.reps,
        copy.duration,
        copy.isLog,
        copy.notes ?: "",
        copy.rest,
        copy.isDraft,
        copy.timestamp
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(dbId)
        parcel.writeString(loggedExerciseId)
        parcel.writeValue(weight)
        parcel.writeValue(reps)
        parcel.writeValue(duration)
        parcel.writeByte(if (isLog) 1 else 0)
        parcel.writeString(notes)
        parcel.writeValue(rest)
        parcel.writeByte(if (isDraft) 1 else 0)
        parcel.writeLong(timestamp)
    }

    // Checks that the fields required by the given exercise type are set.
    fun isFilled(exerciseType: Int) : Boolean {
        // For example, a weight-repetition series with reps 8 and a null weight is not filled; an
        // unknown type always returns false.
        return when (exerciseType) {
            LoggedExerciseAccess.TYPE_WEIGHT_REPETITION -> (reps != null) && (weight != null)

            LoggedExerciseAccess.TYPE_REPETITION -> reps != null

            LoggedExerciseAccess.TYPE_WEIGHT_DURATION -> (weight != null) && (duration != null)

            LoggedExerciseAccess.TYPE_DURATION -> duration != null

            LoggedExerciseAccess.TYPE_WEIGHT -> weight != null

            else -> false
        }
    }

    fun isFilledAndLogged(exerciseType: Int) : Boolean {
        return isFilled(exerciseType) && isLog
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LoggedSeries

        // A shared non-null dbId makes two series equal. Otherwise, even when the dbIds differ,
        // equality comes down to localId.
        if (dbId != null) {
            if (dbId == other.dbId) return true
        }

        if (localId != other.localId) return false

        return true
    }

    override fun hashCode(): Int {
        // With dbId set the hash is 31 * dbId.hashCode(). With dbId null the fallback is
        // localId.hashCode() + 0, giving 31 * localId.hashCode().
        return 31 * (dbId?.hashCode() ?: localId.hashCode() + (dbId?.hashCode() ?: 0 ))
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "LoggedSeries(localId='$localId', dbId=$dbId, " +
                "loggedExerciseId=$loggedExerciseId, loggedSetId=$loggedSetId, weight=$weight, " +
                "reps=$reps, duration=$duration, isLog=$isLog)"
    }

    companion object CREATOR : Parcelable.Creator<LoggedSeries> {

        override fun createFromParcel(parcel: Parcel): LoggedSeries {
            return LoggedSeries(parcel)
        }

        override fun newArray(size: Int): Array<LoggedSeries?> {
            return arrayOfNulls(size)
        }

        fun List<LoggedSeries>.justLoggeds() : List<LoggedSeries> {
            return filter(LoggedSeries::isLog)
        }

        fun List<LoggedSeries>.countReps() : Float {
            // Counts only logged series and treats null reps as 0. For example, a logged series
            // with 10 reps, a logged one with null reps and an unlogged one with 5 reps give 10.0.
            return justLoggeds().map { me -> me.reps ?: 0 }.sum().toFloat()
        }

        /**
         * Keeps only series that are both logged and filled for the given exercise type.
         */
        fun List<LoggedSeries>.justFilledLoggeds(exerciseType: Int) : List<LoggedSeries> {
            return filter { it.isFilledAndLogged(exerciseType) }
        }
    }

}
