/*
 * Checks the runtime-permission paths of two screens by answering the platform's recorded request
 * by hand. answerRequest reads the activity's last request, gives every requested permission the
 * same answer, and calls onRequestPermissionsResult with the original request code. On a grant it
 * also grants the permissions in the shadow application, so later permission checks agree with the
 * result. A grant of coarse location must lead the scale setup to its Bluetooth dialog. A refused
 * storage permission must leave the workout screen open with a toast.
 */
package com.tellalio.android.argus.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.new_workoutplayer.StartWorkoutActivity;
import com.tellalio.android.argus.scale.setup.ScaleSetupActivity;
import com.tellalio.android.argus.workout_plans_v2.overview.model.WorkoutDayJson;
import com.tellalio.android.host.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Asking for a runtime permission as the screens do: granted runs the action, refused the other path. */
@RunWith(HostRunner.class)
public class PermissionsHandlerTest {

    private static void idle() {
        // Runs the tasks queued on the main looper, so clicks and callbacks finish before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the platform's last permission request as the user would. */
    private static String[] answerRequest(Activity screen, int answer) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull("no permission was asked for", asked);
        int[] results = new int[asked.requestedPermissions.length];
        // One result per requested permission, all holding the same answer.
        Arrays.fill(results, answer);
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // Only a grant changes the shadow application, and a refusal leaves the permissions
            // ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        }
        // Called directly, with the request's own code, as the platform would answer.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
        return asked.requestedPermissions;
    }

    @Test
    public void grantedLocationLetsTheScaleSetupGoOnToBluetooth() {
        // start only records an intent on this bare Activity, and that intent is then built into
        // the real screen.
        Activity devices = Robolectric.buildActivity(Activity.class).setup().get();
        // as "Devices and applications" opens it
        ScaleSetupActivity.start(devices);
        Intent started = shadowOf(devices).getNextStartedActivity();
        ScaleSetupActivity screen = Robolectric.buildActivity(ScaleSetupActivity.class, started).setup().get();

        screen.findViewById(R.id.scale_setup_button).performClick();
        idle();
        // The setup button opens a dialog first; its positive button is what triggers the
        // permission request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] asked = answerRequest(screen, PackageManager.PERMISSION_GRANTED);

        // List equality requires exactly one permission, coarse location.
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(asked));
        // The dialog shown after the grant must carry the Bluetooth setup message.
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.scale_setup_setup_dialog_bluetooth),
                shadowOf(next).getMessage().toString());
    }

    @Test
    public void refusedStoragePermissionKeepsTheWorkoutAndSaysWhy() {
        WorkoutDayJson workout = new WorkoutDayJson();
        workout.setWorkoutName("Arms");
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // as the workout detail screen opens the get-ready screen
        StartWorkoutActivity.Companion.start(detail, new ArrayList<>(), workout);
        Intent started = shadowOf(detail).getNextStartedActivity();
        StartWorkoutActivity screen = Robolectric.buildActivity(StartWorkoutActivity.class, started).setup().get();
        // Lets work posted during setup finish before the start button is clicked.
        idle();

        screen.findViewById(R.id.customWorkoutStartButton).performClick();
        idle();
        answerRequest(screen, PackageManager.PERMISSION_DENIED);

        assertEquals("Storage access is mandatory to start workout!", ShadowToast.getTextOfLatestToast());
        // A refusal must not close the screen, so the workout stays where it was.
        assertFalse(screen.isFinishing());
    }
}
