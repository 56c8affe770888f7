/*
 * Declares the holder for the message input bar and exposes its attachment button, text field and
 * send button to callers. The layout binds no variables, so the static factories only inflate
 * message_input or bind an existing root and return its binding.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;

/**
 * Binding for R.layout.message_input with no variables. It exposes the attachment button, text
 * field and send button for callers to wire up.
 */
public abstract class MessageInputBinding extends ViewDataBinding {
  @NonNull
  public final CenteredCustomFontView attachmentButton;

  /**
   * No bound variable holds the typed text, so callers read it from this view.
   */
  @NonNull
  public final EditText messageInput;

  @NonNull
  public final ImageView messageSendButton;

  protected MessageInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CenteredCustomFontView attachmentButton, EditText messageInput, ImageView messageSendButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.attachmentButton = attachmentButton;
    this.messageInput = messageInput;
    this.messageSendButton = messageSendButton;
  }

  /**
   * attachToRoot decides whether the bar is added to root; when it is false, root only supplies
   * layout parameters.
   */
  @NonNull
  public static MessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MessageInputBinding>inflateInternal(inflater, R.layout.message_input, root, attachToRoot, component);
  }

  @NonNull
  public static MessageInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Passing a component lets a custom DataBindingComponent provide binding adapters for this
   * inflation.
   */
  @Deprecated
  @NonNull
  public static MessageInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MessageInputBinding>inflateInternal(inflater, R.layout.message_input, null, false, component);
  }

  /**
   * The view must be the root of an inflated message_input.
   */
  @NonNull
  public static MessageInputBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static MessageInputBinding bind(@NonNull View view, @Nullable Object component) {
    return (MessageInputBinding)bind(component, view, R.layout.message_input);
  }
}
