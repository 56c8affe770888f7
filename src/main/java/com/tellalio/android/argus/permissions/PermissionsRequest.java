package com.tellalio.android.argus.permissions;

import androidx.annotation.StringRes;

/**
 * How to ask for a set of permissions: when the platform says the user should be told why (they
 * refused before), the rationale dialog is shown first and the permissions are asked after OK.
 */
public final class PermissionsRequest {

    private final Permissions mPermissions;
    @StringRes
    private final int mRationaleMessage;
    @StringRes
    private final int mRationaleTitle;

    PermissionsRequest(Permissions permissions, int rationaleMessage, int rationaleTitle) {
        mPermissions = permissions;
        mRationaleMessage = rationaleMessage;
        mRationaleTitle = rationaleTitle;
    }

    /** The same request, explaining itself with the message and title first when needed. */
    public PermissionsRequest withRationale(@StringRes int message, @StringRes int title) {
        return new PermissionsRequest(mPermissions, message, title);
    }

    Permissions getPermissions() {
        return mPermissions;
    }

    boolean hasRationale() {
        return mRationaleMessage != 0;
    }

    int getRationaleMessage() {
        return mRationaleMessage;
    }

    int getRationaleTitle() {
        return mRationaleTitle;
    }
}
