/*
 * Binds the views of a LastChanceCounterActivity layout onto the activity's fields, wires a click
 * on the redeem view to the activity's redeemClick, and undoes all of it in unbind. Construction
 * looks up each view by id under the source view and requires it to be present and of the stated
 * type. unbind may run only once, because a second call throws. The redeem view is kept in a field
 * here only so that unbind can detach its listener.
 */
package com.tellalio.android.argus.premium;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class LastChanceCounterActivity_ViewBinding implements Unbinder {
  private LastChanceCounterActivity target;

  private View redeemUserView;

  @UiThread
  public LastChanceCounterActivity_ViewBinding(LastChanceCounterActivity target) {
    // The one-argument form uses the window's decor view as the root, so ids are searched across
    // the whole activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LastChanceCounterActivity_ViewBinding(final LastChanceCounterActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.description, "field 'desc'", TextView.class);
    target.premiumBtnTxt = Utils.findRequiredViewAsType(source, R.id.premiumbtntxt, "field 'premiumBtnTxt'", TextView.class);
    target.counterView = Utils.findRequiredViewAsType(source, R.id.counterView, "field 'counterView'", TextView.class);
    // Field and id names differ here: fadeOutView is filled from the view with id counterView2.
    target.fadeOutView = Utils.findRequiredViewAsType(source, R.id.counterView2, "field 'fadeOutView'", TextView.class);
    target.innerView = Utils.findRequiredViewAsType(source, R.id.innerView, "field 'innerView'", LinearLayout.class);
    target.mainView = Utils.findRequiredViewAsType(source, R.id.mainView, "field 'mainView'", ImageView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'mainLayout'", RelativeLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.backgroundScroll, "field 'scrollView'", ScrollView.class);
    // Only the click matters for this view, so it is looked up untyped and is not stored on the
    // activity.
    View view = Utils.findRequiredView(source, R.id.redeemUser, "method 'redeemClick'");
    redeemUserView = view;
    // The debouncing listener drops rapid repeat taps, so a double tap does not run redeemClick
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.redeemClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LastChanceCounterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields makes any later unbind call hit the guard
    // above.
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.desc = null;
    target.premiumBtnTxt = null;
    target.counterView = null;
    target.fadeOutView = null;
    target.innerView = null;
    target.mainView = null;
    target.mainLayout = null;
    target.scrollView = null;

    // Detaching the listener stops the view from keeping the activity reachable through the
    // listener's captured target.
    redeemUserView.setOnClickListener(null);
    redeemUserView = null;
  }
}
