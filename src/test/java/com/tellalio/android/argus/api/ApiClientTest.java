/*
 * Calls API.getInstance().callRequest directly to check three things: requests carry the default
 * session, replies parse into model objects, and refusals surface as APIServerException with their
 * status or detail. Each test signs up a fresh random address, so tests never collide on an
 * existing account. The session is installed with SessionController.setDefaultSession before the
 * calls that need it.
 */
package com.tellalio.android.argus.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.PromoCodeRequest;
import com.tellalio.android.argus.api.request.SignRequest;
import com.tellalio.android.argus.api.request.UserRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.host.HostRunner;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The API client against the server stand-in: session headers, parsing, and the error paths. */
@RunWith(HostRunner.class)
public class ApiClientTest {

    private static String newEmail() {
        // A random UUID keeps each address unique across tests and runs, so sign-up never meets an
        // address that is already taken.
        return "api-" + UUID.randomUUID() + "@example.test";
    }

    private static Session signUp(String email) throws APIException {
        // Mode.UP creates the account; the returned session is then made the default so that later
        // requests are authorised.
        Session session = API.getInstance().callRequest(new SignRequest(email, "secret1", SignRequest.Mode.UP));
        SessionController.setDefaultSession(session);
        return session;
    }

    @Test
    public void requestCarriesTheSessionAndItsAnswerParsesIntoTheModel() throws Exception {
        String email = newEmail();
        Session session = signUp(email);

        UserProfile profile = API.getInstance().callRequest(new UserProfileRequest(session));

        assertEquals(session.getUserId(), profile.getId());
        assertEquals(email, profile.getEmail());
        assertNotNull(profile.getCreated());
    }

    @Test
    public void requestWithoutSessionIsRefusedWithTheHttpStatus() throws Exception {
        Session session = signUp(newEmail());
        // With the default session cleared, the request still names the session's user. The 401
        // therefore shows that credentials come from the default session, not from the session
        // passed to the request.
        SessionController.setDefaultSession(null);
        try {
            API.getInstance().callRequest(new UserProfileRequest(session));
            fail("the profile of nobody was answered");
        } catch (APIServerException e) {
            assertEquals(401, e.getStatusCode());
        }
    }

    @Test
    public void errorBodyOfAPositiveAnswerBecomesAPIServerException() throws Exception {
        signUp(newEmail());
        try {
            // The test expects this unknown code to come back as APIServerException, with the
            // server's code as the detail message.
            API.getInstance().callRequest(new PromoCodeRequest("NO-SUCH-CODE", 0, 0, false));
            fail("an unknown promo code was accepted");
        } catch (APIServerException e) {
            assertEquals("INVALID_CODE", e.getDetailMessage());
        }
    }

    @Test
    public void emptyRequiredValueIsRefusedBeforeAnythingIsSent() {
        try {
            // An e-mail of only spaces counts as empty, so the constructor throws
            // NullPointerException and nothing is sent.
            new SignRequest("  ", "secret1", SignRequest.Mode.IN);
            fail("an empty e-mail was accepted");
        } catch (NullPointerException expected) {
            // refused as the request refuses it
        }
        try {
            // A null user id is refused by the constructor in the same way.
            new UserRequest(null);
            fail("a user request without a user id was built");
        } catch (NullPointerException expected) {
            // refused as the request refuses it
        }
    }
}
