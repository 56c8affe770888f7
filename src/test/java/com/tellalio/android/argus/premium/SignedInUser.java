package com.tellalio.android.argus.premium;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.SignRequest;
import com.tellalio.android.argus.authentication.SessionController;

import java.util.UUID;

/**
 * Tests only: signs a new user up against the server stand-in through the app's own sign request and makes
 * the session the app's default one, as the sign-in screen does; {@link #signOut()} clears it again, since
 * the app keeps the session in a static that outlives one test.
 */
public final class SignedInUser {
    private SignedInUser() {}

    public static Session signUp() throws Exception {
        String email = "user-" + UUID.randomUUID() + "@example.test";
        Session session = API.getInstance().callRequest(new SignRequest(email, "secret1", SignRequest.Mode.UP));
        SessionController.setDefaultSession(session);
        return session;
    }

    public static void signOut() {
        SessionController.setDefaultSession(null);
        UserProfile.setPremiumStatus(null);
    }
}
