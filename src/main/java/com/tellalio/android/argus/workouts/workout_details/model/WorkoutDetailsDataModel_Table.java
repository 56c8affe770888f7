/*
 * Maps WorkoutDetailsDataModel to and from its table for DBFlow. The static properties name each
 * column for building queries. bindToContentValues turns a model into ContentValues for inserts
 * and updates, and loadFromCursor fills a model from a result row. The auto-increment hooks let
 * DBFlow read and set localId. workoutExercises has no column here, so this adapter neither saves
 * nor loads it.
 */
package com.tellalio.android.argus.workouts.workout_details.model;

import android.content.ContentValues;
import android.database.Cursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Generated in the style of the DBFlow processor: the table adapter and column properties of WorkoutDetailsDataModel (the custom workouts).
 */
public final class WorkoutDetailsDataModel_Table extends ModelAdapter<WorkoutDetailsDataModel> {
  /**
   * Column properties for typed queries, such as the localId.eq condition used to find a row by
   * its key. Each name must match its column in the creation query.
   */
  public static final Property<Long> localId = new Property<Long>(WorkoutDetailsDataModel.class, "localId");

  public static final Property<Long> backendId = new Property<Long>(WorkoutDetailsDataModel.class, "backendId");

  public static final Property<String> remoteId = new Property<String>(WorkoutDetailsDataModel.class, "remoteId");

  public static final Property<String> workoutUUID = new Property<String>(WorkoutDetailsDataModel.class, "workoutUUID");

  public static final Property<String> userId = new Property<String>(WorkoutDetailsDataModel.class, "userId");

  public static final Property<String> workoutName = new Property<String>(WorkoutDetailsDataModel.class, "workoutName");

  public static final Property<String> workoutDescription = new Property<String>(WorkoutDetailsDataModel.class, "workoutDescription");

  public static final Property<String> workoutImageUrl = new Property<String>(WorkoutDetailsDataModel.class, "workoutImageUrl");

  public static final Property<String> type = new Property<String>(WorkoutDetailsDataModel.class, "type");

  public static final Property<Integer> version = new Property<Integer>(WorkoutDetailsDataModel.class, "version");

  public static final Property<Integer> minCompatibleVersion = new Property<Integer>(WorkoutDetailsDataModel.class, "minCompatibleVersion");

  public static final Property<String> created = new Property<String>(WorkoutDetailsDataModel.class, "created");

  /**
   * Typed Boolean for queries, while the column itself is an INTEGER holding 1 or 0.
   */
  public static final Property<Boolean> isDeleted = new Property<Boolean>(WorkoutDetailsDataModel.class, "isDeleted");

  public static final Property<String> exerciseAsJson = new Property<String>(WorkoutDetailsDataModel.class, "exerciseAsJson");

  public WorkoutDetailsDataModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<WorkoutDetailsDataModel> getModelClass() {
    return WorkoutDetailsDataModel.class;
  }

  @Override
  public final String getTableName() {
    // Backquoted so the name is used exactly as written in SQL.
    return "`WorkoutDetailsDataModel`";
  }

  @Override
  public final WorkoutDetailsDataModel newInstance() {
    return new WorkoutDetailsDataModel();
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes the statement harmless on a database that already has the table. The
    // autoincrementing localId is the only key, and every other column may hold null.
    return "CREATE TABLE IF NOT EXISTS `WorkoutDetailsDataModel`(`localId` INTEGER PRIMARY KEY AUTOINCREMENT, `backendId` INTEGER, `remoteId` TEXT, `workoutUUID` TEXT, `userId` TEXT, `workoutName` TEXT, `workoutDescription` TEXT, `workoutImageUrl` TEXT, `type` TEXT, `version` INTEGER, `minCompatibleVersion` INTEGER, `created` TEXT, `isDeleted` INTEGER, `exerciseAsJson` TEXT)";
  }

  @Override
  public final void bindToContentValues(ContentValues values, WorkoutDetailsDataModel model) {
    // localId is left out when it is null or not positive, so on insert SQLite picks the next id.
    // For example, a new workout with localId null or 0 is inserted without that key and gets a
    // fresh id, while a workout with localId 7 writes 7, matching its existing row.
    if (model.getLocalId() != null && model.getLocalId() > 0) {
      values.put("localId", model.getLocalId());
    }
    // backendId is a primitive, so an unsynced workout writes 0 rather than null.
    values.put("backendId", model.getBackendId());
    values.put("remoteId", model.getRemoteId());
    values.put("workoutUUID", model.getWorkoutUUID());
    values.put("userId", model.getUserId());
    values.put("workoutName", model.getWorkoutName());
    values.put("workoutDescription", model.getWorkoutDescription());
    values.put("workoutImageUrl", model.getWorkoutImageUrl());
    values.put("type", model.getType());
    values.put("version", model.getVersion());
    values.put("minCompatibleVersion", model.getMinCompatibleVersion());
    values.put("created", model.getCreated());
    // The platform stores the boolean as 1 or 0 in the INTEGER column, and loadFromCursor reads it
    // back by comparing with 1.
    values.put("isDeleted", model.isDeleted());
    values.put("exerciseAsJson", model.getExerciseAsJson());
  }

