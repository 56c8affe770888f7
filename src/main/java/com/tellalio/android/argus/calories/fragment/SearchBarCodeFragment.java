/*
 * Requests the camera permission through the app's PermissionsHandler and, once it is granted,
 * launches a ZXing scan in a custom capture activity limited to one-dimensional barcode formats.
 * If the permission is refused, nothing happens. The window's soft keyboard is set to stay hidden,
 * and the fragment's view comes unchanged from the base class.
 */
package com.tellalio.android.argus.calories.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.activity.ScanBarCodeActivity;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.permissions.IfNotGrantedThen;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.google.zxing.integration.android.IntentIntegrator;

/**
 * Fragment that starts barcode scanning, after obtaining the camera permission,
 * as soon as its view is created.
 */

public class SearchBarCodeFragment extends BaseFragment {
    private static final String LOG_TAG = SearchBarCodeFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The scan is started before this fragment's view has been returned, so it depends only on
        // the permission and the parent activity.
        scanBarcode();
        getParent().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // No layout of its own is inflated; the base class supplies the view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void scanBarcode() {
        // The rationale title and message are barcode-specific. With IfNotGrantedThen.DO_NOTHING,
        // a denial leaves the user on this screen without a scan.
        PermissionsHandler.withContextOf(this)
                .tryToObtain(Permission.CAMERA,
                        Permission.CAMERA.behavingAsUsual()
                                .withRationale(R.string.permission_rationale_message_barcode,
                                        R.string.permission_rationale_title_barcode),
                        () -> {
                            openBarcodeScanner();
                        }, IfNotGrantedThen.DO_NOTHING);
    }

    private void openBarcodeScanner() {
        // The integrator is built with the parent activity, so the scan result is delivered to
        // that activity's onActivityResult and not to this fragment.
        IntentIntegrator intentIntegrator = new IntentIntegrator(getParent());
        // Orientation is left unlocked, scanning is limited to 1D formats such as EAN and UPC
        // product codes, and the beep is turned off.
        intentIntegrator
                .setCaptureActivity(ScanBarCodeActivity.class) // optional, set
                                // a custom Activity
                                // for scanning a
                                // barcode
                .setOrientationLocked(false)
                .setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES)
                .setBeepEnabled(false)
                .initiateScan();
    }

}
