/*
 * Fills the dosage type question binding from an inflated view tree and pushes the medicine name
 * into its text view. The id map gives each named view a slot in a five-entry array. The private
 * constructor casts those slots into the base fields and binds the included fixed-dosage view.
 * setMedicineName, or setVariable with id 7, stores the name, sets the single dirty bit and
 * requests a rebind; executeBindings then clears the bit, writes the text and runs the included
 * binding's pending work. invalidateAll and hasPendingBindings also reach into the included
 * binding, so both layers are refreshed or reported together.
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
 * Maps the DialogMedicineDosageTypeQuestion views by id; the medicine name is shown in its text view.
 */
public class DialogMedicineDosageTypeQuestionBindingImpl extends DialogMedicineDosageTypeQuestionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root and the named ids take slots 1 to 4, which is why mapBindings is
        // asked for five slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.medicineNameTextView, 1);
        sViewsWithIds.put(R.id.yesButton, 2);
        sViewsWithIds.put(R.id.noButton, 3);
        sViewsWithIds.put(R.id.fixedDosageView, 4);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogMedicineDosageTypeQuestionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private DialogMedicineDosageTypeQuestionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's field order, not the slot order: slot 3 goes to
        // noButton and slot 2 to yesButton. Swapping them would wire the buttons the wrong way
        // round.
        super(bindingComponent, root, 0
            , com.tellalio.android.argus.databinding.ViewFixedDosageBinding.bind((View) bindings[4], bindingComponent)
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[2]);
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
        // Marks the included fixed-dosage binding dirty as well, so a full refresh covers both
        // layers.
        fixedDosageView.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (fixedDosageView.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            // A non-String value passed with id 7 throws ClassCastException here.
            setMedicineName((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setMedicineName(@Nullable String medicineName) {
        this.mMedicineName = medicineName;
        synchronized(this) {
            // One bit covers the only variable, so any change rebinds the whole layout.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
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
        // Written on every pass, whatever changed; a null name leaves the text view empty.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.medicineNameTextView, mMedicineName);
        executeBindingsOn(fixedDosageView);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
