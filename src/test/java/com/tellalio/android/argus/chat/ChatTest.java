/*
 * Robolectric tests of the coach chat screen against the server the test host provides. Before
 * each test a coach and a user are signed up, and the coach is linked to the user with status
 * "active". The coach posts one welcome message, so a newly opened chat shows exactly one message.
 * RxJava's computation scheduler is swapped for a TestScheduler, so the 15-second poll fires when
 * virtual time is advanced rather than after a real wait. The server's stored chat is read as JSON
 * through StandInRecords.json("mChat") to check what was sent.
 */
package com.tellalio.android.argus.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.ApiProvider;
import com.tellalio.android.argus.api.model.ChatCommentPostRequest;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UpdateCoachingStatusRequest;
import com.tellalio.android.argus.api.request.SignRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.premium.SignedInUser;
import com.tellalio.android.argus.premium.StandInRecords;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The coach chat shows the coach's messages from the server, sends the user's text and photos
 * there, and polls for new messages every 15 seconds.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class ChatTest {

    /**
     * Virtual clock for computation-scheduler work. Its time moves only when a test calls
     * advanceTimeBy.
     */
    private final TestScheduler clock = new TestScheduler();
    private Session coach;
    private Session user;

    @Before
    public void aUserWithACoach() throws Exception {
        // Installed before the chat screen exists, so a poll scheduled on the computation
        // scheduler lands on this clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // A random coach e-mail keeps repeated runs from colliding with an existing account.
        coach = API.getInstance().callRequest(new SignRequest("coach-" + UUID.randomUUID() + "@example.test",
                "secret1", SignRequest.Mode.UP));
        user = SignedInUser.signUp();
        // Links the coach to the user with status "active". blockingAwait finishes this before the
        // first message is posted.
        ApiProvider.INSTANCE.getCOACHING_CHAT_API().updateCoachingDetail("me",
                new UpdateCoachingStatusRequest(coach.getUserId(), "active")).blockingAwait();
        coachSays("Welcome, I am your coach");
    }

    @After
    public void signOut() {
        RxJavaPlugins.setComputationSchedulerHandler(null);
        SignedInUser.signOut();
    }

    /**
     * Posting as the coach needs the coach as the default session. The user is restored afterwards
     * because the chat screen and later requests run as the default session.
     */
    private void coachSays(String text) {
        SessionController.setDefaultSession(coach);
        ApiProvider.INSTANCE.getCOACHING_CHAT_API().postComment(user.getUserId(),
                new ChatCommentPostRequest(text, Collections.emptyList())).blockingGet();
        SessionController.setDefaultSession(user);
    }

    /**
     * Number of messages in the list's adapter, or 0 while the list has no adapter.
     */
    private static int shown(Activity chat) {
        MessagesList list = chat.findViewById(R.id.messagesList);
        return list.getAdapter() == null ? 0 : ((MessagesListAdapter<?>) list.getAdapter()).getMessagesCount();
    }

    private ChatActivity openChat() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Waits up to 5 seconds for the single welcome message posted in setup.
        assertTrue("the coach's message was not shown", StandInRecords.await(() -> shown(chat) == 1, 5000));
        return chat;
    }

    @Test
    public void theUsersTextReachesTheServerAndTheChat() throws Exception {
        ChatActivity chat = openChat();

        EditText input = chat.findViewById(R.id.messageInput);
        View send = chat.findViewById(R.id.messageSendButton);
        Rect inputSeen = new Rect(), sendSeen = new Rect();
        assertTrue(input.getGlobalVisibleRect(inputSeen) && send.getGlobalVisibleRect(sendSeen));
        // Layout check: the input's right edge may not pass the send button's left edge, so the
        // two do not overlap across the width.
        assertTrue("the input runs under send", inputSeen.right <= sendSeen.left);
        input.setText("How much water a day?");
        send.performClick();

        // Two messages are expected: the coach's welcome plus the user's text. The stored JSON is
        // also the failure message, shown if the text is missing.
        assertTrue(StandInRecords.await(() -> shown(chat) == 2, 5000));
        String stored = StandInRecords.json("mChat");
        assertTrue(stored, stored.contains("How much water a day?"));
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndSentAsAnImageMessage() throws Exception {
        ChatActivity chat = openChat();

        // The attach control is found by its "+" text. The first item of the dialog it opens must
        // start an image capture.
        View attach = Host.viewWithText(chat, "+");
        assertTrue(attach.getGlobalVisibleRect(new Rect()));
        attach.performClick();
        AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = sources.getListView();
        items.performItemClick(items.getChildAt(0), 0, 0);
        Intent camera = Host.awaitStartedActivity(2000);
        assertNotNull(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture result is faked as an 8x8 bitmap under the "data" extra and delivered to the
        // chat as RESULT_OK.
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, picture);

        // The upload is proven when the stored chat has an "images" array whose first entry starts
        // with http. Only then is the image message expected as the second one shown.
        assertTrue(StandInRecords.await(() -> StandInRecords.json("mChat").contains("\"images\":[\"http"), 5000));
        assertTrue(StandInRecords.await(() -> shown(chat) == 2, 5000));
    }

    @Test
    public void newMessagesOfTheCoachArriveWithTheNextPoll() throws Exception {
        ChatActivity chat = openChat();

        // The new coach message is not shown on its own; it appears only after the virtual clock
        // passes the 15-second poll.
        coachSays("Did you log your breakfast?");
        clock.advanceTimeBy(15, TimeUnit.SECONDS);

        assertTrue(StandInRecords.await(() -> shown(chat) == 2, 5000));
    }

    @Test
    public void aBlankMessageIsRefusedAndNothingIsSent() throws Exception {
        ChatActivity chat = openChat();

        ((EditText) chat.findViewById(R.id.messageInput)).setText("   ");
        // A text of spaces only is sent, and the looper runs so the resulting toast is posted.
        chat.findViewById(R.id.messageSendButton).performClick();
        ShadowLooper.idleMainLooper();

        // The toast must carry chat_blank_comment. The list still shows one message, and the
        // server's chat under this user's id still has one entry, the welcome.
        assertEquals(chat.getString(R.string.chat_blank_comment), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shown(chat));
        assertEquals(1, new com.fasterxml.jackson.databind.ObjectMapper().readTree(StandInRecords.json("mChat"))
                .path(user.getUserId()).size());
    }
}
