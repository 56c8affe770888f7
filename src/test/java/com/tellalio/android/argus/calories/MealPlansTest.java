package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static com.tellalio.android.argus.calories.SignedIn.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;


import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.azb.AzbServiceImpl;
import com.tellalio.android.argus.mealplans.activity.MealPlanTestActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlansActivity;
import com.tellalio.android.argus.settings.VersionRetriever;
import com.tellalio.android.host.HostRunner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 11: meal plans are browsed and the quiz recommends one. */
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
}
