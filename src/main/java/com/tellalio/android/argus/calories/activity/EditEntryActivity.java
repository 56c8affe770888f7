/*
 * Gets the food either by parsing the JSON extra or, failing that, by requesting it by id from the
 * server, and then showFood fills the name, serving spinner and servings field from it. From then
 * on, each edit of the servings text and each spinner selection calls showNutrition, which
 * recomputes the totals from the stored food, so the order of those calls never matters. The save
 * button writes the chosen serving and count back into that same food object before it is
 * serialized into the result.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesFoodDetailRequest;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the amount of a food entry: its serving size and number of servings, with the calories
 * and macros of that amount. Started with the food's JSON under "data", or only its "id" (the food
 * is then loaded from the server). Returns the food's JSON under "data" together with "unit",
 * "servingWeight" and "numberOfServings".
 */
public class EditEntryActivity extends DisposableActivity {
    private static final String LOG_TAG = EditEntryActivity.class.getSimpleName();

    /**
     * Unknown properties are ignored, so JSON carrying fields that FoodSearchData does not declare
     * still reads instead of throwing.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Stays null until showFood runs; showNutrition and save return early while it is null.
     */
    private FoodSearchData food;
    /**
     * Kept in the same order as the spinner labels, so a spinner position indexes straight into
     * this list.
     */
    private List<ServingSizeData> servingSizes = new ArrayList<>();

