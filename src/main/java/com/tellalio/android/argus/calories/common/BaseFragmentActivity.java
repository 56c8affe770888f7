package com.tellalio.android.argus.calories.common;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

/**
 * An activity that shows a stack of fragments in its {@code activity_with_fragment_container}.
 * {@link #push(Fragment)} shows a fragment in place of the current one, {@link #push(Fragment, boolean)}
 * can keep the current one on the back stack, and {@link #pop()} goes back.
 */
public abstract class BaseFragmentActivity extends DisposableActivity {

    /** The id of the view that holds the fragments. */
    protected int getFragmentContainerId() {
        return R.id.activity_with_fragment_container;
    }

    public void push(Fragment fragment) {
        push(fragment, false);
    }

    public void push(Fragment fragment, boolean addToBackStack) {
        if (fragment == null || isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(getFragmentContainerId(), fragment, fragment.getClass().getName());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    /** Goes back to the previous fragment, or closes the activity when there is none. */
    public void pop() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            finish();
        }
    }

    /** The fragment shown now, null before the first push. */
    public Fragment getActiveFragment() {
        return getSupportFragmentManager().findFragmentById(getFragmentContainerId());
    }
}
