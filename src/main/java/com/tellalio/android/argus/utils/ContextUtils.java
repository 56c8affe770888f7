package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Checks whether a screen can still be used (not gone, not finishing) and starts activities from
 * any context.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /** The activity behind a context, unwrapping context wrappers; null when there is none. */
    public static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }

    /** True when the activity is null, finishing or destroyed. */
    public static boolean isGoneOrFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** True when the context is null or belongs to a finishing or destroyed activity. */
    public static boolean isGoneOrFinishing(Context context) {
        if (context == null) {
            return true;
        }
        Activity activity = findActivity(context);
        return activity != null && isGoneOrFinishing(activity);
    }

    /** True when the activity exists and is neither finishing nor destroyed. */
    public static boolean isNotFinishing(Activity activity) {
        return !isGoneOrFinishing(activity);
    }

    /** True when the context exists and, if it is an activity, that activity is still alive. */
    public static boolean isNotFinishing(Context context) {
        return !isGoneOrFinishing(context);
    }

    /** True when the fragment is attached to an activity that is still alive. */
    public static boolean isNotFinishing(Fragment fragment) {
        return isAttachedToNotFinishing(fragment);
    }

    /** True when the fragment is attached and its activity is neither finishing nor destroyed. */
    public static boolean isAttachedToNotFinishing(Fragment fragment) {
        if (fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving()) {
            return false;
        }
        FragmentActivity activity = fragment.getActivity();
        return isNotFinishing(activity);
    }

    /** The opposite of {@link #isAttachedToNotFinishing(Fragment)}. */
    public static boolean isDetachedOrAttachedToFinishing(Fragment fragment) {
        return !isAttachedToNotFinishing(fragment);
    }

    /** True when the fragment is gone or its activity is finishing. */
    public static boolean isGoneOrFinishing(Fragment fragment) {
        return isDetachedOrAttachedToFinishing(fragment);
    }

    /** True when the fragment is not shown to the user: null, not attached, hidden or not resumed. */
    public static boolean isOutOfSight(Fragment fragment) {
        return fragment == null || !fragment.isAdded() || fragment.isHidden() || !fragment.isVisible()
                || !fragment.isResumed();
    }

    /** Finishes the context when it is (or wraps) an activity. */
    public static void finishIfActivity(Context context) {
        Activity activity = findActivity(context);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public static void startActivity(Context context, Intent intent) {
        startActivity(context, intent, null);
    }

    /**
     * Starts the activity from any context; a context that is not an activity starts it in a new
     * task, as Android requires.
     */
    public static void startActivity(Context context, Intent intent, Bundle options) {
        if (context == null || intent == null) {
            return;
        }
        if (findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent, options);
    }
}
