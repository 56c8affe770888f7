package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static com.tellalio.android.argus.calories.SignedIn.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.mealplans.activity.MealPlanTestActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlansActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlansRecipeActivity;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.host.HostRunner;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 11: meal plans are browsed, the quiz recommends one, and recipes are filtered by tag and search and
 * kept as favourites.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class MealPlansTest {
    private SignedIn user;

    @Before
    public void signInWithSettings() throws Exception {
        user = SignedIn.newUser();
        AZB.setService(new AzbServiceImpl());
        AZB.syncAppSettingsIfNeeded(VersionRetriever.getVersionCode()).blockingGet();
    }

    @Test
    public void thePlansOfTheServerAreBrowsed() {
        Activity plans = Robolectric.buildActivity(MealPlansActivity.class).setup().get();
        await(() -> viewWithText(plans, "Mediterranean") != null);
    }

    @Test
    public void theQuizRecommendsThePlanItsAnswersScore() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MealPlanTestActivity.start(caller);
        Activity quiz = Robolectric.buildActivity(MealPlanTestActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        for (String answer : Arrays.asList("I avoid meat", "Eat healthier", "Little")) {
            await(() -> viewWithText(quiz, answer) != null && viewWithText(quiz, answer).isShown());
            viewWithText(quiz, answer).performClick();
        }
        await(quiz::isFinishing);
        assertEquals("vegetarian", TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getSuggestedMealPlan());
    }

    @Test
    public void recipesAreFilteredByTagAndSearchAndAFavouriteIsKept() {
        Activity recipes = Robolectric.buildActivity(MealPlansRecipeActivity.class).setup().get();
        await(() -> shown(recipes, "Chickpea salad"));

        viewWithText(recipes, "Low carb").performClick();
        await(() -> !shown(recipes, "Chickpea salad")
                && shown(recipes, "Grilled chicken salad"));

        ((SearchView) recipes.findViewById(R.id.searchtext)).setQuery("salmon", false);
        await(() -> !shown(recipes, "Grilled chicken salad")
                && shown(recipes, "Baked salmon with vegetables"));
        View salmonCard = (View) viewWithText(recipes, "Baked salmon with vegetables").getParent();
        while (salmonCard.findViewById(R.id.favView) == null) salmonCard = (View) salmonCard.getParent();
        salmonCard.findViewById(R.id.favView).performClick();
        await(() -> {
            List<String> favourites = TestProfileRepositoryImpl.INSTANCE.getUser().blockingGet().getFavouriteRecipes();
            return favourites != null && favourites.contains("d1");
        });
    }

    private static boolean shown(Activity screen, String text) {
        View view = viewWithText(screen, text);
        return view != null && view.isShown();
    }
}
