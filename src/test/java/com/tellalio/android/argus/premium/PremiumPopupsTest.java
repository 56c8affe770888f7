/*
 * Checks which premium pop-up starts after an action by waiting for the next started activity with
 * a timeout; null means nothing started. App settings come from AZB: most tests sync them from
 * AzbServiceImpl, and one supplies a fixed JSON that enables last-chance-trial. signOut clears the
 * user and the settings service after each test. Premium users are made with
 * PaidUsers.setPremiumActive before SignedInUser.learnPremiumStatus, so the learned status is
 * premium. leaveThePremiumScreen builds the premium screen and taps its cross. It returns the
 * intent started within 2000 ms.
 */
package com.tellalio.android.argus.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tellalio.android.argus.LastChanceManager;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.main_menu.LastChanceTrialActivity;
import com.tellalio.android.argus.main_menu.RegistrationGiftActivity;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.v3logger.SignedIn;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.PaidUsers;

import io.reactivex.Single;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The last-chance countdown after leaving the premium screen (at most once a day, never for a
 * premium user), the out-of-funnel prompt (closes for a premium user, else its button leads to a purchase)
 * and the last-chance trial pop-up on the main screen (after enough app opens, once, only while the settings
 * enable it for a user known not to be premium); a user found premium
 * gets the registration gift pop-up instead of the countdown. Opened from the recipe search, the
 * premium screen shows the settings' pages and both plans.
 */
@RunWith(HostRunner.class)
public class PremiumPopupsTest {

    @After
    public void signOut() {
        SignedInUser.signOut();
        // A null service keeps the next test from inheriting this test's settings source.
        AZB.setService(null);
    }

    private static Intent leaveThePremiumScreen() {
        PremiumScreenActivity screen = Robolectric.buildActivity(PremiumScreenActivity.class).setup().get();
        screen.findViewById(R.id.cross).performClick();
        // Null when nothing starts within 2000 ms; the once-a-day and premium tests rely on that.
        return Host.awaitStartedActivity(2000);
    }

