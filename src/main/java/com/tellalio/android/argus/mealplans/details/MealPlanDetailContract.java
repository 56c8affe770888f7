package com.tellalio.android.argus.mealplans.details;

import com.tellalio.android.argus.mealplans.model.MealPlanData;

/**
 * The meal plan detail screen: the plan with its days and recommendations; starting a plan needs
 * premium.
 */
public interface MealPlanDetailContract {

    interface View {
        void showMealPlan(MealPlanData data);

        void setProgressVisible(boolean visible);

        /** The answer to {@link Presenter#changeMealPlans(String)}: may the user start the plan. */
        void isPremium(boolean status);
    }

    interface Presenter {
        void onViewCreated(String planId);

        /** The user wants to start (or change to) the plan: checks premium first. */
        void changeMealPlans(String planId);

        void onDestroy();
    }
}
