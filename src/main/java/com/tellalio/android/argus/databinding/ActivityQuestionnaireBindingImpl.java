/*
 * Builds the concrete binding for activity_questionnaire, whose views sit in five slots: the
 * LinearLayout root in slot 0 and four views in slots 1 to 4. The public constructor asks
 * mapBindings for that array, and the private one passes slots 1 to 4 up to the base class, keeps
 * slot 0, tags the root and calls invalidateAll. Dirty state is a bit mask: setViewModel sets bit
 * 0x1 and invalidateAll replaces the mask with 0x2. executeBindings clears the mask without
 * touching any view, so a new view model reaches listeners only through notifyPropertyChanged.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.R;

/**
 * The layout binds no expression: the view model is only held for the activity.
 */
public class ActivityQuestionnaireBindingImpl extends ActivityQuestionnaireBinding {

    /**
     * Null because the layout nests no included layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root; the other views are found by id.
        sIncludes = null;
        // Maps each view id to its index in the bindings array; mapBindings uses it to place views
        // found in the tree.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.activity_with_fragment_container, 1);
        sViewsWithIds.put(R.id.backButton, 2);
        sViewsWithIds.put(R.id.nextButton, 3);
        sViewsWithIds.put(R.id.toolbar_cross, 4);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ActivityQuestionnaireBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 is the array length: the root plus the four id-mapped slots.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ActivityQuestionnaireBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked, which is why onFieldChange has nothing to
        // handle.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[1]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[4]
            );
        // The cast requires the layout's root to be a LinearLayout.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root with this binding so that a later bind on the same view can find it.
        setRootTag(root);
        // Runs last, after every field is assigned, so that the scheduled rebind sees a complete
        // object.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The mask is assigned rather than ORed, so a pending 0x1 from setViewModel is
                // replaced by 0x2.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from any invalidateAll or setViewModel call until executeBindings resets
            // the mask.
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
            setViewModel((com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel) variable);
        }
        else {
            // Any id other than the view model is rejected, and the false result tells the caller
            // that this layout has no such variable.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel ViewModel) {
        // Null is accepted and clears the view model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property listeners first; then the rebind request schedules executeBindings.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing reads mViewModel here; clearing the mask is all a rebind does.
            mDirtyFlags = 0;
        }
    }
    /**
     * All bits start set; the initializer runs after the super constructor returns and before the
     * constructor body, where invalidateAll narrows the mask to 0x2.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
