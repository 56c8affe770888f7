/*
 * Maps check-in visibility levels between the enum, the API's lowercase strings and the integer
 * codes 1 to 5. Both lookups fall back to PRIVATE, with a debug log, when nothing matches.
 */
package com.tellalio.android.argus.api.model;

import com.tellalio.android.argus.utils.Log;

public enum Privacy {

	PUBLIC			("public", 		1),
	FRIENDS			("friends", 	2),
	FAMILY			("family", 		3),
	PRIVATE			("private", 	4),
	HIDDEN			("hidden", 		5);

	private static final String LOG_TAG = Privacy.class.getSimpleName();

	public static final Privacy DEFAULT_VALUE = PRIVATE;

	private final String mValue;
	private final int mIntValue;

	public static final Privacy fromStringValue(String value) {

		// Only PUBLIC, PRIVATE and FRIENDS are matched, ignoring case. Any other string, null
		// included, returns DEFAULT_VALUE; for example, "family" gives PRIVATE.
		if(PUBLIC.getStringValue().equalsIgnoreCase(value)) {
			return PUBLIC;
		} else if(PRIVATE.getStringValue().equalsIgnoreCase(value)) {
			return PRIVATE;
		} else if(FRIENDS.getStringValue().equalsIgnoreCase(value)) {
			return FRIENDS;
		} else {
			String message = "Privacy value from string: "+value+" not found!! Returning "+DEFAULT_VALUE.getStringValue();
			Log.d(LOG_TAG, message, new RuntimeException(message));
			return DEFAULT_VALUE;
		}
	}

	private Privacy(String value, int intValue) {
		this.mValue = value;
		this.mIntValue = intValue;
	}

	public String getStringValue() {
		return mValue;
	}

	public static final Privacy fromIntValue(int intValue) {
		// Only codes 1, 4 and 2 are matched. Any other code, for example 3 or 0, returns PRIVATE.
		if(PUBLIC.getIntValue() == intValue) {
			return PUBLIC;
		} else if(PRIVATE.getIntValue() == intValue) {
			return PRIVATE;
		} else if(FRIENDS.getIntValue() == intValue) {
			return FRIENDS;
		} else {
			Log.d(LOG_TAG, "Privacy value from int: "+intValue+" not found!! Returning "+DEFAULT_VALUE.getStringValue());
			return DEFAULT_VALUE;
		}
	}

	public int getIntValue() {
		return mIntValue;
	}
}
