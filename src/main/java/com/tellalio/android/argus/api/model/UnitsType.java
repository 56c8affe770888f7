/*
 * Maps the API's unit system strings to IMPERIAL or METRIC for Jackson and gives the matching
 * weight abbreviation.
 */
package com.tellalio.android.argus.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum UnitsType {

	IMPERIAL ("english"),
	METRIC ("metric");

	public static final UnitsType DEFAULT = IMPERIAL;

	@JsonCreator
	public static final UnitsType fromStringValue(String value) {

		// Accepts "english" or "imperial" in any case. Every other value, null included, becomes
		// METRIC.
		if(IMPERIAL.getStringValue().equalsIgnoreCase(value) || "imperial".equalsIgnoreCase(value)) {
			return IMPERIAL;
		} else {
			return METRIC;
		} 
	}

	private final String mValue;

	private UnitsType(String value) {
		this.mValue = value;
	}

	@JsonValue
	public String getStringValue() {
		return mValue;
	}

	public String abbreviation() {
		// IMPERIAL yields "lb" and METRIC yields "kg".
		return IMPERIAL.getStringValue().equalsIgnoreCase(this.mValue)
                || "imperial".equalsIgnoreCase(this.mValue)
                ? "lb" : "kg";
	}
}
