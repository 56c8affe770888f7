/*
 * Hosts a SearchQuickFragment that holds the typed values, and the activity's own save button asks
 * that fragment to build the entry. On recreation the fragment restored by the fragment manager is
 * reused instead of being pushed again. A built entry gets the meal from "food_type" when it has
 * none, is serialized to JSON and returned.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.fragment.SearchQuickFragment;
import com.tellalio.android.argus.utils.Log;

/**
 * Edits a quick-add entry (calories and macros typed in). Started with the entry's JSON under
 * "data" (or none for a new one); returns the entry's JSON under "data".
 */
public class QuickAddActivity extends BaseFragmentActivity {
    private static final String LOG_TAG = QuickAddActivity.class.getSimpleName();

    /**
     * Either found among the restored fragments or created and pushed in onCreate; save uses it,
     * so it must be set before the button can fire.
     */
    private SearchQuickFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_add);
        if (savedInstanceState != null) {
            // If several restored fragments are SearchQuickFragment, the last one found is kept.
            for (Object f : getSupportFragmentManager().getFragments()) {
                if (f instanceof SearchQuickFragment) {
                    fragment = (SearchQuickFragment) f;
                }
            }
        }
        if (fragment == null) {
            String json = getIntent().getStringExtra("data");
            // With a "data" extra the fragment starts from that JSON; otherwise it starts empty.
            fragment = json != null ? SearchQuickFragment.newInstance(json) : SearchQuickFragment.newInstance();
            push(fragment);
        }
        Button save = findViewById(R.id.quick_add_save);
        save.setOnClickListener(v -> save());
    }

    private void save() {
        FoodSearchData food = fragment.buildQuickFood();
        // A null from buildQuickFood leaves the screen open with no result set.
        if (food == null) {
            return;
        }
        String meal = getIntent().getStringExtra("food_type");
        // A meal already on the entry is kept; "food_type" only fills an empty one.
        if (meal != null && food.getMeal() == null) {
            food.setMeal(meal);
        }
        try {
            Intent result = new Intent();
            // Uses a default ObjectMapper.
            result.putExtra("data", new ObjectMapper().writeValueAsString(food));
            setResult(RESULT_OK, result);
            finish();
        } catch (JsonProcessingException e) {
            // The activity stays open and no result is set.
            Log.e(LOG_TAG, "Could not write the quick entry", e);
        }
    }
}
