/*
 * Maps LoggedExercise objects to the `LoggedExercise` table for DBFlow. bindToContentValues writes
 * all thirteen columns for inserts and updates, and loadFromCursor fills a model from one row with
 * a default for each absent or NULL column. getPrimaryConditionClause finds rows by the text `id`
 * column. That key is a string supplied by the model rather than generated by SQLite, because the
 * table has no auto-increment and no auto-increment hooks are overridden. The optional values
 * workoutId, rest and reps are boxed so they can stay null instead of becoming zero.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Generated in the style of the DBFlow processor: the table adapter and column properties of LoggedExercise (the logged exercises).
 */
public final class LoggedExercise_Table extends ModelAdapter<LoggedExercise> {
  public static final Property<String> id = new Property<String>(LoggedExercise.class, "id");

  public static final Property<String> name = new Property<String>(LoggedExercise.class, "name");

  public static final Property<String> exerciseType = new Property<String>(LoggedExercise.class, "exerciseType");

  public static final Property<Integer> type = new Property<Integer>(LoggedExercise.class, "type");

  public static final Property<String> exercise_remoteid = new Property<String>(LoggedExercise.class, "exercise_remoteid");

  public static final Property<String> notes = new Property<String>(LoggedExercise.class, "notes");

  public static final Property<String> imgUrl = new Property<String>(LoggedExercise.class, "imgUrl");

  public static final Property<Long> workoutId = new Property<Long>(LoggedExercise.class, "workoutId");

  public static final Property<Boolean> isCustom = new Property<Boolean>(LoggedExercise.class, "isCustom");

  public static final Property<Long> logTimeStamp = new Property<Long>(LoggedExercise.class, "logTimeStamp");

  public static final Property<Boolean> isLogged = new Property<Boolean>(LoggedExercise.class, "isLogged");

  public static final Property<Long> rest = new Property<Long>(LoggedExercise.class, "rest");

  public static final Property<Integer> reps = new Property<Integer>(LoggedExercise.class, "reps");

  public LoggedExercise_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LoggedExercise> getModelClass() {
    return LoggedExercise.class;
  }

  @Override
  public final String getTableName() {
    return "`LoggedExercise`";
  }

  @Override
  public final LoggedExercise newInstance() {
    return new LoggedExercise();
  }

  @Override
  public final String getCreationQuery() {
    // `id` is a TEXT PRIMARY KEY, so inserting a second row with an id that is already present
    // violates the key. Boolean fields are stored as INTEGER 1 or 0.
    return "CREATE TABLE IF NOT EXISTS `LoggedExercise`(`id` TEXT, `name` TEXT, `exerciseType` TEXT, `type` INTEGER, `exercise_remoteid` TEXT, `notes` TEXT, `imgUrl` TEXT, `workoutId` INTEGER, `isCustom` INTEGER, `logTimeStamp` INTEGER, `isLogged` INTEGER, `rest` INTEGER, `reps` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final void bindToContentValues(ContentValues values, LoggedExercise model) {
    // id is written as the model holds it, even when it is the "0" fallback from loadFromCursor.
    // Saving a model that was read without its id column therefore writes to the row keyed "0".
    values.put("id", model.getId());
    values.put("name", model.getName());
    values.put("exerciseType", model.getExerciseType());
    values.put("type", model.getType());
    values.put("exercise_remoteid", model.getExercise_remoteid());
    values.put("notes", model.getNotes());
    values.put("imgUrl", model.getImgUrl());
    values.put("workoutId", model.getWorkoutId());
    values.put("isCustom", model.isCustom());
    values.put("logTimeStamp", model.getLogTimeStamp());
    values.put("isLogged", model.isLogged());
    values.put("rest", model.getRest());
    values.put("reps", model.getReps());
  }

  @Override
  public final void loadFromCursor(Cursor cursor, LoggedExercise model) {
    // Each column is looked up by name. A -1 from getColumnIndex means the query did not select
    // that column, and it is treated the same as a NULL value.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getString(index_id));
    } else {
      // The fallback id is the string "0", not null, so the key used by getPrimaryConditionClause
      // is never null after a load.
      model.setId("0");
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
      model.setName("");
    }
    int index_exerciseType = cursor.getColumnIndex("exerciseType");
    if (index_exerciseType != -1 && !cursor.isNull(index_exerciseType)) {
      model.setExerciseType(cursor.getString(index_exerciseType));
    } else {
      // exerciseType and notes fall back to empty text, while exercise_remoteid and imgUrl fall
      // back to null. Callers therefore need different emptiness checks for the two groups.
      model.setExerciseType("");
    }
    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      model.setType(cursor.getInt(index_type));
    } else {
      model.setType(0);
    }
    int index_exercise_remoteid = cursor.getColumnIndex("exercise_remoteid");
    if (index_exercise_remoteid != -1 && !cursor.isNull(index_exercise_remoteid)) {
      model.setExercise_remoteid(cursor.getString(index_exercise_remoteid));
    } else {
      model.setExercise_remoteid(null);
    }
    int index_notes = cursor.getColumnIndex("notes");
    if (index_notes != -1 && !cursor.isNull(index_notes)) {
      model.setNotes(cursor.getString(index_notes));
    } else {
      model.setNotes("");
    }
    int index_imgUrl = cursor.getColumnIndex("imgUrl");
    if (index_imgUrl != -1 && !cursor.isNull(index_imgUrl)) {
      model.setImgUrl(cursor.getString(index_imgUrl));
    } else {
      model.setImgUrl(null);
    }
    int index_workoutId = cursor.getColumnIndex("workoutId");
    if (index_workoutId != -1 && !cursor.isNull(index_workoutId)) {
      model.setWorkoutId(cursor.getLong(index_workoutId));
    } else {
      // An absent workoutId, rest or reps stays null, so it can be told apart from a stored 0.
      // logTimeStamp, by contrast, defaults to 0L.
      model.setWorkoutId(null);
    }
    int index_isCustom = cursor.getColumnIndex("isCustom");
    if (index_isCustom != -1 && !cursor.isNull(index_isCustom)) {
      // Only 1 reads as true; any other integer, including 2, loads as false.
      model.setCustom(cursor.getInt(index_isCustom) == 1);
    } else {
      model.setCustom(false);
    }
    int index_logTimeStamp = cursor.getColumnIndex("logTimeStamp");
    if (index_logTimeStamp != -1 && !cursor.isNull(index_logTimeStamp)) {
      model.setLogTimeStamp(cursor.getLong(index_logTimeStamp));
    } else {
      model.setLogTimeStamp(0L);
    }
    int index_isLogged = cursor.getColumnIndex("isLogged");
    if (index_isLogged != -1 && !cursor.isNull(index_isLogged)) {
      model.setLogged(cursor.getInt(index_isLogged) == 1);
    } else {
      model.setLogged(false);
    }
    int index_rest = cursor.getColumnIndex("rest");
    if (index_rest != -1 && !cursor.isNull(index_rest)) {
      model.setRest(cursor.getLong(index_rest));
    } else {
      model.setRest(null);
    }
    int index_reps = cursor.getColumnIndex("reps");
    if (index_reps != -1 && !cursor.isNull(index_reps)) {
      model.setReps(cursor.getInt(index_reps));
    } else {
      model.setReps(null);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedExercise model) {
    // The row is matched on the string id alone. Because of the "0" fallback above, a model loaded
    // without its id column matches the row keyed "0" if one exists.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
