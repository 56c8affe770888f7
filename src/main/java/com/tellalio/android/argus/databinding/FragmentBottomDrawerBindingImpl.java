/*
 * Keeps the bottom drawer's root FrameLayout and pushes the LoggingViewModel's drawer items into
 * the RecyclerView with id drawerItems. setViewModel stores the model, sets the single dirty bit
 * and requests a rebind. executeBindings then takes and clears the flags under the lock. When the
 * bit is set and a model is present, it hands the model's item binding and item list to
 * BindingRecyclerViewAdapters. onFieldChange always returns false, so no observed field triggers a
 * rebind.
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
 * Maps the fragment_bottom_drawer views by id and binds the drawer list (drawerItems) to the view
 * model's staged items with its item binding, as app:items / app:itemBinding would.
 */
public class FragmentBottomDrawerBindingImpl extends FragmentBottomDrawerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Both tables are null because the list is not kept in the bindings array; it is looked up
        // by id at bind time instead.
        sIncludes = null;
        sViewsWithIds = null;
    }

    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public FragmentBottomDrawerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // A count of 1 means only the root in slot 0 is mapped.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }

    private FragmentBottomDrawerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
        // Id 2 is the view model variable, the same id that setViewModel announces through
        // notifyPropertyChanged.
        if (2 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.LoggingViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel viewModel) {
        this.mViewModel = viewModel;
        synchronized(this) {
            // Setting the bit and then requesting a rebind is what makes executeBindings reapply
            // the list. notifyPropertyChanged on its own only informs property listeners.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so a setViewModel call arriving during the pass
            // sets the bit again and causes another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local so that the null check and the calls below see the same model.
        com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;
        // With a null model nothing runs, so the list keeps whatever adapter and items it already
        // had.
        if ((dirtyFlags & 0x1L) != 0 && viewModel != null) {
            androidx.recyclerview.widget.RecyclerView drawerItems =
                    (androidx.recyclerview.widget.RecyclerView) getRoot().findViewById(R.id.drawerItems);
            if (drawerItems != null) {
                // With no adapter given, the one already set on the list (the fragment's) is reused.
                me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters.<com.tellalio.android.argus.v3logger.CategoryModel>setAdapter(
                        drawerItems, viewModel.getDrawerItemBinding(), viewModel.getDrawerItems(),
                        null, null, null, null);
            }
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
