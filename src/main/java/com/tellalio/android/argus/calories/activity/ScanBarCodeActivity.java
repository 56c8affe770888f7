package com.tellalio.android.argus.calories.activity;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner screen used by the food screens (zxing's capture screen); the scanned code
 * comes back through IntentIntegrator.
 */
public class ScanBarCodeActivity extends CaptureActivity {
}
