/*
 * Covers ParseDeepLinkActivity as the entry point for app-scheme links. open builds an ACTION_VIEW
 * intent limited to the app's package, resolves it through Host.activityClass, asserts the router
 * is the activity that receives it, and builds the router with that intent. Each test then reads
 * what the router started. Most tests sign up first, and the sign-out after each test leaves the
 * next one signed out. launchDeepLinkActivity is also called directly to check its boolean result.
 */
package com.tellalio.android.argus.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.FullScreenWebViewActivity;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.premium.SignedInUser;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A link of the app's scheme opened from outside reaches the router, which hands it to its handler;
 * a link no handler takes opens the main screen when nothing of the app is shown yet; a signed-out user
 * is sent to sign in whatever the link.
 */
@RunWith(HostRunner.class)
public class ParseDeepLinkActivityTest {

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    /** Opens the link as another app would (`am start -d`): the package manager picks the activity. */
    private static Activity open(String uri) throws Exception {
        // setPackage limits resolution to this app, so only its own manifest entries can match the
        // link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> target = Host.activityClass(intent);
        assertEquals(ParseDeepLinkActivity.class, target);
        return Robolectric.buildActivity(target, intent).setup().get();
    }

    @Test
    public void aWebLinkOfTheAppSchemeOpensTheWebScreenAndTheRouterFinishes() throws Exception {
        SignedInUser.signUp();
        // The target URL is passed through Uri.encode, so its own :// and / stay inside the url
        // query parameter instead of splitting the outer link.
        Activity router = open(DeepLinkUtils.SCHEME + "://web?url=" + Uri.encode("http://127.0.0.1/help"));

        Intent started = Host.awaitStartedActivity(5000);
        assertNotNull(started);
        assertEquals(FullScreenWebViewActivity.class, Host.activityClass(started));
        assertTrue(router.isFinishing());
    }

    @Test
    public void theCaloriesSetupLinkOpensTheSetupScreenAndNoMainScreenOverIt() throws Exception {
        SignedInUser.signUp();
        open(DeepLinkUtils.URI_CALORIES_SETUP.toString());

        Intent started = Host.awaitStartedActivity(5000);
        assertNotNull(started);
        assertEquals(com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity.class, Host.activityClass(started));
        // Nothing further may have been started after the setup screen, which rules out a main
        // screen launched over it.
        assertNull(Host.nextStarted());
    }

    @Test
    public void aLinkNoHandlerTakesOpensTheMainScreen() throws Exception {
        SignedInUser.signUp();
        Activity router = open(DeepLinkUtils.SCHEME + "://no-such-place/anywhere");

        Intent started = Host.awaitStartedActivity(5000);
        assertNotNull(started);
        assertEquals(MainActivity.class, Host.activityClass(started));
        assertTrue(router.isFinishing());
    }

    @Test
    public void aSignedOutUserIsSentToSignIn() throws Exception {
        // Signs out explicitly so the test begins signed out, whatever ran before it.
        SignedInUser.signOut();
        open(DeepLinkUtils.SCHEME + "://no-such-place/anywhere");

        Intent started = Host.awaitStartedActivity(5000);
        assertNotNull(started);
        assertEquals(AuthenticationActivity.class, Host.activityClass(started));
    }

    @Test
    public void theRouterReportsWhetherALinkWasTaken() throws Exception {
        SignedInUser.signUp();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A null uri and an unknown path of the app scheme must both return false. An https
        // address must return true.
        assertFalse(ParseDeepLinkActivity.launchDeepLinkActivity(host, null));
        assertFalse(ParseDeepLinkActivity.launchDeepLinkActivity(host, Uri.parse(DeepLinkUtils.SCHEME + "://no-such-place")));
        assertTrue(ParseDeepLinkActivity.launchDeepLinkActivity(host, Uri.parse("https://127.0.0.1/page")));
    }

    @Test
    public void aSignOutLinkSignsOutOnlyTheUserItNames() throws Exception {
        // A link naming another user id must leave the default session in place. A link naming the
        // signed-up user's own id must clear it.
        com.tellalio.android.argus.api.model.Session session = SignedInUser.signUp();
        open(DeepLinkUtils.SCHEME + "://signout?userid=someone-else");
        assertNotNull(SessionController.getDefaultSession());

        open(DeepLinkUtils.SCHEME + "://signout?userid=" + session.getUserId());
        assertNull(SessionController.getDefaultSession());
    }
}
