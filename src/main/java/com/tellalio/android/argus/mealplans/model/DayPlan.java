/*
 * Holds one day's three recipes and carries them through a Parcel, writing and reading them in the
 * fixed order breakfast, lunch, dinner.
 */
package com.tellalio.android.argus.mealplans.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One day of a meal plan: its breakfast, lunch and dinner recipes.
 */
public class DayPlan implements Parcelable {

    private MealPlanRecipe breafast;
    private MealPlanRecipe lunch;
    private MealPlanRecipe dinner;

    public DayPlan(MealPlanRecipe breafast, MealPlanRecipe lunch, MealPlanRecipe dinner) {
        this.breafast = breafast;
        this.lunch = lunch;
        this.dinner = dinner;
    }

    /**
     * Reads the recipes in the same order writeToParcel writes them; changing only one of the two
     * orders swaps the meals on the way back. The MealPlanRecipe class loader lets the parcel
     * rebuild that type.
     */
    protected DayPlan(Parcel in) {
        breafast = in.readParcelable(MealPlanRecipe.class.getClassLoader());
        lunch = in.readParcelable(MealPlanRecipe.class.getClassLoader());
        dinner = in.readParcelable(MealPlanRecipe.class.getClassLoader());
    }

    public MealPlanRecipe getBreafast() {
        return breafast;
    }

    public MealPlanRecipe getLunch() {
        return lunch;
    }

    public MealPlanRecipe getDinner() {
        return dinner;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes the caller's flags on to each nested recipe.
        dest.writeParcelable(breafast, flags);
        dest.writeParcelable(lunch, flags);
        dest.writeParcelable(dinner, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DayPlan> CREATOR = new Creator<DayPlan>() {
        @Override
        public DayPlan createFromParcel(Parcel in) {
            return new DayPlan(in);
        }

        @Override
        public DayPlan[] newArray(int size) {
            return new DayPlan[size];
        }
    };
}
