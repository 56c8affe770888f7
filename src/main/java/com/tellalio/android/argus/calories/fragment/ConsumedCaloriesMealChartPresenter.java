package com.tellalio.android.argus.calories.fragment;

import android.widget.TextView;

import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.view.CircleProgressSegmentedWithLegend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills the diary's calorie circle: the day's consumed calories as a whole number, and one segment
 * per meal (in meal order) sized by its share of the budget; together they stop at the full circle.
 */
public class ConsumedCaloriesMealChartPresenter {

    public void present(CircleProgressSegmentedWithLegend circle, TextView txtConsumed, Integer budget,
                        Map<String, CaloriesCheckInDataModel> groupedMeal) {
        List<CircleProgressSegment> segments = buildSegments(budget, groupedMeal);
        int consumed = 0;
        for (CircleProgressSegment segment : segments) {
            consumed += segment.calories;
        }
        if (txtConsumed != null) {
            txtConsumed.setText(String.valueOf(consumed));
        }
        if (circle != null) {
            circle.setSegments(segments);
        }
    }

    /** Segments of the meals with calories; a meal's angle is its percent of the budget. */
    List<CircleProgressSegment> buildSegments(Integer budget, Map<String, CaloriesCheckInDataModel> groupedMeal) {
        List<CircleProgressSegment> segments = new ArrayList<>();
        if (groupedMeal == null) {
            return segments;
        }
        int total = 0;
        for (String meal : CaloriesManager.MEAL_ORDER) {
            CaloriesCheckInDataModel model = groupedMeal.get(meal);
            if (model != null && model.getTotalCal() != null) {
                total += Math.max(0, model.getTotalCal());
            }
        }
        // Without a budget the day's total stands for the whole circle.
        int whole = budget != null && budget > 0 ? budget : total;
        int usedPercent = 0;
        for (String meal : CaloriesManager.MEAL_ORDER) {
            CaloriesCheckInDataModel model = groupedMeal.get(meal);
            if (model == null || model.getTotalCal() == null || model.getTotalCal() <= 0) {
                continue;
            }
            int calories = model.getTotalCal();
            int percent = whole > 0 ? Math.round(calories * 100f / whole) : 0;
            percent = Math.max(0, Math.min(percent, 100 - usedPercent));
            usedPercent += percent;
            segments.add(new CircleProgressSegment(calories, percent, meal));
        }
        return segments;
    }
}
