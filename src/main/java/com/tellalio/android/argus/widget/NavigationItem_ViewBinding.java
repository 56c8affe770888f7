// Generated code from Butter Knife. Do not modify!
package com.tellalio.android.argus.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import java.lang.IllegalStateException;
import java.lang.Override;

public class NavigationItem_ViewBinding implements Unbinder {
  private NavigationItem target;

  @UiThread
  public NavigationItem_ViewBinding(NavigationItem target) {
    // Uses the item view itself as the root that its child views are searched in.
    this(target, target);
  }

  @UiThread
  public NavigationItem_ViewBinding(NavigationItem target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type. The quoted field name
    // goes into the error message.
    target.iconDrawableImageView = Utils.findRequiredViewAsType(source, R.id.navigationItemIconDrawable, "field 'iconDrawableImageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.navigation_item_text, "field 'textView'", TextView.class);
    target.textIconView = Utils.findRequiredViewAsType(source, R.id.navigation_item_icon, "field 'textIconView'", CenteredCustomFontView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationItem target = this.target;
    // Calling unbind a second time fails here, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the item's references to its child views after the binding is cleared.
    target.iconDrawableImageView = null;
    target.textView = null;
    target.textIconView = null;
  }
}
