/*
 * Binds AdSwitcherImpl's two banner fields by view id and clears them on unbind. Lookup fails if
 * either id is missing or holds the wrong view type. unbind may run only once; a second call
 * throws IllegalStateException.
 */
package com.tellalio.android.argus.ads;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

public class AdSwitcherImpl_ViewBinding implements Unbinder {
  private AdSwitcherImpl target;

  public AdSwitcherImpl_ViewBinding(AdSwitcherImpl target) {
    // The target view is also the root searched for the ids.
    this(target, target);
  }

  public AdSwitcherImpl_ViewBinding(AdSwitcherImpl target, View source) {
    this.target = target;

    target.inhouseAdBanner = Utils.findRequiredViewAsType(source, R.id.inhouse_banner, "field 'inhouseAdBanner'", InhouseAdBanner.class);
    target.admobBanner = Utils.findRequiredViewAsType(source, R.id.admob_banner, "field 'admobBanner'", AdmobBanner.class);
  }

  @Override
  public void unbind() {
    AdSwitcherImpl target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inhouseAdBanner = null;
    target.admobBanner = null;
  }
}
