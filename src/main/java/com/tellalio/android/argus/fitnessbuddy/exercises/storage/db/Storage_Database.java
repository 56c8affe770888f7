/*
 * Registers every table adapter of the Storage database with DBFlow's holder and reports the
 * database's name and version from Storage. FlowManager.getModelAdapter and SQLite queries, as
 * used by the DAOs, resolve model classes through this registration.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.tellalio.android.argus.workouts.workout_details.model.WorkoutDetailsDataModel_Table;

/**
 * Generated in the style of the DBFlow processor: the definition of the {@link Storage} database
 * and its tables.
 */
public final class Storage_Database extends DatabaseDefinition {
  public Storage_Database(DatabaseHolder holder) {
    addModelAdapter(new Exercise_Table(this), holder);
    addModelAdapter(new Category_Table(this), holder);
    addModelAdapter(new Equipment_Table(this), holder);
    addModelAdapter(new Muscle_Table(this), holder);
    addModelAdapter(new Category_Exercise_Table(this), holder);
    addModelAdapter(new Equipment_Exercise_Table(this), holder);
    addModelAdapter(new Muscle_Exercise_Table(this), holder);
    addModelAdapter(new CustomDBExercise_Table(this), holder);
    addModelAdapter(new LoggedExercise_Table(this), holder);
    addModelAdapter(new LoggedSeries_Table(this), holder);
    addModelAdapter(new LoggedSet_Table(this), holder);
    addModelAdapter(new LoggedWorkout_Table(this), holder);
    addModelAdapter(new LoggedSet_LoggedSeries_Table(this), holder);
    addModelAdapter(new LoggedWorkout_LoggedSet_Table(this), holder);
    // WorkoutDetailsDataModel comes from another package, yet its table is created in this same
    // database.
    addModelAdapter(new WorkoutDetailsDataModel_Table(this), holder);
  }

  @Override
  public final Class<?> getAssociatedDatabaseClassFile() {
    return Storage.class;
  }

  @Override
  public final String getDatabaseName() {
    return Storage.NAME;
  }

  /**
   * Every creation query uses IF NOT EXISTS, so a schema change reaches existing databases only
   * through a version change and whatever DBFlow runs for it.
   */
  @Override
  public final int getDatabaseVersion() {
    return Storage.VERSION;
  }
}
