/*
 * Maps the root LinearLayout, the done button and an included input-field layout, and passes the
 * button and the include's own binding to the base class. It has no variables and observes no
 * fields. invalidateAll and hasPendingBindings also consult the included binding. executeBindings
 * clears its own flag and then runs the include's pending work, so every view update happens in
 * the input field's binding.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;

/**
 * Maps the view_fixed_dosage views by id and binds the included layouts; the layout has no variables.
 */
public class ViewFixedDosageBindingImpl extends ViewFixedDosageBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root, slot 1 the button with id doneButton and slot 2 the include with id
        // fixedDosageInput, which is why mapBindings is asked for 3 slots.
        sViewsWithIds.put(R.id.doneButton, 1);
        sViewsWithIds.put(R.id.fixedDosageInput, 2);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ViewFixedDosageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ViewFixedDosageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The button is passed as a plain view, while slot 2 becomes a
        // ViewDialogInputFieldBinding. Both must be held by the base class before invalidateAll
        // below touches fixedDosageInput.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[1]
            , com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding.bind((View) bindings[2], bindingComponent));
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        // Cascades the invalidation so a full rebind also refreshes the input field.
        fixedDosageInput.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The child's pending work counts as this binding's, so a caller checking before
        // executePendingBindings sees it.
        if (fixedDosageInput.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // No id is accepted, so every call returns false.
        variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the included binding's pending work as part of this pass, after this binding's flag
        // has been cleared under the lock.
        executeBindingsOn(fixedDosageInput);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