  @Override
  public final void loadFromCursor(Cursor cursor, WorkoutDetailsDataModel model) {
    // Each column is looked up by name. A column missing from the cursor (index -1) or holding
    // null gives the field its empty value: null for objects, 0 for backendId and false for
    // isDeleted.
    int index_localId = cursor.getColumnIndex("localId");
    if (index_localId != -1 && !cursor.isNull(index_localId)) {
      model.setLocalId(cursor.getLong(index_localId));
    } else {
      model.setLocalId(null);
    }
    int index_backendId = cursor.getColumnIndex("backendId");
    if (index_backendId != -1 && !cursor.isNull(index_backendId)) {
      model.setBackendId(cursor.getLong(index_backendId));
    } else {
      model.setBackendId(0L);
    }
    int index_remoteId = cursor.getColumnIndex("remoteId");
    if (index_remoteId != -1 && !cursor.isNull(index_remoteId)) {
      model.setRemoteId(cursor.getString(index_remoteId));
    } else {
      model.setRemoteId(null);
    }
    int index_workoutUUID = cursor.getColumnIndex("workoutUUID");
    if (index_workoutUUID != -1 && !cursor.isNull(index_workoutUUID)) {
      model.setWorkoutUUID(cursor.getString(index_workoutUUID));
    } else {
      model.setWorkoutUUID(null);
    }
    int index_userId = cursor.getColumnIndex("userId");
    if (index_userId != -1 && !cursor.isNull(index_userId)) {
      model.setUserId(cursor.getString(index_userId));
    } else {
      model.setUserId(null);
    }
    int index_workoutName = cursor.getColumnIndex("workoutName");
    if (index_workoutName != -1 && !cursor.isNull(index_workoutName)) {
      model.setWorkoutName(cursor.getString(index_workoutName));
    } else {
      model.setWorkoutName(null);
    }
    int index_workoutDescription = cursor.getColumnIndex("workoutDescription");
    if (index_workoutDescription != -1 && !cursor.isNull(index_workoutDescription)) {
      model.setWorkoutDescription(cursor.getString(index_workoutDescription));
    } else {
      model.setWorkoutDescription(null);
    }
    int index_workoutImageUrl = cursor.getColumnIndex("workoutImageUrl");
    if (index_workoutImageUrl != -1 && !cursor.isNull(index_workoutImageUrl)) {
      model.setWorkoutImageUrl(cursor.getString(index_workoutImageUrl));
    } else {
      model.setWorkoutImageUrl(null);
    }
    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      model.setType(cursor.getString(index_type));
    } else {
      model.setType(null);
    }
    int index_version = cursor.getColumnIndex("version");
    // getInt reads the stored INTEGER into the boxed version. Unlike backendId, a null column
    // keeps version null rather than 0.
    if (index_version != -1 && !cursor.isNull(index_version)) {
      model.setVersion(cursor.getInt(index_version));
    } else {
      model.setVersion(null);
    }
    int index_minCompatibleVersion = cursor.getColumnIndex("minCompatibleVersion");
    if (index_minCompatibleVersion != -1 && !cursor.isNull(index_minCompatibleVersion)) {
      model.setMinCompatibleVersion(cursor.getInt(index_minCompatibleVersion));
    } else {
      model.setMinCompatibleVersion(null);
    }
    int index_created = cursor.getColumnIndex("created");
    if (index_created != -1 && !cursor.isNull(index_created)) {
      model.setCreated(cursor.getString(index_created));
    } else {
      model.setCreated(null);
    }
    int index_isDeleted = cursor.getColumnIndex("isDeleted");
    if (index_isDeleted != -1 && !cursor.isNull(index_isDeleted)) {
      // Any value other than 1 reads as not deleted; for example, 0 gives false.
      model.setDeleted(cursor.getInt(index_isDeleted) == 1);
    } else {
      model.setDeleted(false);
    }
    int index_exerciseAsJson = cursor.getColumnIndex("exerciseAsJson");
    if (index_exerciseAsJson != -1 && !cursor.isNull(index_exerciseAsJson)) {
      model.setExerciseAsJson(cursor.getString(index_exerciseAsJson));
    } else {
      model.setExerciseAsJson(null);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(WorkoutDetailsDataModel model) {
    // Rows are matched on localId alone, so updates and deletes through this adapter need a model
    // whose localId is set.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(localId.eq(model.getLocalId()));
    return clause;
  }

  @Override
  public final Number getAutoIncrementingId(WorkoutDetailsDataModel model) {
    // Hands DBFlow the model's auto-increment key, which is localId and is null before the first
    // insert.
    return model.getLocalId();
  }

  @Override
  public final void updateAutoIncrement(WorkoutDetailsDataModel model, Number id) {
    // Called with the row id that SQLite returns after an insert, so the saved model then carries
    // its new localId. id must not be null here.
    model.setLocalId(id.longValue());
  }

  @Override
  public final boolean hasAutoIncrement() {
    // True because localId is declared AUTOINCREMENT in the creation query.
    return true;
  }
}
