/*
 * Concrete binding for the last-chance trial popup. sViewsWithIds assigns fourteen view ids to
 * slots 1 to 14, mapBindings fills a fifteen-slot array by walking the root, and the private
 * constructor casts each slot into the parent's fields. The root takes slot 0 and becomes
 * mainLayout. mDirtyFlags, guarded by the object's monitor, records pending work: invalidateAll
 * sets it and asks for a rebind, hasPendingBindings reports it, and executeBindings takes and
 * clears it.
 */
package com.tellalio.android.argus.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;

public class ActivityLastChanceTrialPopupBindingImpl extends ActivityLastChanceTrialPopupBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Slot numbers must match the indices the private constructor reads. For example,
   * R.id.cancelView is slot 7 and is passed on as cancelView.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.premiumFeatureView, 1);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.premiumIcon, 2);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.all_premium_features, 3);
    sViewsWithIds.put(R.id.trialView, 4);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.trialIcon, 5);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.free_trial, 6);
    sViewsWithIds.put(R.id.cancelView, 7);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.cancelIcon, 8);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.cancel_at_anytime, 9);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.lastChanceTrial, 10);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.claimTrail, 11);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.renewText, 12);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.terms, 13);
    sViewsWithIds.put(com.tellalio.android.caloriesbuddy.R.id.termsAndService, 14);
  }

  public ActivityLastChanceTrialPopupBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 15 is the array length: the root in slot 0 plus the fourteen id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  private ActivityLastChanceTrialPopupBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow the parent's alphabetical parameter order, so slots are read out of
    // sequence. For example, allPremiumFeatures is slot 3 and cancelAtAnytime is slot 9.
    super(bindingComponent, root, 0
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[3]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[9]
        , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[8]
        , (android.widget.RelativeLayout) bindings[7]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[11]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[6]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[10]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.RelativeLayout) bindings[1]
        , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[2]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[12]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[13]
        , (com.tellalio.android.argus.view.XMLTypefaceTextView) bindings[14]
        , (com.tellalio.android.argus.view.CenteredCustomFontView) bindings[5]
        , (android.widget.RelativeLayout) bindings[4]
        );
    // mainLayout is bindings[0], the root, so this clears the root's layout tag before setRootTag
    // records the binding on it.
    this.mainLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the only bit set. Any nonzero value counts as a pending binding.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Checked under the same lock that invalidateAll and executeBindings use.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // 2 is the viewModel variable id. Any other id leaves the binding unchanged and returns false.
    if (2 == variableId) {
      setViewModel((com.tellalio.android.argus.main_menu.TrialViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setViewModel(@Nullable com.tellalio.android.argus.main_menu.TrialViewModel ViewModel) {
    // Stores the reference only. No dirty bit is set and no rebind is requested.
    this.mViewModel = ViewModel;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
    // No observable fields are tracked (the local field count is 0), so this always reports no
    // change.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Takes and resets the flags atomically, so an invalidateAll racing with this call is not
    // lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
