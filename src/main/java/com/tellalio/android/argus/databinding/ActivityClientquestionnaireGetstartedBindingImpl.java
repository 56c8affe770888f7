/*
 * Binds the questionnaire get-started layout to a ClientQuestionnaireViewModel. Setting the model,
 * a change in its questionnaire LiveData or in its segment count, and a full refresh each set one
 * dirty bit. executeBindings reads the model's values through null checks, re-registers the two
 * observables and updates only the views whose inputs changed. Two click listeners created in the
 * constructor route the back arrow and the start button to the model through
 * _internalCallbackOnClick.
 */
package com.tellalio.android.argus.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.karumi.dexter.R;

public class ActivityClientquestionnaireGetstartedBindingImpl extends ActivityClientquestionnaireGetstartedBinding implements com.tellalio.android.argus.generated.callback.OnClickListener.Listener {

    /**
     * Null because the layout has no included sub-layouts.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views found by id take slots 5 to 7; slots 1 to 4 are the bound views, which are found by
     * their binding tags instead, and slot 0 is the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.image, 5);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.toolbar_main, 6);
        sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.toolbar_text_view_title, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Created once in the constructor and reused across rebinds; the number passed to each
     * listener is the sourceId that _internalCallbackOnClick switches on.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback10;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;

    public ActivityClientquestionnaireGetstartedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Eight slots: the root, four tagged views and three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ActivityClientquestionnaireGetstartedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 2: id 0 watches the questionnaire LiveData and id 1 the segment count.
        super(bindingComponent, root, 2
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[6]
            , (android.widget.TextView) bindings[7]
            );
        // Tags are cleared on the views mapBindings found by tag, so their markers are not read
        // again.
        this.getstartedbtn.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.questionnaireDescription.setTag(null);
        this.questionnaireTitle.setTag(null);
        this.toolbarBackArrow.setTag(null);
        setRootTag(root);
        // listeners
        mCallback10 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 2);
        mCallback9 = new com.tellalio.android.argus.generated.callback.OnClickListener(this, 1);
        // Called after the listeners are assigned, so they exist before any rebind can be
        // scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit map: 0x1 questionnaire data changed, 0x2 segment count changed, 0x4 view
                // model replaced, 0x8 full refresh. Assigning 0x8 drops older bits, since 0x8
                // already selects every branch of executeBindings.
                mDirtyFlags = 0x8L;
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
            // 0x4 is in both masks 0xd and 0xe, so a new model refreshes the texts and the back
            // arrow.
            mDirtyFlags |= 0x4L;
        }
        // Tells listeners on this binding that property id 2 changed, then schedules the rebind
        // through the base class.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local ids match the updateLiveDataRegistration(0, …) and updateRegistration(1, …) calls
        // in executeBindings.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelClientQuestionnaireData((androidx.lifecycle.MutableLiveData<com.tellalio.android.argus.api.model.ClientQuestionnaireModel>) object, fieldId);
            case 1 :
                return onChangeViewModelSegmentsCount((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelClientQuestionnaireData(androidx.lifecycle.MutableLiveData<com.tellalio.android.argus.api.model.ClientQuestionnaireModel> ViewModelClientQuestionnaireData, int fieldId) {
        // 0 is the id for a change of all properties
        if (fieldId == 0) {
            synchronized(this) {
                    // Marks the text group dirty; returning true lets the caller schedule a
                    // rebind.
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSegmentsCount(androidx.databinding.ObservableInt ViewModelSegmentsCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    // Marks the back-arrow group dirty; returning true lets the caller schedule a
                    // rebind.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means changes arriving during this pass set
            // fresh bits for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when a link in the chain is null: the strings stay null and the
        // count stays 0.
        java.lang.String viewModelClientQuestionnaireDataGetStartedDescription = null;
        androidx.lifecycle.MutableLiveData<com.tellalio.android.argus.api.model.ClientQuestionnaireModel> viewModelClientQuestionnaireData = null;
        int viewModelSegmentsCountGet = 0;
        com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel = mViewModel;
        com.tellalio.android.argus.api.model.GlucoseGetStartedModel viewModelClientQuestionnaireDataGetStartedModel = null;
        com.tellalio.android.argus.api.model.ClientQuestionnaireModel viewModelClientQuestionnaireDataValue = null;
        java.lang.String viewModelClientQuestionnaireDataGetStartedTitle = null;
        androidx.databinding.ObservableInt viewModelSegmentsCount = null;

        // 0xf matches any of the four bits, so values are read only when some input changed.
        if ((dirtyFlags & 0xfL) != 0) {


            // 0xd is 0x8|0x4|0x1: a full refresh, a new model or new questionnaire data. For
            // example, a segment count change alone gives 0x2, and 0x2 & 0xd is 0, so the texts
            // are not re-read.
            if ((dirtyFlags & 0xdL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.clientQuestionnaireData
                        viewModelClientQuestionnaireData = viewModel.getClientQuestionnaireData();
                    }
                    // Runs even when the model is null, so the observer on a previous LiveData is
                    // dropped and the current one is observed; LiveData is only observed once a
                    // lifecycle owner is set on the binding.
                    updateLiveDataRegistration(0, viewModelClientQuestionnaireData);


                    if (viewModelClientQuestionnaireData != null) {
                        // read viewModel.clientQuestionnaireData.getValue()
                        viewModelClientQuestionnaireDataValue = viewModelClientQuestionnaireData.getValue();
                    }
                    // Each step checks for null, so a missing model, value or get-started section
                    // leaves both strings null.
                    if (viewModelClientQuestionnaireDataValue != null) {
                        // read viewModel.clientQuestionnaireData.getValue().getGetStarted()
                        viewModelClientQuestionnaireDataGetStartedModel = viewModelClientQuestionnaireDataValue.getGetStarted();
                    }


                    if (viewModelClientQuestionnaireDataGetStartedModel != null) {
                        // read viewModel.clientQuestionnaireData.getValue().getGetStarted().description
                        viewModelClientQuestionnaireDataGetStartedDescription = viewModelClientQuestionnaireDataGetStartedModel.getDescription();
                        // read viewModel.clientQuestionnaireData.getValue().getGetStarted().title
                        viewModelClientQuestionnaireDataGetStartedTitle = viewModelClientQuestionnaireDataGetStartedModel.getTitle();
                    }
            }
            // 0xe is 0x8|0x4|0x2: a full refresh, a new model or a new segment count. For example,
            // new questionnaire data alone gives 0x1, and 0x1 & 0xe is 0, so the count is not
            // re-read.
            if ((dirtyFlags & 0xeL) != 0) {

                    if (viewModel != null) {
                        // read viewModel.segmentsCount
                        viewModelSegmentsCount = viewModel.getSegmentsCount();
                    }
                    // Re-registers on the current ObservableInt, or drops the old registration
                    // when the model or its field is null.
                    updateRegistration(1, viewModelSegmentsCount);


                    if (viewModelSegmentsCount != null) {
                        // read viewModel.segmentsCount.get()
                        viewModelSegmentsCountGet = viewModelSegmentsCount.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {

            // Listeners are set only on a full refresh, since they are never replaced after
            // construction.
            this.getstartedbtn.setOnClickListener(mCallback10);
            this.toolbarBackArrow.setOnClickListener(mCallback9);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Uses the same mask as the reads above, so both strings were just read whenever this
            // runs.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.questionnaireDescription, viewModelClientQuestionnaireDataGetStartedDescription);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.questionnaireTitle, viewModelClientQuestionnaireDataGetStartedTitle);
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // A static helper on the view model class receives the back arrow and the count, which
            // is 0 when the model or its count is null.
            com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel.initBackArrow(this.toolbarBackArrow, viewModelSegmentsCountGet);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // sourceId is the number each listener got in the constructor: 2 for the start button and
        // 1 for the back arrow. The model was read once into a local, so a concurrent setViewModel
        // cannot change it between the null check and the call; with no model the click does
        // nothing.
        switch(sourceId) {
            case 2: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onStartedClick();
                }
                break;
            }
            case 1: {
                // viewModel != null
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onBackArrowClick();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
