/*
 * Checks the AZB settings getters in two states: after syncAppSettingsIfNeeded has finished, they
 * return the synced values, and with nothing synced they return the code's defaults. Among the
 * defaults some getters give null and some give empty collections or false.
 */
package com.tellalio.android.argus.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The app-settings values AZB hands to the screens: what the server set, else the code's defaults. */
@RunWith(HostRunner.class)
public class AzbSettingsTest {

    @Test
    public void syncedSettingsReachTheGettersTheScreensCall() {
        // The service is set before the sync, and blockingGet waits for the sync to finish, so the
        // getters read the synced values.
        AZB.setService(new AzbServiceImpl());
        // as the launcher syncs them
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();

        // 1024 comes from the synced settings; without them the same getter gives 512.
        assertEquals(1024, AZB.getFoodRecognitionImageSize());        // food photo upload
        assertTrue(AZB.getNextLessonBtn());                            // diabetes calendar lessons
        assertEquals("US", AZB.getKeyChatCountryCode().getValue());    // coaching chat
        assertEquals("Provider code", AZB.getGBProviderCode().getCellTitle());
        assertTrue(AZB.getOnBoardingFlow().isEmpty());
        assertEquals("premium_yearly", AZB.GetProductIds().get("yearly"));
    }

    @Test
    public void withoutSettingsEveryScreenGetsTheCodesDefault() {
        // nothing synced yet (first start without the server)
        assertFalse(AZB.isSettingsDownloaded());

        // Defaults: image size 512, ad scroll 5 seconds, the flags false.
        assertEquals(512, AZB.getFoodRecognitionImageSize());
        assertEquals(5, AZB.GetADScrollDurationInSeconds());
        assertFalse(AZB.getNextLessonBtn());
        assertFalse(AZB.getProviderCodePurchase());
        assertFalse(AZB.getShowChatBubble());
        // These getters give null rather than an empty value when nothing is synced, so a caller
        // has to handle null.
        assertNull(AZB.getKeyChatCountryCode());
        assertNull(AZB.getProductId());
        assertNull(AZB.GetProductIds());
        assertTrue(AZB.getLessonNotifications().isEmpty());
        assertEquals("", AZB.getCoachingPaymentPageDeeplink().toString());
    }
}
