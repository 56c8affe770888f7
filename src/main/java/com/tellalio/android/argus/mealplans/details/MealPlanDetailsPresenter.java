/*
 * Presenter of the meal plan detail screen. onViewCreated loads the current user, then the plan
 * for that user, with the schedulers from SchedulersHelper.ioSingle(), and turns the progress
 * indicator on before the load and off after it. changeMealPlans answers at once from the user's
 * premium status. onDestroy drops the view and cancels pending loads; after that the callbacks do
 * nothing.
 */
package com.tellalio.android.argus.mealplans.details;

import android.content.Context;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.mealplans.service.MealPlansService;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Loads the plan shown by the detail screen, and answers whether the user may start it (premium).
 */
public class MealPlanDetailsPresenter implements MealPlanDetailContract.Presenter {
    private static final String LOG_TAG = MealPlanDetailsPresenter.class.getSimpleName();

    private MealPlanDetailContract.View view;
    private final MealPlansService service;
    /**
     * Holds the load subscriptions so onDestroy can cancel them. clear disposes them but leaves
     * the container usable.
     */
    private final CompositeDisposable composite = new CompositeDisposable();

    public MealPlanDetailsPresenter(MealPlanDetailContract.View view, Context context) {
        this.view = view;
        this.service = MealPlansServiceImpl.getInstance(context);
    }

    @Override
    public void onViewCreated(String planId) {
        if (view == null) {
            return;
        }
        view.setProgressVisible(true);
        // The plan lookup takes the user's profile, so the user is fetched first; a failure in
        // either step goes to the error branch.
        composite.add(TestProfileRepositoryImpl.INSTANCE.getUser()
                .flatMap(profile -> service.getMealPlanById(planId, profile))
                .compose(SchedulersHelper.ioSingle())
                .subscribe(plan -> {
                    // The view is checked again because onDestroy may have cleared it while the
                    // load was running.
                    if (view != null) {
                        view.setProgressVisible(false);
                        view.showMealPlan(plan);
                    }
                }, throwable -> {
                    // On failure only the progress indicator is hidden and the plan id is logged;
                    // the user sees no message.
                    Log.e(LOG_TAG, "Could not load meal plan " + planId, throwable);
                    if (view != null) {
                        view.setProgressVisible(false);
                    }
                }));
    }

    @Override
    public void changeMealPlans(String planId) {
        if (view != null) {
            // planId is not used; the answer depends only on the current premium status.
            view.isPremium(PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus()));
        }
    }

    @Override
    public void onDestroy() {
        view = null;
        composite.clear();
    }
}
