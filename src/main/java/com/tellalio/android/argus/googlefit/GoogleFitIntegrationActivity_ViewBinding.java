/*
 * Wires four views of the Google Fit integration screen into the activity's fields through
 * ButterKnife's lookup helpers. unbind() clears those fields again.
 */
package com.tellalio.android.argus.googlefit;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class GoogleFitIntegrationActivity_ViewBinding implements Unbinder {
  private GoogleFitIntegrationActivity target;

  @UiThread
  public GoogleFitIntegrationActivity_ViewBinding(GoogleFitIntegrationActivity target) {
    // With no root view given, the views are looked up from the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoogleFitIntegrationActivity_ViewBinding(GoogleFitIntegrationActivity target, View source) {
    this.target = target;

    // The description string names the field in the error ButterKnife raises when the id is
    // missing or the view has the wrong type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_main, "field 'toolbar'", Toolbar.class);
    target.currentStatus = Utils.findRequiredViewAsType(source, R.id.curent_status, "field 'currentStatus'", TextView.class);
    target.connectButton = Utils.findRequiredView(source, R.id.google_fit_connect_button, "field 'connectButton'");
    target.disconnectButton = Utils.findRequiredView(source, R.id.google_fit_disconnect_button, "field 'disconnectButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GoogleFitIntegrationActivity target = this.target;
    // The first call nulls target, so a second unbind() throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.currentStatus = null;
    target.connectButton = null;
    target.disconnectButton = null;
  }
}
