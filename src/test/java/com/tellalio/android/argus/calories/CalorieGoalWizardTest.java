package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.calories.activity.GetStartedActivity;
import com.tellalio.android.argus.calories.activity.GoalBodyDetailSetupActivity;
import com.tellalio.android.argus.calories.activity.GoalLevelSetupActivity;
import com.tellalio.android.argus.calories.activity.GoalTimeSetupActivity;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The calorie goal wizard (the main screen's prompt -> weight -> weekly rate -> activity level -> body details -> get started)
 * computes the daily budget from weight, target, rate, level, height, sex and age.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CalorieGoalWizardTest {

    /** Clicks a screen's button by its word and returns the screen the app opened next, started as the app started it. */
    private static Activity next(Activity screen, String button, Class<? extends Activity> expected) {
        Host.viewWithText(screen, button).performClick();
        Intent started = await(shadowOf(screen)::getNextStartedActivity);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    @Test
    public void theWizardEndsWithTheBudgetOfTheBodyTheTargetAndTheLevel() throws Exception {
        SignedIn user = SignedIn.newUser();
        user.bindableSyncService();
        UserProfile profile = user.profile;
        profile.setGender(Gender.MALE);
        profile.setWeight(80.0);
        profile.setHeight(1.80);
        profile.setUnits(UnitsType.METRIC);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        birthday.add(Calendar.DAY_OF_YEAR, -10);
        profile.setBirthday(birthday.getTime());
        user.store(profile);
        // The desired weight as the weight screen's picker stores it.
        SharedPreferencesHelper.setCaloriesGainLoseWeight(75f);

        // The main screen prompts a user without a budget to the wizard.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Dialog prompt = await(ShadowDialog::getLatestDialog);
        while (Host.nextStarted() != null) { }
        prompt.findViewById(android.R.id.button1).performClick();
        Intent intent = Host.awaitStartedActivity(5000);
        assertEquals(GoalWeightSetupActivity.class.getName(), intent.getComponent().getClassName());
        Activity weight = Robolectric.buildActivity(GoalWeightSetupActivity.class, intent).setup().get();
        SignedIn.runDelayed(100);

        Activity rate = next(weight, "Next", GoalTimeSetupActivity.class);
        SignedIn.runDelayed(100);
        // The weekly rate row opens its picker; Done keeps a quarter kilogram a week.
        rate.findViewById(R.id.action_option).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Host.viewWithText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK") != null);
        Host.onScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick();
        Activity level = next(rate, "Next", GoalLevelSetupActivity.class);
        level.findViewById(R.id.radio_button_active).performClick();
        Activity body = next(level, "Next", GoalBodyDetailSetupActivity.class);
        SignedIn.runDelayed(100);
        Activity done = next(body, "Calculate", GetStartedActivity.class);

        // Mifflin-St Jeor for a 30-year-old man of 80 kg and 180 cm, times 1.55 (active), less a quarter
        // kilogram a week (7700 kcal a kg).
        long expected = Math.round((10 * 80 + 6.25 * 180 - 5 * 30 + 5) * 1.55 - 0.25 * 7700 / 7.0);
        TextView calories = done.findViewById(R.id.lblCalories);
        await(() -> calories.getText().length() > 0);
        assertEquals(String.valueOf(expected), calories.getText().toString());
        assertEquals(Integer.valueOf((int) expected), CaloriesManager.getBudgetCalorie());
        // Its button, with its word on the screen, opens the diary.
        Host.onScreen(done.getWindow().getDecorView(), "Get started").performClick();
        assertEquals(NutritionActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        main.pause().stop().destroy();
    }
}
