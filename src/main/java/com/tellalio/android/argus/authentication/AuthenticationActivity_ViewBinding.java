/*
 * Butter Knife binding for AuthenticationActivity: the constructor looks up each view in the
 * layout and assigns it to the activity's fields, and unbind clears those fields again. The
 * activity-only constructor delegates to the two-argument one. Each binding supports exactly one
 * unbind call.
 */
package com.tellalio.android.argus.authentication;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;

import hell.layouts.CheckablesGroup;

public class AuthenticationActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind, which sets it to null to mark the binding as cleared.
   */
  private AuthenticationActivity target;

  public AuthenticationActivity_ViewBinding(AuthenticationActivity target) {
    // Uses the window's decor view as the lookup root, so the layout must be in the window before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  public AuthenticationActivity_ViewBinding(AuthenticationActivity target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field when the id is missing or the
    // view has another type.
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    target.healthLineView = Utils.findRequiredViewAsType(source, R.id.healthlineView, "field 'healthLineView'", ViewGroup.class);
    target.healthlineText = Utils.findRequiredViewAsType(source, R.id.action_show_healthline_newsletter, "field 'healthlineText'", TextView.class);
    target.providerCheckBox = Utils.findRequiredViewAsType(source, R.id.providerCheckBox, "field 'providerCheckBox'", CheckBox.class);
    target.provideCodeView = Utils.findRequiredViewAsType(source, R.id.provideCodeView, "field 'provideCodeView'", ViewGroup.class);
    target.providerCodeText = Utils.findRequiredViewAsType(source, R.id.action_show_provider_code_text, "field 'providerCodeText'", TextView.class);
    // This id comes from another package's R class, not this module's R.
    target.toolbar = Utils.findRequiredViewAsType(source, com.tellalio.android.caloriesbuddy.R.id.toolbar_main, "field 'toolbar'", Toolbar.class);
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.root_view_authentication, "field 'mRootView'", ViewGroup.class);
    target.containerWelcome = Utils.findRequiredViewAsType(source, R.id.container_welcome, "field 'containerWelcome'", ViewGroup.class);
    // Unlike the other fields this uses plain findViewById, so it is optional and stays null when
    // the layout lacks that id.
    target.mArgusTextview = source.findViewById(R.id.activity_authentication_app_textview);
    target.mSlideInContainer = Utils.findRequiredViewAsType(source, R.id.container_authentication, "field 'mSlideInContainer'", ViewGroup.class);
    target.mAuthenticationTabsController = Utils.findRequiredViewAsType(source, R.id.checkables_group_authentication_tabs, "field 'mAuthenticationTabsController'", CheckablesGroup.class);
    target.mAuthenticationTabsViewAnimator = Utils.findRequiredViewAsType(source, R.id.view_animator_authentication_tabs, "field 'mAuthenticationTabsViewAnimator'", ViewAnimator.class);
    target.mSignUpDummyViewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher_sign_up, "field 'mSignUpDummyViewSwitcher'", ViewSwitcher.class);
    target.mContainerSignInWithFacebook = Utils.findRequiredViewAsType(source, R.id.container_sign_in_with_facebook, "field 'mContainerSignInWithFacebook'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    AuthenticationActivity target = this.target;
    // A second unbind call throws, since target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every bound field drops the activity's references to its views.
    target.checkbox = null;
    target.healthLineView = null;
    target.healthlineText = null;
    target.providerCheckBox = null;
    target.provideCodeView = null;
    target.providerCodeText = null;
    target.toolbar = null;
    target.mRootView = null;
    target.containerWelcome = null;
    target.mArgusTextview = null;
    target.mSlideInContainer = null;
    target.mAuthenticationTabsController = null;
    target.mAuthenticationTabsViewAnimator = null;
    target.mSignUpDummyViewSwitcher = null;
    // Keep this list in step with the constructor: a field bound there but not cleared here keeps
    // its view referenced.
    target.mContainerSignInWithFacebook = null;
  }
}
