package com.tellalio.android.argus.api.model;

/**
 * Which location client tracks the GPS workouts: Google Play services or the platform's own
 * location manager.
 */
public enum LocationClientType
{
    GOOGLE,
    NATIVE
}
