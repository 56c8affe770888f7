package com.tellalio.android.argus.api.sanitizers;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.MutableCheckIn;

/**
 * Repairs check-ins whose values are inconsistent.
 */
public interface CheckInSanitizer {

	/**
	 * Repairs the check-in in place.
	 *
	 * @return true when the check-in was changed
	 */
	boolean sanitizeCheckIn(MutableCheckIn in);

	/**
	 * @return the repaired check-in, or the same instance when nothing had to change
	 */
	ICheckIn sanitizeCheckIn(ICheckIn in);
}
