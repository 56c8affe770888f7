/*
 * Fills three TextView fields of the fragment from the given root view at construction, throwing
 * right away if an id is missing or has the wrong type, and nulls them in unbind(). The target
 * reference is dropped there too, so a second unbind() throws.
 */
package com.tellalio.android.argus.premium;

import android.view.View;
import android.widget.TextView;
import com.tellalio.android.argus.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Butter Knife binder for HorizontalPremiumFragment: fills its view fields on construction and clears them in
 * unbind().
 */
public class HorizontalPremiumFragment_ViewBinding implements Unbinder {
  private HorizontalPremiumFragment target;

  public HorizontalPremiumFragment_ViewBinding(HorizontalPremiumFragment target, View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", TextView.class);
    // The title id comes from butterknife.R instead of the app's R; it is still searched for in
    // the same source view.
    target.title = Utils.findRequiredViewAsType(source, butterknife.R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    HorizontalPremiumFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.title = null;
    target.subtitle = null;
  }
}
