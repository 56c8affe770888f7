/*
 * Binds the camera fragment's view fields to views in its inflated layout, and clears them again.
 * The constructor looks up each of the ten views by resource id, casts it to the field's type and
 * stores it on the target. unbind nulls the same ten fields and drops the target, so it can
 * succeed once per binding.
 */
package com.tellalio.android.argus.calories.camera;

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
import com.tellalio.android.argus.camera.CameraView;
import com.tellalio.android.argus.view.CenteredCustomFontView;

public class Camera2BasicFragment_ViewBinding implements Unbinder {
  private Camera2BasicFragment target;

  @UiThread
  public Camera2BasicFragment_ViewBinding(Camera2BasicFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the quoted field if source has no view
    // with this id, so every id here must exist in the layout.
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

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and nulling this.target before clearing makes a second unbind throw
    // rather than quietly do nothing.
    Camera2BasicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the old views so the fragment does not keep its destroyed view
    // tree alive.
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
  }
}
