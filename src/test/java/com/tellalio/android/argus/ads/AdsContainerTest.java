package com.tellalio.android.argus.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.main_menu.PaidFeaturesPolicyProvider;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Job 3: the ads container follows PaidFeaturesPolicyProvider: a banner switcher only for a free build and a
 * non-premium user, an empty one otherwise. This build is the paid one (R.bool.isFree is false).
 */
@RunWith(HostRunner.class)
public class AdsContainerTest {

    @Test
    public void thePaidBuildShowsNoAdsEvenToAUserWithoutPremium() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserProfile.setPremiumStatus(null);
        PaidFeaturesPolicyProvider policy = PaidFeaturesPolicyProvider.from(activity);
        assertTrue(policy.isPaidVersion());
        assertFalse(policy.shouldShowAds());

        AdsContainer container = new AdsContainer(activity);
        container.setupAds();

        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof EmptyAdSwitcherImpl);
    }
}
