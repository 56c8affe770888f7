/*
 * Checks CaloriesManager's calorie budget and meal-log rules without any screen, using the
 * Robolectric application only for shared preferences. The budget tests first store an activity
 * level and a weekly rate, since getDailyCalories reads both along with the profile. The log tests
 * build a check-in, fill it with updateCheckin or editCheckin, and read it back through
 * logsGroupByMealType. Each expected number is worked out inline from the body values passed in.
 */
package com.tellalio.android.argus.calories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Gender;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.calories.activity.GoalLevelSetupActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.settings.SharedPreferencesHelper;
import com.tellalio.android.host.HostRunner;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the food diary, add-food and calorie-goal screens rest on, through CaloriesManager. */
@RunWith(HostRunner.class)
public class CaloriesManagerTest {

    /**
     * Builds a metric profile with height in metres, although the budget tests below expect it
     * counted in centimetres (1.80 becomes 180).
     */
    private static UserProfile profile(Gender gender, double weightKg, double heightM, int ageYears) {
        UserProfile profile = new UserProfile();
        profile.setGender(gender);
        profile.setWeight(weightKg);
        profile.setHeight(heightM);
        profile.setUnits(UnitsType.METRIC);
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -ageYears);
        // Moving the birthday ten more days back keeps the computed age at exactly ageYears
        // whatever today's date is, instead of one less when the birthday is close to today.
        birthday.add(Calendar.DAY_OF_YEAR, -10);
        profile.setBirthday(birthday.getTime());
        return profile;
    }

    /** What the wizard's level step stores (GoalLevelSetupActivity writes the same preference). */
    private static void chooseLevel(GoalLevelSetupActivity.NormalLevel level) {
        // commit() writes synchronously, so the level is already stored when getDailyCalories
        // reads it in the same test.
        RuntimeEnvironment.getApplication().getSharedPreferences("Calories_Weight", Context.MODE_PRIVATE)
                .edit().putString("calorie_goal_active", level.toString()).commit();
    }

    /**
     * Calories here are per serving; the totals checked below multiply them by the number of
     * servings.
     */
    private static FoodSearchData food(String name, double calories, double servings) {
        FoodSearchData food = new FoodSearchData();
        food.setName(name);
        Map<String, Double> nutrition = new HashMap<>();
        nutrition.put(CaloriesManager.CALORIES, calories);
        food.setNutrition(nutrition);
        food.setNumberOfServings(servings);
        return food;
    }

    /** The budget from weight, height, age, sex, activity level and the weekly rate. */
    @Test
    public void wizardBudgetFollowsBodyLevelAndRate() {
        chooseLevel(GoalLevelSetupActivity.NormalLevel.ACTIVE);
        SharedPreferencesHelper.setCaloriesPerWeek(-0.5f);
        UserProfile man = profile(Gender.MALE, 80, 1.80, 30);

        int budget = CaloriesManager.getDailyCalories(RuntimeEnvironment.getApplication(), man, null);

        // For the 80 kg, 180 cm, 30-year-old man this is 800 + 1125 - 150 + 5 = 1780.
        double bmr = 10 * 80 + 6.25 * 180 - 5 * 30 + 5;
        // 1780 × 1.55 = 2759, less 0.5 × 7700 / 7 = 550 for the weekly rate of -0.5, gives 2209.
        assertEquals(Math.round(bmr * 1.55 - 0.5 * 7700 / 7.0), budget);
    }

    /** A woman's resting energy is lower, and the budget never drops under 1200 kcal. */
    @Test
    public void budgetUsesSexAndNeverGoesBelowFloor() {
        chooseLevel(GoalLevelSetupActivity.NormalLevel.SEDENTARY);
        SharedPreferencesHelper.setCaloriesPerWeek(0f);
        int man = CaloriesManager.getDailyCalories(RuntimeEnvironment.getApplication(), profile(Gender.MALE, 70, 1.70, 40), null);
        int woman = CaloriesManager.getDailyCalories(RuntimeEnvironment.getApplication(), profile(Gender.FEMALE, 70, 1.70, 40), null);
        // Weight, height and age are the same, so only sex differs. The gap is the 166 difference
        // in resting energy times the sedentary factor 1.2, which is 199.2. A delta of 1 allows
        // for each budget being rounded separately.
        assertEquals(Math.round(166 * 1.2), man - woman, 1);

        SharedPreferencesHelper.setCaloriesPerWeek(-1f);
        int small = CaloriesManager.getDailyCalories(RuntimeEnvironment.getApplication(), profile(Gender.FEMALE, 45, 1.50, 70), null);
        // The woman's resting energy is 450 + 937.5 - 350 + 5 - 166 = 876.5, and 876.5 × 1.2 is
        // 1051.8. Less 7700 / 7 = 1100 it would drop below zero, so the 1200 floor is returned.
        assertEquals(1200, small);
    }

    /** Foods picked into meals land in the day's check-in and come back grouped with totals. */
    @Test
    public void foodsOfTheDayAreGroupedByMealWithTotals() {
        CheckIn day = CaloriesManager.createCheckinForFood(new Date());
        Map<String, List<FoodSearchData>> picked = new HashMap<>();
        // The key "Breakfast" is capitalised but read back as "breakfast" below, so meal names are
        // expected to match regardless of case. Oats 150 × 2 plus milk 60 × 1 gives the 360 total.
        picked.put("Breakfast", java.util.Arrays.asList(food("oats", 150, 2), food("milk", 60, 1)));
        picked.put("dinner", Collections.singletonList(food("soup", 200, 1)));
        CaloriesManager.updateCheckin(day, picked);

        Map<String, CaloriesCheckInDataModel> meals = CaloriesManager.logsGroupByMealType(day);
        assertEquals(Integer.valueOf(360), meals.get("breakfast").getTotalCal());
        assertEquals(2, meals.get("breakfast").getData().size());
        assertEquals(Integer.valueOf(200), meals.get("dinner").getTotalCal());
        // Lunch was never picked yet still comes back as an empty group, so a meal with no food is
        // present rather than missing.
        assertTrue(meals.get("lunch").getData().isEmpty());
    }

    /** An entry deleted in the diary drops out of the meal and its total. */
    @Test
    public void deletedEntryLeavesTheMeal() {
        CheckIn day = CaloriesManager.createCheckinForFood(new Date());
        FoodSearchData soup = food("soup", 200, 1);
        CaloriesManager.updateCheckin(day, Collections.singletonMap("lunch", Collections.singletonList(soup)));

        // The entry is taken back from the check-in rather than reusing soup, so the deletion is
        // applied to the entry as the check-in holds it.
        FoodSearchData stored = CaloriesManager.getFoodFromFoodCheckin(day).get(0);
        stored.setDeleted(true);
        CaloriesManager.editCheckin(day, stored);

        Map<String, CaloriesCheckInDataModel> meals = CaloriesManager.logsGroupByMealType(day);
        assertTrue(meals.get("lunch").getData().isEmpty());
        // The meal total drops to 0 as well, so deleted entries are left out of the sum, not only
        // out of the list.
        assertEquals(Integer.valueOf(0), meals.get("lunch").getTotalCal());
    }
}
