package com.tellalio.android.argus.permissions;

import android.Manifest;

/** A runtime permission the app asks for. */
public enum Permission {
    CAMERA(Manifest.permission.CAMERA),
    ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
    ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
    READ_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
    WRITE_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
    GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS);

    private final String mAndroidPermission;

    Permission(String androidPermission) {
        mAndroidPermission = androidPermission;
    }

    /** The platform's name of the permission, e.g. "android.permission.CAMERA". */
    public String getAndroidPermission() {
        return mAndroidPermission;
    }

    /** A request for this permission alone, asked without a rationale first. */
    public PermissionsRequest behavingAsUsual() {
        return Permissions.combined(this).behavingAsUsual();
    }
}
