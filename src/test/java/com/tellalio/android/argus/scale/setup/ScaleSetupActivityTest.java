/*
 * Checks that the scale setup screen asks for its two prerequisites in order with Robolectric. One
 * button starts a flow: a dialog about location, a coarse location permission request, then a
 * dialog about Bluetooth and the system request to enable it. mark reads a checkmark TextView and
 * maps the two icon glyphs from ArgusIconMap to ready or missing, while accept confirms the latest
 * dialog after checking its message. Robolectric answers nothing by itself, so the test feeds the
 * permission result and the Bluetooth activity result back by hand. It ends by expecting both
 * marks ready and the setup button hidden.
 */
package com.tellalio.android.argus.scale.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dornenex.hetai_bleapi.api.service.BluetoothUtils;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.host.HostRunner;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The scale setup screen asks for the location permission, then for Bluetooth, and checks each off when
 * it is given.
 */
@RunWith(HostRunner.class)
public class ScaleSetupActivityTest {

    /**
     * Any text other than the two icons is returned as it is, so a failed assertion shows what the
     * view really held.
     */
    private static String mark(Activity activity, int id) {
        String text = ((TextView) activity.findViewById(id)).getText().toString();
        if (text.equals(ArgusIconMap.getInstance().get("argus-selected"))) return "ready";
        if (text.equals(ArgusIconMap.getInstance().get("argus-close2"))) return "missing";
        return text;
    }

    /** Accepts the prompt on screen, after checking it says {@code message}. */
    private static void accept(Activity activity, int message) {
        // The most recent dialog Robolectric recorded is the one the last click opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work the click posted, such as the permission request or
        // the next dialog, run before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationThenBluetoothAreAskedForAndCheckedOff() {
        ScaleSetupActivity activity = Robolectric.buildActivity(ScaleSetupActivity.class).setup().get();
        // Both prerequisites start unchecked before any setup step is taken.
        assertEquals("missing", mark(activity, R.id.scale_setup_location_checkmark));
        assertEquals("missing", mark(activity, R.id.scale_setup_bluetooth_checkmark));
        View setup = activity.findViewById(R.id.scale_setup_button);
        setup.performClick();

        accept(activity, R.string.scale_setup_setup_dialog_location);
        // Robolectric only records the permission request; it is read back so it can be answered
        // with the same request code and permissions.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION));
        // The grant is made on the application as well as passed in the result, so a later
        // permission check agrees with the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ready", mark(activity, R.id.scale_setup_location_checkmark));

        accept(activity, R.string.scale_setup_setup_dialog_bluetooth);
        // Bluetooth is enabled through startActivityForResult with ACTION_REQUEST_ENABLE and the
        // library's REQUEST_ENABLE_BT code; receiveResult needs this same intent to reach
        // onActivityResult.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        assertEquals(BluetoothUtils.REQUEST_ENABLE_BT, prompt.requestCode);
        BluetoothAdapter adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
        // The adapter is marked enabled before RESULT_OK arrives, so a check of the adapter when
        // the result is handled finds it on.
        shadowOf(adapter).setEnabled(true);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, null);

        assertEquals("ready", mark(activity, R.id.scale_setup_bluetooth_checkmark));
        // With both marks ready the setup button is hidden.
        assertEquals(View.GONE, setup.getVisibility());
    }
}
