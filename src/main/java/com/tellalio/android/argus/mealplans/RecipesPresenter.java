/*
 * Loads recipes, filter tags and the user's favourites, then filters the recipes on screen by
 * search text and selected tags. onCreate fetches the profile once; processTags then shows the
 * tags, and processRecipes joins all recipes with the favourites into allRecipes, adding a
 * FAVOURITES group. Each filter change rebuilds the view from allRecipes. Favourite changes edit
 * the cached profile, the FAVOURITES group and the server copy, so they need onCreate's loads to
 * have finished first.
 */
package com.tellalio.android.argus.mealplans;

import android.content.Context;

import com.tellalio.android.BaseScheduler;
import com.tellalio.android.NormalScheduler;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.service.MealPlansService;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.mealplans.service.MealTagService;
import com.tellalio.android.argus.mealplans.service.MealTagServiceImpl;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecipesPresenter implements RecipesContract.Presenter {
    private static final String TAG = "RecipesPresenter";
    private final MealPlansService plansService;
    private final MealTagService tagsService;
    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Kept apart from the load subscriptions so that each favourites save can cancel the one
     * before it without touching the loads.
     */
    private final CompositeDisposable userUpdateDisposables = new CompositeDisposable();
    private final Set<MealTag> selectedTags = new HashSet<MealTag>();

    private final Context context;
    private final BaseScheduler scheduler;
    private RecipesContract.View view;
    /**
     * Cached in onCreate; the favourite methods edit its list and updateUserProfile sends that
     * list.
     */
    private UserProfile userProfile;
    /**
     * Recipes by meal type, including FAVOURITES; filterRecipes reads it without changing it.
     */
    private Map<MealType, Set<MealPlanRecipe>> allRecipes = new HashMap<>();
    /**
     * Kept lowercase; the empty default matches every name, since every string contains the empty
     * string.
     */
    private String currentQuery = "";

    public RecipesPresenter(RecipesContract.View view, Context context) {
        this(view, context, MealPlansServiceImpl.getInstance(context), MealTagServiceImpl.newInstance(), new NormalScheduler());
    }

    public RecipesPresenter(RecipesContract.View view, Context context, MealPlansService plansService, MealTagService tagsService, BaseScheduler scheduler) {
        this.view = view;
        this.context = context;
        this.plansService = plansService;
        this.tagsService = tagsService;
        this.scheduler = scheduler;
    }

    @Override
    public void onCreate() {
        disposable.add(
                TestProfileRepositoryImpl.INSTANCE.getUser().subscribe(userProfile -> {
                    this.userProfile = userProfile;
                    processTags();
                    processRecipes(userProfile);
                }, e -> ErrorHandlingKt.getLogOnError().invoke(e)));
    }

    private void processRecipes(UserProfile userProfile) {
        // zipWith pairs the recipes with the favourites, so the view updates only once both have
        // arrived. An error from either reaches the callback with e set and leaves allRecipes as
        // it was.
        disposable.add(
                plansService.recipes()
                        .subscribeOn(scheduler.backgroundThread())
                        .observeOn(scheduler.mainThread())
                        .zipWith(plansService.userFavouriteRecipes(userProfile), (recipes, favourites) -> processFavourites(recipes, favourites))
                        .subscribe((recipes, e) -> {
                            if(e != null) {
                                Log.e(e);
                                return;
                            }
                            allRecipes = recipes;
                            view.showRecipes(recipes);
                        })
        );
    }

    /**
     * Changes the received map in place: it marks the favourites and adds them as the FAVOURITES
     * group.
     */
    private Map<MealType, Set<MealPlanRecipe>> processFavourites(Map<MealType, Set<MealPlanRecipe>> recipes, Set<MealPlanRecipe> favouriteRecipes) {
        markRecipesAsFavourites(recipes, favouriteRecipes);

        recipes.put(MealType.FAVOURITES, favouriteRecipes);
        return recipes;
    }

    private void markRecipesAsFavourites(Map<MealType, Set<MealPlanRecipe>> recipes, Set<MealPlanRecipe> favouriteRecipes) {
        // Both the favourite objects and every recipe that shares their id are flagged, so a
        // favourite with id r7 marks every r7 recipe in every group.
        Set<String> favouriteIds = new HashSet<>();
        for (MealPlanRecipe favourite : favouriteRecipes) {
            favourite.isFavourite = true;
            favouriteIds.add(favourite.id);
        }
        for (Set<MealPlanRecipe> typedRecipes : recipes.values()) {
            for (MealPlanRecipe recipe : typedRecipes) {
                if (favouriteIds.contains(recipe.id)) {
                    recipe.isFavourite = true;
                }
            }
        }
    }

    private void processTags() {
        disposable.add(tagsService.tags()
                .subscribeOn(scheduler.backgroundThread())
                .observeOn(scheduler.mainThread())
                .subscribe((tags, e) -> {
                    if (e != null) {
                        Log.d(TAG, "Error receiving tags:", e);
                        return;
                    }
                    view.showTags(tags);
                }));
    }

    @Override
    public void onDestroy() {
        // Load subscriptions are disposed. Any later results go to the no-op view.
        disposable.dispose();
        view = RecipesContract.View.NULL;
    }

    @Override
    public void onTagToggled(MealTag tag, boolean selected) {
        // Set semantics: selecting a tag twice keeps one entry, and deselecting a tag that isn't
        // selected changes nothing.
        if (selected) {
            selectedTags.add(tag);
        } else {
            selectedTags.remove(tag);
        }

        filterRecipes();
    }

    @Override
    public void onQueryTextChanged(String queryText) {
        // Lowercased so the name match in filterRecipes ignores case.
        currentQuery = queryText.toLowerCase();
        filterRecipes();
    }

    private void filterRecipes() {
        // This makes a shallow copy of the map, and each group is then replaced by a new set, so
        // the sets in allRecipes stay untouched. Putting a value under a key that already exists
        // is not a structural change, so the loop may put while it iterates.
        HashMap<MealType, Set<MealPlanRecipe>> filteredRecipes = new HashMap<>(allRecipes);

        for (Map.Entry<MealType, Set<MealPlanRecipe>> recipeSetEntry : filteredRecipes.entrySet()) {
            Set<MealPlanRecipe> typedRecipes = new HashSet<>();
            for (MealPlanRecipe recipe : recipeSetEntry.getValue()) {
                boolean matchesQuery = recipe.name.toLowerCase().contains(currentQuery);
                boolean testTags = testRecipeAgainstCurrentTags(recipe);

                // A recipe stays only if its name contains the query and it passes every selected
                // tag.
                if (matchesQuery && testTags) {
                    typedRecipes.add(recipe);
                }
            }
            filteredRecipes.put(recipeSetEntry.getKey(), typedRecipes);
        }
        view.showRecipes(filteredRecipes);
    }

    private boolean testRecipeAgainstCurrentTags(MealPlanRecipe recipe) {
        // Recipe tags are a comma-separated string, lowercased and split without trimming, so
        // "Vegan, Nuts" gives "vegan" and " nuts". filterValue is compared as it is, so it matches
        // only lowercase text.
        String tagsString = recipe.tags.toLowerCase();

        Set<String> recipeTags = new HashSet<>(Arrays.asList(tagsString.split(",")));

        // Each selected tag must hold: a normal tag requires its value and an inverted one forbids
        // it. For example, tags "vegan,nuts" pass a selected vegan tag but fail an inverted nuts
        // tag. With nothing selected, every recipe passes.
        for (MealTag selectedTag : selectedTags) {
            if (selectedTag.isInverted()) {
                if (recipeTags.contains(selectedTag.filterValue())) {
                    return false;
                }
            } else {
                if (!recipeTags.contains(selectedTag.filterValue())) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void addRecipeToFavourites(MealPlanRecipe recipe) {
        recipe.isFavourite = true;

        // Copied into a new list so it can be appended to; an id that is already present is added
        // again.
        List<String> favourites;
        if (userProfile.hasNoFavouriteRecipes()) {
            favourites = new ArrayList<>();
        } else {
            favourites = new ArrayList<>(userProfile.getFavouriteRecipes());
        }
        favourites.add(recipe.id);

        userProfile.setFavouriteRecipes(favourites);
        // The FAVOURITES group exists only after processRecipes has stored its result.
        allRecipes.get(MealType.FAVOURITES).add(recipe);
        filterRecipes();

        updateUserProfile();
    }

    private void updateUserProfile() {
        // Disposes any save still in flight, so only the latest favourites list is sent.
        userUpdateDisposables.clear();

        // The profile is fetched again as the target of the update, but the list sent is the one
        // from the cached profile.
        Disposable updateDisposable = TestProfileRepositoryImpl.INSTANCE.getUser()
                .flatMapCompletable(profile -> plansService.updateUserFavouriteRecipes(userProfile.getFavouriteRecipes(), profile))
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Log.d("Update finished"), e -> ErrorHandlingKt.getLogOnError().invoke(e));

        userUpdateDisposables.add(updateDisposable);
    }

    @Override
    public void removeRecipeFromFavourites(MealPlanRecipe recipe) {
        // Every copy of the id is dropped, ignoring case. With no scheduler applied, the list is
        // filtered and the save starts before the group removal below.
        recipe.isFavourite = false;

        //noinspection ResultOfMethodCallIgnored
        Observable.fromIterable(userProfile.getFavouriteRecipes())
                .filter(id -> !recipe.id.equalsIgnoreCase(id))
                .toList()
                .subscribe(list -> {
                    userProfile.setFavouriteRecipes(new ArrayList<>(list));
                    updateUserProfile();
                }, e -> ErrorHandlingKt.getLogOnError().invoke(e));

        // Removing the recipe from the set relies on MealPlanRecipe's equality.
        allRecipes.get(MealType.FAVOURITES).remove(recipe);

        filterRecipes();
    }
}
