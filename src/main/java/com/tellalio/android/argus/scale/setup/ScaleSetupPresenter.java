/*
 * Decides what the setup screen shows and which step comes next, reading the location permission
 * through PermissionsHandler and the Bluetooth state through BluetoothUtils. onViewReady pushes
 * both states to the view. onSetup adds one request for the first missing item, location before
 * Bluetooth.
 */
package com.tellalio.android.argus.scale.setup;

import android.app.Activity;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.BuildConfig;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.dornenex.hetai_bleapi.api.service.BluetoothUtils;

public class ScaleSetupPresenter implements ScaleSetupContract.Presenter {
  private final BluetoothUtils bluetoothUtils;
  private Activity activity;
  private ScaleSetupContract.View view;

  public ScaleSetupPresenter(Activity activity, ScaleSetupContract.View view) {
    this.activity = activity;
    this.view = view;
    bluetoothUtils = new BluetoothUtils(this.activity);
  }

  @Override
  public void onSetup() {
    // Refresh first so that each pass, including those re-entered after a grant or a Bluetooth
    // result, updates the ticks before choosing a dialog. Example: permission granted and
    // Bluetooth off gives a tick, a cross and the Bluetooth dialog.
    onViewReady();
    if (!hasLocationPermission()) {
      view.showEnableLocationMessage();
    } else if (!isBluetoothEnabled()) {
      view.showEnableBluetoothMessage();
    }
  }

  @Override
  public void onLearnMore() {
    FullScreenWebViewActivity.start(BuildConfig.STORE_URL, true);
  }

  @Override
  public void onLocationDialogAccepted() {
    // A grant re-enters onSetup, which moves on to the Bluetooth check; a refusal runs the empty
    // callback and leaves the cross and the button in place.
    PermissionsHandler.withContextOf(activity)
        .tryToObtain(
            Permission.ACCESS_COARSE_LOCATION,
            () -> onSetup(),
            () -> {
            }
        );
  }

  @Override
  public void onBluetoothDialogAccepted() {
    bluetoothUtils.askUserToEnableBluetoothIfNeeded();
  }

  @Override
  public void onViewReady() {
    boolean locationPermissionGranted = hasLocationPermission();
    view.setLocationPermissionGranted(locationPermissionGranted);

    boolean bluetoothEnabled = isBluetoothEnabled();
    view.setBluetoothEnabled(bluetoothEnabled);

    // The button is the way to fix a missing item, so it is shown exactly while either check
    // fails.
    boolean setupComplete = locationPermissionGranted && bluetoothEnabled;
    view.setSetupButtonVisible(!setupComplete);
  }

  private boolean isBluetoothEnabled() {
    return bluetoothUtils.isBluetoothOn();
  }

  private boolean hasLocationPermission() {
    return PermissionsHandler.withContextOf(activity)
        .hasPermissionAlready(Permission.ACCESS_COARSE_LOCATION);
  }

  @Override
  public void detachView() {
    activity = null;
    // Replaced by ScaleSetupContract.View.NULL instead of null, so the view calls in this class
    // keep a target after the activity is destroyed.
    view = ScaleSetupContract.View.NULL;
  }
}
