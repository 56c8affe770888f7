/*
 * Holds one exercise record mapped by Jackson from JSON, mostly as raw strings and string lists
 * under their JSON key names. Its steps property turns the description lines into DataExerciseStep
 * objects. Each step pairs a line with an image file name built from the exercise name and a
 * letter suffix. A CREATOR lets the platform rebuild the object through the Parcel constructor.
 */
package com.tellalio.android.argus.fitnessbuddy.exercise_details.model

import android.os.Parcel
import android.os.Parcelable
import com.tellalio.android.argus.api.model.AbstractAPIObject
import com.tellalio.android.argus.workoutplan.data.programs.DataExerciseStep
import com.fasterxml.jackson.annotation.JsonProperty

class ExerciseDataModel : AbstractAPIObject {

    @JsonProperty("ACL_bad")
    var ACL_bad: String? = null
    @JsonProperty("ACL_good")
    var ACL_good: String? = null
    @JsonProperty("Achilles_bad")
    var Achilles_bad: String? = null
    @JsonProperty("Achilles_good")
    var Achilles_good: String? = null
    @JsonProperty("DNA")
    var DNA: String? = null
    @JsonProperty("DNA_bad")
    var DNA_bad: String? = null
    @JsonProperty("DNA_good")
    var DNA_good: String? = null
    @JsonProperty("arthritis_bad")
    var arthritis_bad: String? = null
    @JsonProperty("arthritis_good")
    var arthritis_good: String? = null
    @JsonProperty("difficulty")
    var difficulty: String? = null
    /**
     * The JSON key equipmentCategories is read into equipmentName; name and description below are
     * likewise read into exerciseName and exerciseDesc.
     */
    @JsonProperty("equipmentCategories")
    var equipmentName: ArrayList<String>? = null
    @JsonProperty("exercise_pair")
    var exercise_pair: String? = null
    @JsonProperty("id")
    var id: String? = null
    @JsonProperty("if_exercise")
    var if_exercise: String? = null
    @JsonProperty("if_video_preload")
    var if_video_preload: String? = null
    @JsonProperty("instantabs_exercise")
    var instantabs_exercise: ArrayList<String>? = null
    @JsonProperty("instantabutt_exercise")
    var instantabutt_exercise: ArrayList<String>? = null
    @JsonProperty("old_video")
    var old_video: String? = null
    @JsonProperty("otherCategories")
    var otherCategories: ArrayList<String>? = null
    @JsonProperty("otherMuscles")
    var otherMuscles: ArrayList<String>? = null
    @JsonProperty("params")
    var params: ArrayList<String>? = null
    @JsonProperty("primaryMuscle")
    var primaryMuscle: String? = null
    @JsonProperty("pro")
    var pro: String? = null
    @JsonProperty("stress_fracture_bad")
    var stress_fracture_bad: String? = null
    @JsonProperty("stress_fracture_good")
    var stress_fracture_good: String? = null
    @JsonProperty("synonyms")
    var synonyms: ArrayList<String>? = null
    @JsonProperty("trainingPrograms")
    var trainingPrograms: ArrayList<String>? = null
    @JsonProperty("unilateral")
    var unilateral: String? = null
    @JsonProperty("video")
    var video: String? = null
    @JsonProperty("workoutGoals")
    var workoutGoals: ArrayList<String>? = null
    @JsonProperty("name")
    var exerciseName: String? = null
    @JsonProperty("description")
    var exerciseDesc: ArrayList<String>? = null


    /**
     * No-arg constructor for Jackson. The empty name and description stay in place when the JSON
     * omits those keys, and steps relies on exerciseDesc being non-null.
     */
    constructor() : super() {
        exerciseName = ""
        exerciseDesc = ArrayList<String>()
    }

    /**
     * Rebuilt on every read, so each access returns a new list. It always holds at least one step,
     * because both branches add one.
     */
    val steps: ArrayList<DataExerciseStep>
        get() {
            // Int.toChar maps 97 to 'a', and i rises by one per line. For exercise "squat" with
            // two lines, the images are "squat-a.jpg" and "squat-b.jpg".
            var i = 97
            var _step: DataExerciseStep
            val _steps = ArrayList<DataExerciseStep>()
            if (exerciseDesc!!.size > 0) {

                for (j in exerciseDesc!!.indices) {
                    _step = DataExerciseStep()
                    // Step numbers here are the zero-based index of the description line.
                    _step.step = j
                    _step.description = exerciseDesc!![j]
                    _step.imageName = exerciseName + "-" + ASCIIToChar(i) + ".jpg"
                    i++
                    _steps.add(_step)
                }
            } else {
                // With no description lines, a single step numbered 1 is added, with empty text
                // and the same "-a" image the first step would get.
                _step = DataExerciseStep()
                _step.step = 1
                _step.description = ""
                _step.imageName = exerciseName + "-a.jpg"
                _steps.add(_step)

            }
            return _steps
        }

    fun ASCIIToChar(ascii: Int): Char {
        return ascii.toChar()
    }

    /** Parcelable methods ******************************************/

    override fun writeToParcel(parcel: Parcel, flags: Int) {

    }

    protected constructor(source: Parcel) : super() {}

    companion object {


        /**
         * Used by the platform to unparcel instances. createFromParcel builds one through the
         * protected Parcel constructor, and newArray returns an all-null array of the given size.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ExerciseDataModel> = object : Parcelable.Creator<ExerciseDataModel> {
            override fun createFromParcel(source: Parcel): ExerciseDataModel {
                return ExerciseDataModel(source)
            }

            override fun newArray(size: Int): Array<ExerciseDataModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
