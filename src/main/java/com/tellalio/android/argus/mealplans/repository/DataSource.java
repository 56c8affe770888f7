/*
 * Loads meal plans, recipes and the plan test, trying a memory cache, then a version-keyed file
 * cache, then the web. Versions and URLs come from AZB database descriptions when present,
 * otherwise version 1 and fixed URLs are used. Observable.concat subscribes to each source only
 * after the previous one completes, and firstElement stops at the first emission, so a memory hit
 * means the file cache and web sources are never subscribed. Callers write fetched data back
 * through updateCache so later calls are served from memory.
 */
package com.tellalio.android.argus.mealplans.repository;

import com.tellalio.android.argus.api.MealPlanApiFactory;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.mealplans.service.PlansFileCache;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.AppContextProvider;
import com.tellalio.android.argus.utils.azb_models.AZBRecipeDatabaseDescription;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataSource {
    private static final String MEAL_PLANS_URL = "http://static.mealplans.example/assets/cm-meal-plans/mealplan_json/MealPlans_v4.json";
    private static final String MEAL_RECIPES_URL = "http://static.mealplans.example/assets/cm-meal-plans/mealplan_json/MealPlanRecipes_v16.json";
    private static final String MEAL_TEST_URL = "http://static.mealplans.example/assets/cm-meal-plans/mealplan_json/MealPlanTest_v3.json";
    private PlansFileCache fileCache;
    /**
     * Both memory caches stay null until updateCache runs; while null, the memory sources complete
     * without emitting.
     */
    private List<MealPlan> plansMemoryCache;
    private List<MealPlanRecipe> recipesMemoryCache;

    public DataSource() {
        this.fileCache = new PlansFileCache(AppContextProvider.getContext());
    }

    public Observable<List<MealPlanRecipe>> getRecipes() {
        final AZBRecipeDatabaseDescription mealPlanRecipeDatabaseDescription = AZB.getMealPlanRecipeDatabaseDescription();
        // The version becomes the file cache key, so when the description reports a new version,
        // files stored under the old version no longer match and the web is reached.
        int version = 1;
        if (mealPlanRecipeDatabaseDescription != null) {
            version = mealPlanRecipeDatabaseDescription.version;
        }
        // Example: memory cache null, so that source completes empty; the file cache for version
        // "3" is then subscribed, and if it emits a list, the web source is never subscribed.
        final Observable<List<MealPlanRecipe>> sources = Observable.concat(getRecipesFromMemoryCache(), fileCache.getRecipesFromFileCache(String.valueOf(version)), getRecipesFromWeb());
        return sources.firstElement().toObservable();
    }

    public Observable<List<MealPlan>> getMealPlans() {
        final AZBRecipeDatabaseDescription mealPlanDatabaseDescription = AZB.getMealPlanDatabaseDescription();
        int version = 1;
        if (mealPlanDatabaseDescription != null) {
            version = mealPlanDatabaseDescription.version;
        }
        return Observable.concat(getPlansFromMemoryCache(), fileCache.getPlansFromFileCache(String.valueOf(version)), getPlansFromWeb()).firstElement().toObservable();
    }

    /**
     * Stores the plans list as given and the recipes as a fresh list, then writes both to files
     * keyed by their own versions, which come from two different descriptions.
     */
    public void updateCache(final List<MealPlan> plans, final Collection<MealPlanRecipe> recipes) {
        plansMemoryCache = plans;
        // The recipes arrive as any Collection, such as a map's values, so they are copied into a
        // List to match the cache's type.
        recipesMemoryCache = new ArrayList<>(recipes);
        AZBRecipeDatabaseDescription mealPlanDatabaseDescription = AZB.getMealPlanDatabaseDescription();
        int version = 1;
        if (mealPlanDatabaseDescription != null) {
            version = mealPlanDatabaseDescription.version;
        }
        fileCache.updatePlansCache(plans, String.valueOf(version));
        final AZBRecipeDatabaseDescription mealPlanRecipeDatabaseDescription = AZB.getMealPlanRecipeDatabaseDescription();
        int recipesVersion = 1;
        if (mealPlanRecipeDatabaseDescription != null) {
            recipesVersion = mealPlanRecipeDatabaseDescription.version;
        }
        fileCache.updateRecipesCache(recipes, String.valueOf(recipesVersion));
    }

    private Observable<List<MealPlan>> getPlansFromWeb() {
        final AZBRecipeDatabaseDescription mealPlanDatabaseDescription = AZB.getMealPlanDatabaseDescription();
        String url = MEAL_PLANS_URL;
        if (mealPlanDatabaseDescription != null) {
            // The description's URL replaces the fixed default whenever a description exists.
            url = mealPlanDatabaseDescription.url;
        }

        return MealPlanApiFactory.getMealPlanAPi().getMealPlans(url);
    }

    private Observable<List<MealPlan>> getPlansFromMemoryCache() {
        // The lambda runs at subscription time, so the cache is read when concat reaches this
        // source, not when getMealPlans was called; it emits at most once and always completes so
        // concat can move on.
        return Observable.create(emitter -> {
            List<MealPlan> plans = plansMemoryCache;
            if (plans != null) {
                emitter.onNext(plans);
            }
            emitter.onComplete();
        });
    }

    private Observable<List<MealPlanRecipe>> getRecipesFromMemoryCache() {
        return Observable.create(emitter -> {
            List<MealPlanRecipe> recipes = recipesMemoryCache;
            if (recipes != null) {
                emitter.onNext(recipes);
            }
            emitter.onComplete();
        });
    }

    private Observable<List<MealPlanRecipe>> getRecipesFromWeb() {
        final AZBRecipeDatabaseDescription mealPlanRecipeDatabaseDescription = AZB.getMealPlanRecipeDatabaseDescription();
        String url = MEAL_RECIPES_URL;
        if (mealPlanRecipeDatabaseDescription != null) {
            url = mealPlanRecipeDatabaseDescription.url;
        }
        return MealPlanApiFactory.getMealPlanAPi().getMealPlanRecipes(url);
    }

    /**
     * Has no memory layer: the file cache for the current version is tried first, then the API,
     * and firstOrError signals an error if neither yields a test.
     */
    public Single<MealPlanTest> getMealPlantest() {
        final AZBRecipeDatabaseDescription mealPlanTestDatabaseDescription = AZB.getMealPlanTestDatabaseDescription();
        String url = MEAL_TEST_URL;
        int version = 1;
        if (mealPlanTestDatabaseDescription != null) {
            url = mealPlanTestDatabaseDescription.url;
            version = mealPlanTestDatabaseDescription.version;
        }
        final Single<MealPlanTest> api = MealPlanApiFactory.getMealPlanAPi().getTestData(url);
        final Observable<MealPlanTest> files = fileCache.getCachedMealPlanTest(String.valueOf(version));
        // The Single is turned into an Observable so it can follow the file source in concat.
        return Observable.concat(files, api.toObservable()).firstOrError();
    }

    public void updateCacheTest(MealPlanTest test) {
        AZBRecipeDatabaseDescription MealPlanTestData = AZB.getMealPlanTestDatabaseDescription();
        int version = 1;
        if (MealPlanTestData != null) {
            version = MealPlanTestData.version;
        }
        fileCache.updateCache(test, String.valueOf(version));
    }

    /**
     * Specs exist only in the file cache, keyed by plan name; the service treats an empty result
     * as no stored spec.
     */
    public Observable<MealPlanSpec> getMealPlanSpec(String name) {
        return fileCache.getCachedMealPlanSpec(name);
    }

    public void cacheSpec(String name, MealPlanSpec spec) {
        fileCache.updateSpecCache(name, spec);
    }
}
