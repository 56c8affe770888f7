/*
 * Fills the title, subtitle and button dialog binding from an inflated tree and copies the three
 * strings into their views. The id map gives the title, subtitle and button slots 1 to 3 after the
 * root. The private constructor passes them to the base class in the base class's own field order.
 * Each setter, or setVariable with id 6, 13 or 4, stores its string, sets the shared dirty bit,
 * announces the change with notifyPropertyChanged and requests a rebind. executeBindings clears
 * the bit and writes all three texts at once, so there is no per-variable refresh.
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
 * Maps the DialogTitleSubtitleRoundedSingleButton views by id; the title, subtitle and button title are shown in their views.
 */
public class DialogTitleSubtitleRoundedSingleButtonBindingImpl extends DialogTitleSubtitleRoundedSingleButtonBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dialogTitle, 1);
        sViewsWithIds.put(R.id.dialogSubtitle, 2);
        sViewsWithIds.put(R.id.okButton, 3);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogTitleSubtitleRoundedSingleButtonBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private DialogTitleSubtitleRoundedSingleButtonBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2, the subtitle, comes first because the base constructor lists dialogSubtitle
        // before dialogTitle.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (android.widget.Button) bindings[3]);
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
        // There is no included layout here, so only this binding is marked.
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
        // Ids map to setters as follows: 6 is the title, 13 the subtitle and 4 the button title.
        // An unmatched id returns false and nothing changes.
        if (6 == variableId) {
            setTitle((String) variable);
        }
        else if (13 == variableId) {
            setSubtitle((String) variable);
        }
        else if (4 == variableId) {
            setButtonTitle((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this property hear of the change now; the views update only when the
        // requested rebind runs.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setSubtitle(@Nullable String subtitle) {
        this.mSubtitle = subtitle;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(13);
        super.requestRebind();
    }

    @Override
    public void setButtonTitle(@Nullable String buttonTitle) {
        this.mButtonTitle = buttonTitle;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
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
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dialogTitle, mTitle);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dialogSubtitle, mSubtitle);
        // A null button title leaves the button label empty.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.okButton, mButtonTitle);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
