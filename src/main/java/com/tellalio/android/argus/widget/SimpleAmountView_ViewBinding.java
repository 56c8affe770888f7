// Generated code from Butter Knife. Do not modify!
package com.tellalio.android.argus.widget;

import android.view.View;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import java.lang.IllegalStateException;
import java.lang.Override;

public class SimpleAmountView_ViewBinding implements Unbinder {
  private SimpleAmountView target;

  @UiThread
  public SimpleAmountView_ViewBinding(SimpleAmountView target) {
    // The view is its own root, so its child views are searched inside it.
    this(target, target);
  }

  @UiThread
  public SimpleAmountView_ViewBinding(SimpleAmountView target, View source) {
    this.target = target;

    // Any of these lookups fails at binding time if its id is missing from the layout or is not an
    // XMLTypefaceTextView.
    target.iconView = Utils.findRequiredViewAsType(source, R.id.lifecoin_amount_icon, "field 'iconView'", XMLTypefaceTextView.class);
    target.prefixText = Utils.findRequiredViewAsType(source, R.id.lifecoin_amount_prefix, "field 'prefixText'", XMLTypefaceTextView.class);
    target.valueText = Utils.findRequiredViewAsType(source, R.id.lifecoin_amount_value, "field 'valueText'", XMLTypefaceTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleAmountView target = this.target;
    // Unbinding twice throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the three text view fields, so the amount view no longer holds its children.
    target.iconView = null;
    target.prefixText = null;
    target.valueText = null;
  }
}
