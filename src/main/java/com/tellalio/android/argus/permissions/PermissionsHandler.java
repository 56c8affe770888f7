/*
 * One of the withContextOf factories captures a context, a fragment manager and an activity. Each
 * public tryToObtain funnels into the private one, which runs the granted action at once, falls
 * back to the refused action, or optionally shows a rationale dialog before asking. Asking adds a
 * view-less RequestFragment that calls requestPermissions in its onCreate. When the answer arrives
 * it removes itself and runs exactly one of the two actions. The fragment must receive setRequest
 * before it is added, because its onCreate reads those fields.
 */
package com.tellalio.android.argus.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tellalio.android.argus.utils.Log;

/**
 * Asks for runtime permissions from a screen and runs one of two actions: the granted action when
 * every asked permission is (or becomes) granted, the other one when the user refuses any of them.
 * Permissions already granted run the granted action at once, without asking. A context that is
 * not a screen (a service, the application) can only check: missing permissions run the other
 * action.
 */
public final class PermissionsHandler {

    private static final String LOG_TAG = "PermissionsHandler";
    private static final String FRAGMENT_TAG = "PermissionsHandler.request";

    /**
     * A null fragment manager or activity means this handler can only check permissions and never
     * ask.
     */
    private final Context mContext;
    private final FragmentManager mFragmentManager;
    private final Activity mActivity;

    private PermissionsHandler(Context context, FragmentManager fragmentManager, Activity activity) {
        mContext = context;
        mFragmentManager = fragmentManager;
        mActivity = activity;
    }

    public static PermissionsHandler withContextOf(Activity activity) {
        // Only a FragmentActivity offers a support fragment manager, so a plain Activity gets null
        // here and any missing permission goes straight to the refused action.
        FragmentManager manager = activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
        return new PermissionsHandler(activity, manager, activity);
    }

    public static PermissionsHandler withContextOf(Fragment fragment) {
        // A fragment that is not yet added gets no manager. Its getContext() may then be null too,
        // which makes every check answer false.
        FragmentManager manager = fragment.isAdded() ? fragment.getChildFragmentManager() : null;
        return new PermissionsHandler(fragment.getContext(), manager, fragment.getActivity());
    }

    public static PermissionsHandler withContextOf(Context context) {
        // An activity passed as a plain Context still gets the asking variant.
        if (context instanceof Activity) {
            return withContextOf((Activity) context);
        }
        return new PermissionsHandler(context, null, null);
    }

