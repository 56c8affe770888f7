/*
 * Handles the camera screen's events. It cycles and saves the flash mode, turns a taken or picked
 * photo into a launch of FoodPhotoActivity, and writes chosen food into the calorie check-in
 * through the sync service API. If no check-in is passed in, the constructor binds the check-ins
 * sync service, and once it is ready, today's check-in is loaded asynchronously, so
 * caloriesCheckin stays null until then. onDestroy clears that subscription, unbinds the service
 * and drops the view and activity.
 */
package com.tellalio.android.argus.calories.camera;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.classify.FoodPhotoActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraPresenter implements CameraContract.Presenter {

  // Flash modes cycled through in this order
  private static final List<Integer> flashModes = Arrays.asList(3, 0, 1);
  /**
   * Either given by the caller or filled later by getTodayCheckin; it is passed on as is, even
   * while still null.
   */
  private CheckIn caloriesCheckin;

  private CameraContract.View view;
  private Activity activity;
  private String meal;

  /**
   * Holds the today-check-in subscription; clearing it in onDestroy stops the callback from
   * writing into a destroyed presenter.
   */
  private CompositeDisposable compositeSubscription = new CompositeDisposable();

  /**
   * Created only when no check-in was given, and null otherwise, hence the null check in
   * onDestroy.
   */
  private CheckinsSyncServiceConnectionHelper serviceHelper;

  public CameraPresenter(CameraContract.View view, Activity activity, String meal, CheckIn caloriesCheckin) {
    this.view = view;
    this.activity = activity;
    this.meal = meal;
    this.caloriesCheckin = caloriesCheckin;
    if (this.caloriesCheckin == null) {
      this.serviceHelper = new CheckinsSyncServiceConnectionHelper(this.activity);
      serviceHelper.setOnServiceReadyListener((service, serviceInterface) -> getTodayCheckin(service));
      serviceHelper.bindService();
    }
  }


  @Override
  public void onCameraReady() {
    int mode = SharedPreferencesHelper.getFlashMode();
    if (view != null) {
      view.setFlashMode(mode);
    }
  }

  @Override
  public void onDestroy() {
    compositeSubscription.clear();
    if (serviceHelper != null) {
      serviceHelper.unbindService();
    }
    this.view = null;
    this.activity = null;
  }

  @Override
  public void onFlashOptionChanged() {
    int mode = SharedPreferencesHelper.getFlashMode();
    // Steps to the next entry, wrapping: stored 3 is index 0, giving mode 0; stored 1 is index 2,
    // and 3 % 3 = 0 gives mode 3. A stored value not in the list gives indexOf -1, so index 0 and
    // mode 3.
    int nextIndex = (flashModes.indexOf(mode) + 1) % flashModes.size();
    mode = flashModes.get(nextIndex);
    SharedPreferencesHelper.setFlashMode(mode);
    if (view != null) {
      view.setFlashMode(mode);
    }
  }

  @Override
  public void onPhotoTaken(File file) {
    showCompletionScreen(file);
  }

  @Override
  public void onChoosePhoto() {
    // On grant the picker opens; on denial a short toast shows the default denial message.
    PermissionsHandler.withContextOf(activity)
        .tryToObtain(Permission.READ_STORAGE,
            () -> {
              view.openPhotoPicker();
            },
            () -> Toast.makeText(activity,
                activity.getString(R.string.permission_denied_default_message),
                Toast.LENGTH_SHORT)
                .show());
  }

  @Override
  public void onFileChoosen(Uri uri) {
    // A null uri, or a path FileUtils cannot resolve, ends with no screen shown.
    if (uri != null) {
      String filePath = FileUtils.getImagePath(activity, uri);
      if (filePath != null) {
        showCompletionScreen(filePath);
      }
    }
  }

  @Override
  public void addSelectedFood(String meal, DataWrapper foodDataWrapper) {
    // The given meal replaces the stored one, and getMeal falls back to a time-of-day label when
    // it is null.
    this.meal = meal;
    Map<String, List<FoodSearchData>> foodListMap = new HashMap<>();
    // The map has exactly one entry, keyed by the resolved meal, holding the selected foods.
    foodListMap.put(getMeal(), foodDataWrapper.getList());
    CaloriesManager.updateCheckin(caloriesCheckin, foodListMap);
    CheckinSyncServiceAPI.createOrUpdateCheckin(activity, caloriesCheckin);
  }

  private String getMeal() {
    String meal = this.meal;
    if (meal == null) {
      meal = MealTimeHelper.getMealLabelByTimeOfDay();
    }
    return meal;
  }

  private void showCompletionScreen(File path) {
    // Passes this.meal unresolved, so it may be null here, unlike the key in addSelectedFood.
    FoodPhotoActivity.start(activity, path, caloriesCheckin, meal);
  }

  private void showCompletionScreen(String path) {
    showCompletionScreen(new File(path));
  }

  private void getTodayCheckin(CheckInsSyncService service) {
    // Asks for the calories check-in at the current time; the result replaces caloriesCheckin and
    // errors are only logged.
    compositeSubscription.add(CheckinServiceHelper.getCaloriesCheckin(service,
        System.currentTimeMillis())
        .subscribe(caloriesCheckin -> {
          this.caloriesCheckin = caloriesCheckin;
        }, throwable -> ErrorHandlingKt.getLogOnError().invoke(throwable)));
  }
}
