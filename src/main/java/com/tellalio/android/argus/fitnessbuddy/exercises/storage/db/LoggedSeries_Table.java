/*
 * Maps LoggedSeries objects to the `LoggedSeries` table for DBFlow, keyed by an SQLite-generated
 * `dbId`. A model whose dbId is null or not positive is written without that column, so SQLite
 * picks the next key, and DBFlow hands it back through updateAutoIncrement. Later saves include
 * the key and reach the row through getPrimaryConditionClause. Every value column except isLog,
 * isDraft and timestamp loads as null when absent or NULL, which keeps unset measurements apart
 * from zero.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Generated in the style of the DBFlow processor: the table adapter and column properties of LoggedSeries (the logged series).
 */
public final class LoggedSeries_Table extends ModelAdapter<LoggedSeries> {
  public static final Property<Long> dbId = new Property<Long>(LoggedSeries.class, "dbId");

  public static final Property<Long> loggedSetId = new Property<Long>(LoggedSeries.class, "loggedSetId");

  /**
   * The `logged_exercise_id` column maps to the model's loggedExerciseId accessor, not to a field
   * spelled like the column.
   */
  public static final Property<String> logged_exercise_id = new Property<String>(LoggedSeries.class, "logged_exercise_id");

  /**
   * Weight is a REAL column read with getDouble, so fractional values such as 62.5 survive the
   * round trip.
   */
  public static final Property<Double> weight = new Property<Double>(LoggedSeries.class, "weight");

  public static final Property<Integer> reps = new Property<Integer>(LoggedSeries.class, "reps");

  public static final Property<Integer> duration = new Property<Integer>(LoggedSeries.class, "duration");

  public static final Property<Boolean> isLog = new Property<Boolean>(LoggedSeries.class, "isLog");

  public static final Property<String> notes = new Property<String>(LoggedSeries.class, "notes");

  public static final Property<Long> rest = new Property<Long>(LoggedSeries.class, "rest");

  public static final Property<Boolean> isDraft = new Property<Boolean>(LoggedSeries.class, "isDraft");

  public static final Property<Long> timestamp = new Property<Long>(LoggedSeries.class, "timestamp");

  public LoggedSeries_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LoggedSeries> getModelClass() {
    return LoggedSeries.class;
  }

  @Override
  public final String getTableName() {
    return "`LoggedSeries`";
  }

  @Override
  public final LoggedSeries newInstance() {
    return new LoggedSeries();
  }

  @Override
  public final String getCreationQuery() {
    // AUTOINCREMENT makes SQLite hand out keys that are not reused, even after rows are deleted.
    // No other column has a constraint, so loggedSetId and logged_exercise_id are not checked
    // against other tables.
    return "CREATE TABLE IF NOT EXISTS `LoggedSeries`(`dbId` INTEGER PRIMARY KEY AUTOINCREMENT, `loggedSetId` INTEGER, `logged_exercise_id` TEXT, `weight` REAL, `reps` INTEGER, `duration` INTEGER, `isLog` INTEGER, `notes` TEXT, `rest` INTEGER, `isDraft` INTEGER, `timestamp` INTEGER)";
  }

  @Override
  public final void bindToContentValues(ContentValues values, LoggedSeries model) {
    // Leaving dbId out when it is null or not positive lets SQLite assign the key. For example, a
    // new series with dbId null is inserted and receives 12. The next bind then puts 12, so the
    // update reaches that row.
    if (model.getDbId() != null && model.getDbId() > 0) {
      values.put("dbId", model.getDbId());
    }
    values.put("loggedSetId", model.getLoggedSetId());
    values.put("logged_exercise_id", model.getLoggedExerciseId());
    values.put("weight", model.getWeight());
    values.put("reps", model.getReps());
    values.put("duration", model.getDuration());
    values.put("isLog", model.isLog());
    values.put("notes", model.getNotes());
    values.put("rest", model.getRest());
    values.put("isDraft", model.isDraft());
    values.put("timestamp", model.getTimestamp());
  }

