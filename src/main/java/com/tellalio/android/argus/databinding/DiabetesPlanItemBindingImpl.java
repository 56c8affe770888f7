/*
 * Finds the ten id-mapped views of the plan item in one walk of the tree and passes them to the
 * parent class. The layout binds no values, so each binding pass only resets the dirty flags, and
 * setVariable rejects every id. The constructor marks the binding dirty, so hasPendingBindings is
 * true until that first pass runs.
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
 * Maps the diabetes_plan_item views by id; the layout has no variables.
 */
public class DiabetesPlanItemBindingImpl extends DiabetesPlanItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The ten ids take slots 1 through 10 in this order; slot 0 is kept for the root.
        sViewsWithIds.put(R.id.itemIcon, 1);
        sViewsWithIds.put(R.id.lessonTitle, 2);
        sViewsWithIds.put(R.id.itemTitle, 3);
        sViewsWithIds.put(R.id.itemSubTitle, 4);
        sViewsWithIds.put(R.id.itemDotView, 5);
        sViewsWithIds.put(R.id.progressLayout, 6);
        sViewsWithIds.put(R.id.cardShadowShapeView, 7);
        sViewsWithIds.put(R.id.completionIndicator, 8);
        sViewsWithIds.put(R.id.showDetailsButton, 9);
        sViewsWithIds.put(R.id.cardShadowView, 10);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DiabetesPlanItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots: the root plus ten mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private DiabetesPlanItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reorders slots into the parent's parameter order; for example, slot 7 goes to
        // cardShadowShapeView first and slot 1 goes to itemIcon fifth. Changing a slot number here
        // without changing the map above puts the wrong view in a field or fails the cast.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[7]
            , (android.view.View) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[5]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[1]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (android.widget.LinearLayout) bindings[6]
            , (android.view.View) bindings[9]);
        // Clears the root's tag so the tag used to find this layout is not left on the view.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Schedules a pass that only resets the dirty flags.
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
        // No variables exist, so every id returns false and nothing is stored.
        variableSet = false;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flags is the whole effect of the pass; no view is written.
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with all bits set; the constructor's invalidateAll replaces this with 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