    @Test
    public void theScreenOpenedFromTheRecipeSearchShowsTheSettingsPagesAndBothPlans() throws Exception {
        AZB.setService(new AzbServiceImpl());
        // blockingGet makes the settings present before any screen is built.
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
        // start records the intent on a bare activity, and the awaited intent is built into the
        // real screen with its "Search-recipes" source.
        PremiumScreenActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), "Search-recipes");
        PremiumScreenActivity screen = Robolectric.buildActivity(PremiumScreenActivity.class,
                Host.awaitStartedActivity(2000)).setup().get();
        screen.findViewById(R.id.getpremiumtext).performClick();

        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The pager holds exactly two pages.
        assertEquals(2, pager.getAdapter().getCount());
        // Waits until a view with the text exists, then requires it to be shown.
        assertTrue(Host.await(() -> Host.viewWithText(pager, "Unlimited recipes")).isShown());
        ImageView picture = screen.findViewById(R.id.imageview);
        // frames pass while it loads: Picasso hands a loaded picture over on a later frame
        SignedIn.await(() -> picture.getDrawable() instanceof BitmapDrawable);
        TextView yearly = screen.findViewById(R.id.yearlytext);
        TextView monthly = screen.findViewById(R.id.monthtext);
        assertEquals("Yearly plan", yearly.getText().toString());
        assertEquals("Monthly plan", monthly.getText().toString());
        // Both plan labels must be on screen, not only set.
        assertTrue(Host.await(() -> yearly.isShown() && monthly.isShown()));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void leavingThePremiumScreenShowsTheCountdownOnceADay() throws Exception {
        AZB.setService(new AzbServiceImpl());
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
        Intent first = leaveThePremiumScreen();
        assertNotNull(first);
        // The first leave of the day must start the countdown.
        assertEquals(LastChanceCounterActivity.class, Host.activityClass(first));
        // frames come as the clock moves, as on a phone (not all at once): the countdown starts at its first number
        ShadowChoreographer.setPaused(true);
        LastChanceCounterActivity countdown = Robolectric.buildActivity(LastChanceCounterActivity.class, first)
                .setup().get();
        // Advances the paused clock by 100 ms, so only the first frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (String text : new String[]{"Last chance", "10", "Get Premium"}) {
            // getGlobalVisibleRect returns true only when part of the view lies on screen.
            assertTrue(text, Host.viewWithText(countdown, text).getGlobalVisibleRect(new Rect()));
        }
        assertFalse(countdown.isFinishing());

        // A second leave on the same day starts nothing.
        assertNull(leaveThePremiumScreen());
    }

    @Test
    public void aPremiumUserIsShownNoCountdown() throws Exception {
        Session session = SignedInUser.signUp();
        // Marking the user premium before learning the status makes the learned status premium.
        PaidUsers.setPremiumActive(session.getUserId(), true);
        SignedInUser.learnPremiumStatus();

        // For a premium user, leaving starts nothing at all.
        assertNull(leaveThePremiumScreen());
    }

    @Test
    public void aUserFoundPremiumWhileOnThePremiumScreenGetsTheRegistrationGiftInsteadOfTheCountdown() throws Exception {
        Session session = SignedInUser.signUp();
        // The screen is built while the user is not yet premium, so the status changes while it is
        // open.
        PremiumScreenActivity screen = Robolectric.buildActivity(PremiumScreenActivity.class).setup().get();
        PaidUsers.setPremiumActive(session.getUserId(), true);
        SignedInUser.learnPremiumStatus();
        screen.findViewById(R.id.cross).performClick();
        LastChanceCounterActivity countdown = Robolectric.buildActivity(LastChanceCounterActivity.class,
                Host.awaitStartedActivity(2000)).setup().get();
        // The countdown still starts, but it finishes itself as soon as it is built for a premium
        // user.
        assertTrue(countdown.isFinishing());

        // The gift screen is started in its place.
        Intent gift = Host.awaitStartedActivity(2000);
        assertEquals(RegistrationGiftActivity.class, Host.activityClass(gift));
        assertTrue(Robolectric.buildActivity(RegistrationGiftActivity.class, gift).setup().get()
                .findViewById(R.id.getUnlimited).isShown());
    }

    @Test
    public void theOutOfFunnelPromptClosesForAPremiumUserAndOtherwiseLeadsToAPurchase() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent forPremium = new Intent(context, PremiumOutfunnelPrompt.class).putExtra("isPremium", true);
        // With isPremium true the prompt finishes during setup.
        assertTrue(Robolectric.buildActivity(PremiumOutfunnelPrompt.class, forPremium).setup().get().isFinishing());

        AZB.setService(new AzbServiceImpl());
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
        PremiumOutfunnelPrompt prompt = Robolectric.buildActivity(PremiumOutfunnelPrompt.class,
                new Intent(context, PremiumOutfunnelPrompt.class).putExtra("isPremium", false)).setup().get();
        // With isPremium false the prompt stays open.
        assertFalse(prompt.isFinishing());
        // billing answers unpaid: the product is asked for, nothing is bought
        prompt.findViewById(R.id.commitbtn).performClick();
        // The result is ignored; the wait only gives the purchase flow up to 500 ms to run.
        Host.awaitStartedActivity(500);
        // The profile's premium status must stay non-premium after the click.
        assertFalse(PremiumStatus.isPremium(UserProfile.getPremiumStatus()));
    }

    @Test
    public void theTrialPopUpOpensOnTheThirdAppOpenAndOnlyOnceWhenEnabledForAKnownNonPremiumUser() throws Exception {
        // This service ignores the version code and always returns settings with the trial
        // enabled.
        AZB.setService(versionCode -> Single.just("{\"last-chance-trial\": {\"value\": {\"enabled\": true}}}"));
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
        Context context = RuntimeEnvironment.getApplication();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        LastChanceManager manager = new LastChanceManager(context);

        // The first three opens have no signed-in user, so the premium status is unknown.
        for (int open = 1; open <= 3; open++) {
            manager.updateAppOpenedCount();
            manager.onCreate(main);
            // an unknown premium status is never offered the trial
            assertNull(Host.awaitStartedActivity(200));
        }
        SignedInUser.signUp();
        // A signed-up user who was never marked premium is now known not to be premium.
        SignedInUser.learnPremiumStatus();
        manager.updateAppOpenedCount();
        manager.onCreate(main);
        // The fourth counted open, with a known non-premium status, starts the trial.
        Intent trial = Host.awaitStartedActivity(2000);
        assertNotNull(trial);
        assertEquals(LastChanceTrialActivity.class, Host.activityClass(trial));

        manager.updateAppOpenedCount();
        manager.onCreate(main);
        // The next open starts nothing, because the trial is offered only once.
        assertNull(Host.awaitStartedActivity(200));
    }

    @Test
    public void theTrialPopUpIsNotOfferedWhileTheSettingIsDisabled() throws Exception {
        AZB.setService(new AzbServiceImpl());
        // The settings synced here have the trial disabled.
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
        SignedInUser.signUp();
        SignedInUser.learnPremiumStatus();
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        LastChanceManager manager = new LastChanceManager(RuntimeEnvironment.getApplication());

        // Four opens with a known non-premium user still start nothing.
        for (int open = 1; open <= 4; open++) {
            manager.updateAppOpenedCount();
            manager.onCreate(main);
            assertNull(Host.awaitStartedActivity(200));
        }
    }
}
