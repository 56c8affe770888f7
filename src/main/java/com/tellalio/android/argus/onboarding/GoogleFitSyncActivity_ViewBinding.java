/*
 * ButterKnife-style binding for GoogleFitSyncActivity: the constructor looks up each annotated
 * view under a root view and assigns it to the activity's fields, and unbind clears them again.
 * Required views go through findRequiredViewAsType, while the background image uses
 * findOptionalViewAsType.
 */
package com.tellalio.android.argus.onboarding;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.XMLTypefaceTextView;

public class GoogleFitSyncActivity_ViewBinding implements Unbinder {
  private GoogleFitSyncActivity target;

  @UiThread
  public GoogleFitSyncActivity_ViewBinding(GoogleFitSyncActivity target) {
    // The one-argument form binds against the window's decor view, so views anywhere in the
    // content layout are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GoogleFitSyncActivity_ViewBinding(GoogleFitSyncActivity target, View source) {
    this.target = target;

    target.syncGoogleFit = Utils.findRequiredViewAsType(source, R.id.syncGoogleFit, "field 'syncGoogleFit'", XMLTypefaceTextView.class);
    target.skip = Utils.findRequiredViewAsType(source, R.id.skip, "field 'skip'", TextView.class);
    target.bottomlayout = Utils.findRequiredViewAsType(source, R.id.bottomlayout, "field 'bottomlayout'", LinearLayout.class);
    // This optional lookup leaves the field null when the layout has no image_background.
    target.imageBackground = Utils.findOptionalViewAsType(source, R.id.image_background, "field 'imageBackground'", ImageView.class);
    target.googleFitText = Utils.findRequiredViewAsType(source, R.id.googleFitText, "field 'googleFitText'", XMLTypefaceTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GoogleFitSyncActivity target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.syncGoogleFit = null;
    target.skip = null;
    target.bottomlayout = null;
    target.imageBackground = null;
    target.googleFitText = null;
  }
}
