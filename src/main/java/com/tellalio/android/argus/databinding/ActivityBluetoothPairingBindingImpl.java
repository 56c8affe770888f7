/*
 * Connects the pairing layout's inflated view tree to the view fields of its abstract binding and
 * tracks whether a rebind is pending. The static table gives each view id a slot, the public
 * constructor has the base class fill a 25-slot array from the root, and the private constructor
 * casts those slots into the parent's fields. A view model can be attached through setVariable or
 * setViewModel, but executeBindings only clears the dirty flags and writes nothing to the views.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.R;

public class ActivityBluetoothPairingBindingImpl extends ActivityBluetoothPairingBinding {

    /**
     * Null because the layout has no included sub-layouts, so every slot is filled from a plain
     * view.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slot table where the key is a view's id and the value is its index in the bindings array;
     * indices run 1 to 24 with no gaps, and 0 is left for the root, which is why mapBindings is
     * asked for 25 slots.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.main_menu_toolbars, 1);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow, 2);
        sViewsWithIds.put(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview, 3);
        sViewsWithIds.put(R.id.how_to_pair, 4);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.mainLayout, 5);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.holocircle_location, 6);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.locationBarView, 7);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.holocircle_bluetooth, 8);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.bluetoothBarView, 9);
        sViewsWithIds.put(R.id.holocircle_meterpress, 10);
        sViewsWithIds.put(R.id.meterpressBarView, 11);
        sViewsWithIds.put(R.id.enableLocation, 12);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.btnLocation, 13);
        sViewsWithIds.put(R.id.enableBluetoothText, 14);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.btnBluetooth, 15);
        sViewsWithIds.put(R.id.instructionText, 16);
        sViewsWithIds.put(R.id.jazzBtn, 17);
        sViewsWithIds.put(R.id.notSeeingMeter, 18);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.moreInfo, 19);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.pairing_meter_text, 20);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.bounceViewLayout, 21);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.bounceView, 22);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.checkMarkView, 23);
        sViewsWithIds.put(R.id.checkMark, 24);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    /**
     * mapBindings walks the root's view tree and returns an array with each view whose id is
     * listed at its mapped index and the root at index 0; a listed view that is absent from the
     * tree leaves its slot null, and the private constructor's casts pass that null on.
     */
    public ActivityBluetoothPairingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    /**
     * Slots are handed to the parent in the parent's parameter order, not index order, so
     * bindings[3] becomes the first view argument; a mismatch between this list and the table
     * would put a view in the wrong field or throw ClassCastException. The 0 means no observable
     * fields are watched.
     */
    private ActivityBluetoothPairingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[22]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.Button) bindings[15]
            , (android.widget.Button) bindings[13]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[24]
            , (android.widget.LinearLayout) bindings[23]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[14]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[12]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[10]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[16]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (com.tellalio.android.argus.view.FillingView) bindings[1]
            , (android.widget.LinearLayout) bindings[11]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[19]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[18]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[20]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
            );
        // The root is kept only here because the parent has no field for it; its tag is cleared so
        // the marker mapBindings used to find it is not read again.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so a later lookup of the binding for that view
        // returns this object.
        setRootTag(root);
        // Schedules the first pass; because invalidateAll assigns rather than ORs, it replaces the
        // all-ones starting value of mDirtyFlags with 0x2.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assignment drops any bits set earlier in favour of the full-refresh bit 0x2; the lock
        // matches every other read and write of mDirtyFlags.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // Schedules executeBindings for a later frame instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until executeBindings runs, since invalidateAll leaves 0x2 set.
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
        // 2 is the id of the viewModel variable
        if (2 == variableId) {
            setViewModel((com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.jazzbluetooth.JazzBluetoothPairingViewModel ViewModel) {
        // Only stores the reference: no dirty bit is set and no rebind is requested.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are registered, so every change notification is reported as not
        // mattering.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so an invalidateAll from another thread is
        // either taken by this pass or left set for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
