/*
 * Connects SendReferralActivity's view fields to the views in its layout, and later releases them.
 * The constructor looks up each id in the source view, which by default is the window's decor
 * view, and assigns the result to the matching field. unbind clears the same fields and works only
 * once.
 */
package com.tellalio.android.argus.referrals;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class SendReferralActivity_ViewBinding implements Unbinder {
  private SendReferralActivity target;

  @UiThread
  public SendReferralActivity_ViewBinding(SendReferralActivity target) {
    // Searches from the decor view, so the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SendReferralActivity_ViewBinding(SendReferralActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or the view has a different type, and names
    // the field in its message.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageView'", ImageView.class);
    target.crossView = Utils.findRequiredViewAsType(source, R.id.cross, "field 'crossView'", CenteredCustomFontView.class);
    target.getpremiumtext = Utils.findRequiredViewAsType(source, R.id.getpremiumtext, "field 'getpremiumtext'", TextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.subTitleText = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subTitleText'", TextView.class);
    target.getPremiumView = Utils.findRequiredViewAsType(source, R.id.getPremiumView, "field 'getPremiumView'", RelativeLayout.class);
    target.mainView = Utils.findRequiredViewAsType(source, R.id.mainView, "field 'mainView'", LinearLayout.class);
    // The progress overlay only needs to be a View, so no type is checked.
    target.progress = Utils.findRequiredView(source, R.id.full_screen_progress, "field 'progress'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SendReferralActivity target = this.target;
    // target is cleared before the fields, so a second unbind fails here with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.crossView = null;
    target.getpremiumtext = null;
    target.titleText = null;
    target.subTitleText = null;
    target.getPremiumView = null;
    target.mainView = null;
    target.progress = null;
  }
}
