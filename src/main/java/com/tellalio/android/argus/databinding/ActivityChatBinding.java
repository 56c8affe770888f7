/*
 * Declares the chat layout's binding type: public final references to its views and to the two
 * included layouts' own bindings, plus static factories that inflate the layout or bind an
 * existing view. A concrete subclass supplies the views through the protected constructor, which
 * also registers the included bindings as contained children. The overloads that take an explicit
 * component are deprecated, and the others pass DataBindingUtil's default component.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.InterceptTouchConstraintLayout;
import com.stfalcon.chatkit.messages.MessagesList;

public abstract class ActivityChatBinding extends ViewDataBinding {
  @NonNull
  public final View chatInfoBanner;

  @NonNull
  public final InterceptTouchConstraintLayout container;

  @NonNull
  public final MessageInputBinding input;

  @NonNull
  public final ProgressBar loader;

  @NonNull
  public final MessagesList messagesList;

  @NonNull
  public final ChatBackgroundToolbarBinding toolbar;

  /**
   * Each field is assigned once in the given order; setContainedBinding runs right after input and
   * toolbar are stored so each included binding is linked to this parent, which then receives
   * their rebind requests.
   */
  protected ActivityChatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View chatInfoBanner, InterceptTouchConstraintLayout container, MessageInputBinding input,
      ProgressBar loader, MessagesList messagesList, ChatBackgroundToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chatInfoBanner = chatInfoBanner;
    this.container = container;
    this.input = input;
    setContainedBinding(this.input);
    this.loader = loader;
    this.messagesList = messagesList;
    this.toolbar = toolbar;
    setContainedBinding(this.toolbar);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout params and the inflated view comes back
    // unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
   */
  @Deprecated
  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object bindingComponent) {
    // Inflates the fixed chat layout and returns the binding created for it, typed by the explicit
    // type argument.
    return ViewDataBinding.<ActivityChatBinding>inflateInternal(inflater, R.layout.activity_chat, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #inflate(LayoutInflater)}
   */
  @Deprecated
  @NonNull
  public static ActivityChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    // No parent and attachToRoot false, so the view is created without a parent's layout params.
    return ViewDataBinding.<ActivityChatBinding>inflateInternal(inflater, R.layout.activity_chat, null, false, bindingComponent);
  }

  @NonNull
  public static ActivityChatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * @deprecated use {@link #bind(View)}
   */
  @Deprecated
  @NonNull
  public static ActivityChatBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    // Looks up or creates the binding for the chat layout on the given view and narrows it to this
    // type.
    return (ActivityChatBinding)bind(bindingComponent, view, R.layout.activity_chat);
  }
}
