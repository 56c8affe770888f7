/*
 * ButterKnife-style binder for Camera2BasicFragment: the constructor looks up each required view
 * by id in the source view and assigns it, cast to the field's type, to the fragment's public
 * field. unbind sets all ten fields back to null and drops the target, so a second unbind fails
 * instead of running twice. It is created with the fragment's inflated view, which is why those
 * fields stay null until binding happens.
 */
package com.tellalio.android.argus.camera;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.banner.PremiumBannerView;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class Camera2BasicFragment_ViewBinding<T extends Camera2BasicFragment> implements Unbinder
{
  /**
   * Non-null from construction until unbind; unbind uses the null value to detect a repeated call.
   */
  protected T target;

  @UiThread
  public Camera2BasicFragment_ViewBinding(T target, View source)
  {
    this.target = target;

    // Each lookup passes a description naming the field, so a missing view or one of the wrong
    // type is reported against that field.
    target.cameraView = Utils.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", CameraView.class);
    target.flashIcon = Utils.findRequiredViewAsType(source, R.id.camera_flash_icon, "field 'flashIcon'", ImageView.class);
    target.magnifyGlass = Utils.findRequiredViewAsType(source, R.id.magnify_glass, "field 'magnifyGlass'", CenteredCustomFontView.class);
    target.bubbleImage = Utils.findRequiredViewAsType(source, R.id.bubbleImage, "field 'bubbleImage'", ImageView.class);
    target.dayStreakView = Utils.findRequiredViewAsType(source, R.id.dayStreakView, "field 'dayStreakView'", RelativeLayout.class);
    target.streakValue = Utils.findRequiredViewAsType(source, R.id.streakValue, "field 'streakValue'", TextView.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.topLayout, "field 'topLayout'", RelativeLayout.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.premium_view, "field 'bannerView'", PremiumBannerView.class);
    target.closeCameraView = Utils.findRequiredViewAsType(source, R.id.closeicon, "field 'closeCameraView'", CenteredCustomFontView.class);
    target.photoGalleryView = Utils.findRequiredViewAsType(source, R.id.photoGalleryIcon, "field 'photoGalleryView'", CenteredCustomFontView.class);
  }

  @CallSuper
  @Override
  public void unbind()
  {
    T target = this.target;
    if (target == null)
    {
      // Reached on a second unbind, since the first one sets target to null.
      throw new IllegalStateException("Bindings already cleared.");
    }

    target.cameraView = null;
    target.flashIcon = null;
    target.magnifyGlass = null;
    target.bubbleImage = null;
    target.dayStreakView = null;
    target.streakValue = null;
    target.topLayout = null;
    target.bannerView = null;
    target.closeCameraView = null;
    target.photoGalleryView = null;

    this.target = null;
  }
}
