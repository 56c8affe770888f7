/*
 * Static helper that runs queryByProperty on the given database and returns its cursor.
 */
package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.db.ObjectCursor;

public final class CheckInsDatabase_CC {
  public static ObjectCursor $default$queryByProperty(CheckInsDatabase database, String property, Object value) {
      return database.queryByProperty(property, value);
  }
}