    private TextView nameView;
    private Spinner servingSpinner;
    private EditText servingsView;
    private TextView caloriesView;
    private TextView carbsView;
    private TextView fatView;
    private TextView proteinView;
    private ProgressBar progress;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_entry);
        nameView = findViewById(R.id.edit_entry_name);
        servingSpinner = findViewById(R.id.edit_entry_serving_spinner);
        servingsView = findViewById(R.id.edit_entry_servings);
        caloriesView = findViewById(R.id.edit_entry_calories);
        carbsView = findViewById(R.id.edit_entry_carbs);
        fatView = findViewById(R.id.edit_entry_fat);
        proteinView = findViewById(R.id.edit_entry_protein);
        progress = findViewById(R.id.edit_entry_progress);
        saveButton = findViewById(R.id.edit_entry_save);
        saveButton.setOnClickListener(v -> save());
        servingsView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showNutrition();
            }
        });

        // The "data" path returns early. A parse failure falls through to the "id" path, and with
        // no id the activity finishes without setting a result, which Android reports as
        // RESULT_CANCELED.
        String json = getIntent().getStringExtra("data");
        if (json != null) {
            try {
                showFood(mapper.readValue(json, FoodSearchData.class));
                return;
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not read the food", e);
            }
        }
        String id = getIntent().getStringExtra("id");
        if (id != null) {
            loadFood(id);
        } else {
            finish();
        }
    }

    private void loadFood(String id) {
        progress.setVisibility(View.VISIBLE);
        // Save stays disabled while the request runs and is enabled again only on success. On
        // failure the activity finishes with RESULT_CANCELED instead.
        saveButton.setEnabled(false);
        API.getInstance().asyncCallRequest(new CaloriesFoodDetailRequest("v2/food/" + id, "GET", null),
                new API.OnAPIAsyncResponse<FoodSearchData>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<FoodSearchData> request, FoodSearchData response) {
                        // Views are touched only while ContextUtils reports the activity as not
                        // finishing, since the response can arrive after the user has left.
                        if (ContextUtils.isNotFinishing(EditEntryActivity.this)) {
                            progress.setVisibility(View.GONE);
                            saveButton.setEnabled(true);
                            showFood(response);
                        }
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<FoodSearchData> request, APIException exception) {
                        Log.e(LOG_TAG, "Could not load food " + id, exception);
                        if (ContextUtils.isNotFinishing(EditEntryActivity.this)) {
                            progress.setVisibility(View.GONE);
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }
                });
    }

    private void showFood(FoodSearchData food) {
        this.food = food;
        // The "food_type" extra fills the meal only when the food has none, so a meal already
        // stored on the food wins.
        if (food.getMeal() == null && getIntent().getStringExtra("food_type") != null) {
            food.setMeal(getIntent().getStringExtra("food_type"));
        }
        nameView.setText(food.getName());
        // Built from the food's list first, then its single serving size, then a default unit and
        // weight from CaloriesManager. The list therefore always has at least one entry, which
        // save relies on when it indexes size() - 1.
        servingSizes = new ArrayList<>();
        if (food.getServingSizes() != null) {
            servingSizes.addAll(food.getServingSizes());
        }
        if (servingSizes.isEmpty() && food.getServingSize() != null) {
            servingSizes.add(food.getServingSize());
        }
        if (servingSizes.isEmpty()) {
            servingSizes.add(new ServingSizeData(CaloriesManager.CALORIES_UNIT, CaloriesManager.SERVING_WEIGHT.toString(), null));
        }
        List<String> labels = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < servingSizes.size(); i++) {
            ServingSizeData size = servingSizes.get(i);
            labels.add(size.getUnit());
            // Preselects the entry whose unit equals the food's current serving unit. With
            // duplicate units the last match wins, and with no match the first entry stays
            // selected.
            if (food.getServingSize() != null && size.getUnit() != null && size.getUnit().equals(food.getServingSize().getUnit())) {
                selected = i;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        servingSpinner.setAdapter(adapter);
        servingSpinner.setSelection(selected);
        // Selection changes only recompute the displayed totals; the chosen size is read from the
        // spinner again in save.
        servingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showNutrition();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Double servings = food.getNumberOfServings();
        // A food with no stored count starts at one serving. format gives "1" for 1.0, and
        // servings() parses that text back.
        servingsView.setText(format(servings == null ? 1.0 : servings));
        showNutrition();
    }

    private double servings() {
        try {
            // Replacing ',' with '.' lets locale-formatted input parse, so "1,5" becomes 1.5.
            // Negative or unparseable text yields 0, so the totals show 0 and save refuses it.
            double value = Double.parseDouble(servingsView.getText().toString().trim().replace(',', '.'));
            return value > 0 ? value : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The nutrition of the chosen amount: the food's values per serving times the servings. */
    private void showNutrition() {
        if (food == null) {
            return;
        }
        double servings = servings();
        Map<String, Double> nutrition = food.getNutrition() != null ? food.getNutrition() : new HashMap<>();
        // Calories are rounded to a whole number. For example, 120 per serving times 1.5 servings
        // shows 180.
        caloriesView.setText(String.valueOf(Math.round(value(nutrition, CaloriesManager.CALORIES) * servings)));
        // Macros keep at most two decimals: 10.333 g times 3 servings is 30.999, which formats as
        // "31g".
        carbsView.setText(format(value(nutrition, CaloriesManager.TOTAL_CARBS) * servings) + "g");
        fatView.setText(format(value(nutrition, CaloriesManager.TOTAL_FAT) * servings) + "g");
        proteinView.setText(format(value(nutrition, CaloriesManager.PROTEIN) * servings) + "g");
    }

    private static double value(Map<String, Double> nutrition, String key) {
        Double value = nutrition.get(key);
        // A missing nutrient counts as 0 rather than failing.
        return value == null ? 0 : value;
    }

    private static String format(double value) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        // Grouping is off so a value like 1234.5 is written without a thousands separator, which
        // servings() could not parse back.
        nf.setGroupingUsed(false);
        return nf.format(value);
    }

    private void save() {
        if (food == null) {
            return;
        }
        double servings = servings();
        // Also catches empty or unparseable text, since servings() maps those to 0; the error is
        // shown and the activity stays open.
        if (servings <= 0) {
            servingsView.setError(getString(R.string.enter_number_of_servings));
            return;
        }
        // getSelectedItemPosition returns -1 when nothing is selected, clamped here to 0. The min
        // below clamps a position past the end to the last index.
        int position = Math.max(0, servingSpinner.getSelectedItemPosition());
        ServingSizeData size = servingSizes.get(Math.min(position, servingSizes.size() - 1));
        food.setServingSize(size);
        food.setNumberOfServings(servings);
        // A food that came with no serving list gets the chosen size as its only entry.
        if (food.getServingSizes() == null || food.getServingSizes().isEmpty()) {
            food.setServingSizes(Collections.singletonList(size));
        }
        if (food.getType() == null) {
            // The "type" extra is used when given; otherwise the type defaults to "food".
            food.setType(getIntent().getStringExtra("type") != null ? getIntent().getStringExtra("type") : "food");
        }
        try {
            Intent result = new Intent();
            result.putExtra("data", mapper.writeValueAsString(food));
            result.putExtra("unit", size.getUnit());
            result.putExtra("servingWeight", size.getServingWeight());
            // Sent as text via String.valueOf, for example "1.5", not in the locale format shown
            // in the field.
            result.putExtra("numberOfServings", String.valueOf(servings));
            if (getIntent().getStringExtra("food_type") != null) {
                result.putExtra("Selected_Meal_Type", getIntent().getStringExtra("food_type"));
            }
            setResult(RESULT_OK, result);
            finish();
        } catch (JsonProcessingException e) {
            // No result is set and the activity stays open, so the user can press save again.
            Log.e(LOG_TAG, "Could not write the food", e);
        }
    }
}
