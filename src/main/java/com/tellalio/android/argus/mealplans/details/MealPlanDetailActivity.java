/*
 * Hosts MealPlanDetailFragment for the plan id given in the intent; the screen is started with
 * REQUEST_CODE. The fragment is added only on first creation, because after recreation the
 * fragment manager restores it. Results of activities started from here are passed on to that
 * fragment.
 */
package com.tellalio.android.argus.mealplans.details;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

/**
 * Shows one meal plan ({@link MealPlanDetailFragment}); started for a result, it closes when the
 * user starts the plan.
 */
public class MealPlanDetailActivity extends DisposableActivity {

    public static final String PLAN_ID = "MEAL_PLAN_ID";
    public static final int REQUEST_CODE = 1008;

    public static void startForResult(Activity activity, String planId) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MealPlanDetailActivity.class);
        intent.putExtra(PLAN_ID, planId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout_plan);
        String planId = getIntent().getStringExtra(PLAN_ID);
        // Without a plan id there is nothing to load, so the screen closes.
        if (planId == null) {
            finish();
            return;
        }
        // Skipping this after recreation avoids stacking a second fragment on the restored one.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss does not throw if the state was already saved, but the
            // transaction may then be lost.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.activity_with_fragment_container, MealPlanDetailFragment.newInstance(planId))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The premium screen answers here; the plan fragment reloads on its result.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_with_fragment_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
