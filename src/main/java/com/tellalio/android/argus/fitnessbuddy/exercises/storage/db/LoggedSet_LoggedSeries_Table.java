/*
 * Maps the join rows that link a LoggedSet to a LoggedSeries. Writing stores only the two
 * referenced keys, the LoggedSet id and the LoggedSeries dbId. Both objects must therefore be
 * saved and hold their keys before the link is saved, or the link columns are written as NULL.
 * Reading goes the other way and rebuilds each referenced object with its own query, so loading
 * one link costs up to two further queries.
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
 * Generated in the style of the DBFlow processor: the table adapter and column properties of LoggedSet_LoggedSeries (the links between logged sets and their series).
 */
public final class LoggedSet_LoggedSeries_Table extends ModelAdapter<LoggedSet_LoggedSeries> {
  public static final Property<Long> _id = new Property<Long>(LoggedSet_LoggedSeries.class, "_id");

  public static final Property<Long> loggedSet_id = new Property<Long>(LoggedSet_LoggedSeries.class, "loggedSet_id");

  public static final Property<Long> loggedSeries_dbId = new Property<Long>(LoggedSet_LoggedSeries.class, "loggedSeries_dbId");

  public LoggedSet_LoggedSeries_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<LoggedSet_LoggedSeries> getModelClass() {
    return LoggedSet_LoggedSeries.class;
  }

  @Override
  public final String getTableName() {
    return "`LoggedSet_LoggedSeries`";
  }

  @Override
  public final LoggedSet_LoggedSeries newInstance() {
    return new LoggedSet_LoggedSeries();
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `LoggedSet_LoggedSeries`(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `loggedSet_id` INTEGER, `loggedSeries_dbId` INTEGER)";
  }

  @Override
  public final void bindToContentValues(ContentValues values, LoggedSet_LoggedSeries model) {
    // An _id of 0 marks a link that has not been saved. Leaving the column out lets SQLite assign
    // a key, which updateAutoIncrement then copies back into the model.
    if (model.get_id() > 0) {
      values.put("_id", model.get_id());
    }
    LoggedSet loggedSet_idModel = model.getLoggedSet();
    // Only the key of the referenced LoggedSet is taken; its other fields are not written by this
    // adapter.
    Long loggedSet_idModelValue = loggedSet_idModel != null ? (Long) loggedSet_idModel.getId() : null;
    values.put("loggedSet_id", loggedSet_idModelValue);
    LoggedSeries loggedSeries_dbIdModel = model.getLoggedSeries();
    Long loggedSeries_dbIdModelValue = loggedSeries_dbIdModel != null ? (Long) loggedSeries_dbIdModel.getDbId() : null;
    values.put("loggedSeries_dbId", loggedSeries_dbIdModelValue);
  }

  @Override
  public final void loadFromCursor(Cursor cursor, LoggedSet_LoggedSeries model) {
    int index__id = cursor.getColumnIndex("_id");
    if (index__id != -1 && !cursor.isNull(index__id)) {
      model.set_id(cursor.getLong(index__id));
    } else {
      model.set_id(0L);
    }
    int index_loggedSet_id = cursor.getColumnIndex("loggedSet_id");
    if (index_loggedSet_id != -1 && !cursor.isNull(index_loggedSet_id)) {
      // Loads the full LoggedSet for the stored key. When no row has that key, a placeholder
      // holding only the id is used, so a link to a missing set still loads.
      LoggedSet loggedSet_idModel = SQLite.select().from(LoggedSet.class).where(LoggedSet_Table.id.eq(cursor.getLong(index_loggedSet_id))).querySingle();
      if (loggedSet_idModel == null) {
        loggedSet_idModel = new LoggedSet();
        loggedSet_idModel.setId(cursor.getLong(index_loggedSet_id));
      }
      // When the column is absent or NULL this branch is skipped and loggedSet keeps its previous
      // value. On a fresh instance that means the lateinit property stays uninitialised, and
      // reading it throws UninitializedPropertyAccessException.
      model.setLoggedSet(loggedSet_idModel);
    }
    int index_loggedSeries_dbId = cursor.getColumnIndex("loggedSeries_dbId");
    if (index_loggedSeries_dbId != -1 && !cursor.isNull(index_loggedSeries_dbId)) {
      // Same lookup for the series by dbId, with a placeholder holding only dbId when the row is
      // missing. Loading N links this way runs up to 2N single-row queries.
      LoggedSeries loggedSeries_dbIdModel = SQLite.select().from(LoggedSeries.class).where(LoggedSeries_Table.dbId.eq(cursor.getLong(index_loggedSeries_dbId))).querySingle();
      if (loggedSeries_dbIdModel == null) {
        loggedSeries_dbIdModel = new LoggedSeries();
        loggedSeries_dbIdModel.setDbId(cursor.getLong(index_loggedSeries_dbId));
      }
      model.setLoggedSeries(loggedSeries_dbIdModel);
    }
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(LoggedSet_LoggedSeries model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The link is addressed only by its own _id, not by the pair of keys. The table has no unique
    // constraint on that pair, so the same set and series can be linked by more than one row.
    clause.and(_id.eq(model.get_id()));
    return clause;
  }

  @Override
  public final Number getAutoIncrementingId(LoggedSet_LoggedSeries model) {
    return model.get_id();
  }

  @Override
  public final void updateAutoIncrement(LoggedSet_LoggedSeries model, Number id) {
    model.set_id(id.longValue());
  }

  @Override
  public final boolean hasAutoIncrement() {
    return true;
  }
}
