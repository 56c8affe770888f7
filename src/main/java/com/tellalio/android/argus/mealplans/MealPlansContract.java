/*
 * Declares the meal-plans screen contract: the Presenter gets view creation, plan selection, test
 * start and test-result events, and the View shows the plans for a profile, the current plan, the
 * test result and the test state.
 */
package com.tellalio.android.argus.mealplans;

import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.mealplans.model.MealPlanData;

import java.util.List;

public interface MealPlansContract {

    interface Presenter {
        void onViewCreated();

        void onPlanChanged(MealPlanData mealPlan);

        void onLearnMoreClicked(MealPlanData currentPlan);

        void onTakeTest();

        void onTestResult();

        void onDestroy();
    }

    interface View {
        void setProgressVisible(boolean visible);

        void showMealPlans(List<MealPlanData> mealPlans, UserProfile profile);

        void showCurrentMealPlan(MealPlanData mealPlan);

        void showTestResult(UserProfile userProfile);

        void setTestTaken(boolean testTaken);

        /**
         * The presenter passes true when the profile already has a suggested plan.
         */
        void showMealPlanTestButtonText(boolean hasSuggestedMealPlan);
    }
}
