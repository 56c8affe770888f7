/*
 * Gives typed access to the two views of the chat_background_toolbar layout and to its two
 * bindable values, a title string and a right-hand drawable. Callers obtain an instance through
 * the static inflate or bind factories, which go through ViewDataBinding and DataBindingUtil and
 * return the concrete subclass. Values go in through the abstract setters; the subclass decides
 * when and how they reach the views. The getters only return the last value stored, which may not
 * be on screen yet.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;

/**
 * Typed handle onto the chat_background_toolbar layout: the views the code uses.
 */
public abstract class ChatBackgroundToolbarBinding extends ViewDataBinding {
  /**
   * Filled once by the constructor from the view found for this id, so it is never reassigned
   * after construction.
   */
  @NonNull
  public final android.widget.ImageView chatToolbarImage;

  @NonNull
  public final com.tellalio.android.argus.view.XMLTypefaceTextView chatToolbarTitle;

  /**
   * Last title passed to setText; read back by getText and pushed into chatToolbarTitle when
   * bindings execute.
   */
  @Bindable
  protected String mText;

  /**
   * Last drawable passed to setRightImage; null is a legal value and means no image.
   */
  @Bindable
  protected android.graphics.drawable.Drawable mRightImage;

  /**
   * Subclasses must pass the views in this order, image first and title second, because the
   * arguments are typed and assigned by position.
   */
  protected ChatBackgroundToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.widget.ImageView chatToolbarImage,
      com.tellalio.android.argus.view.XMLTypefaceTextView chatToolbarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.chatToolbarImage = chatToolbarImage;
    this.chatToolbarTitle = chatToolbarTitle;
  }

  /**
   * The implementation stores the value and schedules a rebind, so the title view changes later,
   * not during this call.
   */
  public abstract void setText(@Nullable String text);

  @Nullable
  public String getText() {
    return mText;
  }

  public abstract void setRightImage(@Nullable android.graphics.drawable.Drawable rightImage);

  @Nullable
  public android.graphics.drawable.Drawable getRightImage() {
    return mRightImage;
  }

  /**
   * Uses the default binding component, which is null unless the app has set one through
   * DataBindingUtil.setDefaultComponent.
   */
  @NonNull
  public static ChatBackgroundToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatBackgroundToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.chat_background_toolbar under root and returns the binding cast to this
    // type.
    return ViewDataBinding.<ChatBackgroundToolbarBinding>inflateInternal(inflater, R.layout.chat_background_toolbar, root, attachToRoot, component);
  }

  @NonNull
  public static ChatBackgroundToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout is inflated detached, so the root gets no LayoutParams from a
    // parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChatBackgroundToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<ChatBackgroundToolbarBinding>inflateInternal(inflater, R.layout.chat_background_toolbar, null, false, component);
  }

  /**
   * The view passed in is expected to be the root of a chat_background_toolbar layout.
   */
  public static ChatBackgroundToolbarBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChatBackgroundToolbarBinding bind(@NonNull View view, @Nullable Object component) {
    return (ChatBackgroundToolbarBinding)bind(component, view, R.layout.chat_background_toolbar);
  }
}
