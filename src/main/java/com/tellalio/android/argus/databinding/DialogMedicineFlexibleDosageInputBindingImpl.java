/*
 * Fills the flexible dosage binding from an inflated view tree and shows the medicine name and the
 * last dosage taken. mapBindings collects six slots: the root and five named views. The private
 * constructor casts those into the base fields and binds the included input field from slot 5.
 * Either setter, called directly or through setVariable with id 7 or 18, stores its value, sets
 * the shared dirty bit and asks for a rebind. executeBindings then clears the bit and rewrites
 * both text views from the stored fields, and finally runs the input field's own pending bindings.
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
 * Maps the DialogMedicineFlexibleDosageInput views by id; the medicine name and the last dosage taken are shown in their text views.
 */
public class DialogMedicineFlexibleDosageInputBindingImpl extends DialogMedicineFlexibleDosageInputBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The named views take slots 1 to 5 in this order; slot 0 is left for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.medicineNameTextView, 1);
        sViewsWithIds.put(R.id.lastDosageTakenTextView, 2);
        sViewsWithIds.put(R.id.doneButton, 3);
        sViewsWithIds.put(R.id.cancelButton, 4);
        sViewsWithIds.put(R.id.flexibleDosageInput, 5);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DialogMedicineFlexibleDosageInputBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private DialogMedicineFlexibleDosageInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes its fields as cancel, done, input field, last dosage, then
        // name. So slot 4 feeds cancelButton and slot 3 feeds doneButton.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[3]
            , com.tellalio.android.argus.databinding.ViewDialogInputFieldBinding.bind((View) bindings[5], bindingComponent)
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]);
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
        // Marks the included field dirty too, so a full refresh covers both layers.
        flexibleDosageInput.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work even when only the included field has changes.
        if (flexibleDosageInput.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (7 == variableId) {
            setMedicineName((String) variable);
        }
        else if (18 == variableId) {
            // The value must be an Integer or null; any other type throws ClassCastException.
            setLastDosageTaken((java.lang.Integer) variable);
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
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setLastDosageTaken(@Nullable java.lang.Integer lastDosageTaken) {
        this.mLastDosageTaken = lastDosageTaken;
        synchronized(this) {
            // Both variables share bit 0x1, so setting either one rebinds both text views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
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
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.medicineNameTextView, mMedicineName);
        // Converts the number to text: 12 becomes "12", and null leaves the view empty.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.lastDosageTakenTextView, mLastDosageTaken != null ? String.valueOf(mLastDosageTaken) : null);
        executeBindingsOn(flexibleDosageInput);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
