/*
 * Checks that the profile sync service uploads only the fields changed locally since the last
 * reset, that a reset takes the current local profile as the synced state, and that a refresh
 * copies the server's profile into the local repository. Before each test a user is signed up, the
 * local profile is set to the server's profile and a reset is run, so the synced state starts
 * equal to the server. Each sync action goes through run(), which builds the service, hands it an
 * intent with the action and drains the main looper. One test also sends a UserProfile through a
 * parcelled Bundle.
 */
package com.tellalio.android.argus.settings.usersyncservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UpdateUserProfileRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.function.Consumer;

/** The profile sync service's reset, refresh and full update against the server stand-in. */
@RunWith(HostRunner.class)
public class UserProfileSyncServiceTest {
    /**
     * Session of the user signed up before each test; server() and the direct update request use
     * it to reach that user's profile.
     */
    private Session session;

    @Before
    public void signedInWithTheServerProfile() throws Exception {
        session = Host.signUp("sync");
        // The local profile is made equal to the server's first, so the reset that follows records
        // the server's values as the synced state.
        TestProfileRepositoryImpl.INSTANCE.updateUser(server(), false, true);
        run(UserProfileSyncService.Action.RESET);
    }

    @Test
    public void fullUpdateUploadsOnlyWhatChangedSinceTheReset() throws Exception {
        // A new UserProfile built from the repository's stored user; it is edited and then written
        // back through updateUser.
        UserProfile local = localProfile();
        local.setWeight(77.5);
        TestProfileRepositoryImpl.INSTANCE.updateUser(local, false, true);

        run(UserProfileSyncService.Action.FULL_UPDATE);

        // Weight is the only field that differs from the reset state, and reading the server's
        // profile back shows it arrived.
        assertEquals(77.5, server().getWeight(), 1e-9);
    }

    @Test
    public void resetMarksTheLocalProfileAsSynced() throws Exception {
        UserProfile local = localProfile();
        local.setFirstName("Local");
        TestProfileRepositoryImpl.INSTANCE.updateUser(local, false, true);

        // The second reset records "Local" as already synced, so the full update finds nothing to
        // send and the server's first name stays null.
        run(UserProfileSyncService.Action.RESET);
        run(UserProfileSyncService.Action.FULL_UPDATE);

        assertNull(server().getFirstName());
    }

    @Test
    public void refreshBringsTheServerProfileHome() throws Exception {
        UserProfile change = new UserProfile();
        change.setFirstName("Server");
        // The change is made on the server directly, so only a refresh can bring it into the local
        // profile.
        API.getInstance().callRequest(new UpdateUserProfileRequest(session, change));

        run(UserProfileSyncService.Action.REFRESH);

        // The refresh result may land later; the loop polls for up to 10 s, idling the main looper
        // and sleeping 20 ms each round, and fails once the deadline passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!"Server".equals(localProfile().getFirstName())) {
            assertTrue("the server profile never arrived", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void fullUpdateUploadsASuggestedMealPlanTagsOrCoachQuestionnaireChangedAlone() throws Exception {
        // Each call re-syncs from the server before its one change, so each of the three fields is
        // uploaded on its own.
        assertEquals("keto", changedAlone(p -> p.setSuggestedMealPlan("keto")).getSuggestedMealPlan());
        assertEquals(Boolean.TRUE, changedAlone(p -> p.setTagsEnabled(true)).areTagsEnabled());
        assertEquals("q1", changedAlone(p -> p.setChatCoachQuestionnaireId("q1")).getChatCoachQuestionnaireId());
    }

    @Test
    public void aProfileHandedOnInABundleKeepsItsCoachQuestionnaire() {
        UserProfile profile = localProfile();
        profile.setChatCoachQuestionnaireId("q1");
        // as the body weight check-in hands the profile to its log page in the page's arguments
        Bundle arguments = new Bundle();
        arguments.putParcelable("USER PROFILE", profile);
        Parcel parcel = Parcel.obtain();
        arguments.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // UserProfile's class loader is passed so the Bundle can rebuild the profile when it is
        // read.
        Bundle restored = parcel.readBundle(UserProfile.class.getClassLoader());
        parcel.recycle();
        assertEquals("q1", ((UserProfile) restored.getParcelable("USER PROFILE")).getChatCoachQuestionnaireId());
    }

    /** Marks the server profile as synced, makes one change to it locally and runs a full update. */
    private UserProfile changedAlone(Consumer<UserProfile> change) throws Exception {
        // Starting from the server's current profile matters on the second and third calls, when
        // the server already holds the earlier change.
        TestProfileRepositoryImpl.INSTANCE.updateUser(server(), false, true);
        run(UserProfileSyncService.Action.RESET);
        UserProfile local = localProfile();
        change.accept(local);
        TestProfileRepositoryImpl.INSTANCE.updateUser(local, false, true);
        run(UserProfileSyncService.Action.FULL_UPDATE);
        // The server's profile after the upload, for the caller to check the one field.
        return server();
    }

    private static UserProfile localProfile() {
        // blockingGet waits for the repository's user before the copy is built.
        return new UserProfile(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet());
    }

    private UserProfile server() throws Exception {
        // Runs the request on the test thread and returns the profile as the server holds it now.
        return API.getInstance().callRequest(new UserProfileRequest(session));
    }

    /** What the job scheduler does with a started sync: the service handles the work. */
    private static void run(UserProfileSyncService.Action action) {
        // A new service per call; onHandleWork runs the work synchronously on the test thread.
        UserProfileSyncService service = Robolectric.buildService(UserProfileSyncService.class).create().get();
        service.onHandleWork(new Intent().putExtra(UserProfileSyncService.INTENT_EXTRA_KEY_ACTION, action));
        // Runs whatever the work posted to the main thread before the caller looks at the results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
