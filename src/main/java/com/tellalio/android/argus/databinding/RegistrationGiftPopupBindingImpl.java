/*
 * Concrete binding for the registration-gift popup. mapBindings fills eleven slots (the root at 0
 * and the ten id-table views at 1 to 10), the private constructor hands them to the parent, and
 * invalidateAll requests the first rebind. Only variable id 2 is accepted; it goes to
 * setViewModel, which stores the view model without setting dirty bits. executeBindings clears
 * pending flags and writes nothing to the views.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.caloriesbuddy.R;

public class RegistrationGiftPopupBindingImpl extends RegistrationGiftPopupBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // This slot order is the index contract the super call below reads. For example, separator
        // at slot 6 becomes the RelativeLayout argument. freeTrial's id comes from
        // com.tellalio.android.argus.R, not from the R imported above.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.giftImage, 1);
        sViewsWithIds.put(R.id.thanksMsg, 2);
        sViewsWithIds.put(R.id.measurementGift, 3);
        sViewsWithIds.put(R.id.getUnlimited, 4);
        sViewsWithIds.put(R.id.startMeasurements, 5);
        sViewsWithIds.put(R.id.separator, 6);
        sViewsWithIds.put(com.tellalio.android.argus.R.id.freeTrial, 7);
        sViewsWithIds.put(R.id.cancel_anytime, 8);
        sViewsWithIds.put(R.id.terms, 9);
        sViewsWithIds.put(R.id.termsAndService, 10);
    }
    private long mDirtyFlags = -1L;

    public RegistrationGiftPopupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 is the array size: ten mapped views plus the root at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private RegistrationGiftPopupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's alphabetical parameter order, so slots are read out of
        // sequence: cancelAnytime from slot 8 first, freeTrial from 7 second, and thanksMsg from 2
        // last.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[8]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (android.widget.ImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[10]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            );
        // The root's layout tag is cleared, and setRootTag then associates this binding with the
        // root view.
        this.mainLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with 0x2 alone, dropping any earlier bits. The value stays
                // nonzero until executeBindings runs.
                mDirtyFlags = 0x2L;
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
        if (2 == variableId) {
            setViewModel((com.tellalio.android.argus.main_menu.TrialViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.main_menu.TrialViewModel ViewModel) {
        this.mViewModel = ViewModel;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Zeroing inside the lock makes hasPendingBindings return false once this runs, while
            // a flag set afterward remains pending.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
