/*
 * Moves the links between logged workouts and logged sets in and out of the
 * `LoggedWorkout_LoggedSet` table for DBFlow. Writing keeps only the ids of the two linked models.
 * Reading looks each id up in its own table with a separate query, and keeps a model holding only
 * the id when no row matches. `_id` is assigned by SQLite on insert, handed back through
 * updateAutoIncrement, and is the only column of the primary key clause.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Generated in the style of the DBFlow processor: the table adapter and column properties of LoggedWorkout_LoggedSet (the links between logged workouts and their sets).
 */
public final class LoggedWorkout_LoggedSet_Table extends ModelAdapter<LoggedWorkout_LoggedSet> {
  public static final Property<Long> _id = new Property<Long>(LoggedWorkout_LoggedSet.class, "_id");

  public static final Property<Long> loggedWorkout_id = new Property<Long>(LoggedWorkout_LoggedSet.class, "loggedWorkout_id");

  public static final Property<Long> loggedSet_id = new Property<Long>(LoggedWorkout_LoggedSet.class, "loggedSet_id");

  public LoggedWorkout_LoggedSet_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LoggedWorkout_LoggedSet> getModelClass() {
    return LoggedWorkout_LoggedSet.class;
  }

  @Override
  public final String getTableName() {
    return "`LoggedWorkout_LoggedSet`";
  }

  @Override
  public final LoggedWorkout_LoggedSet newInstance() {
    return new LoggedWorkout_LoggedSet();
  }

  @Override
  public final String getCreationQuery() {
    // The link columns are plain INTEGERs with no foreign key constraint, so a row can keep an id
    // whose workout or set is gone; loadFromCursor handles that case.
    return "CREATE TABLE IF NOT EXISTS `LoggedWorkout_LoggedSet`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `loggedWorkout_id` INTEGER, `loggedSet_id` INTEGER)";
  }

  @Override
  public final void bindToContentValues(ContentValues values, LoggedWorkout_LoggedSet model) {
    // An `_id` of 0 or less marks an unsaved row. For example, a new model with `_id` 0 binds no
    // `_id`, and AUTOINCREMENT picks one.
    if (model.get_id() > 0) {
      values.put("_id", model.get_id());
    }
    LoggedWorkout loggedWorkout_idModel = model.getLoggedWorkout();
    // A missing workout stores NULL; otherwise only its id is written, none of its other fields.
    Long loggedWorkout_idModelValue = loggedWorkout_idModel != null ? (Long) loggedWorkout_idModel.getId() : null;
    values.put("loggedWorkout_id", loggedWorkout_idModelValue);
    LoggedSet loggedSet_idModel = model.getLoggedSet();
    Long loggedSet_idModelValue = loggedSet_idModel != null ? (Long) loggedSet_idModel.getId() : null;
    values.put("loggedSet_id", loggedSet_idModelValue);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, LoggedWorkout_LoggedSet model) {
    // getColumnIndex gives -1 when the query did not select the column. That case and NULL both
    // reset `_id` to 0, the unsaved marker.
    int index__id = cursor.getColumnIndex("_id");
    if (index__id != -1 && !cursor.isNull(index__id)) {
      model.set_id(cursor.getLong(index__id));
    } else {
      model.set_id(0L);
    }
    // When this column is absent or NULL the setter is skipped, so the model keeps whatever
    // workout it held before.
    int index_loggedWorkout_id = cursor.getColumnIndex("loggedWorkout_id");
    if (index_loggedWorkout_id != -1 && !cursor.isNull(index_loggedWorkout_id)) {
      // Each non-null link costs one query, so reading n rows can run up to 2n extra selects.
      LoggedWorkout loggedWorkout_idModel = SQLite.select().from(LoggedWorkout.class).where(LoggedWorkout_Table.id.eq(cursor.getLong(index_loggedWorkout_id))).querySingle();
      // When there is no such workout row, a stub carrying only the id keeps the link, so binding
      // it again writes the same id back.
      if (loggedWorkout_idModel == null) {
        loggedWorkout_idModel = new LoggedWorkout();
        loggedWorkout_idModel.setId(cursor.getLong(index_loggedWorkout_id));
      }
      model.setLoggedWorkout(loggedWorkout_idModel);
    }
    int index_loggedSet_id = cursor.getColumnIndex("loggedSet_id");
    if (index_loggedSet_id != -1 && !cursor.isNull(index_loggedSet_id)) {
      LoggedSet loggedSet_idModel = SQLite.select().from(LoggedSet.class).where(LoggedSet_Table.id.eq(cursor.getLong(index_loggedSet_id))).querySingle();
      if (loggedSet_idModel == null) {
        loggedSet_idModel = new LoggedSet();
        loggedSet_idModel.setId(cursor.getLong(index_loggedSet_id));
      }
      model.setLoggedSet(loggedSet_idModel);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedWorkout_LoggedSet model) {
    OperatorGroup clause = OperatorGroup.clause();
    // AUTOINCREMENT ids start at 1, so an unsaved model with `_id` 0 matches no row.
    clause.and(_id.eq(model.get_id()));
    return clause;
  }

  @Override
  public final Number getAutoIncrementingId(LoggedWorkout_LoggedSet model) {
    return model.get_id();
  }

  @Override
  public final void updateAutoIncrement(LoggedWorkout_LoggedSet model, Number id) {
    // Receives the row id SQLite produced on insert, so later updates and deletes find this row.
    model.set_id(id.longValue());
  }

  @Override
  public final boolean hasAutoIncrement() {
    return true;
  }
}
