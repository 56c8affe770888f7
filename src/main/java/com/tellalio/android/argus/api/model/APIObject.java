package com.tellalio.android.argus.api.model;

/**
 * Marker of the objects exchanged with the API (parsed from and written to its JSON).
 */
public interface APIObject {
}
