/*
 * Drives the client questionnaire through its screens under HostRunner. Each test starts a screen
 * the way the app does, takes the intent that was started, builds that activity with Robolectric
 * and clicks through it. Answers are typed into the pager's current page and committed with the
 * next button through the answer helper. Results are checked where they end up: the documents
 * StandInRecords holds, the profile repository's user, or the screen's result intent. The sign-up
 * and settings sync run before each test, and the sign-out after it leaves the next test signed
 * out.
 */
package com.tellalio.android.argus.client_questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.GlucoseQuestion;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.chat.ChatActivity;
import com.tellalio.android.argus.premium.SignedInUser;
import com.tellalio.android.argus.premium.StandInRecords;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * From the coach-chat link the client questionnaire's get-started page leads to the questions;
 * the answers are sent to the server as the user's health record, and the coach chat opens after.
 */
@RunWith(HostRunner.class)
public class ClientQuestionnaireTest {

    /**
     * Signs a user up and syncs the app settings through AzbServiceImpl. blockingGet waits until
     * the sync ends, so the screens that read the settings find them before any test step runs.
     */
    @Before
    public void signedInWithSettings() throws Exception {
        SignedInUser.signUp();
        AZB.setService(new AzbServiceImpl());
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
    }

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    /**
     * Looks up the page for the current index through the pager's own adapter. The cast assumes
     * that page is a Fragment with an answer field. After the text is set, the next button is
     * clicked to commit the answer and move on.
     */
    private static void answer(ClientQuestionnairesActivity questions, String text) {
        ViewPager pager = questions.findViewById(R.id.viewpager);
        Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        ((EditText) ((androidx.fragment.app.Fragment) page).requireView().findViewById(R.id.answer)).setText(text);
        questions.findViewById(R.id.nextButton).performClick();
    }

    @Test
    public void getStartedThenTheAnswersAreSentAndTheCoachChatOpens() throws Exception {
        // The coach-chat link is handled from a bare Activity. The handler is expected to start
        // the get-started screen first, not the chat itself.
        new ClientQuestionnaireCoachChatUriHandler().handleUri(Robolectric.buildActivity(android.app.Activity.class).get(),
                android.net.Uri.parse("com.tellalio.android.caloriesbuddy://coachChat"), null);
        Intent getStarted = Host.awaitStartedActivity(2000);
        assertEquals(ClientQuestionnaireGetStartedActivity.class, Host.activityClass(getStarted));
        ClientQuestionnaireGetStartedActivity start = Robolectric.buildActivity(ClientQuestionnaireGetStartedActivity.class,
                getStarted).setup().get();

        start.findViewById(R.id.getstartedbtn).performClick();
        Intent questionsIntent = Host.awaitStartedActivity(2000);
        assertNotNull(questionsIntent);
        assertEquals(ClientQuestionnairesActivity.class, Host.activityClass(questionsIntent));
        ClientQuestionnairesActivity questions = Robolectric.buildActivity(ClientQuestionnairesActivity.class,
                questionsIntent).setup().get();

        // After the first answer the pager must be on index 1. The second answer is then expected
        // to submit the questionnaire.
        answer(questions, "Ada");
        assertEquals(1, ((ViewPager) questions.findViewById(R.id.viewpager)).getCurrentItem());
        answer(questions, "Lower my glucose");

        // Waits, up to the 5000 given, until the stored documents contain the second answer. It
        // then waits for the confirmation dialog, whose positive button must start the chat.
        assertTrue(StandInRecords.await(() -> StandInRecords.json("mDocuments").contains("Lower my glucose"), 5000));
        assertTrue(StandInRecords.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent chat = Host.awaitStartedActivity(2000);
        assertNotNull(chat);
        assertEquals(ChatActivity.class, Host.activityClass(chat));
    }

    @Test
    public void theNameAnsweredIsStoredAsTheFirstName() throws Exception {
        // Starts the questionnaire directly with false as its argument, without the get-started
        // screen. Only the first answer is given, and it must reach the profile repository as the
        // user's first name.
        ClientQuestionnairesActivity.Companion.start(false);
        ClientQuestionnairesActivity questions = Robolectric.buildActivity(ClientQuestionnairesActivity.class,
                Host.awaitStartedActivity(2000)).setup().get();

        answer(questions, "Grace");
        assertTrue(StandInRecords.await(() ->
                "Grace".equals(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getFirstName()), 5000));
    }

    /**
     * The qualifier fixes a 480x800 dp screen, and the cross's visibility is then checked against
     * it.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void anAnswerEditedFromTheHealthRecordIsSavedAndReturned() throws Exception {
        // A text question keyed goals is built by hand. The answers map passed with it holds only
        // the name, so the stored record can show that saving one answer keeps the others.
        GlucoseQuestion goals = new GlucoseQuestion("q2");
        goals.setType("textview");
        goals.setServerKey("goals");
        goals.setQuestion("What would you like help with?");
        java.util.HashMap<String, Object> answers = new java.util.HashMap<>();
        answers.put("name", "Ada");
        android.app.Activity record = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        HealthRecordQuestionnaireActivity.Companion.start(record, goals, answers);
        Intent edit = Host.awaitStartedActivity(2000);
        HealthRecordQuestionnaireActivity screen = Robolectric.buildActivity(HealthRecordQuestionnaireActivity.class, edit)
                .setup().get();

        // getGlobalVisibleRect returns true only when some part of the cross view is visible on
        // screen.
        assertTrue(Host.viewWithText(screen, "✕").getGlobalVisibleRect(new Rect()));
        ((EditText) screen.findViewById(R.id.answer)).setText("Sleep better");
        Host.viewWithText(screen, "Next").performClick();

        // Saving must finish the screen. The stored record must then hold both the edited goals
        // and the untouched name. The result intent must carry RESULT_OK and return the question,
        // with its new answer, under UPDATED_QUESTION.
        assertTrue(StandInRecords.await(screen::isFinishing, 5000));
        String stored = StandInRecords.json("mDocuments");
        assertTrue(stored, stored.contains("\"goals\":\"Sleep better\"") && stored.contains("\"name\":\"Ada\""));
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen).getResultCode());
        GlucoseQuestion updated = org.robolectric.Shadows.shadowOf(screen).getResultIntent().getParcelableExtra("UPDATED_QUESTION");
        assertEquals("Sleep better", updated.getAnswerKey());
    }
}
