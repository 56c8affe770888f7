/*
 * Stores custom workouts in a local DBFlow table and reads them back. A workout's exercise list is
 * not a table column. Every write path therefore first encodes workoutExercises into
 * exerciseAsJson with Gson, and every read path decodes it back. A row whose created value is null
 * counts as unsynced. saveWorkouts replaces all rows that have created set with a new list inside
 * one transaction, and unsynced rows are left in place.
 */
package com.tellalio.android.argus.customworkouts.repository

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage
import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.transacted
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel_Table
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutExercisesDataModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.Operator
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper
import java.lang.reflect.Type

class CustomWorkoutsRepositoryImpl : CustomWorkoutsRepository {

    private val gson = Gson()
    /**
     * This writable handle to the Storage database is used only to run the body of saveWorkouts as
     * one transaction.
     */
    private val db: DatabaseWrapper = FlowManager.getWritableDatabase(Storage::class.java)

    /**
     * Matches on localId. When no row matches, querySingle yields null, and null is returned
     * without any JSON restoring.
     */
    override fun getWorkoutById(id: Long): WorkoutDetailsDataModel? {

        val workout = SQLite.select()
                .from(WorkoutDetailsDataModel::class.java)
                .where(WorkoutDetailsDataModel_Table.localId.eq(id))
                .querySingle()
        workout?.let {
            restoreJsonedExercises(listOf(it))
        }

        return workout
    }

    /**
     * Works the same way as getWorkoutById, but matches on remoteId instead of localId.
     */
    override fun getWorkoutByRemoteId(remoteId: String): WorkoutDetailsDataModel? {
        val workout = SQLite.select()
                .from(WorkoutDetailsDataModel::class.java)
                .where(WorkoutDetailsDataModel_Table.remoteId.eq(remoteId))
                .querySingle()
        workout?.let {
            restoreJsonedExercises(listOf(it))
        }
        return workout
    }

    /**
     * A row counts as unsynced when created is null and isDeleted is false.
     */
    override fun getUnsyncedWorkouts(): List<WorkoutDetailsDataModel> {
        val workouts = SQLite.select()
                .from(WorkoutDetailsDataModel::class.java)
                .where(WorkoutDetailsDataModel_Table.created.isNull())
                .and(WorkoutDetailsDataModel_Table.isDeleted.eq(false))
                .queryList()
        restoreJsonedExercises(workouts)
        return workouts
    }

    /**
     * The exercises must be encoded before the insert, since only exerciseAsJson is stored.
     * Returns the row id that the adapter's insert reports.
     */
    override fun createWorkout(workout: WorkoutDetailsDataModel): Long {
        saveExerciseAsJson(workout)
        val workoutAdapter = FlowManager.getModelAdapter<WorkoutDetailsDataModel>(WorkoutDetailsDataModel::class.java)
        return workoutAdapter.insert(workout)
    }

    /**
     * Returns every row not flagged isDeleted, whether synced or unsynced.
     */
    override fun getWorkouts(): List<WorkoutDetailsDataModel> {
        val ret = SQLite.select().from(WorkoutDetailsDataModel::class.java)
                .where(WorkoutDetailsDataModel_Table.isDeleted.eq(false))
                .queryList()
        restoreJsonedExercises(ret)
        return ret
    }

    private fun restoreJsonedExercises(list: List<WorkoutDetailsDataModel>){
        //We need to restore workoutExercise, which is not part of database table
        //For this we use json that was saved on workout creation and
        //restore it back inside workoutExercise when needed.
        //A TypeToken is needed to keep the generic list type for gson.
        val workoutExercisesJsonType: Type = object : TypeToken<List<WorkoutExercisesDataModel>>() {}.type
        for(w in list){
            // A workout saved with no exercises has a null exerciseAsJson, so its workoutExercises
            // stays as the model left it.
            if(w.exerciseAsJson != null) {
                w.workoutExercises = gson.fromJson(w.exerciseAsJson, workoutExercisesJsonType)
            }
        }
    }

    override fun saveWorkouts(workouts: List<WorkoutDetailsDataModel>): List<WorkoutDetailsDataModel> {
        // The JSON has to be built before insertAll runs, or the stored rows would lose their
        // exercises.
        for(w in workouts)
            saveExerciseAsJson(w)
        // The delete and the insert run together in one transaction, so the synced rows are
        // replaced as a single unit.
        db.transacted {
            deleteAllSynced()
            FlowManager.getModelAdapter<WorkoutDetailsDataModel>(WorkoutDetailsDataModel::class.java).insertAll(workouts)
        }
        return workouts
    }

    /**
     * When workoutExercises is null, this does nothing, and any earlier exerciseAsJson is kept.
     */
    private fun saveExerciseAsJson(workout: WorkoutDetailsDataModel){
        workout.workoutExercises?.let {
            workout.exerciseAsJson = gson.toJson(it)
        }
    }

    private fun deleteAllSynced(){
        try{
            // Deletes every row whose created column is not null, which covers all synced rows,
            // whether or not they are marked isDeleted.
            Delete.table(WorkoutDetailsDataModel::class.java,
                    Operator.op<Long>(WorkoutDetailsDataModel_Table.created.nameAlias).isNotNull())
        }catch (e: Exception){
            e.printStackTrace();
        }

    }

    /**
     * This removes the row outright through the adapter, unlike the isDeleted flag that the
     * queries filter on. Returns the adapter's boolean result.
     */
    override fun deleteWorkout(workout: WorkoutDetailsDataModel): Boolean {

        val modelAdapter = FlowManager.getModelAdapter<WorkoutDetailsDataModel>(WorkoutDetailsDataModel::class.java)
        return modelAdapter.delete(workout)

    }

    /**
     * Re-encodes the exercises so the updated row stores the current list. Returns the same
     * instance that was passed in.
     */
    override fun editWorkout(workout: WorkoutDetailsDataModel): WorkoutDetailsDataModel {
        saveExerciseAsJson(workout)
        val modelAdapter = FlowManager.getModelAdapter<WorkoutDetailsDataModel>(WorkoutDetailsDataModel::class.java)
        modelAdapter.update(workout)
        return workout
    }
}
