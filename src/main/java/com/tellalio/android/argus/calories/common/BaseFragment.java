package com.tellalio.android.argus.calories.common;

import com.tellalio.android.argus.utils.framework.DisposableFragment;

/**
 * A fragment shown by a {@link BaseFragmentActivity}; {@link #getParent()} is that activity.
 */
public abstract class BaseFragment extends DisposableFragment {

    /** The hosting activity, null while the fragment is not attached to a BaseFragmentActivity. */
    public BaseFragmentActivity getParent() {
        if (getActivity() instanceof BaseFragmentActivity) {
            return (BaseFragmentActivity) getActivity();
        }
        return null;
    }
}
