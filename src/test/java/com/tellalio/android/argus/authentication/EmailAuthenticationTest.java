/*
 * Works the authentication screen as a user would. A test opens it through AuthenticationScreen,
 * switches to the sign-in or sign-up form, types into fields and taps buttons. It then checks what
 * the screen shows or starts, and what session and profile remain. Accounts a test needs
 * beforehand are made directly with SignRequest through API, so the screen is exercised only on
 * the step in question. Outcomes that need a server round trip are awaited; input refusals are
 * checked at once through the latest toast.
 */
package com.tellalio.android.argus.authentication;

import static com.tellalio.android.host.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.SignRequest;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** E-mail sign-up and sign-in on the authentication screen, forgot password, field errors. */
@RunWith(HostRunner.class)
public class EmailAuthenticationTest {

    /**
     * Both the default session and the repository's user are cleared, because the tests check each
     * of them afterwards.
     */
    @Before
    public void signedOut() {
        SessionController.setDefaultSession(null);
        TestProfileRepositoryImpl.INSTANCE.signOut();
    }

    @Test
    public void signUpMergesTheOnboardingProfileAndOpensTheMainScreen() throws Exception {
        // The onboarding profile is stored before sign-up, so its weight and height can later be
        // found in the new account's profile.
        UserProfile onboarding = new UserProfile();
        onboarding.setWeight(88.0);
        onboarding.setHeight(1.81);
        TestProfileRepositoryImpl.INSTANCE.updateUser(onboarding);
        String email = newEmail();

        Activity screen = authenticationScreen();
        // The screen shows a form only after its link is tapped; the form is then found by its
        // fragment id.
        screen.findViewById(R.id.text_view_sign_up).performClick();
        View form = screen.findViewById(R.id.fragment_sign_up);
        type(form, R.id.edit_text_email, email);
        type(form, R.id.edit_text_password, "secret1");
        type(form, R.id.edit_text_repeat_password, "secret1");
        // The sign-up form's submit button carries the id action_sign_in.
        tap(form.findViewById(R.id.action_sign_in));

        assertMainScreenOpens();
        // Besides the default session, the user id must have been written under user_id in the
        // Session shared preferences.
        Session session = SessionController.getDefaultSession();
        assertNotNull("no session saved", session);
        assertEquals(session.getUserId(), RuntimeEnvironment.getApplication()
                .getSharedPreferences("Session", Context.MODE_PRIVATE).getString("user_id", null));
        // the new account's profile carries what onboarding collected
        UserProfile stored = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet();
        // blockingGet waits for the repository's value. The id and e-mail belong to the new
        // account, while weight and height come from onboarding.
        assertEquals(session.getUserId(), stored.getId());
        assertEquals(email, stored.getEmail());
        assertEquals(88.0, stored.getWeight(), 1e-9);
        assertEquals(1.81, stored.getHeight(), 1e-9);
    }

    @Test
    public void signInSavesTheSessionAndOpensTheMainScreen() throws Exception {
        String email = newEmail();
        // The account exists before the screen opens, so only the sign-in path is exercised.
        Session account = API.getInstance().callRequest(new SignRequest(email, "secret1", SignRequest.Mode.UP));

        View form = signInForm(authenticationScreen());
        type(form, R.id.edit_text_email, email);
        type(form, R.id.edit_text_password, "secret1");
        tap(form.findViewById(R.id.sign_in));

        assertMainScreenOpens();
        // Sign-in replaces the empty default session with the account's session, and the
        // repository now holds that account's profile.
        assertEquals(account.getUserId(), SessionController.getDefaultSession().getUserId());
        assertEquals(email, TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getEmail());
    }

