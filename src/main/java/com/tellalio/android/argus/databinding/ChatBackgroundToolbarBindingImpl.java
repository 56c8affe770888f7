/*
 * Implements the toolbar binding by finding its views by id once and copying the title text and
 * right-hand drawable into them when bindings execute. A setter stores its value, marks the single
 * dirty bit under the object lock, notifies property listeners, and asks for a rebind.
 * executeBindings then clears the dirty flags and writes both values. Because one bit covers both
 * values, a change to either one rewrites both views. Construction sets the dirty bit, so the
 * first pass shows whatever was set before it.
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
 * Maps the chat_background_toolbar views by id; the title view shows the text and the image view the right image.
 */
public class ChatBackgroundToolbarBindingImpl extends ChatBackgroundToolbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry maps a view id to a slot in the array built by mapBindings; slot 0 is kept
        // for the root view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.chatToolbarTitle, 1);
        sViewsWithIds.put(R.id.chatToolbarImage, 2);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ChatBackgroundToolbarBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: 0 for the root LinearLayout, 1 for the title, and 2 for the image.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ChatBackgroundToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2 goes first because the parent constructor takes the image before the title.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's tag so the tag used to find this layout no longer sits on the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty bit and schedules the first bind, so the views show the current values
        // even if no setter is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Only bit 0x1 is used; both the text and the image share it.
            mDirtyFlags = 0x1L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (16 == variableId) {
            setText((String) variable);
        }
        else if (9 == variableId) {
            setRightImage((android.graphics.drawable.Drawable) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setText(@Nullable String text) {
        // The field is written before the flag is set, so the scheduled pass reads the new text.
        this.mText = text;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers registered on this binding that property 16 changed.
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setRightImage(@Nullable android.graphics.drawable.Drawable rightImage) {
        this.mRightImage = rightImage;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the views are written, so a setter that runs during this
            // pass marks the binding dirty again rather than being lost.
            mDirtyFlags = 0;
        }
        // the toolbar shows its text and its right-hand image
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.chatToolbarTitle, mText);
        // A null mRightImage clears the image view.
        androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.chatToolbarImage, mRightImage);
    }

    /**
     * Starts with all bits set; the constructor's invalidateAll narrows this to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
