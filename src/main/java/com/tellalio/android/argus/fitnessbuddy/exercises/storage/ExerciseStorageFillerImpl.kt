/*
 * Rebuilds the stored exercise catalogue from one parsed ExercisesJson. It turns the JSON maps and
 * exercise items into Category, Muscle, Equipment and Exercise rows. It then builds the three link
 * tables by matching each exercise's name lists against those rows. Finally it clears and refills
 * every table inside one transacted block. All mapping runs before the database is touched, so no
 * clear or insert starts until every object has been built. Exercise rows go through the injected
 * ExercisesDataSource, while the other tables use DAOs the class creates for itself.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage

import com.tellalio.android.argus.dataSource.ExercisesDataSource
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.BooleanValueConverter
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Category_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Equipment_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Muscle_Exercise
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.transacted
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CategoryDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.CategoryExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.EquipmentDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.EquipmentExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.MuscleDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.dao.MuscleExerciseDAO
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.json.ExerciseJson
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.json.ExercisesJson
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raizlabs.android.dbflow.config.FlowManager

class ExerciseStorageFillerImpl(
    val exercisesDataSource: ExercisesDataSource
) : ExerciseStorageFiller {

    /**
     * Default DAO instances are created once per filler and used by fill() to clear and repopulate
     * the lookup and link tables.
     */
    private val equipmentDAO = EquipmentDAO.Default()
    private val muscleDAO = MuscleDAO.Default()
    private val categoryDAO = CategoryDAO.Default()
    private val muscleExerciseDAO = MuscleExerciseDAO.Default()
    private val equipmentExerciseDAO = EquipmentExerciseDAO.Default()
    private val categoryExerciseDAO = CategoryExerciseDAO.Default()

    /**
     * Entity rows are built before the link mappers run, so the links reuse those same objects,
     * and the returned exercises keep the order of exercisesJson.exercises.
     */
    override fun fill(exercisesJson: ExercisesJson): List<Exercise> {
        val muscles = mapMuscles(exercisesJson.muscles)
        val equipment = mapEquipment(exercisesJson.equipment)
        val exercises = mapExercises(exercisesJson)
        val categories = mapCategories(exercisesJson)
        val muscleExercises = mapMuscleExercises(exercises, muscles)
        val equipmentExercises = mapEquipmentExercise(exercises, equipment)
        val categoryExercises = mapCategoryExercise(exercises, categories)

        val writableDatabase = FlowManager.getWritableDatabase(Storage::class.java)
        // Every table is cleared before its insert, so what is stored afterwards comes only from
        // this JSON. Entity tables are written before the link tables whose rows point at those
        // same objects.
        writableDatabase.transacted {
            categoryDAO.clear()
            categoryDAO.insertAll(categories)

            muscleDAO.clear()
            muscleDAO.insertAll(muscles)

            equipmentDAO.clear()
            equipmentDAO.insertAll(equipment)

            // Exercises are replaced through the data source rather than a DAO; values come out in
            // the LinkedHashMap's JSON order.
            exercisesDataSource.removeAll()
            exercisesDataSource.insertAll(exercises.values.toList())

            muscleExerciseDAO.clear()
            muscleExerciseDAO.insertAll(muscleExercises)

            equipmentExerciseDAO.clear()
            equipmentExerciseDAO.insertAll(equipmentExercises)

            categoryExerciseDAO.clear()
            categoryExerciseDAO.insertAll(categoryExercises)
        }

        // A new list copied from the map values, in JSON order.
        return ArrayList(exercises.values)
    }

    /**
     * Makes one Equipment_Exercise per (exercise, matching equipment) pair, and flatten joins the
     * per-exercise lists. For example, an exercise naming two equipment values that each match one
     * row yields two links, and an exercise with no matches yields none.
     */
    private fun mapEquipmentExercise(exercises: LinkedHashMap<ExerciseJson, Exercise>, mappedEquipment: List<Equipment>): List<Equipment_Exercise> = exercises.entries.map { pair ->
        mapEquipment(mappedEquipment, pair.key.equipmentCategories).map { equipment ->
            Equipment_Exercise().also {
                it.equipment = equipment
                it.exercise = pair.value
            }
        }
    }.flatten()

    /**
     * Follows the equipment link pattern but uses otherCategories; primaryCategory stays a plain
     * field on Exercise and gets no link row here.
     */
    private fun mapCategoryExercise(exercises: LinkedHashMap<ExerciseJson, Exercise>, mappedCategories: List<Category>): List<Category_Exercise> = exercises.entries.map { pair ->
        mapCategories(mappedCategories, pair.key.otherCategories).map { category ->
            Category_Exercise().also {
                it.category = category
                it.exercise = pair.value
            }
        }
    }.flatten()

    /**
     * Links come only from otherMuscles; primaryMuscle stays a plain field on Exercise.
     */
    private fun mapMuscleExercises(exercises: LinkedHashMap<ExerciseJson, Exercise>, mappedMuscles: List<Muscle>): List<Muscle_Exercise> = exercises.entries.map { pair ->
        mapMuscles(mappedMuscles, pair.key.otherMuscles).map { muscle ->
            Muscle_Exercise().also {
                it.muscle = muscle
                it.exercise = pair.value
            }
        }
    }.flatten()

    /**
     * The ExerciseJson items themselves are the keys, so the link mappers can read each item's
     * name lists next to its built Exercise. The LinkedHashMap keeps JSON order, and an item equal
     * to an earlier key overwrites that entry's value without moving it.
     */
    private fun mapExercises(exercisesJson: ExercisesJson): LinkedHashMap<ExerciseJson, Exercise> {
        // params is serialized with the same list-of-strings type as description.
        val descriptionType = object : TypeToken<ArrayList<String>>() {}.type
        val gson = Gson()
        val converter = BooleanValueConverter()
        return exercisesJson.exercises.associateByTo(LinkedHashMap(), {it}, { item ->
            Exercise().also {
                // with(converter) lets each string flag from the JSON go through
                // convertDBStringToBoolean.
                with(converter) {
                    it.id = item.id
                    it.name = item.name
                    it.primaryCategory = item.primaryCategory
                    it.difficulty = item.difficulty
                    it.descriptionJson = gson.toJson(item.description, descriptionType)
                    it.paramsJson = gson.toJson(item.params, descriptionType)
                    it.isVideo = this.convertDBStringToBoolean(item.video)
                    it.isOldVideo = this.convertDBStringToBoolean(item.oldVideo)
                    it.primaryMuscle = item.primaryMuscle
                    it.isPremium = this.convertDBStringToBoolean(item.pro)
                    it.isAsn = this.convertDBStringToBoolean(item.asn)
                    it.isWht = this.convertDBStringToBoolean(item.wht)
                    it.isMainExclude = this.convertDBStringToBoolean(item.mainExclude)
                    // exercises without a display name get a placeholder name
                    it.displayName = item.displayName ?: "missing_name"
                    it.whtTimeCode = item.whtTimeCode
                    it.asnTimeCode = item.asnTimeCode
                }
            }
        })
    }

    /**
     * Resolves names to stored rows by comparing against value, not key, in the order of
     * otherCategories. For example, names ["a","b"] against rows whose values are a, a and c give
     * both a rows and nothing for b. A repeated name repeats its matches.
     */
    private fun mapCategories(dbCategories: List<Category>, otherCategories: List<String>): List<Category> {
        return otherCategories.map { dbCategory ->
            dbCategories.filter { it.value == dbCategory }
        }.flatten()
    }

    /**
     * Builds one Category per map entry, copying the entry's key and value in the map's iteration
     * order.
     */
    private fun mapCategories(exercisesJson: ExercisesJson): List<Category> {
        return exercisesJson.categories.entries.map {
            Category().apply {
                key = it.key
                value = it.value
            }
        }
    }

    /**
     * Matches equipment names against value, like the category lookup; names with no matching row
     * add nothing.
     */
    private fun mapEquipment(dbEquipment: List<Equipment>, equipmentCategories: List<String>): List<Equipment> {
        return equipmentCategories.map { equipmentCategory ->
            dbEquipment.filter { it.value == equipmentCategory }
        }.flatten()
    }

    /**
     * Converts the JSON equipment map entry by entry, keeping each key/value pair as given.
     */
    private fun mapEquipment(equipment: LinkedHashMap<String, String>): List<Equipment> {
        return equipment.entries.map { dbEquipment ->
            Equipment().apply {
                key = dbEquipment.key
                value = dbEquipment.value
            }
        }
    }

    /**
     * Looks up muscle rows by value; the result order follows otherMuscles.
     */
    private fun mapMuscles(dbMuscles: List<Muscle>, otherMuscles: List<String>): List<Muscle> {
        return otherMuscles.map { secondaryMuscle ->
            dbMuscles.filter { it.value == secondaryMuscle }
        }.flatten()
    }

    private fun mapMuscles(muscles: LinkedHashMap<String, String>): List<Muscle> {
        return muscles.entries.map { dbMuscle ->
            Muscle().apply {
                key = dbMuscle.key
                value = dbMuscle.value
            }
        }
    }
}
