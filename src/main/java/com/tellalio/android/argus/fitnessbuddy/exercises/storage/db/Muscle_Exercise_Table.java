/*
 * Moves the links between exercises and muscles in and out of the `Muscle_Exercise` table for
 * DBFlow. The muscle side is keyed by the muscle's text `value`, which is the Muscle table's
 * primary key, and the exercise side by its numeric id. Writing stores just those keys. Reading
 * resolves each key with a separate query against Muscle or Exercise, falling back to a model that
 * carries only the key. `_id` is generated by SQLite, returned through updateAutoIncrement, and is
 * the sole column of the primary key clause.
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
 * Generated in the style of the DBFlow processor: the table adapter and column properties of Muscle_Exercise (the links between exercises and muscle values).
 */
public final class Muscle_Exercise_Table extends ModelAdapter<Muscle_Exercise> {
  public static final Property<Long> _id = new Property<Long>(Muscle_Exercise.class, "_id");

  /**
   * Usable in where clauses to find one exercise's links, as CategoryExerciseDAO does with the
   * matching category columns.
   */
  public static final Property<String> muscle_value = new Property<String>(Muscle_Exercise.class, "muscle_value");

  public static final Property<Long> exercise_id = new Property<Long>(Muscle_Exercise.class, "exercise_id");

  public Muscle_Exercise_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Muscle_Exercise> getModelClass() {
    return Muscle_Exercise.class;
  }

  @Override
  public final String getTableName() {
    return "`Muscle_Exercise`";
  }

  @Override
  public final Muscle_Exercise newInstance() {
    return new Muscle_Exercise();
  }

  @Override
  public final String getCreationQuery() {
    // `muscle_value` is TEXT because it holds Muscle.value, not a numeric id; neither link column
    // has a foreign key constraint.
    return "CREATE TABLE IF NOT EXISTS `Muscle_Exercise`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `muscle_value` TEXT, `exercise_id` INTEGER)";
  }

  @Override
  public final void bindToContentValues(ContentValues values, Muscle_Exercise model) {
    // An `_id` of 0 or less marks an unsaved row, so it is omitted and AUTOINCREMENT assigns it.
    if (model.get_id() > 0) {
      values.put("_id", model.get_id());
    }
    Muscle muscle_valueModel = model.getMuscle();
    // Only the muscle's value is written, never its key, so the key comes back only if a matching
    // Muscle row exists when reading.
    String muscle_valueModelValue = muscle_valueModel != null ? muscle_valueModel.getValue() : null;
    values.put("muscle_value", muscle_valueModelValue);
    Exercise exercise_idModel = model.getExercise();
    Long exercise_idModelValue = exercise_idModel != null ? (Long) exercise_idModel.getId() : null;
    values.put("exercise_id", exercise_idModelValue);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Muscle_Exercise model) {
    // A column the query did not select, or a NULL, resets `_id` to 0.
    int index__id = cursor.getColumnIndex("_id");
    if (index__id != -1 && !cursor.isNull(index__id)) {
      model.set_id(cursor.getLong(index__id));
    } else {
      model.set_id(0L);
    }
    int index_muscle_value = cursor.getColumnIndex("muscle_value");
    if (index_muscle_value != -1 && !cursor.isNull(index_muscle_value)) {
      // The lookup uses Muscle's primary key, so it yields at most one row.
      Muscle muscle_valueModel = SQLite.select().from(Muscle.class).where(Muscle_Table.value.eq(cursor.getString(index_muscle_value))).querySingle();
      // When no Muscle row exists, the stub holds the value but a null key.
      if (muscle_valueModel == null) {
        muscle_valueModel = new Muscle();
        muscle_valueModel.setValue(cursor.getString(index_muscle_value));
      }
      model.setMuscle(muscle_valueModel);
    }
    int index_exercise_id = cursor.getColumnIndex("exercise_id");
    if (index_exercise_id != -1 && !cursor.isNull(index_exercise_id)) {
      // One more query per row; for n rows, loading can run up to 2n selects.
      Exercise exercise_idModel = SQLite.select().from(Exercise.class).where(Exercise_Table.id.eq(cursor.getLong(index_exercise_id))).querySingle();
      if (exercise_idModel == null) {
        // A stub with only the id keeps the link, so saving this model again writes the same
        // exercise_id.
        exercise_idModel = new Exercise();
        exercise_idModel.setId(cursor.getLong(index_exercise_id));
      }
      model.setExercise(exercise_idModel);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Muscle_Exercise model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(_id.eq(model.get_id()));
    return clause;
  }

  @Override
  public final Number getAutoIncrementingId(Muscle_Exercise model) {
    return model.get_id();
  }

  @Override
  public final void updateAutoIncrement(Muscle_Exercise model, Number id) {
    // The insert's row id is stored for later updates and deletes.
    model.set_id(id.longValue());
  }

  @Override
  public final boolean hasAutoIncrement() {
    return true;
  }
}
