/*
 * Scans the last known fix of each enabled location provider and returns the newest one as a
 * LatLng. It never requests a new fix, so the result can be old, or null when no provider has one.
 */
package com.tellalio.android.argus.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;

/** The device's last known position. */
public final class LocationHelper {

    private LocationHelper() {
    }

    /**
     * The most recent position any location provider knows, or null without a location
     * permission or a known position.
     */
    @SuppressWarnings("MissingPermission")
    public static LatLng getLatestLocation(Context context) {
        if (context == null) {
            return null;
        }
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // Either permission is enough to try. A provider that the granted permission does not
        // cover throws SecurityException and is skipped.
        if (!fine && !coarse) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location latest = null;
        // getProviders(true) lists only the providers that are currently enabled.
        for (String provider : manager.getProviders(true)) {
            Location location;
            try {
                location = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                continue;
            }
            // The newest fix wins by time: fixes at 1000 ms and 5000 ms leave the 5000 ms one, and
            // equal times keep the one seen first.
            if (location != null && (latest == null || location.getTime() > latest.getTime())) {
                latest = location;
            }
        }
        return latest != null ? new LatLng(latest.getLatitude(), latest.getLongitude()) : null;
    }
}
