/*
 * Connects ScaleSetupActivity's annotated fields and click handlers to the views of its layout, in
 * the form that ButterKnife.bind uses. The constructor looks up each view by id, stores it on the
 * activity, and attaches debouncing click listeners that call onLearnMore and onSkip. unbind
 * reverses all of it and may run only once.
 */
package com.tellalio.android.argus.scale.setup;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class ScaleSetupActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and null marks the binding as already released.
   */
  private ScaleSetupActivity target;

  private View learnMoreView;
  /**
   * Kept only here because the activity has no field for the skip view, yet unbind must still
   * remove its listener.
   */
  private View skipView;

  public ScaleSetupActivity_ViewBinding(ScaleSetupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScaleSetupActivity_ViewBinding(final ScaleSetupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted description if the id is missing or the view
    // has another type, so layout changes surface at bind time.
    target.bluetoothCheckmark = Utils.findRequiredViewAsType(source, R.id.scale_setup_bluetooth_checkmark, "field 'bluetoothCheckmark'", CenteredCustomFontView.class);
    target.locationCheckmark = Utils.findRequiredViewAsType(source, R.id.scale_setup_location_checkmark, "field 'locationCheckmark'", CenteredCustomFontView.class);
    target.scaleSetupButton = Utils.findRequiredViewAsType(source, R.id.scale_setup_button, "field 'scaleSetupButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.scale_setup_learn_more, "field 'learnMore' and method 'onLearnMore'");
    target.learnMore = view;
    learnMoreView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so one double tap
    // does not run onLearnMore twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnMore();
      }
    });
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.scale_setup_close_button, "field 'closeButton'", CenteredCustomFontView.class);
    view = Utils.findRequiredView(source, R.id.scale_setup_button_skip, "method 'onSkip'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkip();
      }
    });
  }

  @Override
  public void unbind() {
    ScaleSetupActivity target = this.target;
    // A second unbind is reported as an error instead of being silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bluetoothCheckmark = null;
    target.locationCheckmark = null;
    target.scaleSetupButton = null;
    target.learnMore = null;
    target.closeButton = null;

    // The listeners are removed so the views no longer hold the anonymous classes, which reference
    // the activity.
    learnMoreView.setOnClickListener(null);
    learnMoreView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
