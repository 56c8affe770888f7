/*
 * Checks AZB's app settings sync against AzbServiceImpl: a sync returns true when it fetched, and
 * afterwards the product id and the meal plan database description are readable from AZB. The sync
 * is keyed by version code, so a repeat with the same code returns false and a different code
 * fetches again.
 */
package com.tellalio.android.argus.azb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.azb_models.AZBRecipeDatabaseDescription;
import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** App settings sync: AZB downloads the remote configuration through AzbServiceImpl and keeps it. */
@RunWith(HostRunner.class)
public class AppSettingsSyncTest {

    @Test
    public void syncStoresTheSettingsTheAppReads() {
        AZB.setService(new AzbServiceImpl());

        // as the launcher syncs them
        assertTrue(AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet());

        assertTrue(AZB.isSettingsDownloaded());
        assertEquals("premium_monthly", AZB.getProductId());
        AZBRecipeDatabaseDescription mealPlans = AZB.getMealPlanDatabaseDescription();
        assertEquals(1, mealPlans.version);
        // The meal plan URL must begin with the server named by the argus.api.server system
        // property.
        assertTrue(mealPlans.url, mealPlans.url.startsWith(System.getProperty("argus.api.server")));
        assertTrue(mealPlans.url.endsWith("static/mealplans/MealPlans.json"));
    }

    @Test
    public void keptSettingsOfTheSameVersionAreNotFetchedAgainButANewVersionIs() {
        AZB.setService(new AzbServiceImpl());
        AZB.syncAppSettingsIfNeeded("7").blockingGet();

        // The code "7" equals the previous sync's, so nothing is fetched; "8" differs and fetches.
        assertFalse(AZB.syncAppSettingsIfNeeded("7").blockingGet());
        assertTrue(AZB.syncAppSettingsIfNeeded("8").blockingGet());
    }
}
