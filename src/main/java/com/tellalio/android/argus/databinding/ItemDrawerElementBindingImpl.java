/*
 * Fills a drawer row's two text views from its CategoryModel. setDrawerItem marks bit 0x1 and
 * requests a rebind, and invalidateAll marks bit 0x4. Whenever either bit is set, executeBindings
 * hands the item and each text view to DrawerBinder. The view model is held but never read, and no
 * observable fields are watched.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.R;

public class ItemDrawerElementBindingImpl extends ItemDrawerElementBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only drawerItemContent is found by id; the root and the two text views are found by
        // their binding tags, which gives four entries in total.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.drawerItemContent, 3);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final com.tellalio.android.argus.view.XMLTypefaceTextView mboundView1;
    @NonNull
    private final com.tellalio.android.argus.view.XMLTypefaceTextView mboundView2;

    public ItemDrawerElementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ItemDrawerElementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing is observed, so onFieldChange has no slots and
        // always returns false.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Sets 0x4 so that a first pass runs; with no item yet it changes nothing, and a later
        // setDrawerItem sets 0x1 for another pass.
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
        // Id 3 is the drawer item; id 2 is the view model, the same id GbCategoriesItemBindingImpl
        // uses for its view model.
        if (3 == variableId) {
            setDrawerItem((com.tellalio.android.argus.v3logger.CategoryModel) variable);
        }
        else if (2 == variableId) {
            setViewModel((com.tellalio.android.argus.v3logger.LoggingViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDrawerItem(@Nullable com.tellalio.android.argus.v3logger.CategoryModel DrawerItem) {
        this.mDrawerItem = DrawerItem;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.tellalio.android.argus.v3logger.LoggingViewModel ViewModel) {
        // No dirty bit is set and no rebind is requested, because executeBindings never reads
        // mViewModel.
        this.mViewModel = ViewModel;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.tellalio.android.argus.v3logger.CategoryModel drawerItem = mDrawerItem;

        // 0x5 means the item changed or everything was invalidated, so setting only the view model
        // never refreshes the texts.
        if ((dirtyFlags & 0x5L) != 0) {
            // The binders take a non-null model, so a row without one keeps its texts.
            if (drawerItem != null) {
                com.tellalio.android.argus.v3logger.drawer.DrawerBinder.INSTANCE.bindItemName(drawerItem, this.mboundView1);
                com.tellalio.android.argus.v3logger.drawer.DrawerBinder.INSTANCE.bindItemValue(drawerItem, this.mboundView2);
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
