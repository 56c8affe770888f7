package com.tellalio.android.argus.permissions;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/** A set of runtime permissions asked for together. */
public final class Permissions {

    /** The sets the screens ask for. */
    public static final class Preset {
        /** Reading and writing shared storage (photos, exports, downloads). */
        public static final Permissions EXTERNAL_STORAGE =
                combined(Permission.READ_STORAGE, Permission.WRITE_STORAGE);
        /** Taking a picture and keeping it in shared storage. */
        public static final Permissions SETTING_PICTURES =
                combined(Permission.CAMERA, Permission.READ_STORAGE, Permission.WRITE_STORAGE);
        /** The device location, precise or approximate. */
        public static final Permissions LOCATION_PERMISSION =
                combined(Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION);
        /** What the fitness data sync reads on the device: the location of workouts. */
        public static final Permissions FIT_DATA = combined(Permission.ACCESS_FINE_LOCATION);
        /** What the step counter and activity tracker widget reads: the device location. */
        public static final Permissions WIDGET = combined(Permission.ACCESS_FINE_LOCATION);

        private Preset() {
        }
    }

    private final Set<Permission> mPermissions;

    private Permissions(Set<Permission> permissions) {
        mPermissions = Collections.unmodifiableSet(permissions);
    }

    /** The permissions as one set (duplicates counted once). */
    public static Permissions combined(Permission... permissions) {
        return new Permissions(new LinkedHashSet<>(Arrays.asList(permissions)));
    }

    public Set<Permission> getPermissions() {
        return mPermissions;
    }

    /** The platform names of the permissions. */
    public String[] toAndroidPermissions() {
        String[] names = new String[mPermissions.size()];
        int i = 0;
        for (Permission permission : mPermissions) {
            names[i++] = permission.getAndroidPermission();
        }
        return names;
    }

    /** A request for these permissions, asked without a rationale first. */
    public PermissionsRequest behavingAsUsual() {
        return new PermissionsRequest(this, 0, 0);
    }
}
