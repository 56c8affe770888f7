package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.db.ObjectCursor;

/**
 * Cursor over check-ins read from the check-ins database. See {@code readCheckIns()} in
 * CheckInsCursor.kt for copying them out.
 */
public interface CheckInsCursor extends ObjectCursor<ICheckIn, ICheckIn> {
}
