/*
 * Drives the pause overlay from a VideoPlayerViewModel: the root view is visible only while the
 * model's paused field is true, and the three buttons forward their clicks to the model.
 * setViewModel sets bit 1 of mDirtyFlags, and a change in the observed paused field sets bit 0.
 * Either one schedules executeBindings, which registers again on paused and applies the
 * visibility.
 */
package com.tellalio.android.argus.exercises.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.exercises.BR;
import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel;

/**
 * Shows the pause overlay while viewModel.paused is set; its buttons resume, finish early or open
 * the music settings.
 */
public class ViewWorkoutPlayerPauseBindingImpl extends ViewWorkoutPlayerPauseBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Indexes 1 to 3 in the bindings array match the casts in the private constructor; index 0
        // is the root.
        sViewsWithIds.put(R.id.pauseFinishButton, 1);
        sViewsWithIds.put(R.id.pauseMusicButton, 2);
        sViewsWithIds.put(R.id.pauseResumeButton, 3);
    }
    // views
    @NonNull
    private final View mboundView0;

    public ViewWorkoutPlayerPauseBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the size of the bindings array: the root and the three buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ViewWorkoutPlayerPauseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            );
        // The root is the view whose visibility follows the paused state.
        this.mboundView0 = (View) bindings[0];
        this.mboundView0.setTag(null);
        // Each handler reads mViewModel at click time, so a click before any model is set does
        // nothing.
        this.pauseResumeButton.setOnClickListener(v -> {
            VideoPlayerViewModel viewModel = mViewModel;
            if (viewModel != null) viewModel.onPauseToggle();
        });
        this.pauseFinishButton.setOnClickListener(v -> {
            VideoPlayerViewModel viewModel = mViewModel;
            if (viewModel != null) viewModel.onFinishEarly();
        });
        this.pauseMusicButton.setOnClickListener(v -> {
            VideoPlayerViewModel viewModel = mViewModel;
            if (viewModel != null) viewModel.onSettings();
        });
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x3 marks both the paused field and the model as dirty.
                mDirtyFlags = 0x3L;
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
        if (BR.viewModel == variableId) {
            setViewModel((VideoPlayerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable VideoPlayerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 1 is enough on its own, since executeBindings tests both bits together.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0, the paused field, is ever registered.
        if (localFieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VideoPlayerViewModel viewModel = mViewModel;
        boolean paused = false;
        // Registration and the read run on every pass, so the listener always follows the model's
        // current paused object.
        if (viewModel != null) {
            updateRegistration(0, viewModel.getPaused());
            paused = viewModel.getPaused().get();
        } else {
            // With no model the old listener is dropped and paused stays false, so the overlay is
            // hidden.
            updateRegistration(0, (androidx.databinding.Observable) null);
        }
        // For example, setting a model whose paused is true sets 0x2, so this test passes and the
        // overlay becomes visible.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView0.setVisibility(paused ? View.VISIBLE : View.GONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.paused
        flag 1 (0x2L): viewModel
    flag mapping end*/
    //end
}
