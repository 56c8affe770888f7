/*
 * Exercises the main screen under Robolectric with a freshly signed-up user. Setup binds the
 * check-in sync service, signs out any earlier user and clears the cached goals first. Each built
 * screen is recorded in screens so that the after method can tear it down, since the profile store
 * and premium status outlive a test. The tests check the bottom-navigation tabs and their layout,
 * premium gating in the floating menu, the calorie-setup prompt for a user without a budget, and
 * that the meal plans stay after a profile change made in the settings. Started activities are
 * caught as intents and built only when a test needs them.
 */
package com.tellalio.android.argus.main_menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.api.request.UpdateUserProfileRequest;
import com.tellalio.android.argus.api.request.UserProfileRequest;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.fitnessbuddy.Screens;
import com.tellalio.android.argus.goal.AZGoal;
import com.tellalio.android.argus.goal.GoalCache;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.settings.SettingsActivity;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.PaidUsers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's tabs, bottom navigation, floating menu and calorie-setup prompt. */
@RunWith(HostRunner.class)
public class MainScreenTest {
    /**
     * Controllers of every screen a test builds, paused, stopped and destroyed in order after the
     * test.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Session session;

    @Before
    public void signedIn() throws Exception {
        // Without this, the screens' bind call would get a null binder from the host.
        CheckInsServiceBinding.install();
        TestProfileRepositoryImpl.INSTANCE.signOut();
        // Walks a copy of the cached goals, so the removals do not change the list being walked.
        for (AZGoal goal : new ArrayList<>(GoalCache.Companion.getInstance().getGoals())) {
            GoalCache.Companion.getInstance().removeGoal(goal);
        }
        // the goal removals store the profile once the store answers, on the main loop
        shadowOf(Looper.getMainLooper()).idle();
        // A new user for each test; its session is used for the premium and profile calls.
        session = Host.signUp("main");
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void bottomNavigationSwitchesBetweenTheFourTabs() {
        // The prompt test leaves the budget unset and gets the calorie-setup dialog; tests not
        // about that dialog set a budget first.
        CaloriesManager.setBudgetCalorie(1900);
        MainActivity main = mainScreen();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Four pages, matched one to one with the four titles below.
        assertEquals(4, pager.getAdapter().getCount());

        // each tab by the title it shows, whole on the 480 x 800 screen
        String[] titles = {"Friends", "Meal plans", "Settings", "Calories"};
        String[] tabs = {"SocialFragment", "MealPlansCompositeFragment", "CalorieSettingsFragment", "FoodDiaryFragment"};
        for (int i = 0; i < titles.length; i++) {
            // Looks only inside the bottom navigation, so a title elsewhere on the screen does not
            // match.
            View tab = Host.viewWithText(main.findViewById(R.id.main_bottom_navigation), titles[i]);
            assertNotNull("no tab " + titles[i], tab);
            while (!tab.hasOnClickListeners()) tab = (View) tab.getParent();
            // The title text sits inside the clickable item; the loop above climbed to the first
            // ancestor with a click listener.
            int[] at = new int[2];
            tab.getLocationInWindow(at);
            // The item must be shown, have a width and fit whole inside the 480 x 800 window set
            // by the qualifiers.
            assertTrue(titles[i], tab.isShown() && tab.getWidth() > 0 && at[0] + tab.getWidth() <= 480 && at[1] + tab.getHeight() <= 800);
            tab.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // For the current page, instantiateItem hands back the fragment the pager holds, whose
            // class name is then checked.
            Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            assertEquals(tabs[i], shown.getClass().getSimpleName());
        }
        // the social tab's titles read on their toolbar's ground
        main.findViewById(R.id.bottom_navigation_social).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View social = ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        TextView friends = (TextView) Host.viewWithText(social, "Friends");
        // The toolbar must have a plain colour background that differs from the title's text
        // colour.
        Drawable ground = social.findViewById(R.id.main_menu_toolbar).getBackground();
        assertTrue("the titles have no ground", ground instanceof ColorDrawable
                && ((ColorDrawable) ground).getColor() != friends.getCurrentTextColor());
        // the floating menu hides on the meal plans tab only
        main.findViewById(R.id.bottom_navigation_weight).performClick();
        // The weight navigation item opens the meal plans tab, where the floating menu is gone.
        assertEquals(View.GONE, main.findViewById(R.id.fab_menu).getVisibility());
    }

    @Test
    public void floatingMenuKeepsCardioBehindPremium() throws Exception {
        CaloriesManager.setBudgetCalorie(1900);
        MainActivity main = mainScreen();

        // Before premium, cardio leads to the purchase screen.
        tapMenuItem(main, R.string.new_fab_cardio);
        assertEquals(PremiumPurchaseActivity.class.getName(), Host.awaitStartedActivity(5000).getComponent().getClassName());

        // Marks the user as paid on the host, then has the status handler fetch and store that
        // status.
        PaidUsers.setPremiumActive(session.getUserId(), true);
        AtomicReference<PremiumStatus> status = new AtomicReference<>();
        // Runs on a separate thread so this thread can keep idling the main looper while
        // blockingGet waits; if no answer comes within 10 s, the status stays null and the
        // assertion fails.
        new Thread(() -> status.set(new PremiumStatusHandler().checkAndSetUserStatus(session).blockingGet())).start();
        long end = System.currentTimeMillis() + 10_000;
        while (status.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(PremiumStatus.isPremium(status.get()));

        tapMenuItem(main, R.string.new_fab_cardio);
        // Once premium is known, cardio opens the movable-selection screen instead.
        assertEquals(SelectMovableActivity.class.getName(), Host.awaitStartedActivity(5000).getComponent().getClassName());
    }

    @Test
    public void floatingMenuOpensBodyWeightForEveryone() {
        CaloriesManager.setBudgetCalorie(1900);
        MainActivity main = mainScreen();

        tapMenuItem(main, R.string.new_fab_body_weight);
        Intent next = Host.awaitStartedActivity(5000);
        assertNotNull("body weight opened nothing", next);
        // For a user without premium, body weight must open some screen other than the purchase
        // screen.
        assertTrue(next.getComponent().getClassName(), !next.getComponent().getClassName().equals(PremiumPurchaseActivity.class.getName()));
    }

    @Test
    public void userWithoutABudgetIsPromptedToTheCalorieSetup() throws Exception {
        // the user's profile, on the server as on the phone
        UserProfile profile = API.getInstance().callRequest(new UserProfileRequest(session));
        // A weight of 83.4 in metric units is written to the server and the local store; the
        // wizard later shows it as 83.4 kg.
        profile.setWeight(83.4);
        profile.setUnits(UnitsType.METRIC);
        API.getInstance().callRequest(new UpdateUserProfileRequest(session, profile));
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, false, true);
        mainScreen();
        // No budget was set, so launching the main screen shows the prompt, whose message must
        // match the calories goal setup string.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull("no calorie-setup prompt", prompt);
        TextView message = prompt.findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.calories_goal_setup_message), message.getText().toString());

        // button1 is the dialog's positive button; it starts the goal-weight wizard, which is
        // built here and queued for teardown.
        prompt.findViewById(android.R.id.button1).performClick();
        Intent wizard = Host.awaitStartedActivity(5000);
        assertEquals(GoalWeightSetupActivity.class.getName(), wizard.getComponent().getClassName());
        ActivityController<GoalWeightSetupActivity> weight = Robolectric.buildActivity(GoalWeightSetupActivity.class, wizard).setup();
        screens.add(weight);
        // the wizard's first screen starts from the profile's weight
        View current = weight.get().getSupportFragmentManager().findFragmentById(R.id.fragment_setup_weight).getView();
        // Waits for the weight to appear inside the first wizard fragment, then checks that it is
        // not drawn white.
        TextView kg = (TextView) Host.await(() -> Host.viewWithText(current, "83.4 kg"));
        assertNotEquals("the weight is white on the white screen", Color.WHITE, kg.getCurrentTextColor());
    }

    @Test
    public void renamingInTheSettingsWithTheMainScreenOpenKeepsItsMealPlans() throws Exception {
        // The app settings are synced and waited on before the main screen opens; the meal plans
        // are then awaited by one plan's title.
        AZB.setService(new AzbServiceImpl());
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
        CaloriesManager.setBudgetCalorie(1900);
        MainActivity main = mainScreen();
        main.findViewById(R.id.bottom_navigation_weight).performClick();
        Host.await(() -> Host.viewWithText(main, "Mediterranean"));
        // the meal plans / recipes switch, with its words, laid out above the plans
        int[] plans = new int[2];
        // Top of that plan's title; each switch label must lie wholly between the window top and
        // this point.
        Host.viewWithText(main, "Mediterranean").getLocationInWindow(plans);
        for (String word : new String[] {"Meal plans", "Recipes"}) {
            View label = Host.viewWithText(main, word);
            assertTrue(word, label != null && label.isShown() && label.getHeight() > 0);
            int[] at = new int[2];
            label.getLocationInWindow(at);
            assertTrue(word + " is not above the plans", at[1] >= 0 && at[1] + label.getHeight() <= plans[1]);
        }

        main.findViewById(R.id.bottom_navigation_settings).performClick();
        // Idles so the settings tab is in place, then clicks the settings entry's row, which is
        // the parent of its title, and builds the settings screen from the started intent.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) Host.viewWithText(main, main.getString(R.string.activity_title_settings)).getParent()).performClick();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, Host.awaitStartedActivity(5000)).setup();
        screens.add(settings);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) settings.get().findViewById(R.id.edit_text_user_full_name)).setText("Ada Lovelace");
        // Screens.settle lets time pass after typing and again after the pause, before the stored
        // name and the meal plans are checked.
        Screens.settle(1000);
        // leaving the settings stores the typed name; the main screen's meal plans reload for the changed profile
        settings.pause();
        Screens.settle(1500);
        // The pause stored the name, and the main screen still shows a meal plan afterwards.
        assertEquals("Ada Lovelace", TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getName());
        assertNotNull(Host.viewWithText(main, "Mediterranean"));
    }

    @After
    public void closeScreens() {
        // the profile store outlives a test: screens left open would still listen to it
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        UserProfile.setPremiumStatus(null); // kept statically: the next test's user starts unknown
    }

    private MainActivity mainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Each main screen is queued for teardown before it is used.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        screens.add(controller);
        MainActivity main = controller.get();
        // Idles the main looper so posted launch work runs before the drain below.
        shadowOf(Looper.getMainLooper()).idle();
        // what the launch itself started (none expected to matter here)
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        // The loop above has emptied the started-activity queue, so a later awaitStartedActivity
        // sees only what the test's own taps start.
        return main;
    }

    /** Opens the floating menu with its button and taps the row with the label. */
    private static void tapMenuItem(Activity main, int label) {
        // The menu's first floating action button child opens it; the plus label must sit at or
        // above the button's Z so that it draws over the button.
        ViewGroup menu = main.findViewById(R.id.fab_menu);
        View button = findButton(menu);
        assertTrue("the + is drawn under its button", Host.viewWithText(menu, "+").getZ() >= button.getZ());
        button.performClick();
        // The label is found by its text anywhere in the menu; its parent is the clickable row.
        View row = findLabel(menu, main.getString(label));
        assertNotNull("no menu item " + main.getString(label), row);
        assertTrue("menu item not shown", row.isShown());
        ((View) row.getParent()).performClick();
    }

    /**
     * Returns the first direct child that is a floating action button; an AssertionError fails the
     * test when there is none.
     */
    private static View findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof FloatingActionButton) return group.getChildAt(i);
        }
        throw new AssertionError("no menu button");
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; contentEquals
     * compares against any CharSequence text, and null means nothing matched.
     */
    private static View findLabel(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findLabel(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
