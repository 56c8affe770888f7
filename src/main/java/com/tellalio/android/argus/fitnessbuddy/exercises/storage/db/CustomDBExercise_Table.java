/*
 * Maps CustomDBExercise objects to the CustomDBExercise table for DBFlow. It declares one query
 * property per column and gives the create statement. It writes every field into ContentValues and
 * reads every column back, falling back to a fixed default for each missing or NULL one. Rows are
 * keyed by primaryKey, so a lookup by server id or remoteId goes through those properties rather
 * than getPrimaryConditionClause. A model saved for the first time has primaryKey 0 and gets its
 * row id back through updateAutoIncrement.
 */
package com.tellalio.android.argus.fitnessbuddy.exercises.storage.db;

import android.content.ContentValues;
import android.database.Cursor;
import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

/**
 * Generated in the style of the DBFlow processor: the table adapter and column properties of CustomDBExercise (the custom exercises).
 */
public final class CustomDBExercise_Table extends ModelAdapter<CustomDBExercise> {
  /**
   * These properties name the columns in DBFlow where-clauses; for example, remoteId.eq(value)
   * selects rows by remoteId.
   */
  public static final Property<Long> primaryKey = new Property<Long>(CustomDBExercise.class, "primaryKey");

  public static final Property<Long> id = new Property<Long>(CustomDBExercise.class, "id");

  public static final Property<String> name = new Property<String>(CustomDBExercise.class, "name");

  public static final Property<String> description = new Property<String>(CustomDBExercise.class, "description");

  public static final Property<String> imgUrl = new Property<String>(CustomDBExercise.class, "imgUrl");

  public static final Property<String> params = new Property<String>(CustomDBExercise.class, "params");

  public static final Property<String> remoteId = new Property<String>(CustomDBExercise.class, "remoteId");

  public static final Property<String> type = new Property<String>(CustomDBExercise.class, "type");

  public static final Property<Long> timestamp = new Property<Long>(CustomDBExercise.class, "timestamp");

  public static final Property<Integer> version = new Property<Integer>(CustomDBExercise.class, "version");

  public static final Property<Long> imageTimestamp = new Property<Long>(CustomDBExercise.class, "imageTimestamp");

  public static final Property<Boolean> isFavourite = new Property<Boolean>(CustomDBExercise.class, "isFavourite");

  public static final Property<Integer> logCount = new Property<Integer>(CustomDBExercise.class, "logCount");

  public static final Property<Long> lastLogTimestamp = new Property<Long>(CustomDBExercise.class, "lastLogTimestamp");

  public CustomDBExercise_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<CustomDBExercise> getModelClass() {
    return CustomDBExercise.class;
  }

  @Override
  public final String getTableName() {
    return "`CustomDBExercise`";
  }

  @Override
  public final CustomDBExercise newInstance() {
    return new CustomDBExercise();
  }

  @Override
  public final String getCreationQuery() {
    // Only primaryKey is constrained: id and remoteId carry no unique index, so the table itself
    // does not stop two rows sharing either one. Booleans go into INTEGER columns.
    return "CREATE TABLE IF NOT EXISTS `CustomDBExercise`(`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT, `id` INTEGER, `name` TEXT, `description` TEXT, `imgUrl` TEXT, `params` TEXT, `remoteId` TEXT, `type` TEXT, `timestamp` INTEGER, `version` INTEGER, `imageTimestamp` INTEGER, `isFavourite` INTEGER, `logCount` INTEGER, `lastLogTimestamp` INTEGER)";
  }

  @Override
  public final void bindToContentValues(ContentValues values, CustomDBExercise model) {
    // A primaryKey of 0 means the row is new; omitting the column lets SQLite pick the next key,
    // which updateAutoIncrement then writes back into the model.
    if (model.getPrimaryKey() > 0) {
      values.put("primaryKey", model.getPrimaryKey());
    }
    // Unlike primaryKey, the server id is written even when it is 0.
    values.put("id", model.getId());
    values.put("name", model.getName());
    values.put("description", model.getDescription());
    values.put("imgUrl", model.getImgUrl());
    values.put("params", model.getParams());
    values.put("remoteId", model.getRemoteId());
    values.put("type", model.getType());
    values.put("timestamp", model.getTimestamp());
    values.put("version", model.getVersion());
    values.put("imageTimestamp", model.getImageTimestamp());
    // The Boolean is stored in the INTEGER column as 1 or 0; loadFromCursor turns it back into a
    // Boolean by comparing with 1.
    values.put("isFavourite", model.isFavourite());
    values.put("logCount", model.getLogCount());
    values.put("lastLogTimestamp", model.getLastLogTimestamp());
  }