  @Override
  public final void loadFromCursor(Cursor cursor, LoggedSeries model) {
    int index_dbId = cursor.getColumnIndex("dbId");
    if (index_dbId != -1 && !cursor.isNull(index_dbId)) {
      model.setDbId(cursor.getLong(index_dbId));
    } else {
      model.setDbId(null);
    }
    int index_loggedSetId = cursor.getColumnIndex("loggedSetId");
    if (index_loggedSetId != -1 && !cursor.isNull(index_loggedSetId)) {
      model.setLoggedSetId(cursor.getLong(index_loggedSetId));
    } else {
      model.setLoggedSetId(null);
    }
    int index_logged_exercise_id = cursor.getColumnIndex("logged_exercise_id");
    if (index_logged_exercise_id != -1 && !cursor.isNull(index_logged_exercise_id)) {
      model.setLoggedExerciseId(cursor.getString(index_logged_exercise_id));
    } else {
      model.setLoggedExerciseId(null);
    }
    int index_weight = cursor.getColumnIndex("weight");
    if (index_weight != -1 && !cursor.isNull(index_weight)) {
      model.setWeight(cursor.getDouble(index_weight));
    } else {
      model.setWeight(null);
    }
    int index_reps = cursor.getColumnIndex("reps");
    if (index_reps != -1 && !cursor.isNull(index_reps)) {
      model.setReps(cursor.getInt(index_reps));
    } else {
      model.setReps(null);
    }
    int index_duration = cursor.getColumnIndex("duration");
    if (index_duration != -1 && !cursor.isNull(index_duration)) {
      model.setDuration(cursor.getInt(index_duration));
    } else {
      model.setDuration(null);
    }
    int index_isLog = cursor.getColumnIndex("isLog");
    if (index_isLog != -1 && !cursor.isNull(index_isLog)) {
      // Only 1 counts as true for isLog and isDraft, and absent values load as false.
      model.setLog(cursor.getInt(index_isLog) == 1);
    } else {
      model.setLog(false);
    }
    int index_notes = cursor.getColumnIndex("notes");
    if (index_notes != -1 && !cursor.isNull(index_notes)) {
      model.setNotes(cursor.getString(index_notes));
    } else {
      model.setNotes(null);
    }
    int index_rest = cursor.getColumnIndex("rest");
    if (index_rest != -1 && !cursor.isNull(index_rest)) {
      model.setRest(cursor.getLong(index_rest));
    } else {
      model.setRest(null);
    }
    int index_isDraft = cursor.getColumnIndex("isDraft");
    if (index_isDraft != -1 && !cursor.isNull(index_isDraft)) {
      model.setDraft(cursor.getInt(index_isDraft) == 1);
    } else {
      model.setDraft(false);
    }
    int index_timestamp = cursor.getColumnIndex("timestamp");
    if (index_timestamp != -1 && !cursor.isNull(index_timestamp)) {
      // timestamp falls back to 0L, unlike the other numeric columns, which stay null.
      model.setTimestamp(cursor.getLong(index_timestamp));
    } else {
      model.setTimestamp(0L);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedSeries model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The clause uses dbId only, so a series must be saved and hold its key before an update or
    // delete can find its row.
    clause.and(dbId.eq(model.getDbId()));
    return clause;
  }

  @Override
  public final Number getAutoIncrementingId(LoggedSeries model) {
    // DBFlow reads this to see whether the model already has a key; it is null for a series that
    // has not been saved.
    return model.getDbId();
  }

  @Override
  public final void updateAutoIncrement(LoggedSeries model, Number id) {
    // The key produced by the insert arrives as a generic Number and is narrowed with longValue()
    // before being stored as dbId.
    model.setDbId(id.longValue());
  }

  @Override
  public final boolean hasAutoIncrement() {
    return true;
  }
}
