/*
 * Maps Equipment_Exercise links to and from the Equipment_Exercise table for DBFlow. The table has
 * three columns: an autoincremented _id, the linked equipment's value, and the linked exercise's
 * id. Writing flattens the two references to those keys. Reading runs one query per reference to
 * rebuild full Equipment and Exercise objects, at two extra queries per row. An unsaved link has
 * _id 0 until updateAutoIncrement stores the id SQLite assigned.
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
 * Generated in the style of the DBFlow processor: the table adapter and column properties of Equipment_Exercise (the links between exercises and equipment values).
 */
public final class Equipment_Exercise_Table extends ModelAdapter<Equipment_Exercise> {
  public static final Property<Long> _id = new Property<Long>(Equipment_Exercise.class, "_id");

  /**
   * Holds the Equipment's value, the primary key of the Equipment table, not a copy of the whole
   * equipment entry.
   */
  public static final Property<String> equipment_value = new Property<String>(Equipment_Exercise.class, "equipment_value");

  public static final Property<Long> exercise_id = new Property<Long>(Equipment_Exercise.class, "exercise_id");

  public Equipment_Exercise_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Equipment_Exercise> getModelClass() {
    return Equipment_Exercise.class;
  }

  @Override
  public final String getTableName() {
    return "`Equipment_Exercise`";
  }

  @Override
  public final Equipment_Exercise newInstance() {
    return new Equipment_Exercise();
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Equipment_Exercise`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `equipment_value` TEXT, `exercise_id` INTEGER)";
  }

  @Override
  public final void bindToContentValues(ContentValues values, Equipment_Exercise model) {
    // An _id of 0 or below is not written, so SQLite picks a fresh autoincrement id for a new
    // link.
    if (model.get_id() > 0) {
      values.put("_id", model.get_id());
    }
    Equipment equipment_valueModel = model.getEquipment();
    String equipment_valueModelValue = equipment_valueModel != null ? equipment_valueModel.getValue() : null;
    values.put("equipment_value", equipment_valueModelValue);
    Exercise exercise_idModel = model.getExercise();
    Long exercise_idModelValue = exercise_idModel != null ? (Long) exercise_idModel.getId() : null;
    values.put("exercise_id", exercise_idModelValue);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Equipment_Exercise model) {
    int index__id = cursor.getColumnIndex("_id");
    if (index__id != -1 && !cursor.isNull(index__id)) {
      model.set_id(cursor.getLong(index__id));
    } else {
      model.set_id(0L);
    }
    int index_equipment_value = cursor.getColumnIndex("equipment_value");
    if (index_equipment_value != -1 && !cursor.isNull(index_equipment_value)) {
      // Looks up the equipment row by value; if none exists, a new Equipment holding only that
      // value stands in, so the link keeps the value.
      Equipment equipment_valueModel = SQLite.select().from(Equipment.class).where(Equipment_Table.value.eq(cursor.getString(index_equipment_value))).querySingle();
      if (equipment_valueModel == null) {
        equipment_valueModel = new Equipment();
        equipment_valueModel.setValue(cursor.getString(index_equipment_value));
      }
      // A NULL equipment_value leaves the equipment property unset.
      model.setEquipment(equipment_valueModel);
    }
    int index_exercise_id = cursor.getColumnIndex("exercise_id");
    if (index_exercise_id != -1 && !cursor.isNull(index_exercise_id)) {
      // The exercise is fetched by id the same way; a missing row gives an Exercise with just its
      // id filled in.
      Exercise exercise_idModel = SQLite.select().from(Exercise.class).where(Exercise_Table.id.eq(cursor.getLong(index_exercise_id))).querySingle();
      if (exercise_idModel == null) {
        exercise_idModel = new Exercise();
        exercise_idModel.setId(cursor.getLong(index_exercise_id));
      }
      model.setExercise(exercise_idModel);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Equipment_Exercise model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The where-clause uses _id alone, so updates and deletes hit one link even if the same
    // equipment and exercise are linked more than once.
    clause.and(_id.eq(model.get_id()));
    return clause;
  }

  @Override
  public final Number getAutoIncrementingId(Equipment_Exercise model) {
    return model.get_id();
  }

  @Override
  public final void updateAutoIncrement(Equipment_Exercise model, Number id) {
    model.set_id(id.longValue());
  }

  @Override
  public final boolean hasAutoIncrement() {
    return true;
  }
}
