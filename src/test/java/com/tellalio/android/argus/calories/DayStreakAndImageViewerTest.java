/*
 * Opens DayStreakActivity and FullscreenImageActivity directly with Robolectric and checks what
 * they show and start. The streak test compares the shown count with a fresh StreakService
 * reading. It then follows the share button into a chooser that wraps a send intent. The viewer
 * test starts the screen through its companion start method, builds it from the intent that call
 * produced, and closes it with the cross button.
 */
package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.activity.DayStreakActivity;
import com.tellalio.android.argus.imageDisplay.FullscreenImageActivity;
import com.tellalio.android.argus.streak.StreakService;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The day streak screen shows the streak and shares it; the full-screen image viewer shows and closes. */
@RunWith(HostRunner.class)
public class DayStreakAndImageViewerTest {

    @Test
    public void theStreakIsShownAndSharedWithItsScreenshot() throws Exception {
        SignedIn.newUser();
        // Both storage permissions are granted before the screen is built, so they are already
        // held when share is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity streak = Robolectric.buildActivity(DayStreakActivity.class).setup().get();
        TextView count = streak.findViewById(R.id.streakCount);
        // The count is filled in after setup, so the test waits for text before comparing it.
        await(() -> count.getText().length() > 0);
        assertEquals(String.valueOf(new StreakService(streak).getCurrentStreak()), count.getText().toString());

        streak.findViewById(R.id.sharenews).performClick();
        // The share completes asynchronously and ends in an ACTION_CHOOSER. Its EXTRA_INTENT
        // carries the actual send intent, with the streak title as subject and an attached stream.
        Intent chooser = await(shadowOf(streak)::getNextStartedActivity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(streak.getString(R.string.streak_title), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void anImageOpensFullScreenAndCloses() throws Exception {
        // Any image file from PhotoLoggingTest will do; its Uri is all the viewer is given.
        Uri image = Uri.fromFile(PhotoLoggingTest.photo());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start only fires an intent from the caller, so the viewer itself is built from that
        // intent on the next lines.
        FullscreenImageActivity.Companion.start(caller, image);
        Intent started = shadowOf(caller).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(FullscreenImageActivity.class, started).setup().get();
        ImageView shown = viewer.findViewById(R.id.imageView);
        // The image view spans the whole window width.
        assertEquals(viewer.getWindow().getDecorView().getWidth(), shown.getWidth());

        viewer.findViewById(R.id.cross).performClick();
        // The cross button finishes the viewer.
        assertTrue(viewer.isFinishing());
    }
}
