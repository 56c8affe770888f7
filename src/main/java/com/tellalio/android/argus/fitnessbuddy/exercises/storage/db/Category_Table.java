/*
 * Maps Category objects to the Category table for DBFlow, with two text columns, key and value,
 * and value as the primary key. The adapter writes a model into ContentValues, fills it from a
 * cursor, and builds the where-clause that picks its row. Nothing is autoincremented, so a row is
 * found only by the value the model already holds.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Generated in the style of the DBFlow processor: the table adapter and column properties of Category (the category values of the catalogue).
 */
public final class Category_Table extends ModelAdapter<Category> {
  public static final Property<String> key = new Property<String>(Category.class, "key");

  public static final Property<String> value = new Property<String>(Category.class, "value");

  public Category_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Category> getModelClass() {
    return Category.class;
  }

  @Override
  public final String getTableName() {
    return "`Category`";
  }

  @Override
  public final Category newInstance() {
    return new Category();
  }

  @Override
  public final String getCreationQuery() {
    // With value as the primary key, two categories with the same value cannot both be stored, and
    // the join table refers to a category by this value.
    return "CREATE TABLE IF NOT EXISTS `Category`(`key` TEXT, `value` TEXT, PRIMARY KEY(`value`))";
  }

  @Override
  public final void bindToContentValues(ContentValues values, Category model) {
    values.put("key", model.getKey());
    values.put("value", model.getValue());
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Category model) {
    // A missing or NULL column reads as null, so a model reused across rows does not keep the
    // previous row's key.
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
  public final OperatorGroup getPrimaryConditionClause(Category model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(value.eq(model.getValue()));
    return clause;
  }
}
