/*
 * Wires the questionnaire screen to its view model through dirty flags. setViewModel and a change
 * in the segmentsCount ObservableInt each set a bit and request a rebind. executeBindings then
 * reads the flags and refreshes the arrow glyph; only on a full refresh does it also attach the
 * two click listeners. The view model reference is read again at every pass and every click, so a
 * later setViewModel takes effect without rebuilding listeners. Flags are only changed under the
 * binding's own lock.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.tellalio.android.argus.R;

/**
 * The toolbar back arrow and the back button call the view model's onBackArrowClick; the arrow's
 * glyph follows the view model's segmentsCount.
 */
public class ActivityClientquestionnairesBindingImpl extends ActivityClientquestionnairesBinding implements com.tellalio.android.argus.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, 1 and 2 are the bound views, 3 to 5 are found by id.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.llDots, 3);
        sViewsWithIds.put(R.id.nextButton, 4);
        sViewsWithIds.put(R.id.viewpager, 5);
    }
    /**
     * Listener for source id 1, attached to the toolbar back arrow.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Listener for source id 2, attached to the back button.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    public ActivityClientquestionnairesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // There are six slots. Slots 0 to 2 are views that the expressions touch, and slots 3 to 5
        // come from the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityClientquestionnairesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: 0 is the segmentsCount ObservableInt.
        super(bindingComponent, root, 1
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[1]
            , (androidx.viewpager.widget.ViewPager) bindings[5]
            );
        // Clears the plain tags of the three bound views. The views found by id keep their tags.
        this.backButton.setTag(null);
        this.rootView.setTag(null);
        this.toolbarBackArrow.setTag(null);
        setRootTag(root);
        // Both listeners forward their source id to _internalCallbackOnClick. They are built once
        // and reused on every full refresh.
        mCallback1 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 1);
        mCallback2 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 2);
        // The field initializer has already run, so this narrows the all-ones start value to the
        // full-refresh bit and schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is segmentsCount, 0x2 is viewModel and 0x4 is full refresh.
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
        // 2 is the id of the viewModel variable
        if (2 == variableId) {
            setViewModel((com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 marks the view model as changed. Notifying id 2 informs outside listeners, and
            // the rebind lets the arrow update.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only fieldId 0, a change of the whole ObservableInt value, dirties the binding.
                // Other ids report no change.
                if (fieldId == 0) {
                    synchronized(this) {
                            mDirtyFlags |= 0x1L;
                    }
                    return true;
                }
                return false;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared in one locked step. A change that lands during this pass
        // therefore sets new bits and triggers another pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelSegmentsCountGet = 0;
        com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel = mViewModel;
        androidx.databinding.ObservableInt viewModelSegmentsCount = null;

        // Any of the three bits causes segmentsCount to be read. With a null view model or a null
        // field, the glyph gets 0.
        if ((dirtyFlags & 0x7L) != 0) {
                if (viewModel != null) {
                    // read viewModel.segmentsCount
                    viewModelSegmentsCount = viewModel.getSegmentsCount();
                }
                // Moves the listener to the current ObservableInt, or drops it when that is null,
                // so a replaced view model's field stops being watched.
                updateRegistration(0, viewModelSegmentsCount);
                if (viewModelSegmentsCount != null) {
                    viewModelSegmentsCountGet = viewModelSegmentsCount.get();
                }
        }
        // Listeners are set only on a full refresh. After setViewModel alone the flags are 0x2,
        // and 0x2 & 0x4 is 0, so the listeners are skipped. The arrow still updates because 0x2 &
        // 0x7 is 2.
        if ((dirtyFlags & 0x4L) != 0) {
            this.backButton.setOnClickListener(mCallback2);
            this.toolbarBackArrow.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel.initBackArrow(this.toolbarBackArrow, viewModelSegmentsCountGet);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel = mViewModel;
        // Both sources call the same handler: the arrow (1) and the back button (2).
        if (viewModel != null) {
            // sourceId is not checked. With no view model set, the click does nothing.
            viewModel.onBackArrowClick();
        }
    }
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
