package com.tellalio.android.argus.premium;

import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.host.Host;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tests only: signs a new user up against the server stand-in through the app's own sign request and makes
 * the session the app's default one, as the sign-in screen does; {@link #signOut()} clears it again, since
 * the app keeps the session in a static that outlives one test.
 */
public final class SignedInUser {
    private SignedInUser() {}

    public static Session signUp() throws Exception {
        // the app keeps the signed-in user's profile in memory: a user of an earlier test is forgotten first
        TestProfileRepositoryImpl.INSTANCE.signOut();
        // the premium status of an earlier user stays in a static: a new user starts unknown, as at app start
        UserProfile.setPremiumStatus(null);
        return Host.signUp("user");
    }

    /** Lets the app read the premium status from the server as it does after sign-in; waits for the answer. */
    public static void learnPremiumStatus() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        new PremiumStatusHandler().checkAndSetUserStatus().subscribe((status, error) -> done.set(true));
        if (!StandInRecords.await(done::get, 5000)) throw new AssertionError("no premium status answer");
    }

    public static void signOut() {
        SessionController.setDefaultSession(null);
        TestProfileRepositoryImpl.INSTANCE.signOut();
        UserProfile.setPremiumStatus(null);
    }
}
