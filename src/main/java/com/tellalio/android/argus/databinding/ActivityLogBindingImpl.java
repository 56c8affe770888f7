/*
 * Wires the activity_log layout: it locates the root and sixteen id-tagged views, passes them to
 * the base constructor and keeps a LoggingViewModel. setViewModel marks bit 0 dirty and requests a
 * rebind. executeBindings then takes and clears the flags under the lock. Only when bit 0 was set
 * and a model is present does it hand the model's item binding and category list to
 * BindingRecyclerViewAdapters for categoryRecylerView.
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
 * Maps the activity_log views by id and binds the category list (categoryRecylerView) to the view
 * model's categories with its item binding, as app:items / app:itemBinding would.
 */
public class ActivityLogBindingImpl extends ActivityLogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to a slot in the bindings array, and the slots must match the casts in the
        // private constructor; for example, categoryRecylerView at 4 is cast to RecyclerView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.activity_with_fragment_toolbar_textview, 1);
        sViewsWithIds.put(R.id.bottomDrawerContainer, 2);
        sViewsWithIds.put(R.id.categoryDateTimeContainer, 3);
        sViewsWithIds.put(R.id.categoryRecylerView, 4);
        sViewsWithIds.put(R.id.darkenLayout, 5);
        sViewsWithIds.put(R.id.dateTimeInputField, 6);
        sViewsWithIds.put(R.id.floatingSaveButton, 7);
        sViewsWithIds.put(R.id.headerView, 8);
        sViewsWithIds.put(R.id.inputContainer, 9);
        sViewsWithIds.put(R.id.layoutBlocker, 10);
        sViewsWithIds.put(R.id.loader, 11);
        sViewsWithIds.put(R.id.mainLayout, 12);
        sViewsWithIds.put(R.id.mainMenuToolbars, 13);
        sViewsWithIds.put(R.id.nextbtn, 14);
        sViewsWithIds.put(R.id.toolbarCross, 15);
        sViewsWithIds.put(R.id.toolbarDarkenLayout, 16);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityLogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 slots: the root at 0 plus the 16 ids above at 1 to 16.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private ActivityLogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0: no observable field is watched, so onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.ProgressBar) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (com.tellalio.android.argus.view.FillingView) bindings[13]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[14]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[15]
            , (android.widget.FrameLayout) bindings[16]);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the mapping tag on the root layout; setRootTag then ties this binding to the root
        // view.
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
        // Only variable id 2 is accepted. Because of the cast, a value of another type throws
        // ClassCastException, while null is stored as no model.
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
            // Or-ing keeps any flag already pending; observers are notified with the same id 2
            // before the rebind is requested.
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
            // Copy and clear under the lock, so a setViewModel that races with this run sets a
            // fresh flag that the next rebind sees.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.tellalio.android.argus.v3logger.LoggingViewModel viewModel = mViewModel;
        // A null model skips the call and leaves any earlier adapter in place: setViewModel(null)
        // sets bit 0, yet nothing is rebound. The four trailing nulls supply none of setAdapter's
        // optional arguments.
        if ((dirtyFlags & 0x1L) != 0 && viewModel != null) {
            me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters.<com.tellalio.android.argus.v3logger.LogCategory>setAdapter(
                    this.categoryRecylerView, viewModel.getCategoriesBinding(), viewModel.getCategories(),
                    null, null, null, null);
        }
    }

    /**
     * All bits are set until the constructor's invalidateAll narrows the value to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
