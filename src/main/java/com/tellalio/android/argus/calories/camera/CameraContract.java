/*
 * Splits the camera screen into a view, which applies a flash mode and opens the photo picker, and
 * a presenter, which receives camera, photo and food-selection events.
 */
package com.tellalio.android.argus.calories.camera;

import android.net.Uri;

import com.tellalio.android.argus.api.model.DataWrapper;

import java.io.File;

public interface CameraContract {
    interface View {
        void setFlashMode(int flashMode);
        void openPhotoPicker();
    }

    interface Presenter {
        void onCameraReady();
        void onDestroy();
        void onFlashOptionChanged();
        void onPhotoTaken(File file);
        void onChoosePhoto();
        void onFileChoosen(Uri uri);
        void addSelectedFood(String meal, DataWrapper foodDataWrapper);

    }
}
