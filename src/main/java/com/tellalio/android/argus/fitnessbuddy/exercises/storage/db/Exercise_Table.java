/*
 * Maps Exercise objects to and from the `Exercise` SQLite table for DBFlow. The static Property
 * fields name each column for building queries, and getCreationQuery defines the schema.
 * bindToContentValues turns a model into column values for writes, and loadFromCursor fills a
 * fresh model from newInstance with one result row. Three properties use a column name other than
 * their own: name is stored in `value`, primaryCategory in `body_part` and primaryMuscle in
 * `primary_muscle`, so queries should go through these constants. Rows are found by the plain `id`
 * key, which the model must supply because no auto-increment hook is overridden here.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Generated in the style of the DBFlow processor: the table adapter and column properties of Exercise (the exercise catalogue).
 */
public final class Exercise_Table extends ModelAdapter<Exercise> {
  public static final Property<String> displayName = new Property<String>(Exercise.class, "displayName");

  public static final Property<Long> id = new Property<Long>(Exercise.class, "id");

  /**
   * This property is called name but points at the `value` column. A condition such as
   * Exercise_Table.name.eq(x) compares against `value`, while raw SQL that names a `name` column
   * finds no such column.
   */
  public static final Property<String> name = new Property<String>(Exercise.class, "value");

  public static final Property<String> descriptionJson = new Property<String>(Exercise.class, "descriptionJson");

  public static final Property<String> paramsJson = new Property<String>(Exercise.class, "paramsJson");

  public static final Property<Boolean> isPremium = new Property<Boolean>(Exercise.class, "isPremium");

  public static final Property<Boolean> isMainExclude = new Property<Boolean>(Exercise.class, "isMainExclude");

  public static final Property<String> difficulty = new Property<String>(Exercise.class, "difficulty");

  /**
   * The primary category lives in the `body_part` column, and loadFromCursor reads it back from
   * that same column.
   */
  public static final Property<String> primaryCategory = new Property<String>(Exercise.class, "body_part");

  public static final Property<String> primaryMuscle = new Property<String>(Exercise.class, "primary_muscle");

  public static final Property<Boolean> isFavourite = new Property<Boolean>(Exercise.class, "isFavourite");

  public static final Property<Long> lastLogTimestamp = new Property<Long>(Exercise.class, "lastLogTimestamp");

  public static final Property<Integer> logCount = new Property<Integer>(Exercise.class, "logCount");

  public static final Property<Boolean> isWht = new Property<Boolean>(Exercise.class, "isWht");

  public static final Property<Boolean> isAsn = new Property<Boolean>(Exercise.class, "isAsn");

  public static final Property<String> whtTimeCode = new Property<String>(Exercise.class, "whtTimeCode");

  public static final Property<String> asnTimeCode = new Property<String>(Exercise.class, "asnTimeCode");

  public static final Property<Boolean> isOldVideo = new Property<Boolean>(Exercise.class, "isOldVideo");

  public static final Property<Boolean> isVideo = new Property<Boolean>(Exercise.class, "isVideo");

  public Exercise_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<Exercise> getModelClass() {
    return Exercise.class;
  }

  @Override
  public final String getTableName() {
    // The name comes back already wrapped in backticks, so it can be spliced straight into SQL
    // text with the same quoting as getCreationQuery.
    return "`Exercise`";
  }

  @Override
  public final Exercise newInstance() {
    return new Exercise();
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table untouched, so a column added to this statement does
    // not appear in a database created earlier. `id` is a plain INTEGER PRIMARY KEY without
    // AUTOINCREMENT, and the value from getId() is written as given, so the model decides which
    // row it is.
    return "CREATE TABLE IF NOT EXISTS `Exercise`(`displayName` TEXT, `id` INTEGER, `value` TEXT, `descriptionJson` TEXT, `paramsJson` TEXT, `isPremium` INTEGER, `isMainExclude` INTEGER, `difficulty` TEXT, `body_part` TEXT, `primary_muscle` TEXT, `isFavourite` INTEGER, `lastLogTimestamp` INTEGER, `logCount` INTEGER, `isWht` INTEGER, `isAsn` INTEGER, `whtTimeCode` TEXT, `asnTimeCode` TEXT, `isOldVideo` INTEGER, `isVideo` INTEGER, PRIMARY KEY(`id`))";
  }

