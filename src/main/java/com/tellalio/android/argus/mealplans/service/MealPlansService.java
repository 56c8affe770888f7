/*
 * Contract for meal plan operations: reading the plan test, the plans and the recipes as RxJava
 * sources, and recording the suggested plan, the selected plan and the favourite recipes on a
 * UserProfile as Completables that do their work when subscribed.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MealPlansService {
    Single<MealPlanTest> getMealPlanTest();

    Observable<List<MealPlanData>> getMealPlans(UserProfile profile);

    Single<MealPlanData> getMealPlanById(String id, UserProfile profile);

    Completable setSuggestedPlan(String planName, UserProfile profile);

    Single<Map<MealType, Set<MealPlanRecipe>>> recipes();

    Single<Set<MealPlanRecipe>> userFavouriteRecipes(UserProfile profile);

    Completable updateUserFavouriteRecipes(List<String> recipes, UserProfile profile);

    Completable setSelectedMealPlan(String planName, UserProfile profile);
}
