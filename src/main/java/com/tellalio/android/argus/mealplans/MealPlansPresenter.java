/*
 * Shows the meal plans for the current profile and the result of the plan test. onViewCreated
 * fetches the profile once and also follows later profile changes. Each profile, from either
 * source, goes through onProfileReceived, which sets the test-button text and loads the plans for
 * that profile. Every subscription goes into one composite that onDestroy clears.
 */
package com.tellalio.android.argus.mealplans;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class MealPlansPresenter implements MealPlansContract.Presenter {
    private MealPlansContract.View view;
    private final Context context;

    private final MealPlansServiceImpl planService;
    private final CompositeDisposable compositeSubscription;

    public MealPlansPresenter(Context context, MealPlansContract.View view) {
        this.view = view;
        this.context = context;
        planService = MealPlansServiceImpl.getInstance(context);
        compositeSubscription = new CompositeDisposable();
    }

    @Override
    public void onViewCreated() {
        view.setProgressVisible(true);

        TestProfileRepositoryImpl profileRepository = TestProfileRepositoryImpl.INSTANCE;
        // The one-off fetch fills the screen at start, and the changes stream below refreshes it
        // whenever the repository reports an updated profile.
        Disposable initialProfileSubscription = profileRepository.getUser()
                .subscribe(this::onProfileReceived,
                        e -> Log.e("MealPlansPresenter", "Failed to fetch profile", e));

        compositeSubscription.add(initialProfileSubscription);

        Disposable profileChangesSubscription = profileRepository.userProfileChanges()
                .subscribe(this::onProfileReceived);

        compositeSubscription.add(profileChangesSubscription);
    }

    private void onProfileReceived(UserProfile profile) {
        // The button text depends on whether a plan has already been suggested for this profile.
        view.showMealPlanTestButtonText(profile.getSuggestedMealPlan() != null);

        // A new plans subscription is added for every profile emission. No schedulers are applied
        // here, so the threads used are those of the service's stream.
        Disposable plansSubscription = planService.getMealPlans(profile)
                .subscribe(
                        mealPlans -> {
                            view.setProgressVisible(false);
                            view.showMealPlans(mealPlans, profile);
                        },
                        e -> {
                            Log.e("MealPlansPresenter", "Failed to fetch", e);
                            view.setProgressVisible(false);
                            Toast.makeText(context, R.string.connection_error, Toast.LENGTH_LONG).show();
                        }
                );
        compositeSubscription.add(plansSubscription);
    }

    @Override
    public void onPlanChanged(MealPlanData mealPlan) {
        view.showCurrentMealPlan(mealPlan);
    }

    @Override
    public void onLearnMoreClicked(MealPlanData currentPlan) {
        //TODO: implement
    }

    @Override
    public void onTakeTest() {
        view.setTestTaken(true);
    }

    @Override
    public void onTestResult() {
        // A test result can arrive after onDestroy, when view is null; this check skips the fetch
        // in that case.
        if(view == null) return;
        Disposable combineSubscription = TestProfileRepositoryImpl.INSTANCE.getUser()
                .subscribe(profile -> view.showTestResult(profile),
                        e -> Log.e("MealPlansPresenter", "Failed to fetch profile", e));
        compositeSubscription.add(combineSubscription);
    }

    @Override
    public void onDestroy() {
        this.view = null;
        // clear disposes the current subscriptions but leaves the composite usable for later
        // additions.
        compositeSubscription.clear();
    }
}
