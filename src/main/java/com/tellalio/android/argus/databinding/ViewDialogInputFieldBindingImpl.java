/*
 * Pushes the title and hint strings into the dialog field's views, doing only the writes their
 * dirty bits call for. setTitle and setHint store the string, OR in their bit, notify listeners
 * with the matching property id, and request a rebind. executeBindings then swaps the flags to
 * zero under the lock and applies each value whose own bit, or the full-rebind bit 0x4, is set.
 * With no id table, mapBindings fills three slots: the root at 0, the title at 1 and the input at
 * 2.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class ViewDialogInputFieldBindingImpl extends ViewDialogInputFieldBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    // bit 0: title, bit 1: hint, bit 2: full rebind
    private long mDirtyFlags = -1L;

    public ViewDialogInputFieldBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ViewDialogInputFieldBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            );
        // With no id table, these views are located through their layout tags, and those tags are
        // cleared once mapped.
        this.input.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // These ids match the ones the setters below pass to notifyPropertyChanged: 6 for title
        // and 14 for hint.
        if (6 == variableId) {
            setTitle((java.lang.String) variable);
        }
        else if (14 == variableId) {
            setHint((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitle(@Nullable java.lang.String Title) {
        this.mTitle = Title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        // Neither setter checks whether the value changed, so setting the same string again still
        // triggers a pass.
        super.requestRebind();
    }
    @Override
    public void setHint(@Nullable java.lang.String Hint) {
        this.mHint = Hint;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(14);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String title = mTitle;
        java.lang.String hint = mHint;

        // 0x6 covers hint (0x2) and full rebind (0x4). After only setTitle the flags are 0x1, and
        // 0x1 & 0x6 is 0, so the hint is left alone.
        if ((dirtyFlags & 0x6L) != 0) {
            this.input.setHint(hint);
        }
        // 0x5 covers title (0x1) and full rebind (0x4). After setTitle, 0x1 & 0x5 is 1, so the
        // title text is rewritten.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.title, title);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
