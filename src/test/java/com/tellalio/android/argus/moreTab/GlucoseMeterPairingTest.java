/*
 * Runs the glucose meter pairing flow against Robolectric's Bluetooth shadows. The test grants
 * fine location and turns the adapter on, then opens JazzPairingActivity. It checks that the
 * location button is hidden, that the instruction shows below the toolbar and that exactly one
 * scan callback is registered. It then delivers one scan result by hand. Finally it expects the
 * pairing screen to finish, JazzPairedMeterActivity to start, one paired device to be stored, and
 * the paired list to show one row built from the device address.
 */
package com.tellalio.android.argus.moreTab;

import com.tellalio.android.host.Host;
import static com.tellalio.android.argus.v3logger.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.bloodGlucoseMeter.BGMDeviceManagerSetting;
import com.tellalio.android.host.HostRunner;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Pairing the glucose meter through the Bluetooth device stand-in. With location allowed and
 * Bluetooth on, the pairing screen scans; the first meter found is paired, the paired-meters screen
 * opens and lists it.
 */
@RunWith(HostRunner.class)
public class GlucoseMeterPairingTest {

    @Test
    public void aMeterFoundByTheScanIsPairedAndListed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Permission and adapter state are set before the activity is built. With both in place,
        // the location button is expected to be GONE and a scan to be running right after setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);

        JazzPairingActivity pairing = Robolectric.buildActivity(JazzPairingActivity.class,
                new Intent(app, JazzPairingActivity.class)).setup().get();
        assertEquals(View.GONE, pairing.findViewById(R.id.btnLocation).getVisibility());
        // the screen tells how to pair, below its bar
        View instruction = Host.viewWithText(pairing, pairing.getString(R.string.jazz_pairing_instruction));
        View bar = pairing.findViewById(R.id.main_menu_toolbars);
        // getLocationInWindow fills x at index 0 and y at index 1. Comparing the y values checks
        // that the instruction's top is at or below the bar's bottom edge: for example, a bar at y
        // 0 with height 56 needs the instruction at y 56 or lower.
        int[] at = new int[2];
        int[] barAt = new int[2];
        instruction.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        assertTrue(instruction.isShown() && instruction.getHeight() > 0 && at[1] >= barAt[1] + bar.getHeight());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // The shadow records every registered scan callback; a size of exactly 1 means the screen
        // started one scan.
        Set<ScanCallback> scanning = shadowOf(scanner).getScanCallbacks();
        assertEquals("the screen scans for meters", 1, scanning.size());

        BluetoothDevice meter = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The name is set on the device shadow before the result is delivered, so it is already in
        // place when the screen handles the result.
        shadowOf(meter).setName("Jazz Wireless 2");
        // Calls the registered callback directly, as the system would on a match. The ScanResult
        // is built with rssi -60, no scan record and the current nanotime.
        scanning.iterator().next().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                new ScanResult(meter, null, -60, System.nanoTime()));

        Intent next = await(Host::nextStarted);
        assertEquals(JazzPairedMeterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pairing.isFinishing());
        // The count comes from a new BGMDeviceManagerSetting instance, so the pairing has to be
        // readable outside the pairing activity.
        assertEquals(1, new BGMDeviceManagerSetting(app).getPairedDevices().size());

        JazzPairedMeterActivity paired = Robolectric.buildActivity(JazzPairedMeterActivity.class, next).setup().get();
        ListView list = paired.findViewById(R.id.pairedMetersList);
        assertEquals(1, list.getAdapter().getCount());
        // The expected row is the paired_meter_row string formatted with the device address, so it
        // follows that resource's wording.
        assertEquals(paired.getString(R.string.paired_meter_row, "00:11:22:33:44:55"), list.getAdapter().getItem(0));
    }
}
