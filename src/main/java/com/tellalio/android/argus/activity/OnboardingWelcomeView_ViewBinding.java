/*
 * Binds the welcome screen's get-started button to its field and clears it again; unbind may run
 * only once, after construction.
 */
package com.tellalio.android.argus.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

/**
 * Looks up the annotated fields of OnboardingWelcomeView and clears them on unbind.
 */
public class OnboardingWelcomeView_ViewBinding implements Unbinder {
  private OnboardingWelcomeView target;

  public OnboardingWelcomeView_ViewBinding(OnboardingWelcomeView target) {
    // Without an explicit source view, the lookup searches the target's whole window, starting
    // from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  public OnboardingWelcomeView_ViewBinding(OnboardingWelcomeView target, View source) {
    this.target = target;

    target.getStarted = Utils.findRequiredViewAsType(source, R.id.getstartedbtn, "field 'getStarted'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OnboardingWelcomeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.getStarted = null;
  }
}
