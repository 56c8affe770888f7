/*
 * Keeps the video player layout in step with VideoPlayerViewModel through dirty bits. Setting the
 * model marks 0x2 and a change of its isBreak observable marks 0x1. executeBindings reads and
 * clears the bits, re-registers the isBreak observer, passes a changed model to the three included
 * bindings and toggles the break overlay. Invalidation, the pending check and the lifecycle owner
 * are forwarded to the included bindings, so they rebind together with this one.
 */
package com.tellalio.android.argus.exercises.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.exercises.BR;
import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel;

/**
 * Hands the view model to the included controls (portrait and landscape) and pause overlay, and
 * shows the video only while the current part is not a rest (viewModel.isBreak).
 */
public class FragmentVideoPlayerBindingImpl extends FragmentVideoPlayerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots of the bindings array; slot 0 is the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.controlsLandscape, 1);
        sViewsWithIds.put(R.id.controlsPortrait, 2);
        sViewsWithIds.put(R.id.pauseOverlay, 3);
        sViewsWithIds.put(R.id.videoView, 4);
        sViewsWithIds.put(R.id.breakOverlay, 5);
    }
    // views
    @NonNull
    private final View breakOverlay;

    public FragmentVideoPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 slots: the root plus the five views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private FragmentVideoPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, slot 0, which holds isBreak.
        super(bindingComponent, root, 1
            , new ViewVideoPlayerControlsLandscapeBindingImpl(bindingComponent, (View) bindings[1])
            , new ViewVideoPlayerControlsPotraitBindingImpl(bindingComponent, (View) bindings[2])
            , new ViewWorkoutPlayerPauseBindingImpl(bindingComponent, (View) bindings[3])
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[4]
            );
        this.breakOverlay = (View) bindings[5];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x3 marks both the model and isBreak, so the next pass redoes everything.
                mDirtyFlags = 0x3L;
        }
        controlsLandscape.invalidateAll();
        controlsPortrait.invalidateAll();
        pauseOverlay.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any included binding also counts, since this binding runs their
        // bindings.
        return controlsLandscape.hasPendingBindings()
                || controlsPortrait.hasPendingBindings()
                || pauseOverlay.hasPendingBindings();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((VideoPlayerViewModel) variable);
        }
        else {
            // Any id other than BR.viewModel is not handled here, and false tells the caller so.
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable VideoPlayerViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        // Schedules executeBindings instead of running it immediately.
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        controlsLandscape.setLifecycleOwner(lifecycleOwner);
        controlsPortrait.setLifecycleOwner(lifecycleOwner);
        pauseOverlay.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only field 0 (isBreak) is observed; any other id is ignored.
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
        boolean isBreak = false;
        if (viewModel != null) {
            // Registration is refreshed on every pass so the observer follows the isBreak field of
            // the current model.
            updateRegistration(0, viewModel.isBreak());
            isBreak = viewModel.isBreak().get();
        } else {
            // With no model the old observer is dropped and isBreak stays false, which hides the
            // overlay.
            updateRegistration(0, (androidx.databinding.Observable) null);
        }
        // The included bindings receive the model only when it changed (bit 0x2).
        if ((dirtyFlags & 0x2L) != 0) {
            controlsLandscape.setViewModel(viewModel);
            controlsPortrait.setViewModel(viewModel);
            pauseOverlay.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: isBreak flipping to true sets bit 0x1, and this pass shows the overlay;
            // false sets it to GONE.
            this.breakOverlay.setVisibility(isBreak ? View.VISIBLE : View.GONE);
        }
        // Runs the included bindings' pending work in this same pass.
        executeBindingsOn(controlsLandscape);
        executeBindingsOn(controlsPortrait);
        executeBindingsOn(pauseOverlay);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.isBreak
        flag 1 (0x2L): viewModel
    flag mapping end*/
    //end
}
