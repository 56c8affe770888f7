package com.raizlabs.android.dbflow.config;

import com.tellalio.android.argus.fitnessbuddy.exercises.storage.db.Storage_Database;

/**
 * Generated in the style of the DBFlow processor: the app's databases, which FlowManager loads on
 * first use.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    new Storage_Database(this);
  }
}