  @Override
  public final void bindToContentValues(ContentValues values, Exercise model) {
    // All 19 columns are written on each call, id included, so an update replaces the whole row
    // with the model's current state. Boolean fields go in through ContentValues, which Android
    // binds as 1 or 0, and loadFromCursor turns them back with == 1.
    values.put("displayName", model.getDisplayName());
    values.put("id", model.getId());
    values.put("value", model.getName());
    values.put("descriptionJson", model.getDescriptionJson());
    values.put("paramsJson", model.getParamsJson());
    values.put("isPremium", model.isPremium());
    values.put("isMainExclude", model.isMainExclude());
    values.put("difficulty", model.getDifficulty());
    values.put("body_part", model.getPrimaryCategory());
    values.put("primary_muscle", model.getPrimaryMuscle());
    values.put("isFavourite", model.isFavourite());
    values.put("lastLogTimestamp", model.getLastLogTimestamp());
    values.put("logCount", model.getLogCount());
    values.put("isWht", model.isWht());
    values.put("isAsn", model.isAsn());
    values.put("whtTimeCode", model.getWhtTimeCode());
    values.put("asnTimeCode", model.getAsnTimeCode());
    values.put("isOldVideo", model.isOldVideo());
    values.put("isVideo", model.isVideo());
  }

