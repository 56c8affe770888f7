/*
 * Concrete binding for the health records layout. The static sViewsWithIds table maps each view id
 * to a slot in the array that mapBindings fills by walking the root, and the private constructor
 * hands those slots to the parent's final fields. Pending work is tracked in mDirtyFlags under the
 * object's monitor: invalidateAll sets it and requests a rebind, hasPendingBindings tests it, and
 * executeBindings takes and clears it.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.caloriesbuddy.R;

public class ActivityHealthRecordsBindingImpl extends ActivityHealthRecordsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Slot 0 is left for the root ConstraintLayout, so the ids take slots 1 to 5.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.toolbar_main, 1);
    sViewsWithIds.put(R.id.toolbar_back_arrow, 2);
    sViewsWithIds.put(R.id.toolbar_text_view_title, 3);
    sViewsWithIds.put(R.id.recyclerViewLayout, 4);
    sViewsWithIds.put(R.id.healthRecordView, 5);
  }
  // views
  @NonNull
  private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

  public ActivityHealthRecordsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 6 is the array length: the root in slot 0 plus five id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private ActivityHealthRecordsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (android.widget.RelativeLayout) bindings[4]
        , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
        );
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the tag the layout placed on the root view before setRootTag records this binding on
    // it.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the only bit used here. Any nonzero value makes hasPendingBindings return true.
        mDirtyFlags = 0x2L;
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
    // 2 is the id the binding library assigned to viewModel. Any other id is rejected by returning
    // false.
    if (2 == variableId) {
      setViewModel((com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable com.tellalio.android.argus.client_questionnaire.ClientQuestionnaireViewModel ViewModel) {
    // Only stores the reference. No dirty bit is set and no rebind is requested.
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    // The local field count passed to the base is 0, so no observable field is tracked and no
    // change is reported.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and resetting the flags under the same lock as invalidateAll keeps a concurrent
    // invalidation from being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
