package com.tellalio.android.argus.calories.common;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;

import java.text.NumberFormat;
import java.util.Map;

/**
 * Texts of a food row: the serving line ("2 x cup") and the calories of the eaten amount.
 */
public class FoodUnitFormatter {

    private FoodUnitFormatter() {
    }

    /** Writes "servings x unit" (servings left out when 1 or unknown) into the view. */
    public static void formatFoodUnit(FoodSearchData food, TextView textView) {
        ServingSizeData servingSize = food.getServingSize();
        String unit = servingSize != null && servingSize.getUnit() != null ? servingSize.getUnit() : "";
        Double servings = food.getNumberOfServings();
        if (servings == null || servings == 1.0) {
            textView.setText(unit);
        } else {
            textView.setText(format(servings) + " x " + unit);
        }
    }

    /**
     * Shows the calories of the eaten amount ("250 cal"), or hides the view when the food has no
     * calories value.
     */
    public static void formatCaloriesAndVisibility(FoodSearchData food, TextView textView) {
        Map<String, ? extends Number> nutrition = food.getNutrition();
        Number calories = nutrition == null ? null : nutrition.get(CaloriesManager.CALORIES);
        if (calories == null) {
            textView.setVisibility(View.GONE);
            return;
        }
        Double servings = food.getNumberOfServings();
        double total = calories.doubleValue() * (servings == null ? 1.0 : servings);
        textView.setVisibility(View.VISIBLE);
        textView.setText(Math.round(total) + " cal");
    }

    private static String format(double value) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(value);
    }
}
