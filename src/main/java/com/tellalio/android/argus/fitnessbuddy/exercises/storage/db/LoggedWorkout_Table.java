/*
 * Moves LoggedWorkout models in and out of the `LoggedWorkout` table for DBFlow. The table holds a
 * nullable auto-increment id, a logged flag kept as INTEGER 1 or 0, and a nullable timestamp.
 * bindToContentValues writes the fields for inserts and updates, and loadFromCursor reads them
 * back with defaults for missing or NULL columns. The id serves as both the primary key clause and
 * the target of the id handed back after insert.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Generated in the style of the DBFlow processor: the table adapter and column properties of LoggedWorkout (the logged workouts).
 */
public final class LoggedWorkout_Table extends ModelAdapter<LoggedWorkout> {
  public static final Property<Long> id = new Property<Long>(LoggedWorkout.class, "id");

  public static final Property<Boolean> isLogged = new Property<Boolean>(LoggedWorkout.class, "isLogged");

  public static final Property<Long> logTimestamp = new Property<Long>(LoggedWorkout.class, "logTimestamp");

  public LoggedWorkout_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LoggedWorkout> getModelClass() {
    return LoggedWorkout.class;
  }

  @Override
  public final String getTableName() {
    return "`LoggedWorkout`";
  }

  @Override
  public final LoggedWorkout newInstance() {
    return new LoggedWorkout();
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `LoggedWorkout`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `isLogged` INTEGER, `logTimestamp` INTEGER)";
  }

  @Override
  public final void bindToContentValues(ContentValues values, LoggedWorkout model) {
    // A null or non-positive id means unsaved; leaving it out lets SQLite assign the next id.
    if (model.getId() != null && model.getId() > 0) {
      values.put("id", model.getId());
    }
    // ContentValues stores a Boolean as 1 or 0 in the INTEGER column.
    values.put("isLogged", model.isLogged());
    values.put("logTimestamp", model.getLogTimestamp());
  }

  @Override
  public final void loadFromCursor(Cursor cursor, LoggedWorkout model) {
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getLong(index_id));
    } else {
      // A missing or NULL id reads back as null, the same unsaved state that bindToContentValues
      // skips.
      model.setId(null);
    }
    int index_isLogged = cursor.getColumnIndex("isLogged");
    if (index_isLogged != -1 && !cursor.isNull(index_isLogged)) {
      // Only exactly 1 reads as true; 0, 2 or any other number reads as false.
      model.setLogged(cursor.getInt(index_isLogged) == 1);
    } else {
      model.setLogged(false);
    }
    int index_logTimestamp = cursor.getColumnIndex("logTimestamp");
    if (index_logTimestamp != -1 && !cursor.isNull(index_logTimestamp)) {
      model.setLogTimestamp(cursor.getLong(index_logTimestamp));
    } else {
      // A missing or NULL timestamp stays null rather than becoming 0, so "no time" remains
      // distinct from 0.
      model.setLogTimestamp(null);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedWorkout model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final Number getAutoIncrementingId(LoggedWorkout model) {
    return model.getId();
  }

  @Override
  public final void updateAutoIncrement(LoggedWorkout model, Number id) {
    // Stores the row id from the insert so the model can be updated or deleted by id afterwards.
    model.setId(id.longValue());
  }

  @Override
  public final boolean hasAutoIncrement() {
    return true;
  }
}
