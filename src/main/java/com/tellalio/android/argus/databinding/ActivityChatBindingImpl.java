/*
 * Concrete binding for the chat layout and its two included sub-layouts. The slot tables put the
 * root at index 0, the toolbar and input bindings at 2 and 3, and three plain views at 1, 4 and 5,
 * and the constructor passes those slots to the parent. A three-bit dirty mask covers input
 * changes, toolbar changes and a full refresh, while invalidation, pending checks, lifecycle
 * owners and binding execution are all passed on to the two child bindings.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.R;

public class ActivityChatBindingImpl extends ActivityChatBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six entries match the count given to mapBindings. setIncludes at index 0 makes both
        // includes children of the root; the tags chat_background_toolbar and message_input go to
        // slots 2 and 3 and are inflated from the paired layouts, so the three arrays must stay
        // aligned position by position.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(0, 
            new String[] {"chat_background_toolbar", "message_input"},
            new int[] {2, 3},
            new int[] {R.layout.chat_background_toolbar, R.layout.message_input});
        // Plain views found by id fill the remaining slots 1, 4 and 5.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.chatInfoBanner, 1);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.messagesList, 4);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.loader, 5);
    }

    public ActivityChatBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityChatBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2 reserves ids 0 and 1 for input and toolbar in onFieldChange.
        // container is bindings[0], the root itself, so clearing its tag clears the root's marker.
        super(bindingComponent, root, 2
            , (android.view.View) bindings[1]
            , (com.tellalio.android.argus.view.InterceptTouchConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.databinding.MessageInputBinding) bindings[3]
            , (android.widget.ProgressBar) bindings[5]
            , (com.stfalcon.chatkit.messages.MessagesList) bindings[4]
            , (com.tellalio.android.argus.databinding.ChatBackgroundToolbarBinding) bindings[2]
            );
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit; 0x1 and 0x2 belong to input and toolbar changes.
                mDirtyFlags = 0x4L;
        }
        // Children are invalidated as well, so a full refresh also reruns their own bindings.
        toolbar.invalidateAll();
        input.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either included binding counts as pending here, because executeBindings
        // drives theirs.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        if (input.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Children get the same owner so any LiveData they observe follows this binding's
        // lifecycle.
        toolbar.setLifecycleOwner(lifecycleOwner);
        input.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0 and 1 are the two local fields; any other id is ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeInput((com.tellalio.android.argus.databinding.MessageInputBinding) object, fieldId);
            case 1 :
                return onChangeToolbar((com.tellalio.android.argus.databinding.ChatBackgroundToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeInput(com.tellalio.android.argus.databinding.MessageInputBinding Input, int fieldId) {
        // 0 is the id for a change of all properties
        if (fieldId == 0) {
            synchronized(this) {
                    // Marks the input as changed; returning true lets the caller schedule a
                    // rebind.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeToolbar(com.tellalio.android.argus.databinding.ChatBackgroundToolbarBinding Toolbar, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Marks the toolbar as changed; returning true lets the caller schedule a
                    // rebind.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only a full refresh sets the toolbar image and title, since both come from fixed
        // resources. For example, after invalidateAll the flags are 0x4 and pass; after a toolbar
        // change alone they are 0x2, and 0x2 & 0x4 is 0.
        if ((dirtyFlags & 0x4) != 0) {
        this.toolbar.setRightImage(getDrawableFromResource(this.getRoot(), R.drawable.avatar_default_85x98));
        this.toolbar.setText(this.getRoot().getResources().getString(R.string.chat_activity_title));
        }
        // Children's pending bindings run now, after the toolbar setters, so the values just set
        // reach the toolbar's views in the same pass.
        executeBindingsOn(toolbar);
        executeBindingsOn(input);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
