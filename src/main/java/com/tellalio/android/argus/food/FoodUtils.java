/*
 * Helpers for food entries. One opens the matching editing screen by serializing the entry to JSON
 * with Jackson and starting an activity for result. The other builds a new FoodSearchData that
 * carries the same property values.
 */
package com.tellalio.android.argus.food;

import android.app.Activity;
import android.content.Intent;

import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.authentication.SignInHandler;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.QuickAddActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class FoodUtils {
    /**
     * Does nothing when the serving size is null, and treats a null type as "food". Both screens
     * start with request code 123, so a result handler cannot tell them apart by that code alone.
     */
    public static void editFoodItem(FoodSearchData foodItem, Activity activity) {
        if (foodItem.getServingSize() != null) {
            String type = foodItem.getType() == null ? "food" : foodItem.getType();
            // Only a type equal to "quick", ignoring case, goes to QuickAddActivity; anything
            // else, including the null default, goes to EditEntryActivity.
            if (type.equalsIgnoreCase("quick")) {
                Intent intent = new Intent(activity, QuickAddActivity.class);
                ObjectMapper mapper = new ObjectMapper();

                try {
                    intent.putExtra("data", mapper.writeValueAsString(foodItem));
                    activity.startActivityForResult(intent, 123);
                } catch (JsonProcessingException e) {
                    Log.e(SignInHandler.LOG_TAG, "JsonProcessingException while listview click", e);
                }

            } else {
                Intent intent = new Intent(activity, EditEntryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                ObjectMapper objectMapper = new ObjectMapper();

                try {
                    // Falls back to the parent id when the entry has no id of its own.
                    intent.putExtra("id", foodItem.getId() == null ? foodItem.getParentId() : foodItem.getId());
                    intent.putExtra("type", foodItem.getType() == null ? "food" : foodItem.getType());
                    intent.putExtra("state", CaloriesManager.SAVE);
                    // Serialized last, so a failure here leaves the earlier extras on an intent
                    // that is never launched.
                    intent.putExtra("data", objectMapper.writeValueAsString(foodItem));
                    activity.startActivityForResult(intent, 123);
                } catch (JsonProcessingException e) {
                    Log.e(SignInHandler.LOG_TAG, "JsonProcessingException while listview click", e);
                }
            }
        }
    }

    /**
     * Moves thirteen properties through their getters and setters into a fresh object. Each value
     * is set as its getter returns it, so this method makes no copies of objects such as the
     * serving sizes or the nutrition.
     */
    public static FoodSearchData deepCopy(FoodSearchData food) {
        FoodSearchData copy = new FoodSearchData();
        copy.setServingSize(food.getServingSize());
        copy.setServingSizes(food.getServingSizes());
        copy.setId(food.getId());
        copy.setParentId(food.getParentId());
        copy.setRemoteId(food.getRemoteId());
        copy.setName(food.getName());
        copy.setBrand(food.getBrand());
        copy.setBarCode(food.getBarCode());
        copy.setNutrition(food.getNutrition());
        copy.setMeal(food.getMeal());
        copy.setNutritionParsed(food.getNutritionParsed());
        copy.setType(food.getType());
        copy.setValidated(food.getValidated());
        return copy;
    }
}
