/*
 * Displays one meal plan recipe passed as a parcelable extra: its picture, meal label, calories
 * and macros, and an expandable list of ingredients and instructions. Callers use one of the
 * startForResult helpers, which pick the recipe from a day plan or take it directly, and start the
 * screen with REQUEST_CODE. onCreate reads the extras back, binds the views with ButterKnife, then
 * fills the header, the nutrition figures and the detail list in that order. A missing recipe
 * closes the screen at once.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.mealplans.model.DayPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.utils.framework.DisposableActivity;
import com.tellalio.android.argus.utils.picasso.PicassoImageLoader;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One recipe of a meal plan: its picture, name, meal, calories and macros per serving, and its
 * ingredients and instructions.
 */
public class MealPlanRecipeDetailActivity extends DisposableActivity {

    /**
     * Passed to startActivityForResult, so the caller's onActivityResult can tell this screen's
     * result apart.
     */
    public static final int REQUEST_CODE = 1009;
    private static final String EXTRA_RECIPE = "MealPlanRecipe";
    private static final String EXTRA_MEAL = "MealLabel";
    /**
     * One key is used for both group and child maps; it must match the "from" arrays given to the
     * adapter in showDetails.
     */
    private static final String KEY_TEXT = "text";

    @BindView(R.id.imageview)
    protected ImageView mImageView;
    @BindView(R.id.recipe_detailed_list)
    protected ExpandableListView mRecipeDetailedList;
    @BindView(R.id.cross)
    protected CenteredCustomFontView crossview;
    @BindView(R.id.lblTotalCalories)
    protected TextView mLblTotalCalories;
    @BindView(R.id.lblTotalCarbs)
    protected TextView mLblTotalCarbs;
    @BindView(R.id.lblTotalFat)
    protected TextView mLblTotalFats;
    @BindView(R.id.lblTotalProtien)
    protected TextView mLblTotalProteins;
    @BindView(R.id.caloriesBottomText)
    protected TextView calLabel;
    @BindView(R.id.carbsBottomText)
    protected TextView carbsLabel;
    @BindView(R.id.proteinBottomText)
    protected TextView proteinLabel;
    @BindView(R.id.fatBottomText)
    protected TextView fatLabel;
    /**
     * mealName, mealTitle and startPlan are optional, so binding does not fail on a layout without
     * them; the code checks each before use. startPlanText is required.
     */
    @Nullable
    @BindView(R.id.mealName)
    protected TextView mealName;
    @Nullable
    @BindView(R.id.mealTitle)
    protected TextView mealTitle;
    @Nullable
    @BindView(R.id.startPlan)
    protected RelativeLayout startPlan;
    @BindView(R.id.startPlanText)
    protected TextView startPlanText;

    /** The day's recipe of the meal ("BREAKFAST", "LUNCH" or "DINNER"). */
    public static void startForResult(Activity activity, DayPlan dayPlan, String mealLabel) {
        MealPlanRecipe recipe;
        // The label is upper-cased with a fixed locale, so "breakfast" matches whatever the device
        // language is. A null label becomes "" and, like any unknown label such as "SNACK", falls
        // through to dinner.
        switch (mealLabel == null ? "" : mealLabel.toUpperCase(Locale.US)) {
            case "BREAKFAST":
                recipe = dayPlan.getBreafast();
                break;
            case "LUNCH":
                recipe = dayPlan.getLunch();
                break;
            default:
                recipe = dayPlan.getDinner();
                break;
        }
        // The chosen meal may be missing from the day plan; the overload below then does nothing.
        startForResult(activity, recipe, mealLabel);
    }

    public static void startForResult(Activity activity, MealPlanRecipe recipe, String mealLabel) {
        // Returns without starting anything when there is no activity or no recipe.
        if (activity == null || recipe == null) {
            return;
        }
        Intent intent = new Intent(activity, MealPlanRecipeDetailActivity.class);
        intent.putExtra(EXTRA_RECIPE, recipe);
        intent.putExtra(EXTRA_MEAL, mealLabel);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_plan_recipe_detail);
        ButterKnife.bind(this);

        MealPlanRecipe recipe = getIntent().getParcelableExtra(EXTRA_RECIPE);
        String meal = getIntent().getStringExtra(EXTRA_MEAL);
        // Finishing without setResult gives the caller RESULT_CANCELED.
        if (recipe == null) {
            finish();
            return;
        }
        crossview.setText(ArgusIconMap.getInstance().get("argus-close2"));
        crossview.setOnClickListener(v -> finish());
        if (startPlan != null) {
            startPlan.setVisibility(View.GONE);
        }
        // The text is set even though the startPlan container is hidden above.
        startPlanText.setText(R.string.action_done);
        if (mealName != null) {
            mealName.setText(recipe.name);
        }
        if (mealTitle != null) {
            mealTitle.setText(meal);
        }
        // With no picture URL the image view keeps whatever the layout gives it.
        if (recipe.pictureUrl != null && !recipe.pictureUrl.isEmpty()) {
            PicassoImageLoader.getInstance().load(recipe.pictureUrl).into(mImageView);
        }
        showNutrition(recipe);
        showDetails(recipe);
    }

    private void showNutrition(MealPlanRecipe recipe) {
        // The number format follows the device locale and keeps at most one decimal: 12.345 shows
        // as "12.3" ("12,3" in German) and 20.0 as "20". Calories are rounded to a whole number,
        // so 349.5 becomes 350.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(1);
        mLblTotalCalories.setText(String.valueOf(Math.round(recipe.calories)));
        mLblTotalCarbs.setText(nf.format(recipe.carbs) + "g");
        mLblTotalFats.setText(nf.format(recipe.fat) + "g");
        mLblTotalProteins.setText(nf.format(recipe.protein) + "g");
        calLabel.setText(R.string.calories);
        carbsLabel.setText(R.string.carbs);
        proteinLabel.setText(R.string.protein);
        fatLabel.setText(R.string.fat);
    }

    private void showDetails(MealPlanRecipe recipe) {
        // groups and children are parallel lists: children.get(i) holds the rows of groups.get(i).
        // addGroup always appends to both, which keeps them aligned.
        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        addGroup(groups, children, getString(R.string.ingredients), recipe.ingredients);
        addGroup(groups, children, getString(R.string.instructions), recipe.instructions);
        mRecipeDetailedList.setAdapter(new SimpleExpandableListAdapter(this,
                groups, android.R.layout.simple_expandable_list_item_1, new String[]{KEY_TEXT}, new int[]{android.R.id.text1},
                children, android.R.layout.simple_list_item_1, new String[]{KEY_TEXT}, new int[]{android.R.id.text1}));
        // Every group is opened, so ingredients and instructions show without a tap.
        for (int i = 0; i < groups.size(); i++) {
            mRecipeDetailedList.expandGroup(i);
        }
    }

    private static void addGroup(List<Map<String, String>> groups, List<List<Map<String, String>>> children,
                                 String title, List<String> lines) {
        Map<String, String> group = new HashMap<>();
        group.put(KEY_TEXT, title);
        groups.add(group);
        List<Map<String, String>> rows = new ArrayList<>();
        // A null list still adds the heading, with no rows under it.
        if (lines != null) {
            for (String line : lines) {
                Map<String, String> row = new HashMap<>();
                row.put(KEY_TEXT, line);
                rows.add(row);
            }
        }
        children.add(rows);
    }
}
