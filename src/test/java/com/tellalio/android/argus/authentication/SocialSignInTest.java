/*
 * Drives the sign-in screen through each way in and checks one outcome: the next started activity
 * is MainActivity and a default session exists. Each test opens AuthenticationActivity through
 * AuthenticationScreen.open with an intent. It then hands over a token (by a direct call, by
 * reflection, or as the TOKEN_CODE extra) and reads the started activity from Host. The @Before
 * step clears the shared session and profile state first, so a test can only pass through its own
 * sign-in.
 */
package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Facebook, Google and partner-token sign-in from the point where the token is in hand (the SDKs' hosts
 * are not on this machine): the app's own requests, session and main screen.
 */
@RunWith(HostRunner.class)
public class SocialSignInTest {

    @Before
    public void signedOut() {
        // The session and the test profile are shared between tests; a session left by an earlier
        // test would otherwise satisfy assertMainScreenOpens without any sign-in.
        SessionController.setDefaultSession(null);
        TestProfileRepositoryImpl.INSTANCE.signOut();
    }

    @Test
    public void facebookTokenSignsInAndOpensTheMainScreen() {
        AuthenticationActivity screen = screen(new Intent());
        // The token is unique to this run (random UUID), was refreshed now, and expires one hour
        // from now (3,600,000 ms), so it is not already expired when handed over.
        AccessToken token = new AccessToken("fb-" + UUID.randomUUID(), "app", "fb-user", null, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3_600_000L), new Date(), null);
        screen.signInIntoArgusUsingFacebookSession(token);

        assertMainScreenOpens();
    }

    @Test
    public void googleTokenSignsInAndOpensTheMainScreen() throws Exception {
        AuthenticationActivity screen = screen(new Intent());
        // what the token download task hands on once Google answered
        Method signIn = AuthenticationActivity.class.getDeclaredMethod("signInIntoArgusUsingGoogleToken", String.class);
        // setAccessible lets invoke reach the method whatever its declared access.
        signIn.setAccessible(true);
        signIn.invoke(screen, "google-" + UUID.randomUUID());

        assertMainScreenOpens();
    }

    @Test
    public void facebookAndGoogleButtonsOpenTheirSignInScreens() {
        AuthenticationActivity screen = screen(new Intent());
        screen.findViewById(R.id.action_sign_in_with_facebook).performClick();
        assertSdkScreen("com.facebook.FacebookActivity");

        screen.findViewById(R.id.google_id).performClick();
        assertSdkScreen("com.google.android.gms.auth.api.signin.internal.SignInHubActivity");
    }

    @Test
    public void partnerTokenSignsInTheSameUserEachTime() {
        // The same partner token is used twice, and only the session is cleared between the
        // sign-ins, so the second session must be made from the token again and has to resolve to
        // the same user id.
        String token = "partner-" + UUID.randomUUID();
        screen(new Intent().putExtra("TOKEN_CODE", token));
        assertMainScreenOpens();
        String first = SessionController.getDefaultSession().getUserId();

        SessionController.setDefaultSession(null);
        screen(new Intent().putExtra("TOKEN_CODE", token));
        assertMainScreenOpens();
        assertEquals(first, SessionController.getDefaultSession().getUserId());
    }

    private static AuthenticationActivity screen(Intent extras) {
        return AuthenticationScreen.open(extras);
    }

    /** The SDK's screen was started, and the app declares it (the system starts no undeclared activity). */
    private static void assertSdkScreen(String sdkScreen) {
        Intent next = Host.awaitStartedActivity(5000);
        assertNotNull("nothing started", next);
        assertEquals(sdkScreen, next.getComponent().getClassName());
        // resolveActivity with flags 0 returns null when no declared activity matches the intent's
        // component.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0));
    }

    private static void assertMainScreenOpens() {
        Intent next = Host.awaitStartedActivity(10000);
        assertNotNull("nothing started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull("no session", SessionController.getDefaultSession());
    }
}