  /**
   * Each column that is absent from the cursor or NULL falls back to a default rather than keeping
   * the model's old value, so a reused model gets no stale fields from a previous row.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, CustomDBExercise model) {
    int index_primaryKey = cursor.getColumnIndex("primaryKey");
    if (index_primaryKey != -1 && !cursor.isNull(index_primaryKey)) {
      model.setPrimaryKey(cursor.getLong(index_primaryKey));
    } else {
      model.setPrimaryKey(0L);
    }
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getLong(index_id));
    } else {
      model.setId(0L);
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      // name is non-null in the model, so a NULL name becomes the empty string.
      model.setName(cursor.getString(index_name));
    } else {
      model.setName("");
    }
    int index_description = cursor.getColumnIndex("description");
    if (index_description != -1 && !cursor.isNull(index_description)) {
      model.setDescription(cursor.getString(index_description));
    } else {
      model.setDescription(null);
    }
    int index_imgUrl = cursor.getColumnIndex("imgUrl");
    if (index_imgUrl != -1 && !cursor.isNull(index_imgUrl)) {
      model.setImgUrl(cursor.getString(index_imgUrl));
    } else {
      model.setImgUrl(null);
    }
    int index_params = cursor.getColumnIndex("params");
    if (index_params != -1 && !cursor.isNull(index_params)) {
      // A NULL params reads as "1", the same value a new CustomDBExercise starts with.
      model.setParams(cursor.getString(index_params));
    } else {
      model.setParams("1");
    }
    int index_remoteId = cursor.getColumnIndex("remoteId");
    if (index_remoteId != -1 && !cursor.isNull(index_remoteId)) {
      model.setRemoteId(cursor.getString(index_remoteId));
    } else {
      model.setRemoteId(null);
    }
    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      model.setType(cursor.getString(index_type));
    } else {
      model.setType(null);
    }
    int index_timestamp = cursor.getColumnIndex("timestamp");
    if (index_timestamp != -1 && !cursor.isNull(index_timestamp)) {
      model.setTimestamp(cursor.getLong(index_timestamp));
    } else {
      model.setTimestamp(0L);
    }
    int index_version = cursor.getColumnIndex("version");
    if (index_version != -1 && !cursor.isNull(index_version)) {
      // A NULL version reads as 0, while a newly constructed CustomDBExercise starts at 1, so such
      // a loaded model differs from a fresh one.
      model.setVersion(cursor.getInt(index_version));
    } else {
      model.setVersion(0);
    }
    int index_imageTimestamp = cursor.getColumnIndex("imageTimestamp");
    if (index_imageTimestamp != -1 && !cursor.isNull(index_imageTimestamp)) {
      model.setImageTimestamp(cursor.getLong(index_imageTimestamp));
    } else {
      model.setImageTimestamp(0L);
    }
    int index_isFavourite = cursor.getColumnIndex("isFavourite");
    if (index_isFavourite != -1 && !cursor.isNull(index_isFavourite)) {
      // Only a stored 1 counts as favourite; 0, any other number or NULL gives false.
      model.setFavourite(cursor.getInt(index_isFavourite) == 1);
    } else {
      model.setFavourite(false);
    }
    int index_logCount = cursor.getColumnIndex("logCount");
    if (index_logCount != -1 && !cursor.isNull(index_logCount)) {
      model.setLogCount(cursor.getInt(index_logCount));
    } else {
      model.setLogCount(0);
    }
    int index_lastLogTimestamp = cursor.getColumnIndex("lastLogTimestamp");
    if (index_lastLogTimestamp != -1 && !cursor.isNull(index_lastLogTimestamp)) {
      model.setLastLogTimestamp(cursor.getLong(index_lastLogTimestamp));
    } else {
      model.setLastLogTimestamp(0L);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(CustomDBExercise model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Updates and deletes match on primaryKey alone; the server id and remoteId play no part in
    // finding the row.
    clause.and(primaryKey.eq(model.getPrimaryKey()));
    return clause;
  }

  @Override
  public final Number getAutoIncrementingId(CustomDBExercise model) {
    return model.getPrimaryKey();
  }

  @Override
  public final void updateAutoIncrement(CustomDBExercise model, Number id) {
    // Receives the row id SQLite assigned on insert, so the model can be updated or deleted
    // afterwards.
    model.setPrimaryKey(id.longValue());
  }

  @Override
  public final boolean hasAutoIncrement() {
    return true;
  }
}
