/*
 * Binds the workout "get ready" layout to a StartWorkoutViewModel. Five ObservableBoolean
 * properties of the model set the start button's enabled state, the visibility of four views and
 * the warm-up switch, and the switch writes back into warmupEnabled. Setters and change callbacks
 * only set bits in mDirtyFlags and request a rebind. executeBindings then takes and clears those
 * bits under the lock, re-reads just the affected properties, re-registers their observers and
 * pushes the values into the views. The constructor ends with invalidateAll, so the first pass
 * binds everything, including the switch listener.
 */
package com.tellalio.android.argus.exercises.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.exercises.BR;
import com.tellalio.android.argus.exercises.R;

public class FragmentWorkoutplansGetreadyBindingImpl extends FragmentWorkoutplansGetreadyBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts, so mapBindings gets null here.
        sIncludes = null;
        // Maps view ids to slots in the bindings array for views that carry no expressions, which
        // are slots 6 to 20; for example musicText lands in slot 11. Slots 0 to 5 are the views
        // whose tags the constructor later clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.main_menu_toolbars, 6);
        sViewsWithIds.put(R.id.toolbar_back_arrow, 7);
        sViewsWithIds.put(R.id.activity_with_fragment_toolbar_textview, 8);
        sViewsWithIds.put(R.id.audioText, 9);
        sViewsWithIds.put(R.id.musicLayout, 10);
        sViewsWithIds.put(R.id.musicText, 11);
        sViewsWithIds.put(R.id.musicArrow, 12);
        sViewsWithIds.put(R.id.warmUpLayout, 13);
        sViewsWithIds.put(R.id.warmUp, 14);
        sViewsWithIds.put(R.id.space, 15);
        sViewsWithIds.put(R.id.normalText, 16);
        sViewsWithIds.put(R.id.eqiupmentContainer, 17);
        sViewsWithIds.put(R.id.dumbell, 18);
        sViewsWithIds.put(R.id.bench, 19);
        sViewsWithIds.put(R.id.towel, 20);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout boundView5;

    public FragmentWorkoutplansGetreadyBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 21 slots are needed because the highest index used is 20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FragmentWorkoutplansGetreadyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the local field count: one observer slot for each ObservableBoolean registered
        // by index 0 to 4 in executeBindings.
        super(bindingComponent, root, 5
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[8]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[9]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[19]
            , (androidx.appcompat.widget.AppCompatButton) bindings[4]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[18]
            , (android.widget.LinearLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.tellalio.android.argus.view.FillingView) bindings[6]
            , (android.widget.ImageView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[11]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[16]
            , (android.widget.Space) bindings[15]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[7]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[20]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            );
        // Tags on the views in slots 0 to 5 are set back to null once mapping is done, and the
        // root is then tagged with this binding.
        this.customWorkoutStartButton.setTag(null);
        this.mainLayout.setTag(null);
        this.boundView5 = (android.widget.FrameLayout) bindings[5];
        this.boundView5.setTag(null);
        this.nextbtn.setTag(null);
        this.startWorkoutPanel.setTag(null);
        this.switchCompat.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This is an assignment, not an OR, so it replaces any pending bits with 0x40
                // alone. That bit is in every mask executeBindings tests (0x61, 0x62, 0x64, 0x68,
                // 0x70), so every property is still re-read, and it also triggers the 0x40-only
                // listener setup.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from the moment any setter or change callback sets a bit until executeBindings
            // clears them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.viewModel is accepted; any other id leaves state untouched and returns false.
        if (BR.viewModel == variableId) {
            setViewModel((com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel ViewModel) {
        // The field is written before the flag, so the next pass reads the new model. Bit 0x20 is
        // in all five property masks, so each property is re-read, and with a null model each view
        // is bound to false.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index given to updateRegistration in executeBindings, from 0 for
        // nextButtonEnabled to 4 for warmupEnabled; an unknown index reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelNextButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelNextButtonVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelShowStartWorkout((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelShowProgress((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeViewModelWarmupEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelNextButtonEnabled(androidx.databinding.ObservableBoolean ViewModelNextButtonEnabled, int fieldId) {
        // A bit is marked only for BR._all, the id an ObservableBoolean reports when set;
        // returning true makes the base class schedule a rebind. For example,
        // nextButtonEnabled.set(true) leads to bit 0x1.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelNextButtonVisible(androidx.databinding.ObservableBoolean ViewModelNextButtonVisible, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowStartWorkout(androidx.databinding.ObservableBoolean ViewModelShowStartWorkout, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelShowProgress(androidx.databinding.ObservableBoolean ViewModelShowProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelWarmupEnabled(androidx.databinding.ObservableBoolean ViewModelWarmupEnabled, int fieldId) {
        // This also fires when the inverse listener writes the switch state back, which leads to
        // one more setChecked with the value just written.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The bits are copied and cleared in one locked step, so a change arriving mid-pass sets a
        // fresh bit and a new pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults of null and false mean a missing model or property leaves each view disabled,
        // unchecked or passed false.
        androidx.databinding.ObservableBoolean viewModelWarmupEnabled = null;
        androidx.databinding.ObservableBoolean viewModelNextButtonEnabled = null;
        boolean viewModelNextButtonVisible = false;
        com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel viewModel = mViewModel;
        boolean viewModelShowStartWorkout = false;
        androidx.databinding.ObservableBoolean viewModelNextButtonVisible1 = null;
        androidx.databinding.ObservableBoolean viewModelShowStartWorkout1 = null;
        boolean viewModelShowProgress = false;
        androidx.databinding.ObservableBoolean viewModelShowProgress1 = null;
        boolean viewModelWarmupEnabled1 = false;
        boolean viewModelNextButtonEnabled1 = false;

        // 0x7f covers all seven bits; when none are set, no property is read.
        if ((dirtyFlags & 0x7fL) != 0) {


                // 0x61 is this property's bit 0x1, plus 0x20 for a new model, plus 0x40 for a full
                // invalidate. For example, with dirty 0x20, 0x20 & 0x61 is 0x20, so the value is
                // re-read.
                if ((dirtyFlags & 0x61L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.nextButtonEnabled
                            viewModelNextButtonEnabled = viewModel.getNextButtonEnabled();
                        }
                        // Moves observer slot 0 onto the current ObservableBoolean, or off it when
                        // null, so that later set calls route to onFieldChange case 0.
                        updateRegistration(0, viewModelNextButtonEnabled);

                        if (viewModelNextButtonEnabled != null) {
                            // read viewModel.nextButtonEnabled.get()
                            viewModelNextButtonEnabled1 = viewModelNextButtonEnabled.get();
                        }
                }
                if ((dirtyFlags & 0x62L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.nextButtonVisible
                            viewModelNextButtonVisible1 = viewModel.getNextButtonVisible();
                        }
                        updateRegistration(1, viewModelNextButtonVisible1);

                        if (viewModelNextButtonVisible1 != null) {
                            // read viewModel.nextButtonVisible.get()
                            viewModelNextButtonVisible = viewModelNextButtonVisible1.get();
                        }
                }
                if ((dirtyFlags & 0x64L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showStartWorkout
                            viewModelShowStartWorkout1 = viewModel.getShowStartWorkout();
                        }
                        updateRegistration(2, viewModelShowStartWorkout1);

                        if (viewModelShowStartWorkout1 != null) {
                            // read viewModel.showStartWorkout.get()
                            viewModelShowStartWorkout = viewModelShowStartWorkout1.get();
                        }
                }
                if ((dirtyFlags & 0x68L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.showProgress
                            viewModelShowProgress1 = viewModel.getShowProgress();
                        }
                        updateRegistration(3, viewModelShowProgress1);

                        if (viewModelShowProgress1 != null) {
                            // read viewModel.showProgress.get()
                            viewModelShowProgress = viewModelShowProgress1.get();
                        }
                }
                // 0x70 is 0x10 for warmupEnabled with 0x20 and 0x40; masks 0x62, 0x64 and 0x68 are
                // built the same way for bits 1 to 3.
                if ((dirtyFlags & 0x70L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.warmupEnabled
                            viewModelWarmupEnabled = viewModel.getWarmupEnabled();
                        }
                        updateRegistration(4, viewModelWarmupEnabled);

                        if (viewModelWarmupEnabled != null) {
                            // read viewModel.warmupEnabled.get()
                            viewModelWarmupEnabled1 = viewModelWarmupEnabled.get();
                        }
                }
        }
        // The apply step reuses the read masks, so a view is touched only when one of its inputs
        // changed.
        if ((0x61L & dirtyFlags) != 0) {

            this.customWorkoutStartButton.setEnabled(viewModelNextButtonEnabled1);
        }
        // customWorkoutStartButton takes its enabled state from nextButtonEnabled and its
        // visibility from showStartWorkout, so the two are updated on separate bits.
        if ((dirtyFlags & 0x64L) != 0) {

            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.customWorkoutStartButton, viewModelShowStartWorkout);
            // The panel gets the same showStartWorkout value as the start button.
            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.startWorkoutPanel, viewModelShowStartWorkout);
        }
        if ((dirtyFlags & 0x68L) != 0) {

            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.boundView5, viewModelShowProgress);
        }
        if ((0x62L & dirtyFlags) != 0) {

            com.tellalio.android.argus.databinding.CustomBindingsKt.isVisible(this.nextbtn, viewModelNextButtonVisible);
        }
        if ((dirtyFlags & 0x70L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.switchCompat, viewModelWarmupEnabled1);
        }
        // The listener is attached only on a 0x40 pass, not on each property change; the plain
        // checked-change listener is passed as null and switchCheckedAttrChanged is passed as the
        // inverse listener.
        if ((dirtyFlags & 0x40L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.switchCompat, (android.widget.CompoundButton.OnCheckedChangeListener)null, switchCheckedAttrChanged);
        }
    }
    /**
     * Runs when the switch state changes and copies isChecked into viewModel.warmupEnabled. If the
     * model or its warmupEnabled is null, nothing is written.
     */
    private androidx.databinding.InverseBindingListener switchCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.warmupEnabled.get()
            //         is viewModel.warmupEnabled.set((java.lang.Boolean) callbackArg_0)
            boolean callbackArg_0 = switchCompat.isChecked();
            // localize variables for thread safety
            // viewModel
            com.tellalio.android.argus.new_workoutplayer.StartWorkoutViewModel viewModel = mViewModel;
            // viewModel.warmupEnabled
            androidx.databinding.ObservableBoolean viewModelWarmupEnabled = null;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            // The model is read once into a local, so a concurrent setViewModel cannot swap it
            // between the null check and its use.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelWarmupEnabled = viewModel.getWarmupEnabled();

                if (viewModelWarmupEnabled != null) {
                    viewModelWarmupEnabled.set(((boolean) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.nextButtonEnabled
        flag 1 (0x2L): viewModel.nextButtonVisible
        flag 2 (0x4L): viewModel.showStartWorkout
        flag 3 (0x8L): viewModel.showProgress
        flag 4 (0x10L): viewModel.warmupEnabled
        flag 5 (0x20L): viewModel
        flag 6 (0x40L): null
    flag mapping end*/
}
