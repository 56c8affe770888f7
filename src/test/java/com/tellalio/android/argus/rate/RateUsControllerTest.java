/*
 * Checks RateUsController's decision against states written directly into RateUsSharedPreferences,
 * building a fresh controller in each test over the application context. The legacy-upgrade flag
 * alone yields exactly one yes. A recorded rate click, or a showing already recorded for this
 * version, turns the answer into no.
 */
package com.tellalio.android.argus.rate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tellalio.android.host.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rate-us dialog is offered under its own rule, read from the preferences that record each
 * showing and the user's answer.
 */
@RunWith(HostRunner.class)
public class RateUsControllerTest {

    /**
     * All tests use the application's preferences, and each one sets the legacy flag itself.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anUpgradeFromTheLegacyAppOffersTheDialogOnce() {
        new RateUsSharedPreferences(context).setUpgradedFromLegacy(true);
        RateUsController controller = new RateUsController(context);

        // The first yes is remembered, so asking again straight afterwards gives no.
        assertTrue(controller.shouldShowRateUsDialog());
        assertFalse(controller.shouldShowRateUsDialog());
    }

    @Test
    public void aUserWhoRatedIsNotAskedAgain() {
        RateUsSharedPreferences preferences = new RateUsSharedPreferences(context);
        preferences.setUpgradedFromLegacy(true);
        // Even with the upgrade flag set, a recorded rate click wins.
        preferences.userClickedOnRateButton();

        assertFalse(new RateUsController(context).shouldShowRateUsDialog());
    }

    @Test
    public void theDialogIsNotShownTwiceForOneVersion() {
        RateUsSharedPreferences preferences = new RateUsSharedPreferences(context);
        preferences.setUpgradedFromLegacy(true);
        // A showing already recorded for this version wins over the upgrade flag.
        preferences.rateDialogShowed();

        assertFalse(new RateUsController(context).shouldShowRateUsDialog());
    }
}
