package com.tellalio.android.argus.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.main_menu.Needs;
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
 * Job 4: Facebook, Google and partner-token sign-in from the point where the token is in hand (the SDKs' hosts
 * are not on this machine): the app's own requests, session and main screen.
 */
@RunWith(HostRunner.class)
public class SocialSignInTest {

    @Before
    public void signedOut() {
        SessionController.setDefaultSession(null);
        TestProfileRepositoryImpl.INSTANCE.signOut();
    }

    @Test
    public void facebookTokenSignsInAndOpensTheMainScreen() {
        Needs.onClassPath(Needs.INSTALL_REFERRER, Needs.FIREBASE_SESSIONS);
        AuthenticationActivity screen = screen(new Intent());
        AccessToken token = new AccessToken("fb-" + UUID.randomUUID(), "app", "fb-user", null, null, null,
                AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3_600_000L), new Date(), null);
        screen.signInIntoArgusUsingFacebookSession(token);

        assertMainScreenOpens();
    }

    @Test
    public void googleTokenSignsInAndOpensTheMainScreen() throws Exception {
        Needs.onClassPath(Needs.INSTALL_REFERRER, Needs.FIREBASE_SESSIONS);
        AuthenticationActivity screen = screen(new Intent());
        // what the token download task hands on once Google answered
        Method signIn = AuthenticationActivity.class.getDeclaredMethod("signInIntoArgusUsingGoogleToken", String.class);
        signIn.setAccessible(true);
        signIn.invoke(screen, "google-" + UUID.randomUUID());

        assertMainScreenOpens();
    }

    @Test
    public void partnerTokenSignsInTheSameUserEachTime() {
        Needs.onClassPath(Needs.INSTALL_REFERRER, Needs.FIREBASE_SESSIONS);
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

    private static void assertMainScreenOpens() {
        Intent next = Host.awaitStartedActivity(10000);
        assertNotNull("nothing started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull("no session", SessionController.getDefaultSession());
    }
}
