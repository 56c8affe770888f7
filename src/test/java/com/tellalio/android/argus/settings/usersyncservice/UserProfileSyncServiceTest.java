package com.tellalio.android.argus.settings.usersyncservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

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

/** The profile sync service's reset, refresh and full update against the server stand-in. */
@RunWith(HostRunner.class)
public class UserProfileSyncServiceTest {
    private Session session;

    @Before
    public void signedInWithTheServerProfile() throws Exception {
        session = Host.signUp("sync");
        TestProfileRepositoryImpl.INSTANCE.updateUser(server(), false, true);
        run(UserProfileSyncService.Action.RESET);
    }

    @Test
    public void fullUpdateUploadsOnlyWhatChangedSinceTheReset() throws Exception {
        UserProfile local = localProfile();
        local.setWeight(77.5);
        TestProfileRepositoryImpl.INSTANCE.updateUser(local, false, true);

        run(UserProfileSyncService.Action.FULL_UPDATE);

        assertEquals(77.5, server().getWeight(), 1e-9);
    }

    @Test
    public void resetMarksTheLocalProfileAsSynced() throws Exception {
        UserProfile local = localProfile();
        local.setFirstName("Local");
        TestProfileRepositoryImpl.INSTANCE.updateUser(local, false, true);

        run(UserProfileSyncService.Action.RESET);
        run(UserProfileSyncService.Action.FULL_UPDATE);

        assertNull(server().getFirstName());
    }

    @Test
    public void refreshBringsTheServerProfileHome() throws Exception {
        UserProfile change = new UserProfile();
        change.setFirstName("Server");
        API.getInstance().callRequest(new UpdateUserProfileRequest(session, change));

        run(UserProfileSyncService.Action.REFRESH);

        long end = System.currentTimeMillis() + 10_000;
        while (!"Server".equals(localProfile().getFirstName())) {
            assertTrue("the server profile never arrived", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static UserProfile localProfile() {
        return new UserProfile(TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet());
    }

    private UserProfile server() throws Exception {
        return API.getInstance().callRequest(new UserProfileRequest(session));
    }

    /** What the job scheduler does with a started sync: the service handles the work. */
    private static void run(UserProfileSyncService.Action action) {
        UserProfileSyncService service = Robolectric.buildService(UserProfileSyncService.class).create().get();
        service.onHandleWork(new Intent().putExtra(UserProfileSyncService.INTENT_EXTRA_KEY_ACTION, action));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
