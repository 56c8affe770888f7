/*
 * Hosts the meal plans area in one fragment container and chooses between a meal plan detail
 * fragment and a composite listing fragment. On creation it asks UserProfileRetriever for the
 * profile. When onRetrieved delivers it, a stored selected plan id opens that plan's details,
 * otherwise the listing is shown. A local "SELECTED_MEAL_EVENT" broadcast carrying "MEAL_PLAN_ID"
 * can switch the container later through the same loadView and push path. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.mealplans.details.MealPlanDetailFragment;
import com.tellalio.android.argus.mealplans.fragment.MealPlansCompositeFragment;
import com.tellalio.android.argus.settings.SettingsHelper;

public class MealPlansActivity extends BaseCommonActivity implements UserProfileRetriever.UserRetrieveListener {

    /**
     * Id last shown; an empty string means no plan is selected, which loadView treats as a request
     * for the listing.
     */
    private String mealId = "";
    private UserProfileRetriever mUserProfileRetriever;
    private SettingsHelper mSettingsHelper;

    public static void start(Context context) {
        Intent starter = new Intent(context, MealPlansActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity_workout_plan layout must contain activity_with_fragment_container, the id
        // that push replaces into.
        setContentView(R.layout.activity_workout_plan);

        mUserProfileRetriever = new UserProfileRetriever();
        mUserProfileRetriever.setRetrieveListener(this);
        mUserProfileRetriever.retrieveFromProfileRepository();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("SELECTED_MEAL_EVENT"));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing after super discards everything super saved, including fragment state, so a
        // recreated activity restores no fragments and relies on the profile retrieval in onCreate
        // to choose one again.
        outState.clear();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The broadcast's id replaces the stored one; an empty string makes loadView show
                // the listing.
                mealId = intent.getStringExtra("MEAL_PLAN_ID");
                loadView(mealId);
            }
        }
    };

    @Override
    public void onRetrieved(UserProfile profile) {
        mSettingsHelper = new SettingsHelper(profile, this);
        // Null and empty both count as no selected plan; for example, a selected plan of "" takes
        // the else branch and pushes the listing.
        if (profile.getSelectedMealPlan() != null && profile.getSelectedMealPlan().length() > 0) {
            mealId = profile.getSelectedMealPlan();
            loadView(mealId);
        } else {
            push(MealPlansCompositeFragment.newInstance());
        }
    }


    private void loadView(String mealId) {
        // The profile callback and the broadcast can arrive after the activity has started
        // finishing; no transaction is started then.
        if (!isFinishing()) {
            if (mealId.length() > 0) {
                push(MealPlanDetailFragment.newInstance(mealId, true));
            } else {
                push(MealPlansCompositeFragment.newInstance());
            }
        }
    }

    private void push(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_with_fragment_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commitAllowingStateLoss lets the replace go through even after state has been saved,
        // where commit() would throw; such a change may be lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Posting delays the check until after the current message, when the fragment may have
        // created its view; only fragments that have a view by then get the visible hint.
        new Handler().post(() -> {
            if ((fragment.getView() != null)) {
                fragment.setUserVisibleHint(true);
            }
        });
    }
}
