/*
 * Maps Category_Exercise links to and from the Category_Exercise table for DBFlow. It declares the
 * three columns as query properties, gives the create statement, writes a link's category value
 * and exercise id into ContentValues, and rebuilds the link when reading a row. The link's own _id
 * is autoincremented, so an unsaved link holds 0 until the insert id comes back through
 * updateAutoIncrement. Reading one row runs one extra query for the category and one for the
 * exercise.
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
 * Generated in the style of the DBFlow processor: the table adapter and column properties of Category_Exercise (the links between exercises and category values).
 */
public final class Category_Exercise_Table extends ModelAdapter<Category_Exercise> {
  public static final Property<Long> _id = new Property<Long>(Category_Exercise.class, "_id");

  /**
   * Stores the linked Category's value, the primary key of the Category table, not the whole
   * category.
   */
  public static final Property<String> category_value = new Property<String>(Category_Exercise.class, "category_value");

  public static final Property<Long> exercise_id = new Property<Long>(Category_Exercise.class, "exercise_id");

  public Category_Exercise_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Category_Exercise> getModelClass() {
    return Category_Exercise.class;
  }

  @Override
  public final String getTableName() {
    return "`Category_Exercise`";
  }

  @Override
  public final Category_Exercise newInstance() {
    return new Category_Exercise();
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `Category_Exercise`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `category_value` TEXT, `exercise_id` INTEGER)";
  }

  @Override
  public final void bindToContentValues(ContentValues values, Category_Exercise model) {
    // An _id of 0 marks a link not yet inserted; leaving the column out lets SQLite assign the
    // next autoincrement value.
    if (model.get_id() > 0) {
      values.put("_id", model.get_id());
    }
    Category category_valueModel = model.getCategory();
    String category_valueModelValue = category_valueModel != null ? category_valueModel.getValue() : null;
    values.put("category_value", category_valueModelValue);
    Exercise exercise_idModel = model.getExercise();
    Long exercise_idModelValue = exercise_idModel != null ? (Long) exercise_idModel.getId() : null;
    values.put("exercise_id", exercise_idModelValue);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Category_Exercise model) {
    int index__id = cursor.getColumnIndex("_id");
    if (index__id != -1 && !cursor.isNull(index__id)) {
      model.set_id(cursor.getLong(index__id));
    } else {
      model.set_id(0L);
    }
    int index_category_value = cursor.getColumnIndex("category_value");
    if (index_category_value != -1 && !cursor.isNull(index_category_value)) {
      // Looks up the full category by its value; if no Category row has that value, a bare
      // Category holding only the value is used, so the link still carries it.
      Category category_valueModel = SQLite.select().from(Category.class).where(Category_Table.value.eq(cursor.getString(index_category_value))).querySingle();
      if (category_valueModel == null) {
        category_valueModel = new Category();
        category_valueModel.setValue(cursor.getString(index_category_value));
      }
      model.setCategory(category_valueModel);
    }
    int index_exercise_id = cursor.getColumnIndex("exercise_id");
    if (index_exercise_id != -1 && !cursor.isNull(index_exercise_id)) {
      // Same lookup for the exercise by id; a missing Exercise row yields a new Exercise with only
      // its id set. A NULL column leaves the exercise property unset.
      Exercise exercise_idModel = SQLite.select().from(Exercise.class).where(Exercise_Table.id.eq(cursor.getLong(index_exercise_id))).querySingle();
      if (exercise_idModel == null) {
        exercise_idModel = new Exercise();
        exercise_idModel.setId(cursor.getLong(index_exercise_id));
      }
      model.setExercise(exercise_idModel);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Category_Exercise model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Rows are found by _id alone, so an update or delete touches one link even when the same
    // category and exercise are linked twice.
    clause.and(_id.eq(model.get_id()));
    return clause;
  }

  @Override
  public final Number getAutoIncrementingId(Category_Exercise model) {
    return model.get_id();
  }

  @Override
  public final void updateAutoIncrement(Category_Exercise model, Number id) {
    model.set_id(id.longValue());
  }

  @Override
  public final boolean hasAutoIncrement() {
    return true;
  }
}
