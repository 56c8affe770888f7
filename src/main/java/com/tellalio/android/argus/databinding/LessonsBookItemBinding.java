/*
 * Declares the holder for a lesson-book card with eleven child views and no bound variables. The
 * static factories inflate lessons_book_item or bind an existing root, and the subclass fills
 * every field from its bindings array. Callers then set the title, progress, lock and completion
 * state on the views themselves, since no binding expression updates them.
 */
package com.tellalio.android.argus.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.XMLTypefaceTextView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

/**
 * Binding for R.layout.lessons_book_item with no variables. It only exposes eleven views by id,
 * so callers set text, progress and visibility on them directly.
 */
public abstract class LessonsBookItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView completionIndicator;

  /**
   * The root ConstraintLayout is held only by the subclass, so this card is the outermost view
   * callers reach through the fields.
   */
  @NonNull
  public final CardView containerView;

  @NonNull
  public final ConstraintLayout containerViewChild;

  @NonNull
  public final ImageView gbCellDot1;

  @NonNull
  public final ImageView gbCellDot2;

  @NonNull
  public final LinearLayout itemDotView;

  @NonNull
  public final XMLTypefaceTextView itemTitle;

  @NonNull
  public final CenteredCustomFontView lockButton;

  /**
   * Progress view from an external circular progress bar library; its id comes from a different R
   * class than the other views.
   */
  @NonNull
  public final CircularProgressBar progressBar;

  @NonNull
  public final LinearLayout progressLayout;

  @NonNull
  public final XMLTypefaceTextView progressText;

  /**
   * The parameters follow the alphabetical order of the field names, not the layout order, so the
   * subclass passes bindings indexes 7, 1, 2, 10, 11, 9, 3, 8, 6, 4 and 5.
   */
  protected LessonsBookItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView completionIndicator, CardView containerView, ConstraintLayout containerViewChild,
      ImageView gbCellDot1, ImageView gbCellDot2, LinearLayout itemDotView,
      XMLTypefaceTextView itemTitle, CenteredCustomFontView lockButton,
      CircularProgressBar progressBar, LinearLayout progressLayout, XMLTypefaceTextView progressText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.completionIndicator = completionIndicator;
    this.containerView = containerView;
    this.containerViewChild = containerViewChild;
    this.gbCellDot1 = gbCellDot1;
    this.gbCellDot2 = gbCellDot2;
    this.itemDotView = itemDotView;
    this.itemTitle = itemTitle;
    this.lockButton = lockButton;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.progressText = progressText;
  }

  /**
   * attachToRoot decides whether the card is added to root or root only supplies layout
   * parameters.
   */
  @NonNull
  public static LessonsBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LessonsBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LessonsBookItemBinding>inflateInternal(inflater, R.layout.lessons_book_item, root, attachToRoot, component);
  }

  /**
   * With no parent, layout parameters declared on the card's root element are not applied.
   */
  @NonNull
  public static LessonsBookItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LessonsBookItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LessonsBookItemBinding>inflateInternal(inflater, R.layout.lessons_book_item, null, false, component);
  }

  /**
   * The view must be the root of an inflated lessons_book_item.
   */
  @NonNull
  public static LessonsBookItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LessonsBookItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (LessonsBookItemBinding)bind(component, view, R.layout.lessons_book_item);
  }
}
