/*
 * Runs the account flows the authentication screens use as plain API calls. It signs up, makes
 * that session the default, fetches the profile, sends an edited difference, then signs in again
 * and reads back what was stored. Every user gets a random address, so accounts from other tests
 * never collide. The order matters: the default session must be set before profile calls, and the
 * update must land before the second sign-in reads it back.
 */
package com.tellalio.android.argus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.SignRequest;
import com.tellalio.android.argus.api.request.UpdateUserProfileRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.host.HostRunner;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Sign-up, sign-in and profile round trips as the authentication screens and the profile sync
 * make them: sign request, default session, profile request; profile changes sent as a difference.
 */
@RunWith(HostRunner.class)
public class AuthenticationRoundTripTest {

    @Test
    public void signUpThenSignInAndTheProfileRoundTrips() throws Exception {
        String email = "round-" + UUID.randomUUID() + "@example.test";
        API api = API.getInstance();

        Session signedUp = api.callRequest(new SignRequest(email, "secret1", SignRequest.Mode.UP));
        SessionController.setDefaultSession(signedUp);
        UserProfile fetched = api.callRequest(new UserProfileRequest(signedUp));

        // the profile sync sends only what changed
        UserProfile edited = new UserProfile(fetched);
        // Only the copy is edited, so fetched keeps the old values the difference is taken
        // against.
        edited.setFirstName("Ada");
        edited.setHeight(1.68);
        // The difference holds only the fields that changed, here first name and height. Unchanged
        // fields such as the e-mail come back null.
        UserProfile difference = UserProfile.generateDifferenceUserProfile(fetched, edited);
        assertNull(difference.getEmail());
        api.callRequest(new UpdateUserProfileRequest(signedUp, difference));

        // The address is padded with spaces, so signing in must trim it to find the account.
        Session signedIn = api.callRequest(new SignRequest(" " + email + " ", "secret1", SignRequest.Mode.IN));
        assertEquals(signedUp.getUserId(), signedIn.getUserId());
        // Each sign-in issues a new access token for the same user id.
        assertNotEquals(signedUp.getAccessToken(), signedIn.getAccessToken());
        SessionController.setDefaultSession(signedIn);
        UserProfile stored = api.callRequest(new UserProfileRequest(signedIn));

        assertEquals(email, stored.getEmail());
        assertEquals("Ada", stored.getFirstName());
        assertEquals(1.68, stored.getHeight(), 1e-9);
    }

    @Test
    public void wrongPasswordAndTakenEmailAreRefused() throws Exception {
        String email = "refused-" + UUID.randomUUID() + "@example.test";
        API api = API.getInstance();
        // The account is created first, so the next two calls both hit an e-mail that already
        // exists.
        api.callRequest(new SignRequest(email, "secret1", SignRequest.Mode.UP));

        try {
            api.callRequest(new SignRequest(email, "wrong", SignRequest.Mode.IN));
            fail("a wrong password signed in");
        } catch (APIServerException e) {
            // A wrong password gives 401; signing up the same address again gives 409.
            assertEquals(401, e.getStatusCode());
        }
        try {
            api.callRequest(new SignRequest(email, "other1", SignRequest.Mode.UP));
            fail("an e-mail was signed up twice");
        } catch (APIServerException e) {
            assertEquals(409, e.getStatusCode());
        }
    }

    @Test
    public void unchangedProfileGivesAnEmptyDifference() {
        UserProfile profile = new UserProfile();
        profile.setEmail("same@example.test");
        profile.setWeight(70.0);

        // A copy made with the copy constructor differs in nothing, so the difference reports
        // itself empty.
        assertTrue(UserProfile.generateDifferenceUserProfile(profile, new UserProfile(profile)).isEmpty());
    }
}
