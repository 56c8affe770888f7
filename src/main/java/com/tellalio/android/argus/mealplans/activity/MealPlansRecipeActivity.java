/*
 * Shows the recipes screen by placing a RecipesFragment into the activity's fragment container in
 * onCreate. It uses the same replace-and-commit push and posted visible-hint step as
 * MealPlansActivity.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.mealplans.fragment.RecipesFragment;

public class MealPlansRecipeActivity extends BaseCommonActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, MealPlansRecipeActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_meal_plans_recipe);

        // Runs on every creation, including recreation, so a new RecipesFragment replaces whatever
        // the container held.
        push(RecipesFragment.newInstance());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // From Android N on, super is skipped, so neither the activity nor its fragments save
        // state; below N the default saving happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            super.onSaveInstanceState(outState);
        }
    }

    private void push(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_with_fragment_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Posted so the view check runs after attach finishes; a fragment with no view by then
        // never gets the hint from here.
        new Handler().post(() -> {
            if ((fragment.getView() != null)) {
                fragment.setUserVisibleHint(true);
            }
        });
    }
}
