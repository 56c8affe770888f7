/*
 * Implements the week-day binding by finding the two text views by id once and writing the label,
 * the number and the selected state on each binding pass. Each of the three setters stores its
 * value, sets the one shared dirty bit under the lock, notifies listeners with its own property
 * id, and schedules a rebind. executeBindings clears the flags and then rewrites all three
 * outputs, whichever value changed. The constructor marks the binding dirty so the first pass runs
 * even if no setter is called.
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
 * Maps the DiabetesCalendarWeekDayView views by id; the week day name and number are shown, the number selected on the current day.
 */
public class DiabetesCalendarWeekDayViewBindingImpl extends DiabetesCalendarWeekDayViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The label view goes in slot 1 and the number view in slot 2; slot 0 holds the root.
        sViewsWithIds.put(R.id.weekDayTextView, 1);
        sViewsWithIds.put(R.id.weekDayNumberTextView, 2);
    }

    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public DiabetesCalendarWeekDayViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has three slots, one for the root LinearLayout and one for each text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private DiabetesCalendarWeekDayViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2, the number view, comes first to match the parent constructor's parameter order.
        super(bindingComponent, root, 0
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[2]
            , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[1]);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // A single bit stands for all three values, so a change to any of them rebinds the
            // whole row.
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
        if (10 == variableId) {
            setWeekDayText((String) variable);
        }
        else if (5 == variableId) {
            setWeekDayNumber((String) variable);
        }
        else if (12 == variableId) {
            // A non-Boolean value throws ClassCastException here; null is accepted.
            setIsCurrent((java.lang.Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setWeekDayText(@Nullable String weekDayText) {
        // The value is stored before the dirty bit is set and the rebind is requested, so the pass
        // sees it.
        this.mWeekDayText = weekDayText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    public void setWeekDayNumber(@Nullable String weekDayNumber) {
        this.mWeekDayNumber = weekDayNumber;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    public void setIsCurrent(@Nullable java.lang.Boolean isCurrent) {
        this.mIsCurrent = isCurrent;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared first, so a setter called during this pass leaves the binding
            // dirty again.
            mDirtyFlags = 0;
        }
        // A null label is passed through to the adapter unchanged.
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.weekDayTextView, mWeekDayText);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.weekDayNumberTextView, mWeekDayNumber);
        // Null and false both give false; for example, mIsCurrent == null short-circuits before
        // unboxing, which avoids a NullPointerException, and Boolean.TRUE gives true, selecting
        // the number view.
        this.weekDayNumberTextView.setSelected(mIsCurrent != null && mIsCurrent);
    }

    /**
     * Starts with all bits set; invalidateAll in the constructor replaces this with 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
