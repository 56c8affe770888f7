/*
 * Maps one exercise row to a DBFlow table, exposes its JSON-encoded description and parameter
 * lists, and lazily loads its equipment and secondary muscles. Helpers derive a video-model name
 * and video eligibility from the exclude, WHT and time-code flags. Equipment and muscles come from
 * their DAOs keyed by id, so id must be set before those selectors are called. Exercises sort by
 * name and expose their id through ExerciseAccess.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db

import com.tellalio.android.argus.fitnessbuddy.exercises.ExerciseAccess
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.EquipmentExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.MuscleExerciseDAO
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raizlabs.android.dbflow.annotation.Column
import com.raizlabs.android.dbflow.annotation.PrimaryKey
import com.raizlabs.android.dbflow.annotation.Table

@Table(
    database = ArgusRoomDatabase::class,
    allFields = true,
    orderedCursorLookUp = true)
class Exercise : Comparable<Exercise>, ExerciseAccess {

	var displayName: String = "display_name"

    /**
     * Parses descriptionJson with Gson as a JSON array of strings, e.g. ["Stand","Lift"] gives a
     * two-item list; nothing is cached, so each call parses again.
     */
    fun descriptionAsList(): MutableList<String> {
        val listType = object : TypeToken<MutableList<String>>() {}.type

        val gson = Gson()
        return gson.fromJson(descriptionJson, listType)
    }

    fun getParamsAsList(): MutableList<String> {
        val listType = object : TypeToken<MutableList<String>>() {}.type

        val gson = Gson()
        return gson.fromJson(paramsJson, listType)
    }

    /**
     * Loads the equipment of this exercise from the database once and caches it.
     */
    fun selectEquipmentCategories(): MutableList<Equipment>{
        // An empty cache counts as not loaded, so an exercise with no equipment rows queries the
        // DAO again on every call.
        if (equipmentCategoriesCache.isEmpty()) {
            equipmentCategoriesCache = EquipmentExerciseDAO.Default().selectEquipment(id).toMutableList()
        }
        return equipmentCategoriesCache
    }

    /**
     * Loads the other muscles of this exercise from the database once and caches them.
     */
    fun selectOtherMuscles(): MutableList<Muscle>{
        // As with equipment, an exercise with no linked muscles hits the DAO on each call.
        if (otherMusclesCache.isEmpty()) {
            otherMusclesCache = MuscleExerciseDAO.Default().selectMuscles(id).toMutableList()
        }
        return otherMusclesCache
    }

    fun getNameWithModelSuffix(): String {
        // The suffix applies only to main-excluded exercises that are not WHT: name "Squat" with
        // isMainExclude true and isWht false gives "Squat_ASN", with isWht true it stays "Squat",
        // and with isMainExclude false the name is returned unchanged whatever isWht is.
        val suffix = if (!isWht) "_ASN" else ""
        return if (isMainExclude) "${name}${suffix}" else name
    }

    fun isPlanVideoExercise(): Boolean {
        // True only for main-excluded exercises with at least one non-empty time code; a null or
        // empty WHT code still passes if the ASN code is set.
        if (isMainExclude && (!whtTimeCode.isNullOrEmpty() || !asnTimeCode.isNullOrEmpty())) {
            return true
        }

        return false
    }
    ////////////////////////////////////////////////////////////////////////////////
    // PROPERTIES
    ////////////////////////////////////////////////////////////////////////////////

    @PrimaryKey(autoincrement = false)
    var id: Long = 0

    /**
     * Stored in the column named value rather than name.
     */
    @Column(name = "value")
    override lateinit var name: String

    var descriptionJson: String? = null

    var paramsJson: String? = null

    var isPremium: Boolean = false

    var isMainExclude: Boolean = false

    var difficulty: String? = null

    @Column(name = "body_part")
    var primaryCategory: String? = null

    @Column(name = "primary_muscle")
    var primaryMuscle: String? = null

    override var isFavourite: Boolean = false

    var lastLogTimestamp: Long = 0

    var logCount: Int = 0

    var isWht: Boolean = false

    var isAsn: Boolean = false

    var whtTimeCode: String? = null

    var asnTimeCode: String? = null

    var isOldVideo: Boolean = false

    var isVideo: Boolean = false

    ////////////////////////////////////////////////////////////////////////////////

	private var otherMusclesCache = mutableListOf<Muscle>()

	private var equipmentCategoriesCache = mutableListOf<Equipment>()

	//--------------------------------------------------------------------------
	// Comparable
	//--------------------------------------------------------------------------

    override fun compareTo(other: Exercise): Int {
        // Plain String ordering is case-sensitive, so "Zottman Curl" sorts before "bench press".
        return name.compareTo(other.name)
    }

    //--------------------------------------------------------------------------
    // ExerciseAccess
    //--------------------------------------------------------------------------

    override fun id() = id
    override fun remoteId(): String = ""
    //--------------------------------------------------------------------------
    // Other
    //--------------------------------------------------------------------------

	override fun toString(): String {
		return "Exercise(name='$name')"
	}

}
