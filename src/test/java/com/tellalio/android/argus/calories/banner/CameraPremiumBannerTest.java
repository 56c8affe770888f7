/*
 * Checks that the camera screen shows its premium banner, with the settings' unlock text, to a
 * newly signed-up free user. The banner must be gone once that user is made premium. App settings
 * are synced before anything else. Premium status is learned again after each change, before a new
 * camera screen is built, and the user is signed out after the test.
 */
package com.tellalio.android.argus.calories.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.calories.camera.CameraActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.premium.SignedInUser;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.PaidUsers;

import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The camera screen shows the settings' premium banner to a free user and none to a premium one. */
@RunWith(HostRunner.class)
public class CameraPremiumBannerTest {

    @After
    public void signOut() {
        // Signing out after each test keeps this user's session and premium status from reaching
        // the next test.
        SignedInUser.signOut();
    }

    /**
     * Builds a new camera screen on each call for a dinner meal on a new food check-in for today.
     * A bare caller activity fires start(), and the intent it started is used to build
     * CameraActivity.
     */
    private static Activity camera() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.start(caller, "dinner", CaloriesManager.createCheckinForFood(new Date()));
        return Robolectric.buildActivity(CameraActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theBannerShowsToAFreeUserAndNotToAPremiumOne() throws Exception {
        // The settings service is installed, and the sync for the current version code is blocked
        // on. The settings are therefore in place before any screen reads them.
        AZB.setService(new AzbServiceImpl());
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
        Session session = SignedInUser.signUp();
        SignedInUser.learnPremiumStatus();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        Activity free = camera();
        // Waits until the banner's unlock text is shown to the free user.
        Host.await(() -> Host.viewWithText(free, "Unlock unlimited food photos"));
        assertEquals(View.VISIBLE, free.findViewById(R.id.bannerView).getVisibility());

        // The user is made premium, and the status is learned again. Only a camera screen built
        // after that is checked for the banner being GONE.
        PaidUsers.setPremiumActive(session.getUserId(), true);
        SignedInUser.learnPremiumStatus();
        Activity premium = camera();
        assertEquals(View.GONE, premium.findViewById(R.id.bannerView).getVisibility());
    }
}