  @Override
  public final void loadFromCursor(Cursor cursor, Exercise model) {
    // Each column follows the same pattern. getColumnIndex returns -1 when the result set lacks
    // the column, so a query that selects only some columns still loads. Both a missing column and
    // a SQL NULL fall back to a default. For example, a projection of only `id` and `value` gives
    // a model whose displayName is the literal "display_name" and whose flags are all false.
    int index_displayName = cursor.getColumnIndex("displayName");
    if (index_displayName != -1 && !cursor.isNull(index_displayName)) {
      model.setDisplayName(cursor.getString(index_displayName));
    } else {
      model.setDisplayName("display_name");
    }
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getLong(index_id));
    } else {
      // A missing id becomes 0L, so getPrimaryConditionClause on such a model matches only a row
      // whose id is 0.
      model.setId(0L);
    }
    int index_name = cursor.getColumnIndex("value");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
      model.setName("");
    }
    int index_descriptionJson = cursor.getColumnIndex("descriptionJson");
    if (index_descriptionJson != -1 && !cursor.isNull(index_descriptionJson)) {
      model.setDescriptionJson(cursor.getString(index_descriptionJson));
    } else {
      // From here on, text fields have no default and stay null when absent: descriptionJson,
      // paramsJson, difficulty, primaryCategory, primaryMuscle and both time codes. Only
      // displayName and name get a non-null fallback.
      model.setDescriptionJson(null);
    }
    int index_paramsJson = cursor.getColumnIndex("paramsJson");
    if (index_paramsJson != -1 && !cursor.isNull(index_paramsJson)) {
      model.setParamsJson(cursor.getString(index_paramsJson));
    } else {
      model.setParamsJson(null);
    }
    int index_isPremium = cursor.getColumnIndex("isPremium");
    if (index_isPremium != -1 && !cursor.isNull(index_isPremium)) {
      // Only a stored 1 counts as true, so 0, 2 or -1 all read as false. This matches the 1/0
      // written by bindToContentValues, but not other nonzero values written by raw SQL.
      model.setPremium(cursor.getInt(index_isPremium) == 1);
    } else {
      model.setPremium(false);
    }
    int index_isMainExclude = cursor.getColumnIndex("isMainExclude");
    if (index_isMainExclude != -1 && !cursor.isNull(index_isMainExclude)) {
      model.setMainExclude(cursor.getInt(index_isMainExclude) == 1);
    } else {
      model.setMainExclude(false);
    }
    int index_difficulty = cursor.getColumnIndex("difficulty");
    if (index_difficulty != -1 && !cursor.isNull(index_difficulty)) {
      model.setDifficulty(cursor.getString(index_difficulty));
    } else {
      model.setDifficulty(null);
    }
    int index_primaryCategory = cursor.getColumnIndex("body_part");
    if (index_primaryCategory != -1 && !cursor.isNull(index_primaryCategory)) {
      model.setPrimaryCategory(cursor.getString(index_primaryCategory));
    } else {
      model.setPrimaryCategory(null);
    }
    int index_primaryMuscle = cursor.getColumnIndex("primary_muscle");
    if (index_primaryMuscle != -1 && !cursor.isNull(index_primaryMuscle)) {
      model.setPrimaryMuscle(cursor.getString(index_primaryMuscle));
    } else {
      model.setPrimaryMuscle(null);
    }
    int index_isFavourite = cursor.getColumnIndex("isFavourite");
    if (index_isFavourite != -1 && !cursor.isNull(index_isFavourite)) {
      model.setFavourite(cursor.getInt(index_isFavourite) == 1);
    } else {
      model.setFavourite(false);
    }
    // The timestamp and the count fall back to 0 rather than null, so a row holding 0 and a row
    // holding NULL load identically.
    int index_lastLogTimestamp = cursor.getColumnIndex("lastLogTimestamp");
    if (index_lastLogTimestamp != -1 && !cursor.isNull(index_lastLogTimestamp)) {
      model.setLastLogTimestamp(cursor.getLong(index_lastLogTimestamp));
    } else {
      model.setLastLogTimestamp(0L);
    }
    int index_logCount = cursor.getColumnIndex("logCount");
    if (index_logCount != -1 && !cursor.isNull(index_logCount)) {
      model.setLogCount(cursor.getInt(index_logCount));
    } else {
      model.setLogCount(0);
    }
    int index_isWht = cursor.getColumnIndex("isWht");
    if (index_isWht != -1 && !cursor.isNull(index_isWht)) {
      model.setWht(cursor.getInt(index_isWht) == 1);
    } else {
      model.setWht(false);
    }
    int index_isAsn = cursor.getColumnIndex("isAsn");
    if (index_isAsn != -1 && !cursor.isNull(index_isAsn)) {
      model.setAsn(cursor.getInt(index_isAsn) == 1);
    } else {
      model.setAsn(false);
    }
    int index_whtTimeCode = cursor.getColumnIndex("whtTimeCode");
    if (index_whtTimeCode != -1 && !cursor.isNull(index_whtTimeCode)) {
      model.setWhtTimeCode(cursor.getString(index_whtTimeCode));
    } else {
      model.setWhtTimeCode(null);
    }
    int index_asnTimeCode = cursor.getColumnIndex("asnTimeCode");
    if (index_asnTimeCode != -1 && !cursor.isNull(index_asnTimeCode)) {
      model.setAsnTimeCode(cursor.getString(index_asnTimeCode));
    } else {
      model.setAsnTimeCode(null);
    }
    int index_isOldVideo = cursor.getColumnIndex("isOldVideo");
    if (index_isOldVideo != -1 && !cursor.isNull(index_isOldVideo)) {
      model.setOldVideo(cursor.getInt(index_isOldVideo) == 1);
    } else {
      model.setOldVideo(false);
    }
    int index_isVideo = cursor.getColumnIndex("isVideo");
    if (index_isVideo != -1 && !cursor.isNull(index_isVideo)) {
      model.setVideo(cursor.getInt(index_isVideo) == 1);
    } else {
      model.setVideo(false);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(Exercise model) {
    // The clause identifies the row by `id` alone. DBFlow uses it to locate the row for update,
    // delete and exists checks, so two models with equal ids address the same row.
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.getId()));
    return clause;
  }
}