    /** True when every permission of the set is granted to the app. */
    public static boolean hasPermissionsAlready(Permissions permissions, Context context) {
        // A missing context counts as not granted.
        if (context == null) {
            return false;
        }
        // An empty set never enters the loop and so counts as granted.
        for (Permission permission : permissions.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission.getAndroidPermission())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** True when the permission is granted to the app. */
    public static boolean hasPermissionAlready(Permission permission, Context context) {
        return hasPermissionsAlready(Permissions.combined(permission), context);
    }

    public boolean hasPermissionAlready(Permission permission) {
        return hasPermissionsAlready(Permissions.combined(permission), mContext);
    }

    public void tryToObtain(Permission permission, IfGrantedThen ifGranted, IfNotGrantedThen ifNotGranted) {
        tryToObtain(permission.behavingAsUsual(), ifGranted, ifNotGranted);
    }

    public void tryToObtain(Permission permission, PermissionsRequest request, IfGrantedThen ifGranted,
                            IfNotGrantedThen ifNotGranted) {
        tryToObtain(request, ifGranted, ifNotGranted);
    }

    public void tryToObtain(Permissions permissions, IfGrantedThen ifGranted, IfNotGrantedThen ifNotGranted) {
        tryToObtain(permissions.behavingAsUsual(), ifGranted, ifNotGranted);
    }

    public void tryToObtain(Permissions permissions, PermissionsRequest request, IfGrantedThen ifGranted,
                            IfNotGrantedThen ifNotGranted) {
        tryToObtain(request, ifGranted, ifNotGranted);
    }

    private void tryToObtain(PermissionsRequest request, IfGrantedThen ifGranted, IfNotGrantedThen ifNotGranted) {
        // Null actions become no-ops, so the later run() calls need no null checks.
        final IfGrantedThen granted = ifGranted != null ? ifGranted : IfGrantedThen.DO_NOTHING;
        final IfNotGrantedThen notGranted = ifNotGranted != null ? ifNotGranted : IfNotGrantedThen.DO_NOTHING;
        // Permissions that are already granted run the action without any dialog or fragment.
        if (hasPermissionsAlready(request.getPermissions(), mContext)) {
            granted.run();
            return;
        }
        // After the state is saved, a transaction can no longer be committed, so asking is
        // impossible and the refused action runs instead.
        if (mFragmentManager == null || mActivity == null || mFragmentManager.isStateSaved()) {
            Log.w(LOG_TAG, "Permissions missing and no screen to ask from");
            notGranted.run();
            return;
        }
        // The rationale is shown only when the request has a message and the platform asks for an
        // explanation for at least one permission. For example, READ and WRITE storage, with READ
        // refused before, shows the dialog first.
        if (request.hasRationale() && shouldShowRationale(request.getPermissions())) {
            // The dialog is not cancelable, so it can only close through OK (which asks) or Cancel
            // (which runs the refused action), and never without an outcome.
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                    .setMessage(request.getRationaleMessage())
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ask(request, granted, notGranted))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> notGranted.run());
            // A title of 0 means the dialog shows the message alone.
            if (request.getRationaleTitle() != 0) {
                builder.setTitle(request.getRationaleTitle());
            }
            builder.show();
            return;
        }
        ask(request, granted, notGranted);
    }

    private boolean shouldShowRationale(Permissions permissions) {
        for (Permission permission : permissions.getPermissions()) {
            if (mActivity.shouldShowRequestPermissionRationale(permission.getAndroidPermission())) {
                return true;
            }
        }
        return false;
    }

    private void ask(PermissionsRequest request, IfGrantedThen granted, IfNotGrantedThen notGranted) {
        // This is checked again because ask can run later from the rationale's OK click, when the
        // state may already be saved.
        if (mFragmentManager.isStateSaved()) {
            notGranted.run();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // setRequest must come before adding, because commitNow brings the fragment to the host's
        // state at once, and its onCreate needs the permissions.
        fragment.setRequest(request.getPermissions().toAndroidPermissions(), granted, notGranted);
        mFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
    }

    /**
     * A fragment without a view that asks the platform for the permissions and hears the
     * answer. It removes itself once the answer came.
     */
    public static class RequestFragment extends Fragment {
        /**
         * This code tags the fragment's own request, so results for other codes are passed to the
         * superclass.
         */
        private static final int REQUEST_CODE = 0x5E11;

        /**
         * These fields are held only in memory and are not saved. A fragment re-created by the
         * system has null permissions and actions, and mAsked is false.
         */
        private String[] mPermissions;
        private IfGrantedThen mGranted;
        private IfNotGrantedThen mNotGranted;
        private boolean mAsked;

        void setRequest(String[] permissions, IfGrantedThen granted, IfNotGrantedThen notGranted) {
            mPermissions = permissions;
            mGranted = granted;
            mNotGranted = notGranted;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mPermissions == null) {
                // re-created by the system after the request was lost: nothing left to answer
                removeSelf();
                return;
            }
            // The flag makes each instance ask at most once.
            if (!mAsked) {
                mAsked = true;
                requestPermissions(mPermissions, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
            // An empty result array, such as from an interrupted request, counts as refused. For
            // example, [GRANTED, DENIED] stops at the second entry and also gives false.
            boolean allGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            // The actions are taken out and cleared before anything runs, so a repeated result
            // delivery finds null and runs nothing.
            IfGrantedThen granted = mGranted;
            IfNotGrantedThen notGranted = mNotGranted;
            mGranted = null;
            mNotGranted = null;
            removeSelf();
            if (allGranted) {
                if (granted != null) {
                    granted.run();
                }
            } else if (notGranted != null) {
                notGranted.run();
            }
        }

        private void removeSelf() {
            // When the state is already saved, removal is skipped. The leftover fragment, if
            // re-created, finds no request and removes itself in onCreate.
            FragmentManager manager = getParentFragmentManager();
            if (!manager.isStateSaved()) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
