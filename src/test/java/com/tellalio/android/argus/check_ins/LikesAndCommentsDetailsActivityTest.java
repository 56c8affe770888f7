/*
 * Drives a check-in's likes and comments screen against a live API server. A weight check-in is
 * sent, and a comment is posted to it over plain HTTP. The screen, opened from the check-in, must
 * then show that comment and a like count of zero. The session signed up in setup authorises both
 * the API calls and the OAuth header of the raw post.
 */
package com.tellalio.android.argus.check_ins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckIns;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.request.CheckInsRequest;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The likes and comments of a check-in, as the server holds them. */
@RunWith(HostRunner.class)
public class LikesAndCommentsDetailsActivityTest {
    /**
     * Set by signIn before each test; its access token also authorises post.
     */
    private Session session;

    @Before
    public void signIn() throws Exception {
        session = Host.signUp("likes");
    }

    @Test
    public void theCommentsOfACheckInAreShown() throws Exception {
        CheckIn checkIn = new CheckIn("weight");
        checkIn.setValue(70);
        CheckIns sent = API.getInstance().callRequest(new CheckInsRequest.Builder()
                .setSession(session).setCheckIns(Collections.singletonList(checkIn)).build());
        // The server's copy of the check-in carries the id that the comments path and the screen's
        // starter need.
        ICheckIn stored = sent.getCheckIns().get(0);
        post("v2/checkins/" + stored.getId() + "/comments", "comment=" + URLEncoder.encode("Well done!", "UTF-8"));

        // The static starter fires the intent itself; Host returns the intent it fired, so the
        // test can build the activity from it.
        LikesAndCommentsDetailsActivity.startFromCheckInDetails(stored);
        Intent intent = Host.awaitStartedActivity(5000);
        assertNotNull(intent);
        LikesAndCommentsDetailsActivity activity = Robolectric.buildActivity(LikesAndCommentsDetailsActivity.class, intent).setup().get();

        List<String> texts = awaitTexts(activity.getWindow().getDecorView(), "Well done!");
        assertTrue(texts.toString(), texts.contains("0 likes"));
    }

    private void post(String path, String form) throws Exception {
        // The path is resolved relative to the server base URL read from the argus.api.server
        // system property.
        HttpURLConnection connection = (HttpURLConnection) new URL(new URL(System.getProperty("argus.api.server")), path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "OAuth " + session.getAccessToken());
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // When the code is not 200 the assertion message is the server's error body, so a failed
        // post shows why; on 200 the message is empty.
        assertEquals(new String(connection.getResponseCode() == 200 ? new byte[0] : connection.getErrorStream().readAllBytes(), StandardCharsets.UTF_8),
                200, connection.getResponseCode());
    }

    /** Runs the main looper until a shown text contains the wanted one; returns the texts. */
    private static List<String> awaitTexts(View root, String wanted) throws InterruptedException {
        // Polls for up to 10 seconds. Each pass idles the main looper, then collects the shown
        // texts, then sleeps 20 ms. The assertion fails with the texts seen so far once the
        // deadline passes.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            // The match uses contains, so the comment may sit inside a longer text.
            for (String text : texts) if (text.contains(wanted)) return texts;
            assertTrue("not shown: " + wanted + " in " + texts, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static void collect(View view, List<String> texts) {
        // Only TextViews that are shown count, so text in hidden views is left out. Children are
        // walked depth-first in child order.
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
