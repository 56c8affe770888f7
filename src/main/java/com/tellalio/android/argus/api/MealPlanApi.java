package com.tellalio.android.argus.api;

import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.mealplans.model.MealTags;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The meal plan JSON files (plans, recipes, the plan test and the tags), each read from the
 * address the app settings name.
 */
public interface MealPlanApi {

    @GET
    Observable<List<MealPlan>> getMealPlans(@Url String url);

    @GET
    Observable<List<MealPlanRecipe>> getMealPlanRecipes(@Url String url);

    @GET
    Single<MealPlanTest> getTestData(@Url String url);

    @GET
    Single<MealTags> getTags(@Url String url);
}
