/*
 * Maps Equipment objects to the Equipment table for DBFlow. The table has two text columns, key
 * and value, with value as the primary key. The adapter writes both fields into ContentValues,
 * reads them back from a cursor, and builds the where-clause that finds a row by its value. With
 * no autoincrement, the value must already be in the model for a row to be matched.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Generated in the style of the DBFlow processor: the table adapter and column properties of Equipment (the equipment values of the catalogue).
 */
public final class Equipment_Table extends ModelAdapter<Equipment> {
  public static final Property<String> key = new Property<String>(Equipment.class, "key");

  public static final Property<String> value = new Property<String>(Equipment.class, "value");

  public Equipment_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Equipment> getModelClass() {
    return Equipment.class;
  }

  @Override
  public final String getTableName() {
    return "`Equipment`";
  }

  @Override
  public final Equipment newInstance() {
    return new Equipment();
  }

  @Override
  public final String getCreationQuery() {
    // Keyed by value, the table holds at most one entry per value, and Equipment_Exercise links
    // point at equipment through this same value.
    return "CREATE TABLE IF NOT EXISTS `Equipment`(`key` TEXT, `value` TEXT, PRIMARY KEY(`value`))";
  }

  @Override
  public final void bindToContentValues(ContentValues values, Equipment model) {
    values.put("key", model.getKey());
    values.put("value", model.getValue());
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Equipment model) {
    // An absent or NULL column sets the field to null, so a model reused across rows never keeps
    // the previous row's key.
    int index_key = cursor.getColumnIndex("key");
    if (index_key != -1 && !cursor.isNull(index_key)) {
      model.setKey(cursor.getString(index_key));
    } else {
      model.setKey(null);
    }
    int index_value = cursor.getColumnIndex("value");
    if (index_value != -1 && !cursor.isNull(index_value)) {
      model.setValue(cursor.getString(index_value));
    } else {
      model.setValue(null);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Equipment model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(value.eq(model.getValue()));
    return clause;
  }
}
