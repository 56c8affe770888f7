/*
 * Robolectric tests that open the meal plan screens and the recipe list for a freshly signed-in
 * user and check what they show. Screens load their data asynchronously, so each test builds an
 * activity with setup() and then waits with await until the expected text or state appears before
 * asserting. Before each test the app settings are synced and waited on, so every screen starts
 * from the same settings. After each test the mMealPlansDown flag is reset, so a test that turns
 * the plan files off cannot leak that into later tests. The details test changes the user's paid
 * state partway through and then opens the same plan again.
 */
package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static com.tellalio.android.argus.calories.SignedIn.tap;
import static com.tellalio.android.host.Host.viewWithText;
import static com.tellalio.android.host.Host.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.mealplans.activity.MealPlanTestActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlansActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlansRecipeActivity;
import com.tellalio.android.argus.mealplans.details.MealPlanDetailActivity;
import com.tellalio.android.argus.mealplans.model.DayPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.StandInRecords;
import com.tellalio.android.argus.premium.PremiumScreenActivity;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.host.HostRunner;
import com.tellalio.android.host.PaidUsers;

import java.lang.reflect.Field;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowToast;

/**
 * Meal plans are browsed, the quiz recommends one, and recipes are filtered by tag and search and
 * kept as favourites; a plan's details send a free user to the premium screen and show a premium user the
 * plan's days and recommendations.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MealPlansTest {
    /**
     * The current test's user; the details test needs its session to change and re-check the
     * premium state, and its profile to read the plan.
     */
    private SignedIn user;

    @Before
    public void signInWithSettings() throws Exception {
        // A new user for every test, so favourites, suggested plans and premium state from one
        // test never carry into the next.
        user = SignedIn.newUser();
        AZB.setService(new AzbServiceImpl());
        // blockingGet holds the test until the settings sync completes, so no screen is built
        // before the settings are in place.
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
    }

    @Test
    public void thePlansOfTheServerAreBrowsed() {
        // setup() takes the activity through create, start and resume; the plan titles arrive
        // later, so the test waits for "Mediterranean" instead of checking at once.
        Activity plans = Robolectric.buildActivity(MealPlansActivity.class).setup().get();
        await(() -> viewWithText(plans, "Mediterranean") != null);
    }

    @After
    public void mealPlanFilesBackUp() throws Exception {
        // JUnit runs this even when a test fails, so the plan files are available again for the
        // next test.
        StandInRecords.set("mMealPlansDown", false);
    }

    @Test
    public void plansThatCannotBeFetchedEndTheWaitAndSaySo() throws Exception {
        // The app starts anew (no plans kept in memory) while the server's plan files are unavailable.
        Field plansService = MealPlansServiceImpl.class.getDeclaredField("instance");
        // setAccessible is needed because the field is private; set(null, null) writes the static
        // field, which drops the service held there.
        plansService.setAccessible(true);
        plansService.set(null, null);
        // The flag is set only after the held service is dropped, so the new screen has to load
        // the plans again while they are unavailable.
        StandInRecords.set("mMealPlansDown", true);

        Activity plans = Robolectric.buildActivity(MealPlansActivity.class).setup().get();
        // First wait for the progress view to exist, then for it to become GONE; together they
        // prove that the wait ended even though the load failed.
        View progress = await(() -> plans.findViewById(R.id.full_screen_progress));
        await(() -> progress.getVisibility() == View.GONE);
        // The connection error must be the latest toast, so a toast left by an earlier step would
        // make this fail.
        assertEquals(plans.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theQuizRecommendsThePlanItsAnswersScore() {
        // start only needs a caller, so a plain Activity is enough; its recorded intent is then
        // used to build the quiz itself.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MealPlanTestActivity.start(caller);
        Activity quiz = Robolectric.buildActivity(MealPlanTestActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The three answers are clicked in order. Each one is looked up by its text across the
        // whole quiz and clicked only when it is shown, so an option on a page not yet visible is
        // never clicked.
        for (String answer : Arrays.asList("I avoid meat", "Eat healthier", "Little")) {
            await(() -> viewWithText(quiz, answer) != null && viewWithText(quiz, answer).isShown());
            viewWithText(quiz, answer).performClick();
        }
        // The quiz finishing marks the end of the answers; only after that is the suggested plan
        // read back from the test profile.
        await(quiz::isFinishing);
        assertEquals("vegetarian", TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getSuggestedMealPlan());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void recipesAreFilteredByTagAndSearchAndAFavouriteIsKept() {
        // The mdpi 480x800 size sets the layout that the heart-over-picture check below depends
        // on.
        Activity recipes = Robolectric.buildActivity(MealPlansRecipeActivity.class).setup().get();
        await(() -> shown(recipes, "Chickpea salad"));

        // Both parts of the wait must hold at once: the chickpea card is gone and the grilled
        // chicken card is still shown. This proves the "Low carb" tag has filtered the list.
        viewWithText(recipes, "Low carb").performClick();
        await(() -> !shown(recipes, "Chickpea salad")
                && shown(recipes, "Grilled chicken salad"));

        ((SearchView) recipes.findViewById(R.id.searchtext)).setQuery("salmon", false);
        await(() -> !shown(recipes, "Grilled chicken salad")
                && shown(recipes, "Baked salmon with vegetables"));
        // Climb from the title through its parents until reaching the view that contains the
        // heart; that view is the whole recipe card.
        View salmonCard = (View) viewWithText(recipes, "Baked salmon with vegetables").getParent();
        while (salmonCard.findViewById(R.id.favView) == null) salmonCard = (View) salmonCard.getParent();
        // The heart sits over the recipe's picture.
        Rect heart = new Rect(), picture = new Rect();
        // getGlobalVisibleRect returns false when a view has no visible part, so both views must
        // be on screen before the containment check counts.
        assertTrue(salmonCard.findViewById(R.id.favView).getGlobalVisibleRect(heart)
                && salmonCard.findViewById(R.id.breakfast).getGlobalVisibleRect(picture) && picture.contains(heart));
        tap(salmonCard.findViewById(R.id.favView));
        // The favourites list can be null before anything has been kept, so that case keeps the
        // wait going; "d1" is the id expected for the salmon recipe.
        await(() -> {
            List<String> favourites = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getFavouriteRecipes();
            return favourites != null && favourites.contains("d1");
        });
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aRecipeStarredAfterAnotherRecipesScreenClosedShowsInItsOwnFavourites() {
        // The first recipe screen stays open for the whole test; a second one is opened and closed
        // while it is still alive.
        Activity recipes = Robolectric.buildActivity(MealPlansRecipeActivity.class).setup().get();
        await(() -> shown(recipes, "Chickpea salad"));
        // The recipes are opened once more and closed again.
        ActivityController<MealPlansRecipeActivity> again = Robolectric.buildActivity(MealPlansRecipeActivity.class).setup();
        // The second screen must finish loading before it is torn down, so its teardown happens
        // after it has loaded.
        await(() -> shown(again.get(), "Chickpea salad"));
        // The full pause, stop and destroy sequence runs the second screen's teardown before the
        // first screen is used.
        again.pause().stop().destroy();

        // Its heart is clicked as such: in a loaded run the first screen's pager may have moved the card aside.
        View card = viewWithText(recipes, "Chickpea salad");
        while (card.findViewById(R.id.favView) == null) card = (View) card.getParent();
        card.findViewById(R.id.favView).performClick();
        // The "FAVOURITES" label appearing on the first screen shows that it still reacts to a new
        // favourite after the other screen closed.
        await(() -> shown(recipes, "FAVOURITES"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aPlansDetailsGateAFreeUserAndShowAPremiumUserItsDaysAndRecommendations() throws Exception {
        // Still a free user at this point.
        MealPlanDetailActivity free = openDetailsOfMediterranean();
        tap(viewWithText(free, "Start plan"));
        String gate = nextStarted().getComponent().getClassName();
        // Either premium activity counts as the gate; the class name that was actually started is
        // passed as the message, so a failure shows which screen opened instead.
        assertTrue(gate, gate.equals(PremiumScreenActivity.class.getName()) || gate.equals(PremiumPurchaseActivity.class.getName()));

        // The user is marked as paying first; the status check below then reads that change.
        PaidUsers.setPremiumActive(user.session.getUserId(), true);
        AtomicReference<PremiumStatus> status = new AtomicReference<>();
        // The blocking status check runs on its own thread, which leaves the test thread free to
        // keep waiting with await until the result is set.
        new Thread(() -> status.set(new PremiumStatusHandler().checkAndSetUserStatus(user.session).blockingGet())).start();
        assertTrue(PremiumStatus.isPremium(await(status::get)));
        MealPlanDetailActivity paid = openDetailsOfMediterranean();
        await(() -> viewWithText(paid, "Use olive oil as your main fat.") != null);
        AtomicReference<MealPlanData> plan = new AtomicReference<>();
        // The plan is read through the same service the screen uses, so day 1's meal names come
        // from the data rather than being written into the test.
        MealPlansServiceImpl.getInstance(paid).getMealPlanById("mediterranean", user.profile).subscribe(plan::set);
        // getBreafast is the model's method name as it stands.
        DayPlan day1 = await(plan::get).getDayPlan().get(0);
        // Breakfast and lunch must both be inside the day 1 pager, but only breakfast needs a
        // visible rectangle, because lunch sits on the next page.
        View day1Pager = paid.findViewById(R.id.pagerDay1);
        // Day 1's breakfast is on the screen, its lunch on the next page.
        await(() -> viewWithText(day1Pager, day1.getBreafast().name) != null && viewWithText(day1Pager, day1.getLunch().name) != null
                && viewWithText(day1Pager, day1.getBreafast().name).getGlobalVisibleRect(new Rect()));
    }

    /** Opens the plan's details by its card's "Learn more", once the plan is shown there. */
    private static MealPlanDetailActivity openDetailsOfMediterranean() {
        ActivityController<MealPlansActivity> plans = Robolectric.buildActivity(MealPlansActivity.class).setup();
        // await returns the found view, so the title's view is usable directly as the starting
        // point for the climb.
        View card = await(() -> viewWithText(plans.get(), "Mediterranean"));
        while (viewWithText(card, "Learn more") == null) card = (View) card.getParent();
        tap(viewWithText(card, "Learn more"));
        // The plans screen only records the details intent; that intent is then used to build the
        // details activity by hand below.
        Intent started = shadowOf(plans.get()).getNextStartedActivity();
        // Its plan cards reload on profile changes; gone, they cannot outlive this test.
        plans.pause().stop().destroy();
        // The details screen counts as loaded once its recommendations list has an adapter.
        MealPlanDetailActivity details = Robolectric.buildActivity(MealPlanDetailActivity.class, started).setup().get();
        await(() -> ((ListView) details.findViewById(R.id.recommenedList)).getAdapter() != null);
        return details;
    }

    private static boolean shown(Activity screen, String text) {
        // isShown is true only when the view and every one of its ancestors are visible, so a view
        // that is found but hidden counts as not shown.
        View view = viewWithText(screen, text);
        return view != null && view.isShown();
    }
}
