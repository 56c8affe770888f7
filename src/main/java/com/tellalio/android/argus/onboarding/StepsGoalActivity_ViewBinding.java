/*
 * Binds StepsGoalActivity's finish layout, finish text and optional background image from a root
 * view using the same required and optional ButterKnife lookups, and nulls them on unbind.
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

public class StepsGoalActivity_ViewBinding implements Unbinder {
  private StepsGoalActivity target;

  @UiThread
  public StepsGoalActivity_ViewBinding(StepsGoalActivity target) {
    // Defaults the root to the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StepsGoalActivity_ViewBinding(StepsGoalActivity target, View source) {
    this.target = target;

    target.finishLayout = Utils.findRequiredViewAsType(source, R.id.finishLayout, "field 'finishLayout'", LinearLayout.class);
    target.finishText = Utils.findRequiredViewAsType(source, R.id.finishText, "field 'finishText'", TextView.class);
    // May be null when the layout has no image_background view.
    target.imageBackground = Utils.findOptionalViewAsType(source, R.id.image_background, "field 'imageBackground'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StepsGoalActivity target = this.target;
    // Throws on a repeated unbind; target is cleared before the fields, so a second call fails
    // fast.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.finishLayout = null;
    target.finishText = null;
    target.imageBackground = null;
  }
}
