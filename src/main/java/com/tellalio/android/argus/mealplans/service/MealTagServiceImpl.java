/*
 * Fetches recipe tag metadata and returns only the tags whose privateNumber is 0, as MealTag
 * values. The URL comes from the meal plan database description's metaDataUrl when both exist,
 * otherwise a fixed URL is used. Each call makes a new request; nothing is cached here.
 */
package com.tellalio.android.argus.mealplans.service;

import com.tellalio.android.argus.api.MealPlanApiFactory;
import com.tellalio.android.argus.mealplans.MealTag;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.azb_models.AZBRecipeDatabaseDescription;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public class MealTagServiceImpl implements MealTagService {

    @Override
    public Single<List<MealTag>> tags() {
        final AZBRecipeDatabaseDescription mealPlanDatabaseDescription = AZB.getMealPlanDatabaseDescription();
        String url = "http://static.mealplans.example/assets/cm-meal-plans/mealplan_json/MealPlanRecipes_metadata_v2.json";
        // Both checks are needed: the fixed URL is used when there is no description or when the
        // description has no metadata URL.
        if (mealPlanDatabaseDescription != null && mealPlanDatabaseDescription.metaDataUrl != null) {
            url = mealPlanDatabaseDescription.metaDataUrl;
        }
        return
                MealPlanApiFactory.getMealPlanAPi().getTags(url)
                        .toObservable()
                        .flatMap(tags -> {
                            return Observable.fromIterable(tags.tags);
                        })
                        .filter(mealTagJson -> mealTagJson.privateNumber == 0)
                        .map(json -> (MealTag)json)
                        .toList();
    }

    public static MealTagService newInstance() {
        return new MealTagServiceImpl();
    }
}
