/*
 * Checks that the full-screen map activity, started with a route file and the satellite map type,
 * hosts a map fragment in its container with the map-type toggle checked, and that the instance
 * state it saves still leads to the same route and subtype. The route goes in as a JSON file in
 * the cache directory, and the saved bundle holds a file path under the same key as the intent
 * extra.
 */
package com.tellalio.android.argus.check_ins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.tellalio.android.argus.R;
import com.tellalio.android.host.HostRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The full-screen map of a walk's route, in the chosen map type; the route survives the screen being re-created. */
@RunWith(HostRunner.class)
public class FullScreenMapActivityTest {

    @Test
    public void theRouteIsMappedAndKeptWhenTheScreenIsRecreated() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Three coordinate pairs as a JSON array; the test only compares this text, byte for byte,
        // with the file the saved state points to.
        String route = "[[46.05,14.5],[46.0509,14.5],[46.0518,14.5]]";
        File file = new File(app.getCacheDir(), "route.json");
        Files.write(file.toPath(), route.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent(app, FullScreenMapActivity.class)
                .putExtra(FullScreenMapActivity.INTENT_EXTRA_KEY_TYPE, "activity")
                .putExtra(FullScreenMapActivity.INTENT_EXTRA_KEY_SUBTYPE, "walking")
                .putExtra(FullScreenMapActivity.INTENT_EXTRA_KEY_MAP_TYPE, GoogleMap.MAP_TYPE_SATELLITE)
                .putExtra(FullScreenMapActivity.INTENT_EXTRA_KEY_MAP_FILE_PATH, file.getPath());
        ActivityController<FullScreenMapActivity> controller = Robolectric.buildActivity(FullScreenMapActivity.class, intent).setup();
        FullScreenMapActivity map = controller.get();
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map_container) instanceof SupportMapFragment);
        // With MAP_TYPE_SATELLITE in the intent, the map-type toggle is expected to start checked.
        assertTrue(((ToggleButton) map.findViewById(R.id.toggle_button_map_type_view)).isChecked());

        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        String savedRoute = saved.getString(FullScreenMapActivity.INTENT_EXTRA_KEY_MAP_FILE_PATH);
        // The saved path is read back and compared by content, not by path, so the activity may
        // keep the route in a different file from the one it was given.
        assertEquals(route, new String(Files.readAllBytes(new File(savedRoute).toPath()), StandardCharsets.UTF_8));
        assertEquals("walking", saved.getString(FullScreenMapActivity.INTENT_EXTRA_KEY_SUBTYPE));
    }
}
