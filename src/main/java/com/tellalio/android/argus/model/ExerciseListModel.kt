/*
 * Holds a server workout description and its raw exercise log entries, and turns those entries
 * into logged exercises with parsed series. Jackson or a Parcel fills the fields through one of
 * the two constructors, and both store the entries as a read-only list. parseLegacyData sorts the
 * entries by exercise key and walks them in order, starting a new LoggedExercise whenever the key
 * changes. It feeds each entry's params, values and notes through parseSeries, which calls
 * jsonTimeParser for time values. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.tellalio.android.argus.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedExercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.LoggedSeries
import com.tellalio.android.argus.fitnessbuddy.exercises.workoutlogger.model.LoggedExerciseAccess
import com.tellalio.android.argus.utils.Log
import com.tellalio.android.argus.utils.ParcelHelper
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.util.ArrayList
import java.util.Collections

@JsonIgnoreProperties(ignoreUnknown = true)
class ExerciseListModel : AbstractAPIObject {
    @JsonProperty("workout_description")
    var workoutDesc: String?
    @JsonDeserialize(`as` = ArrayList::class, contentAs = WorkoutLogModel::class)
    @JsonProperty("exercise_logs")
    var mDataProgramWorkouts: List<WorkoutLogModel>? = null

    @JsonCreator
    constructor(@JsonProperty("workout_description") workoutDesc: String, @JsonDeserialize(`as` = ArrayList::class, contentAs = WorkoutLogModel::class) @JsonProperty("exercise_logs") dataProgramWorkouts: ArrayList<WorkoutLogModel>?) {
        this.workoutDesc = workoutDesc
        if (dataProgramWorkouts != null) {
            // Wrapping the list in an unmodifiable view means later code cannot add or remove
            // entries through this property.
            mDataProgramWorkouts = Collections.unmodifiableList(dataProgramWorkouts)
        } else {
            mDataProgramWorkouts = null
        }
    }

    protected constructor(source: Parcel) {
        workoutDesc = ParcelHelper.readNullableString(source)
        // Read order mirrors writeToParcel: the description first, then the entry list.
        mDataProgramWorkouts = ParcelHelper.readParcelableList<WorkoutLogModel>(source, WorkoutLogModel::class.java.classLoader)?.let { Collections.unmodifiableList(it) }
    }

    /**
     * Instantiate a logged series from the model's values
     *
     * @param mParam
     * the parameter codes of the exercise, optionally two of them separated by "|"
     * @param value
     * The logged value(s), optionally two of them separated by "|"
     * @param notes
     * The additional notes of the workout
     * @return a logged series with the parsed weight, reps, duration and notes
     */
    private fun parseSeries(mParam: String, value: String, notes: String): LoggedSeries {
        val series = LoggedSeries()
        // -1 and null mark values that were not parsed, so the checks before returning leave those
        // series fields untouched.
        var mTime: Int = -1
        var mWeight: Double? = null
        var mRep: Int = -1

        var mParamName = ""
        // The code before "|" picks which field the first value piece fills, and the code after it
        // picks the field for the second; for example "1|2" gives name "1" and unit "2".
        val mParamUnit = if (mParam.contains("|")) {
            val pieces = mParam.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }
            if (pieces.size > 1) {
                mParamName = pieces[0]
                pieces[1]
            } else {
                ""
            }
        } else {
            mParamName = mParam
            ""
        }

        // Trailing empty pieces are dropped, so "60|" yields one piece and falls back to parsing
        // the whole string, which then fails the number parse.
        val valueUnit = if (value.contains("|")) {
            val pieces = value.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (pieces.size > 1) {
                pieces
            } else {
                emptyArray<String>()
            }
        } else {
            emptyArray<String>()
        }

        try {
            // Example: params "1|2" with values "60|10" sets weight 60.0 from the first piece and
            // reps 10 from the second.
            if (valueUnit.isNotEmpty()) {
                //Set these values
                if (mParamName.equals("1", ignoreCase = true)) {
                    mWeight = valueUnit[0].toDouble()
                } else if (mParamName.equals("2", ignoreCase = true)) {
                    mRep = valueUnit[0].toInt()
                } else if (mParamName.equals("8", ignoreCase = true)) {
                    mTime = jsonTimeParser(valueUnit[0])
                }
                //Override values
                if (mParamUnit.equals("1", ignoreCase = true)) {
                    mWeight = valueUnit[1].toDouble()
                } else if (mParamUnit.equals("2", ignoreCase = true)) {
                    mRep = valueUnit[1].toInt()
                } else if (mParamUnit.equals("8", ignoreCase = true)) {
                    mTime = jsonTimeParser(valueUnit[1])
                }
            } else {
                if (mParamName.equals("1", ignoreCase = true)) {
                    mWeight = value.toDouble()
                } else if (mParamName.equals("2", ignoreCase = true)) {
                    mRep = value.toInt()
                } else if (mParamName.equals("8", ignoreCase = true)) {
                    mTime = jsonTimeParser(value)
                }
            }
        } catch (e: NumberFormatException) {
            Log.e(TAG, "Failed to parse workout", e)
        }

        if (mTime > -1) {
            series.duration = mTime
        }
        if (mWeight != null) {
            series.weight = mWeight
        }
        if (mRep > -1) {
            series.reps = mRep
        }
        // Empty notes are left unset on the series.
        if ((notes.length) > 0) {
            series.notes = notes
        }
        return series
    }

    /**
     * Parse in the time for the series. this one is special, we can have a time or decimal value, so we do
     * corrections for that as well.
     *
     * @param jsonTimeValue
     * The value to parse in
     * @return The parsed time
     */
    private fun jsonTimeParser(jsonTimeValue: String): Int {
        // The integer part is multiplied by 60, and the fraction is scaled by 60 and rounded:
        // "1.5" gives 60 + 30 = 90, and "0.25" gives 15. A non-numeric string throws
        // NumberFormatException, which parseSeries catches.
        var hours = jsonTimeValue.toDouble()
        val i = hours.toInt()
        hours -= i
        return i * 60 + Math.round(60 * hours).toInt()
    }

    /**
     * Parses the legacy workout format. Parameter codes used here:
     * 1 = weight, 2 = reps, 8 = time
     *
     * @return a list of all logged exercises
     */
    fun parseLegacyData(): ArrayList<LoggedExerciseAccess> {
        // Needs exercise logs to be set, and a null list throws here. Sorting a copy leaves the
        // read-only property in its original order.
        var currentGroup = mDataProgramWorkouts!!.toCollection(ArrayList())
        // Sorting by key, ignoring case, places all entries of one exercise next to each other,
        // which the change detection below relies on. Custom exercises are keyed by exercise_uuid
        // and all others by exerciseId.
        currentGroup.sortWith(Comparator { model, model1 -> (if (model.exerciseType.equals("Custom", ignoreCase = true)) model.exercise_uuid else model.exerciseId).compareTo(if (model1.exerciseType.equals("Custom", ignoreCase = true)) model1.exercise_uuid else model1.exerciseId, ignoreCase = true) })

        var previousWorkout = "-1"
        val legacyWorkouts = ArrayList<LoggedExerciseAccess>()
        var exerciseAccess: LoggedExerciseAccess? = null
        var loggedSeries: ArrayList<LoggedSeries>? = null

        for (program in currentGroup) {
            val currentId = if (program.exerciseType?.equals("Custom", ignoreCase = true) == true) program.exercise_uuid else program.exerciseId
            // A change of key closes the current exercise: its series are sorted newest timestamp
            // first and it is added to the result. A new exercise is then started from this
            // entry's id, type, remote id, name and timestamp.
            if (!previousWorkout.equals(currentId, ignoreCase = true)) {
                //We have a different workout. we first need to wrap the old one up, add it to the list, and then instantiate a new
                //instance
                if (exerciseAccess != null) {
                    var seriesList = ArrayList<LoggedSeries>(loggedSeries!!)
                    seriesList = seriesList.apply { sortWith(Comparator { series, series1 -> series1.timestamp.compareTo(series.timestamp) }) }
                    exerciseAccess.addAllSeries(seriesList)
                    legacyWorkouts.add(exerciseAccess)
                }
                exerciseAccess = LoggedExercise()
                exerciseAccess.id = program.exerciseId
                exerciseAccess.exerciseType = program.exerciseType
                exerciseAccess.exercise_remoteid = program.remoteId
                exerciseAccess.name = program.name
                exerciseAccess.logTimeStamp = program.exerciseTimestamp
                //Make a new list
                loggedSeries = ArrayList()
            }
            // Each entry becomes one series stamped with the entry's own timestamp.
            val series = parseSeries(program.params, program.values, program.notes)
            series.timestamp = program.exerciseTimestamp
            //Next parse and add the series
            loggedSeries!!.add(series)
            previousWorkout = currentId
        }

        //We added all the workouts add the last one as well.
        if (exerciseAccess != null) {
            if (loggedSeries != null) {
                exerciseAccess.addAllSeries(loggedSeries)
            }
            if (!legacyWorkouts.contains(exerciseAccess)) {
                legacyWorkouts.add(exerciseAccess)
            }
        }

        return legacyWorkouts
    }

    /**
     * Field order here must match the Parcel constructor.
     */
    override fun writeToParcel(destination: Parcel, flags: Int) {
        ParcelHelper.writeNullable(destination, workoutDesc)
        ParcelHelper.writeParcelableList(destination, mDataProgramWorkouts, flags)
    }

    companion object {
        const val TAG = "ExerciseListModel"
        @JvmField
        val CREATOR: Parcelable.Creator<ExerciseListModel> = object : Parcelable.Creator<ExerciseListModel> {
            override fun createFromParcel(source: Parcel): ExerciseListModel {
                return ExerciseListModel(source)
            }

            override fun newArray(size: Int): Array<ExerciseListModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
