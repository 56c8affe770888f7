/*
 * Walks the rate-us and complaint dialogs through their buttons on a bare AppCompatActivity that
 * is built anew for each test instance, finding the shown dialogs through Robolectric's
 * ShadowDialog. press waits for an AlertDialog other than the one it last pressed, so consecutive
 * calls step through a chain of dialogs in order. Outcomes are checked on the intents that Host
 * reports as started: the store view, the feedback web view, the knowledge base and a mail
 * chooser.
 */
package com.tellalio.android.argus.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.premium.SignedInUser;
import com.tellalio.android.argus.premium.StandInRecords;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's rate-us dialog: liking the app leads to the store prompt and the store link,
 * not liking it leads to the complaint prompt and the feedback form; the rate-us answer is remembered.
 * The settings' two-step rater gives the dialogs their texts and buttons.
 * The complaint prompt's support sheet leads to the knowledge base and a bug report.
 */
@RunWith(HostRunner.class)
public class RateUsFlowTest {

    private final AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * The dialog that press last clicked; it is null until the first press.
     */
    private Dialog answered;

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    /** Presses a button of the dialog that shows next. */
    private void press(int button) throws Exception {
        // Without the != answered check, a second press could click the dialog it had just
        // answered, before the next dialog appears.
        assertTrue(StandInRecords.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog() != answered, 2000));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        answered = dialog;
        dialog.getButton(button).performClick();
    }

    @Test
    public void likingTheAppLeadsToTheStore() throws Exception {
        // The supplier hands the controller the activity on which to show its dialog.
        new CMRateUsController().showRateUsDialog(() -> main);

        // The first yes answers the like question, and the second accepts the store prompt.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);

        Intent store = Host.awaitStartedActivity(2000);
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("com.tellalio.android.caloriesbuddy"));
        // Once the store path has been taken, the answer is remembered and the dialog is no longer
        // offered.
        assertTrue(!new CMRateUsController().shouldShowRateUsDialog());
    }

    @Test
    public void theSettingsRaterAsksWithItsTextsAndLeadsToTheComplaintPrompt() throws Exception {
        // blockingGet waits for the settings sync, so getTwoStepRater reads the fetched rater.
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
        // as the main screen's setupRater hands the settings' rater to the controller
        Map<String, Object> rater = AZB.getTwoStepRater();
        new CMRateUsController(rater).showRateUsDialog(() -> main, rater);

        // The dialog is found by its message text, which shows the text came from the settings'
        // rater.
        AlertDialog asked = Host.await(() -> dialogSaying("Do you enjoy the app?"));
        assertEquals("Yes", asked.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Not really", asked.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Answering no must lead to the complaint prompt with the rater's wording.
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        AlertDialog complaint = Host.await(() -> dialogSaying("Would you tell us what we could do better?"));
        assertEquals("Sure", complaint.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    /**
     * Returns the latest dialog only while it is showing and its message view holds exactly the
     * given text, and returns null otherwise. A dialog without a message view also gives null.
     */
    private static AlertDialog dialogSaying(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView shown = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return shown != null && dialog.isShowing() && message.contentEquals(shown.getText()) ? (AlertDialog) dialog : null;
    }

    @Test
    public void notLikingItLeadsToTheFeedbackForm() throws Exception {
        // This path runs with a signed-in user.
        SignedInUser.signUp();
        new CMRateUsController().showRateUsDialog(() -> main);

        // No to the like question, then yes to the complaint prompt.
        press(DialogInterface.BUTTON_NEGATIVE);
        press(DialogInterface.BUTTON_POSITIVE);

        Intent form = Host.awaitStartedActivity(5000);
        assertNotNull(form);
        assertEquals(FullScreenWebViewActivity.class, Host.activityClass(form));
    }

    @Test
    public void theComplaintsSupportSheetLeadsToTheKnowledgeBaseAndABugReport() throws Exception {
        // The same presenter is shown twice, once for each entry of its support sheet.
        ComplaintScreenPresenter complaint = new ComplaintScreenPresenter();
        complaint.showDialog(() -> main);
        // Accepting the complaint prompt opens a support sheet, which is awaited by its
        // knowledgeBase view appearing in the latest dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(StandInRecords.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.knowledgeBase) != null, 2000));
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.knowledgeBase).performClick();
        assertEquals(KnowledgeBaseActivity.class, Host.activityClass(Host.awaitStartedActivity(2000)));
        // Choosing an entry also dismisses the sheet.
        assertFalse(sheet.isShowing());

        complaint.showDialog(() -> main);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(StandInRecords.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.reportBug) != null, 2000));
        ShadowDialog.getLatestDialog().findViewById(R.id.reportBug).performClick();
        // Report bug raises one more alert, and its positive button leads to the mail chooser.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent mail = Host.awaitStartedActivity(2000);
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
    }
}
