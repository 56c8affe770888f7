/*
 * Lazily creates one Retrofit MealPlanApi that uses RxJava2 call adapters, Jackson conversion and
 * a fixed base URL, and reuses the shared API client with its interceptors, timeouts and cache.
 */
package com.tellalio.android.argus.api;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * A factory used to create {@link MealPlanApi} instance.
 */

public class MealPlanApiFactory {

    private static MealPlanApi mealPlanAPiInstance;
    private static final String MEAL_PLANS_BASE_URL = "http://static.mealplans.example/assets/cm-meal-plans/mealplan_json/";

    /**
     * Built on the first call and then reused; it keeps the client API held at that moment, so a
     * later GZIP toggle does not reach it.
     */
    public static MealPlanApi getMealPlanAPi() {
        if (mealPlanAPiInstance == null) {
            mealPlanAPiInstance = new Retrofit.Builder()
                    .baseUrl(MEAL_PLANS_BASE_URL)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(JacksonConverterFactory.create())
                    .client(API.getInstance().getClient())
                    .build()
                    .create(MealPlanApi.class);
        }
        return mealPlanAPiInstance;
    }
}