    @Test
    public void wrongPasswordShowsAnErrorAndKeepsTheUserSignedOut() throws Exception {
        String email = newEmail();
        API.getInstance().callRequest(new SignRequest(email, "secret1", SignRequest.Mode.UP));

        View form = signInForm(authenticationScreen());
        type(form, R.id.edit_text_email, email);
        type(form, R.id.edit_text_password, "wrong1");
        tap(form.findViewById(R.id.sign_in));

        // The Google Play services dialog (no Play services on this host) may show too: look for the screen's error.
        String expected = RuntimeEnvironment.getApplication().getString(R.string.errorMessage);
        // The error need not be the latest dialog, so every shown dialog is searched through its
        // android message view; returning null keeps await polling.
        await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView message = dialog.findViewById(android.R.id.message);
                if (message != null && expected.contentEquals(message.getText())) return true;
            }
            return null;
        });
        // After the refusal, no session is set and no activity has been started.
        assertNull(SessionController.getDefaultSession());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyOrBadFieldsAreRefusedBeforeAnyRequest() throws Exception {
        View form = signInForm(authenticationScreen());
        type(form, R.id.edit_text_password, "secret1");
        // With the e-mail empty the button is disabled, so the required-field refusal is reached
        // through the keyboard's done action on the password field instead.
        assertFalse("sign-in enabled with an empty e-mail", form.findViewById(R.id.sign_in).isEnabled());
        ((EditText) form.findViewById(R.id.edit_text_password)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(text(R.string.error_field_required), ShadowToast.getTextOfLatestToast());

        // An address without an at sign is not empty, so it gets past the required check but fails
        // the format check on tap.
        type(form, R.id.edit_text_email, "no-at-sign.example.test");
        tap(form.findViewById(R.id.sign_in));
        assertEquals(text(R.string.error_invalid_email), ShadowToast.getTextOfLatestToast());

        // A second screen is opened for the sign-up case, where passwords that differ are refused
        // with their own toast.
        Activity screen = authenticationScreen();
        screen.findViewById(R.id.text_view_sign_up).performClick();
        View signUp = screen.findViewById(R.id.fragment_sign_up);
        type(signUp, R.id.edit_text_email, newEmail());
        type(signUp, R.id.edit_text_password, "secret1");
        type(signUp, R.id.edit_text_repeat_password, "secret2");
        tap(signUp.findViewById(R.id.action_sign_in));
        assertEquals(text(R.string.error_repeat_password_does_not_match_password), ShadowToast.getTextOfLatestToast());

        // Everything queued on the main looper runs before the check, so a session set from posted
        // work would show up here.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(SessionController.getDefaultSession());
    }

    @Test
    public void forgotPasswordSendsTheRecoveryForTheTypedAddress() throws Exception {
        String email = newEmail();
        API.getInstance().callRequest(new SignRequest(email, "secret1", SignRequest.Mode.UP));

        View form = signInForm(authenticationScreen());
        type(form, R.id.edit_text_email, email);
        // The address already typed is the one used for recovery; the link opens a dialog that
        // must be confirmed.
        form.findViewById(R.id.action_forgot_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no forgot-password dialog", dialog);
        ((android.app.AlertDialog) dialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        String expected = text(R.string.toast_sign_in_forgot_password_success);
        // The success toast appears only after the server answers, which is why it is awaited.
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    /**
     * A random UUID keeps each address unused, so sign-up never meets a taken address.
     */
    private static String newEmail() {
        return "auth-" + UUID.randomUUID() + "@example.test";
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static Activity authenticationScreen() {
        // An empty intent adds no extras, so the screen opens in its default state.
        return AuthenticationScreen.open(new Intent());
    }

    private static View signInForm(Activity screen) {
        // The sign-in fragment can be found only after its link has been clicked.
        screen.findViewById(R.id.text_view_sign_in).performClick();
        return screen.findViewById(R.id.fragment_sign_in);
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /** A user's tap: only on an enabled, clickable view. */
    private static void tap(View view) {
        // performClick fires a click listener even on a disabled view, so this check makes the
        // test fail where a user could not tap.
        assertTrue("not enabled", view.isEnabled() && view.isClickable());
        view.performClick();
    }

    private static void assertMainScreenOpens() {
        // Up to 10 seconds are allowed for the server round trips before the main screen starts.
        Intent next = Host.awaitStartedActivity(10000);
        assertNotNull("nothing started", next);
        // The target is compared by the class name held in the intent's component.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
