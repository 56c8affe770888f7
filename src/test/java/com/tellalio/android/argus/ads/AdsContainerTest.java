package com.tellalio.android.argus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.premium.SignedInUser;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.PaidUsers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The ads container follows PaidFeaturesPolicyProvider: this build is the free one (R.bool.isFree),
 * so a user not known to be premium gets the banner switcher and a premium user an empty one.
 */
@RunWith(HostRunner.class)
public class AdsContainerTest {

    @After
    public void signOut() {
        SignedInUser.signOut();
    }

    @Test
    public void aFreeUserSeesAdsAndAPremiumUserNone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Session session = SignedInUser.signUp();
        AdsContainer container = new AdsContainer(activity);
        container.setupAds();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdSwitcherImpl);

        PaidUsers.setPremiumActive(session.getUserId(), true);
        // the handler stores the server's answer on its own thread; the main looper is left alone
        new PremiumStatusHandler().checkAndSetUserStatus().subscribe((status, error) -> { });
        long end = System.currentTimeMillis() + 5000;
        while (!PremiumStatus.isPremium(UserProfile.getPremiumStatus()) && System.currentTimeMillis() < end) Thread.sleep(20);
        container.setupAds();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof EmptyAdSwitcherImpl);
    }
}
