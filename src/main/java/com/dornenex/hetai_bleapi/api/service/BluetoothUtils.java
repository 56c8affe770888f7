package com.dornenex.hetai_bleapi.api.service;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

/** The Bluetooth state a scale needs, over the platform's Bluetooth adapter. */
public class BluetoothUtils {
    /** The request code of the system's "turn on Bluetooth" prompt. */
    public static final int REQUEST_ENABLE_BT = 1001;

    private final Activity activity;

    public BluetoothUtils(Activity activity) {
        this.activity = activity;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    /** False when the device has no Bluetooth or it is off. */
    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Opens the system prompt to turn Bluetooth on, answered in onActivityResult with {@link #REQUEST_ENABLE_BT}. */
    public void askUserToEnableBluetoothIfNeeded() {
        if (adapter() != null && !isBluetoothOn()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        }
    }
}
