package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.mealplans.model.DayPlan;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Picks the recipes of a plan's days. Each day takes a breakfast, a lunch and a dinner from the
 * plan's recipes of that meal, shuffled once and then taken in turn, so days repeat a recipe only
 * after all others of the meal were used. The picks are kept in a {@link MealPlanSpec}.
 */
public class FoodPlanGenerator {

    /** Raised when the way specs are built changes, so older ones get rebuilt. */
    static final int SPEC_VERSION = 1;
    static final String[] MEALS = {"breakfast", "lunch", "dinner"};

    private final Random random;

    public FoodPlanGenerator() {
        this(new Random());
    }

    FoodPlanGenerator(Random random) {
        this.random = random;
    }

    public MealPlanSpec createNewSpec(MealPlan plan, int days) {
        MealPlanSpec spec = new MealPlanSpec(SPEC_VERSION, plan.name);
        List<List<String>> shuffled = new ArrayList<>();
        for (String meal : MEALS) {
            List<String> ids = new ArrayList<>(recipeIds(plan, meal));
            Collections.shuffle(ids, random);
            shuffled.add(ids);
        }
        for (int day = 0; day < days; day++) {
            Map<String, String> dayMap = MealPlanSpec.day();
            for (int m = 0; m < MEALS.length; m++) {
                List<String> ids = shuffled.get(m);
                if (!ids.isEmpty()) {
                    dayMap.put(MEALS[m], ids.get(day % ids.size()));
                }
            }
            spec.days.add(dayMap);
        }
        return spec;
    }

    public boolean isSpecUpToDate(MealPlanSpec spec) {
        return spec != null && spec.version == SPEC_VERSION && spec.days != null && !spec.days.isEmpty();
    }

    /**
     * Keeps the days of the old spec whose recipes still belong to the plan, and picks new ones
     * for the rest.
     */
    public MealPlanSpec fixOutdatedSpec(MealPlanSpec spec, int days, MealPlan plan) {
        MealPlanSpec fresh = createNewSpec(plan, days);
        if (spec == null || spec.days == null) {
            return fresh;
        }
        for (int day = 0; day < Math.min(days, spec.days.size()); day++) {
            Map<String, String> oldDay = spec.days.get(day);
            boolean valid = oldDay != null;
            for (String meal : MEALS) {
                if (!valid) {
                    break;
                }
                String id = oldDay.get(meal);
                valid = id != null && recipeIds(plan, meal).contains(id);
            }
            if (valid) {
                fresh.days.set(day, oldDay);
            }
        }
        return fresh;
    }

    /** Fills the plan's days from the spec, looking the recipes up by id. */
    public void fillMealPlanWithRecipes(MealPlan plan, Map<String, MealPlanRecipe> recipes, int days, MealPlanSpec spec) {
        // The plans are cached and shown (their day pagers count the days) while a background
        // load refills them: the days are built apart and then set at once.
        List<DayPlan> dayPlans = new ArrayList<>();
        for (int day = 0; spec != null && spec.days != null && day < Math.min(days, spec.days.size()); day++) {
            Map<String, String> dayMap = spec.days.get(day);
            MealPlanRecipe breakfast = recipes.get(dayMap.get(MEALS[0]));
            MealPlanRecipe lunch = recipes.get(dayMap.get(MEALS[1]));
            MealPlanRecipe dinner = recipes.get(dayMap.get(MEALS[2]));
            if (breakfast != null && lunch != null && dinner != null) {
                dayPlans.add(new DayPlan(breakfast, lunch, dinner));
            }
        }
        plan.setDayPlan(dayPlans);
    }

    private static List<String> recipeIds(MealPlan plan, String meal) {
        if (plan.rawReceipesData == null) {
            return Collections.emptyList();
        }
        for (Map.Entry<String, List<String>> entry : plan.rawReceipesData.entrySet()) {
            if (entry.getKey().toLowerCase(Locale.US).equals(meal) && entry.getValue() != null) {
                return entry.getValue();
            }
        }
        return Collections.emptyList();
    }
}
