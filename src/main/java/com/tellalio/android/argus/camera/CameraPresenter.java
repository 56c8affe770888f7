/*
 * Presenter for the camera screen. It reads the flash setting kept in SharedPreferencesHelper,
 * cycles it and pushes it to the view. It asks for read-storage permission before the view opens a
 * photo picker, and it hands a captured file or a picked image path to FoodPhotoActivity with the
 * meal it was built with. The view and context are held from construction until onDestroy, which
 * clears the CompositeDisposable and drops both references.
 */
package com.tellalio.android.argus.camera;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.food.classify.FoodPhotoActivity;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.ImageResizer;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class CameraPresenter implements CameraContract.Presenter {
    public static final int THUMBNAIL_WIDTH = 100;
    /**
     * The order defines the cycle used by onFlashOptionChanged: 3 goes to 0, 0 goes to 1, and 1
     * wraps back to 3.
     */
    private static final List<Integer> flashModes = Arrays.asList(3, 0, 1);
    private CameraContract.View view;
    private Context context;
    /**
     * Passed unchanged to FoodPhotoActivity with every photo.
     */
    private String meal;

    private ImageResizer imageResizer = new ImageResizer();
    private CompositeDisposable compositeSubscription = new CompositeDisposable();

    public CameraPresenter(CameraContract.View view, Context context, String meal) {
        this.view = view;
        this.context = context;
        this.meal = meal;
    }

    @Override
    public void onCameraReady() {
        int flashMode = SharedPreferencesHelper.getFlashMode();
        if (view != null) {
            view.setFlashMode(flashMode);
        }
    }

    @Override
    public void onDestroy() {
        compositeSubscription.clear();

        view = null;
        context = null;
    }

    @Override
    public void onTabSelected(int tab, Context context) {
        MainActivity.start(context, tab);
    }

    @Override
    public void onFlashOptionChanged() {
        int flashMode = SharedPreferencesHelper.getFlashMode();
        // A stored value that is not in flashModes gives index -1, and the increment turns that
        // into 0, so the mode resets to 3.
        int index = flashModes.indexOf(flashMode);
        index++;
        index = index % flashModes.size();
        int newMode = flashModes.get(index);
        // Saved before the view is told, so the new mode persists even after the view has been
        // dropped.
        SharedPreferencesHelper.setFlashMode(newMode);
        if (view != null) {
            view.setFlashMode(newMode);
        }
    }

    @Override
    public void onPhotoTaken(File file) {
        showCompletionScreen(file);
    }

    @Override
    public void onChoosePhoto() {
        PermissionsHandler.withContextOf(context)
                .tryToObtain(Permission.READ_STORAGE, () -> view.openPhotoPicker(),
                        () -> Toast.makeText(context,
                                context.getString(R.string.permission_denied_default_message), Toast.LENGTH_SHORT)
                                .show());
    }

    @Override
    public void onFileChoosen(Uri uri) {
        // A null uri, or an image path that FileUtils cannot resolve, ends the call quietly
        // without opening any screen.
        if (uri != null) {
            String tempPath = FileUtils.getImagePath(context, uri);
            if (tempPath != null) {
                showCompletionScreen(tempPath);
            }
        }

    }

    private void showCompletionScreen(File originalFile) {
        FoodPhotoActivity.start(context, originalFile, meal);
    }

    private void showCompletionScreen(String tempPath) {
        showCompletionScreen(new File(tempPath));
    }
}
