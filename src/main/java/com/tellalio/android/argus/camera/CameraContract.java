/*
 * Pairs the camera screen's two sides: the fragment implements View and forwards clicks and camera
 * events to Presenter, which answers with flash changes, the photo picker or a photo preview.
 */
package com.tellalio.android.argus.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public interface CameraContract
{
  interface Presenter
  {
    void onFlashOptionChanged();
    void onTabSelected(int position, Context context);
    void onChoosePhoto();
    void onFileChoosen(Uri data);
    void onCameraReady();
    void onPhotoTaken(File file);
    void onDestroy();
  }

  interface View
  {
    void setFlashMode(int i);
    void openPhotoPicker();
    void showLastTakenPhoto(Bitmap bitmap);
  }
}
