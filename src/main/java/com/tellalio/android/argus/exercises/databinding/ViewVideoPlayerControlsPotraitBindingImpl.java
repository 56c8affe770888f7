/*
 * Keeps the portrait player controls in step with a VideoPlayerViewModel. setViewModel, and
 * changes in any of eight observable fields of the model, set bits in mDirtyFlags and ask for a
 * rebind. executeBindings later takes and clears those bits under the lock and registers for the
 * model's current observables. It then copies their values into the texts, the visibilities and
 * the segmented progress bar. Bits 0 to 7 match the updateRegistration slots and bit 8 marks a new
 * model, as the flag mapping at the end lists.
 */
package com.tellalio.android.argus.exercises.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellalio.android.argus.exercises.BR;
import com.tellalio.android.argus.exercises.R;
import com.tellalio.android.argus.new_workoutplayer.VideoPlayerViewModel;

/**
 * Binds the player controls to VideoPlayerViewModel: exercise name and count, next exercise, the
 * workout timer (or the warm-up marker while warming up) and the circuit progress. Each observed
 * field has one bit in mDirtyFlags (see the flag mapping at the end).
 */
public class ViewVideoPlayerControlsPotraitBindingImpl extends ViewVideoPlayerControlsPotraitBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its index in the bindings array that mapBindings fills; index 0 is
        // the root, so indexes 1 to 7 line up with the casts in the private constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.exerciseName, 1);
        sViewsWithIds.put(R.id.exerciseReps, 2);
        sViewsWithIds.put(R.id.nextExercise, 3);
        sViewsWithIds.put(R.id.segmentedProgressBarPortrait, 4);
        sViewsWithIds.put(R.id.separator, 5);
        sViewsWithIds.put(R.id.workoutTimer, 6);
        sViewsWithIds.put(R.id.workoutTimerWarmupMarker, 7);
    }

    public ViewVideoPlayerControlsPotraitBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 is the size of the bindings array: the root plus the seven views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ViewVideoPlayerControlsPotraitBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // This 8 is the number of observable slots, 0 to 7, that executeBindings registers.
        super(bindingComponent, root, 8
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
            , (com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar) bindings[4]
            , (android.view.View) bindings[5]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
            , (com.tellalio.android.argus.view.XMLTypefaceButton) bindings[7]
            );
        ((View) bindings[0]).setTag(null);
        // Tags the root with this binding so a later bind on the same view returns this instance
        // instead of making another.
        setRootTag(root);
        // Marks every bit dirty, so the first pass after a model is set fills all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1ff sets bits 0 through 8: the eight field slots plus the model bit.
                mDirtyFlags = 0x1ffL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is known; any other id changes nothing and returns false.
        if (BR.viewModel == variableId) {
            setViewModel((VideoPlayerViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable VideoPlayerViewModel ViewModel) {
        // The field is written before the flag and rebind request, so the scheduled pass reads the
        // new model.
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        // Notifies listeners of the viewModel property; requestRebind then schedules
        // executeBindings instead of running it now.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots 0 to 7 are the ones registered in executeBindings, and each maps to the flag bit
        // of the same number; for example, a change in slot 3 (totalDurationTimerText) sets 0x8,
        // and returning true asks for a rebind.
        if (localFieldId < 0 || localFieldId > 7) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= (1L << localFieldId);
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Bits are taken and cleared under the lock, so a field change that arrives while
            // views are being updated sets fresh bits and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VideoPlayerViewModel viewModel = mViewModel;
        // A missing model or nothing dirty ends the pass early, and the views keep what they last
        // showed.
        if (viewModel == null || dirtyFlags == 0) {
            if (viewModel == null && dirtyFlags != 0) {
                for (int i = 0; i < 8; i++) {
                    // Once the model is gone, each slot is unregistered so changes in the old
                    // model's fields stop reaching this binding.
                    updateRegistration(i, (androidx.databinding.Observable) null);
                }
            }
            return;
        }
        // Registration runs on every pass, so if the model now returns a different observable for
        // a field, the listener moves to it.
        updateRegistration(0, viewModel.getCurrentExerciseName());
        updateRegistration(1, viewModel.getCurrentExerciseCounter());
        updateRegistration(2, viewModel.getNextExercise());
        updateRegistration(3, viewModel.getTotalDurationTimerText());
        updateRegistration(4, viewModel.isWarmup());
        updateRegistration(5, viewModel.getSegmentsCount());
        updateRegistration(6, viewModel.getCurrentSegment());
        updateRegistration(7, viewModel.getHasNextExercise());
        // These two values are read once into locals because each one drives two views.
        boolean warmup = viewModel.isWarmup().get();
        boolean hasNext = viewModel.getHasNextExercise().get();
        // All views are rewritten whenever any bit is set, not only those whose field changed.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exerciseName, viewModel.getCurrentExerciseName().get());
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.exerciseReps, viewModel.getCurrentExerciseCounter().get());
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nextExercise, viewModel.getNextExercise().get());
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.workoutTimer, viewModel.getTotalDurationTimerText().get());
        // The separator follows the next-exercise line, so both disappear together when there is
        // no next exercise.
        this.nextExercise.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        this.separator.setVisibility(hasNext ? View.VISIBLE : View.GONE);
        // Exactly one of the timer and the warm-up marker is visible: the marker during warm-up,
        // the timer otherwise.
        this.workoutTimer.setVisibility(warmup ? View.GONE : View.VISIBLE);
        this.workoutTimerWarmupMarker.setVisibility(warmup ? View.VISIBLE : View.GONE);
        // The segment count is set before the completed segments, so the completed value is
        // applied against the new total.
        this.segmentedProgressBarPortrait.setSegmentCount(viewModel.getSegmentsCount().get());
        this.segmentedProgressBarPortrait.setCompletedSegments(viewModel.getCurrentSegment().get());
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel.currentExerciseName
        flag 1 (0x2L): viewModel.currentExerciseCounter
        flag 2 (0x4L): viewModel.nextExercise
        flag 3 (0x8L): viewModel.totalDurationTimerText
        flag 4 (0x10L): viewModel.isWarmup
        flag 5 (0x20L): viewModel.segmentsCount
        flag 6 (0x40L): viewModel.currentSegment
        flag 7 (0x80L): viewModel.hasNextExercise
        flag 8 (0x100L): viewModel
    flag mapping end*/
    //end
}
