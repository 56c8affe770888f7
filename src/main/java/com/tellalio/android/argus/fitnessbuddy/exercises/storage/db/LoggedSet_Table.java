/*
 * Maps LoggedSet objects to the `LoggedSet` table for DBFlow, with an SQLite-generated `id` that
 * is written back into the model after insert. All three columns load as null when absent or NULL.
 * The id assigned here is the value LoggedSet_LoggedSeries_Table stores as loggedSet_id, so a set
 * needs a saved id before its links are written.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Generated in the style of the DBFlow processor: the table adapter and column properties of LoggedSet (the logged sets).
 */
public final class LoggedSet_Table extends ModelAdapter<LoggedSet> {
  public static final Property<Long> id = new Property<Long>(LoggedSet.class, "id");

  public static final Property<String> loggedExerciseId = new Property<String>(LoggedSet.class, "loggedExerciseId");

  public static final Property<Long> loggedWorkoutId = new Property<Long>(LoggedSet.class, "loggedWorkoutId");

  public LoggedSet_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LoggedSet> getModelClass() {
    return LoggedSet.class;
  }

  @Override
  public final String getTableName() {
    return "`LoggedSet`";
  }

  @Override
  public final LoggedSet newInstance() {
    return new LoggedSet();
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `LoggedSet`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `loggedExerciseId` TEXT, `loggedWorkoutId` INTEGER)";
  }

  @Override
  public final void bindToContentValues(ContentValues values, LoggedSet model) {
    // A null or non-positive id is left out so SQLite assigns the next key. A model with id 5 is
    // bound with id 5 and updates that row.
    if (model.getId() != null && model.getId() > 0) {
      values.put("id", model.getId());
    }
    values.put("loggedExerciseId", model.getLoggedExerciseId());
    values.put("loggedWorkoutId", model.getLoggedWorkoutId());
  }

  @Override
  public final void loadFromCursor(Cursor cursor, LoggedSet model) {
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getLong(index_id));
    } else {
      // No default key is substituted, so an id absent from the result leaves the model with null,
      // which bindToContentValues treats as not yet saved.
      model.setId(null);
    }
    int index_loggedExerciseId = cursor.getColumnIndex("loggedExerciseId");
    if (index_loggedExerciseId != -1 && !cursor.isNull(index_loggedExerciseId)) {
      model.setLoggedExerciseId(cursor.getString(index_loggedExerciseId));
    } else {
      model.setLoggedExerciseId(null);
    }
    int index_loggedWorkoutId = cursor.getColumnIndex("loggedWorkoutId");
    if (index_loggedWorkoutId != -1 && !cursor.isNull(index_loggedWorkoutId)) {
      model.setLoggedWorkoutId(cursor.getLong(index_loggedWorkoutId));
    } else {
      model.setLoggedWorkoutId(null);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedSet model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }

  @Override
  public final Number getAutoIncrementingId(LoggedSet model) {
    return model.getId();
  }

  @Override
  public final void updateAutoIncrement(LoggedSet model, Number id) {
    // The key returned by the insert arrives as a Number and is stored with longValue(). After
    // that, every save includes it through bindToContentValues.
    model.setId(id.longValue());
  }

  @Override
  public final boolean hasAutoIncrement() {
    return true;
  }
}
