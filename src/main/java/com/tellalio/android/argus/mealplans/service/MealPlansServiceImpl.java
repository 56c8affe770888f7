/*
 * A process-wide service that combines DataSource's plans and recipes. getMealPlans zips the plan
 * list with an id-to-recipe map and fills each plan's days from a spec that is read from the file
 * cache, refreshed if outdated, or created. It then writes the results back to the caches and
 * flags the user's suggested plan. The profile setters update the user through
 * TestProfileRepositoryImpl and log analytics events. setupSpec blocks on a cache read, and
 * getMealPlans applies SchedulersHelper.ioSingle to its result.
 */
package com.tellalio.android.argus.mealplans.service;

import android.content.Context;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.broadcast.BroadcastManager;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.mealplans.repository.DataSource;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class MealPlansServiceImpl implements MealPlansService {

    public static final int DAYS_IN_PLAN = 7;
    private static final String LOG_TAG = "MealPlansServiceImpl";
    private final DataSource source;
    private final FoodPlanGenerator generator;
    private final UserProfileRetriever retriever;
    /**
     * Created on first getInstance call and then reused for the rest of the process.
     */
    private static MealPlansServiceImpl instance = null;
    private final Context context;
    private CleverTapEventsLogger cleverTapEventsHelper;

    public static MealPlansServiceImpl getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so the long-lived instance does not hold on to the
            // caller's activity or view context.
            instance = new MealPlansServiceImpl(context.getApplicationContext());
        }
        return instance;
    }

    private MealPlansServiceImpl(Context context) {
        this.context = context;
        this.source = new DataSource();
        this.generator = new FoodPlanGenerator();
        this.retriever = new UserProfileRetriever();
        this.cleverTapEventsHelper = new CleverTapEventsLogger();
    }


    @Override
    public Single<MealPlanTest> getMealPlanTest() {
        // Each successful test is written back to the file cache, so the next call can be served
        // from the file.
        return source.getMealPlantest().doOnSuccess(test -> {
            source.updateCacheTest(test);
        });
    }

    @Override
    public Observable<List<MealPlanData>> getMealPlans(UserProfile profile) {
        // Each input emits at most once (firstElement upstream, a reduced map for recipes), so the
        // combiner runs at most once, pairing the plan list with the full recipe map.
        return Observable.zip(source.getMealPlans(), createRecipeMap(source),
                (plans, recepies) -> {
                    for (MealPlan plan : plans) {
                        final MealPlanSpec mealPlanSpec = setupSpec(plan);
                        // Each plan receives DAYS_IN_PLAN days of recipes, laid out according to
                        // its spec.
                        generator.fillMealPlanWithRecipes(plan, recepies, DAYS_IN_PLAN, mealPlanSpec);
                    }
                    // The filled plans go into the memory and file caches, so the next
                    // getMealPlans call reads them from memory.
                    source.updateCache(plans, recepies.values());
                    return plans;
                })
                .flatMap(data -> {
                    return Observable.fromIterable(data);
                })
                .map(plan -> setupRecommendedPlan(plan, profile))
                .map(plan -> (MealPlanData) plan)
                .toList()
                .compose(SchedulersHelper.ioSingle())
                .toObservable();
    }

    private MealPlan setupRecommendedPlan(MealPlan plan, UserProfile profile) {
        // Case-insensitive, so a suggested "mediterranean" marks a plan whose id is
        // "Mediterranean".
        plan.recommended = plan.id.equalsIgnoreCase(profile.getSuggestedMealPlan());
        return plan;
    }

    private MealPlanSpec setupSpec(MealPlan plan) {
        MealPlanSpec mealPlanSpec;
        try {
            // blockingFirst waits for the cached spec and throws NoSuchElementException when none
            // is stored, which the catch below turns into a new spec.
            mealPlanSpec = source.getMealPlanSpec(plan.name).blockingFirst();
            if (!generator.isSpecUpToDate(mealPlanSpec)) {
                mealPlanSpec = generator.fixOutdatedSpec(mealPlanSpec, DAYS_IN_PLAN, plan);
                // An outdated spec is repaired and stored again so later loads find it up to date.
                source.cacheSpec(plan.name, mealPlanSpec);
            }
        } catch (NoSuchElementException e) {
            // A new spec is cached under the plan name, so later calls reuse it instead of
            // creating another.
            mealPlanSpec = generator.createNewSpec(plan, DAYS_IN_PLAN);
            source.cacheSpec(plan.name, mealPlanSpec);
        }
        return mealPlanSpec;
    }

    /**
     * Flattens the recipe list into a map keyed by recipe id; a later recipe with the same id
     * replaces an earlier one, and an empty list yields an empty map.
     */
    private Observable<Map<String, MealPlanRecipe>> createRecipeMap(DataSource source) {
        return source.getRecipes()
                .flatMap(Observable::fromIterable)
                .<Map<String, MealPlanRecipe>>reduce(new HashMap<>(), (result, recipe) -> {
                    result.put(recipe.id, recipe);
                    return result;
                })
                .toObservable();
    }

    @Override
    public Completable setSuggestedPlan(String id, UserProfile profile) {
        return Completable.fromCallable(() -> {
            profile.setSuggestedMealPlan(id);
            // Rewrites the scorer's default spelling "mediteranean" to "mediterranean" before the
            // profile is saved and logged.
            if (profile.getSuggestedMealPlan()
                    .equalsIgnoreCase("mediteranean")) {
                profile.setSuggestedMealPlan("mediterranean");
            }
            TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
            // Notifies listeners that meal plan data changed, so they can reload with the new
            // suggestion.
            BroadcastManager.sendMealPlanDataChangedEvent(context);
            cleverTapEventsHelper.logTestMealPlanCompletedEvents("Meal Plan - Test Complete", profile.getSuggestedMealPlan());
            return true;
        });
    }

    @Override
    public Completable setSelectedMealPlan(String id, UserProfile profile) {
        return Completable.fromCallable(() -> {
            profile.setSelectedMealPlan(id);
            TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
            cleverTapEventsHelper.logMealPlanSelectedEvents("Meal Plan - Plan Selected",
                    profile.getSelectedMealPlan());
            return true;
        });
    }

    @Override
    public Single<Map<MealType, Set<MealPlanRecipe>>> recipes() {
        // singleOrError fails if the zip emits no item or more than one.
        return Observable
                .zip(source.getMealPlans(),
                        createRecipeMap(source),
                        (plans, recipesMap) -> assignRecipesToMealTypes(plans, recipesMap))
                .singleOrError();
    }

    private Map<MealType, Set<MealPlanRecipe>> assignRecipesToMealTypes(List<MealPlan> plans,
                                                                        Map<String, MealPlanRecipe> recepies) {
        Map<MealType, Set<MealPlanRecipe>> mealTypeRecipes = new HashMap<>();
        for (MealPlan plan : plans) {
            final Map<String, List<String>> recipes = plan.rawReceipesData;
            for (Map.Entry<String, List<String>> entry : recipes.entrySet()) {
                final String rawMealType = entry.getKey();
                final List<String> recipeIds = entry.getValue();
                MealType type;
                // Under a Turkish locale "dinner" upper-cases to a dotted capital I
                if (!rawMealType.toUpperCase().equals("DINNER")
                        && !rawMealType.toUpperCase().equals("D\u0130NNER")) {
                    type = MealType.valueOf(rawMealType.toUpperCase());
                } else {
                    type = MealType.DINNER;
                }
                for (String id : recipeIds) {
                    // Each meal type's set is created the first time a recipe for that type is
                    // added.
                    if (mealTypeRecipes.get(type) == null) {
                        mealTypeRecipes.put(type, new HashSet<>());
                    }
                    mealTypeRecipes.get(type).add(recepies.get(id));
                }
            }
        }
        return mealTypeRecipes;
    }

    @Override
    public Single<MealPlanData> getMealPlanById(String id, UserProfile profile) {
        // Loads every plan and keeps the first whose id matches case-insensitively; firstOrError
        // fails with NoSuchElementException when none matches.
        return getMealPlans(profile)
                .flatMap(data -> {
                    return Observable.fromIterable(data);
                })
                .filter(data -> id.equalsIgnoreCase(data.getId()))
                .firstOrError()
                .compose(SchedulersHelper.ioSingle());
    }

    @Override
    public Single<Set<MealPlanRecipe>> userFavouriteRecipes(UserProfile profile) {
        // Returns early without loading recipes when the profile has no favourites.
        if (profile.hasNoFavouriteRecipes()) {
            return Single.just(new HashSet<>());
        }
        return
                createRecipeMap(source).map(map -> {
                    Set<MealPlanRecipe> set = new HashSet<>();
                    // Each favourite id is looked up in the freshly built recipe map.
                    for (String id : profile.getFavouriteRecipes()) {
                        set.add(map.get(id));
                    }
                    return set;
                }).firstOrError();
    }

    @Override
    public Completable updateUserFavouriteRecipes(List<String> recipes, UserProfile profile) {
        // The profile is changed and saved only when the Completable is subscribed.
        return Completable.fromAction(() -> {
            profile.setFavouriteRecipes(recipes);
            TestProfileRepositoryImpl.INSTANCE.updateUser(profile);
        });
    }
}
