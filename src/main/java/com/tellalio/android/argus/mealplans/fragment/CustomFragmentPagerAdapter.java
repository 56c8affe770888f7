package com.tellalio.android.argus.mealplans.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tellalio.android.argus.mealplans.model.DayPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Pages of meal cards: either the meals of one day (page 0 breakfast, 1 lunch, 2 dinner) or a row
 * of recipes of one meal type, each a {@link HorizontalImageFragment}.
 */
public class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final int count;
    private final DayPlan dayPlan;
    private final String mealType;
    private final List<MealPlanRecipe> recipes;
    private final AddRemoveFavouriteItem favouriteListener;

    /** The meals of one day. */
    public CustomFragmentPagerAdapter(FragmentManager fm, DayPlan dayPlan, int count) {
        super(fm);
        this.dayPlan = dayPlan;
        this.count = count;
        this.mealType = null;
        this.recipes = null;
        this.favouriteListener = null;
    }

    /** Recipes of one meal type, starred or unstarred through the listener. */
    public CustomFragmentPagerAdapter(FragmentManager fm, String mealType, Collection<MealPlanRecipe> recipes, int count,
                                      AddRemoveFavouriteItem favouriteListener) {
        super(fm);
        this.dayPlan = null;
        this.mealType = mealType;
        this.recipes = new ArrayList<>(recipes);
        this.count = Math.min(count, this.recipes.size());
        this.favouriteListener = favouriteListener;
    }

    @Override
    public Fragment getItem(int position) {
        if (recipes != null) {
            return HorizontalImageFragment.newInstance(mealType, recipes.get(position), favouriteListener);
        }
        return HorizontalImageFragment.newInstance(position, dayPlan);
    }

    @Override
    public int getCount() {
        return count;
    }
}
