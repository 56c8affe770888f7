/*
 * Quick-add editor for a diary entry typed by hand: a calories value that must be set, optional
 * carbs, protein and fat in grams, and an optional name. onCreateView binds the fields and, when
 * the fragment was made with a food's JSON, reads that food and fills the fields from it.
 * buildQuickFood later reads the fields back into that same food object, or a new one, shaped as a
 * single serving of the calories unit. onDestroyView releases the bindings, so the field
 * references are usable only between those two calls.
 */
package com.tellalio.android.argus.calories.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Quick add: calories (required) and optional carbs, protein and fat typed in directly, with an
 * optional name. {@link #buildQuickFood()} turns them into a one-serving "quick" food.
 */
public class SearchQuickFragment extends Fragment {
    private static final String LOG_TAG = SearchQuickFragment.class.getSimpleName();
    /**
     * Bundle key for the JSON of the entry being edited; only the one-argument newInstance sets
     * it.
     */
    private static final String ARG_DATA = "data";

    @BindView(R.id.cell_name)
    protected EditText mName;
    @BindView(R.id.cell_calories)
    protected EditText mCalories;
    @BindView(R.id.cell_carbohydrates)
    protected EditText mCarb;
    @BindView(R.id.cell_protein)
    protected EditText mProteins;
    @BindView(R.id.cell_fat)
    protected EditText mFat;
    @BindView(R.id.cell_carb)
    protected CenteredCustomFontView mCarbohydrates;
    @BindView(R.id.cell_prot)
    protected CenteredCustomFontView mProteinValue;
    @BindView(R.id.fat)
    protected CenteredCustomFontView mFatValue;

    private Unbinder unbinder;
    /**
     * The food read from the arguments. buildQuickFood changes this object in place, so an edited
     * entry keeps its id and any properties the fields do not touch. It is null for a new entry or
     * when readValue threw.
     */
    private FoodSearchData editedFood;

    public static SearchQuickFragment newInstance() {
        return new SearchQuickFragment();
    }

    /** Edits an existing quick entry (its JSON). */
    public static SearchQuickFragment newInstance(String foodJson) {
        SearchQuickFragment fragment = new SearchQuickFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DATA, foodJson);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_quick, container, false);
        unbinder = ButterKnife.bind(this, view);
        // All three macro fields are entered in grams, so their unit labels are fixed.
        mCarbohydrates.setText("g");
        mProteinValue.setText("g");
        mFatValue.setText("g");
        String json = getArguments() != null ? getArguments().getString(ARG_DATA) : null;
        if (json != null) {
            try {
                // Unknown JSON properties are ignored, so a stored entry with extra fields still
                // loads. If reading throws, the error is only logged and the form stays empty.
                editedFood = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                        .readValue(json, FoodSearchData.class);
                fill(editedFood);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not read the quick entry", e);
            }
        }
        return view;
    }

    private void fill(FoodSearchData food) {
        mName.setText(food.getName());
        Map<String, Double> nutrition = food.getNutrition();
        // Without a nutrition map only the name is filled; a single missing value leaves its field
        // empty through setNumber.
        if (nutrition == null) {
            return;
        }
        setNumber(mCalories, nutrition.get(CaloriesManager.CALORIES));
        setNumber(mCarb, nutrition.get(CaloriesManager.TOTAL_CARBS));
        setNumber(mProteins, nutrition.get(CaloriesManager.PROTEIN));
        setNumber(mFat, nutrition.get(CaloriesManager.TOTAL_FAT));
    }

    private static void setNumber(EditText field, Double value) {
        if (value != null) {
            // Whole numbers drop the ".0" that String.valueOf adds: 250.0 shows as "250", while
            // 12.5 stays "12.5".
            field.setText(value == Math.rint(value) ? String.valueOf(value.longValue()) : String.valueOf(value));
        }
    }

    /** The typed entry as a quick food, or null (with an error on the field) without calories. */
    public FoodSearchData buildQuickFood() {
        // Calories are required. parse also returns null for text that is not a number or is
        // negative, so "-5" or "abc" end here with the error too.
        Double calories = parse(mCalories);
        if (calories == null) {
            mCalories.setError(getString(R.string.add_calories));
            return null;
        }
        Map<String, Double> nutrition = new HashMap<>();
        nutrition.put(CaloriesManager.CALORIES, calories);
        putIfSet(nutrition, CaloriesManager.TOTAL_CARBS, parse(mCarb));
        putIfSet(nutrition, CaloriesManager.PROTEIN, parse(mProteins));
        putIfSet(nutrition, CaloriesManager.TOTAL_FAT, parse(mFat));

        FoodSearchData food = editedFood != null ? editedFood : new FoodSearchData();
        // An id is generated only when the food has none, which keeps an edited entry's id stable.
        if (food.getId() == null) {
            food.setId(APIObjectUtils.generateNewRemoteId());
        }
        String name = mName.getText().toString().trim();
        // A blank or whitespace-only name falls back to the quick_add string.
        food.setName(TextUtils.isEmpty(name) ? getString(R.string.quick_add) : name);
        food.setType("quick");
        food.setNutrition(nutrition);
        // The entry is always one serving of the calories unit, so the typed calories are its
        // whole amount.
        food.setNumberOfServings(1.0);
        food.setTotalServings(1.0);
        ServingSizeData serving = new ServingSizeData();
        serving.setUnit(CaloriesManager.CALORIES_UNIT);
        serving.setServingWeight(CaloriesManager.SERVING_WEIGHT.toString());
        food.setServingSize(serving);
        food.setServingSizes(Collections.singletonList(serving));
        return food;
    }

    private static void putIfSet(Map<String, Double> map, String key, Double value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static Double parse(EditText field) {
        // A decimal comma is accepted: "12,5" becomes "12.5" and parses to 12.5.
        String text = field.getText().toString().trim().replace(',', '.');
        if (text.isEmpty()) {
            return null;
        }
        try {
            double value = Double.parseDouble(text);
            return value < 0 ? null : value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This is guarded because unbinder is set only once onCreateView has bound the views.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
