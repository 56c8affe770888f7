/*
 * Screen that walks the user through the two prerequisites for the scale, location permission and
 * Bluetooth, and shows a tick or a cross for each. The activity only displays state: it forwards
 * clicks to ScaleSetupPresenter, and the presenter pushes state back through the
 * ScaleSetupContract.View methods. Control loops through onSetup. Each pass refreshes the
 * indicators, then asks for the first missing prerequisite, and control comes back to onSetup
 * after a permission grant or a successful Bluetooth-enable result. Closing or skipping just
 * finishes the activity.
 */
package com.tellalio.android.argus.scale.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.main_menu.MaterialDesignIconMap;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.UiUtils;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.dornenex.hetai_bleapi.api.service.BluetoothUtils;

public class ScaleSetupActivity extends AppCompatActivity implements ScaleSetupContract.View {

  @BindView(R.id.scale_setup_bluetooth_checkmark)
  protected CenteredCustomFontView bluetoothCheckmark;

  @BindView(R.id.scale_setup_location_checkmark)
  protected CenteredCustomFontView locationCheckmark;

  @BindView(R.id.scale_setup_button)
  protected Button scaleSetupButton;

  @BindView(R.id.scale_setup_learn_more)
  protected View learnMore;

  @BindView(R.id.scale_setup_close_button)
  protected CenteredCustomFontView closeButton;

  private DialogUtils dialogUtils;
  private ScaleSetupContract.Presenter presenter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Lay the content out behind the status bar, keeping a stable layout
    Window window = this.getWindow();
    window.getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

    setContentView(R.layout.activity_scale_setup);
    // Must follow setContentView, because the binding looks the views up in the window's decor
    // view and fails on any required view that is not there yet.
    ButterKnife.bind(this);

    dialogUtils = new DialogUtils(this);
    // The activity is passed twice: once as the Activity that the presenter uses for permission
    // and Bluetooth calls, and once as the view it reports to.
    presenter = new ScaleSetupPresenter(this, this);

    // Paints the first ticks or crosses, and hides the setup button when both prerequisites are
    // already met.
    presenter.onViewReady();

    // Wired by hand rather than with @OnClick, unlike learn more and skip; each tap runs a full
    // onSetup pass after locking the button.
    scaleSetupButton.setOnClickListener(view -> {
      UiUtils.temporaryLockView(scaleSetupButton);
      presenter.onSetup();
    });

    closeButton.setText(MaterialDesignIconMap.getInstance().get("close"));
    closeButton.setOnClickListener(view -> finish());
  }

  @Override
  protected void onDestroy() {
    // Detach before super so the presenter drops its Activity and switches to
    // ScaleSetupContract.View.NULL; dialog or permission callbacks that arrive later then report
    // to that object instead of this destroyed screen.
    presenter.detachView();
    super.onDestroy();
  }

  @OnClick(R.id.scale_setup_learn_more)
  public void onLearnMore() {
    UiUtils.temporaryLockView(learnMore);
    presenter.onLearnMore();
  }

  @OnClick(R.id.scale_setup_button_skip)
  public void onSkip() {
    finish();
  }

  @Override
  public void setBluetoothEnabled(boolean isEnabled) {
    showCheckmark(bluetoothCheckmark, isEnabled);
  }

  @Override
  public void setLocationPermissionGranted(boolean isGranted) {
    showCheckmark(locationCheckmark, isGranted);
  }

  @Override
  public void setSetupButtonVisible(boolean isVisible) {
    scaleSetupButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void showEnableLocationMessage() {
    // The lambda hands acceptance back to the presenter, which then requests the location
    // permission.
    dialogUtils.showAlertDialog(
        "",
        getString(R.string.scale_setup_setup_dialog_location),
        this,
        () -> presenter.onLocationDialogAccepted());
  }

  @Override
  public void showEnableBluetoothMessage() {
    dialogUtils.showAlertDialog(
        "",
        getString(R.string.scale_setup_setup_dialog_bluetooth),
        this,
        () -> presenter.onBluetoothDialogAccepted());
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful Bluetooth-enable result re-runs onSetup; on any other result the cross
    // stays and the setup button stays visible for another try.
    if (requestCode == BluetoothUtils.REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
      presenter.onSetup();
    }
  }

  private void showCheckmark(CenteredCustomFontView checkmark, boolean isVisible) {
    // Example: when granted, the view shows argus-selected in the positive colour at size 12;
    // otherwise it shows argus-close2 in the negative colour at size 26, and both sizes pass
    // through UiUtils.px and are cast to int.
    checkmark.setText(ArgusIconMap.getInstance().get(isVisible ? "argus-selected" : "argus-close2"));
    checkmark.setTextColor(ContextCompat.getColor(this,
        isVisible ? R.color.scale_setup_positive : R.color.scale_setup_negative));
    checkmark.setTextSize((int) UiUtils.px(this, isVisible ? 12.0f : 26.0f));
  }

  /**
   * Needs no extras, because the presenter reads all of its state from the system.
   */
  public static void start(final Context context) {
    Intent intent = new Intent(context, ScaleSetupActivity.class);
    context.startActivity(intent);
  }
}
