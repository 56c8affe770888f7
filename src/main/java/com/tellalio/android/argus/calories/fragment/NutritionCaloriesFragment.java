/*
 * Lets the user type nutrition values for a food, sends the food to the server, then opens the
 * edit-entry screen for it. save reads the list of nutrient keys from the parent. It collects the
 * value from each EditText tagged with a key, requires calories, converts each value, and stores
 * the map on the food. It then POSTs the food and shows a progress bar until the reply arrives.
 * When the edit screen returns OK, onActivityResult passes the food JSON and serving options back
 * to the host activity and finishes it.
 */
package com.tellalio.android.argus.calories.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesInfoData;
import com.tellalio.android.argus.api.model.CaloriesNutritionData;
import com.tellalio.android.argus.api.model.CaloriesNutritionModel;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesFoodDetailRequest;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NutritionCaloriesFragment extends BaseFragment implements OnSaveListener {
    private View view;
    private DialogUtils dialogUtils;

    /**
     * Food being built; newInstance or setFoodData must set it before save runs.
     */
    FoodSearchData mapFood;
    CaloriesNutritionModel caloriesNutrition;

    // Serving options returned by the edit entry screen
    String numberOfServings, servingWeight, servingUnit;
    List<CaloriesNutritionData> nutritionData;

    /**
     * Request code for the edit-entry screen, matched in onActivityResult.
     */
    static final int RESULT_CODE = 1009;

    public void setFoodData(FoodSearchData mapFood) {
        this.mapFood = mapFood;
    }

    public static NutritionCaloriesFragment newInstance(FoodSearchData model) {
        NutritionCaloriesFragment fragment = new NutritionCaloriesFragment();
        fragment.setFoodData(model);
        return fragment;
    }

    private static final String LOG_TAG = NutritionCaloriesFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_edit_nutrition, null);
        dialogUtils = new DialogUtils(getActivity());
        return view;
    }

    @Override
    public void save(final TextView btnSave, final ProgressBar progressBar) {

        // Nutrient keys and their info records are read from the parent each time save runs.
        caloriesNutrition = CaloriesManager.readNutritionData(getParent());
        nutritionData = caloriesNutrition.getNutritions();
        Map<String, CaloriesInfoData> map = caloriesNutrition.getInfo();
        HashMap<String, Double> mAddVal = new HashMap<>();


        // Collect the entered values from the EditTexts tagged with the nutrition keys
        for (int i = 0; i < nutritionData.size(); i++)
        {
            // Keys with no tagged field in this layout are skipped.
            if(view.findViewWithTag(nutritionData.get(i).getKey())!=null) {
                EditText edtValue = (EditText) view.findViewWithTag(nutritionData.get(i).getKey());
                // An empty calories field stops the save with an alert before any request is sent.
                if (nutritionData.get(i).getKey().equalsIgnoreCase(CaloriesManager.CALORIES)  && edtValue.getText().length()<1){
                    dialogUtils.showAlertDialog(getString(R.string.add_calories),getParent());
                    return;
                }
                if (edtValue.getText().length()>0) {
                    // Empty optional fields are left out of the map. Text that is not a number,
                    // such as ".", shows an alert and returns before any request is sent.
                    Double enteredValue;
                    try {
                        enteredValue = Double.valueOf(edtValue.getText().toString());
                    } catch (NumberFormatException e) {
                        edtValue.requestFocus();
                        dialogUtils.showAlertDialog(getString(R.string.error), getParent());
                        return;
                    }
                    // The entered number is converted together with the info record stored under
                    // the same key.
                    Double caloriesData = CaloriesManager.getCaloriesInfoData(enteredValue,
                            map.get(nutritionData.get(i).getKey()));
                    mAddVal.put(nutritionData.get(i).getKey(), caloriesData);
                }
            }
        }

        // Replaces the food's nutrition with only the fields that had text.
        mapFood.setNutrition(mAddVal);

        // The save button stays hidden until one of the two callbacks restores it.
        progressBar.setVisibility(View.VISIBLE);
        btnSave.setVisibility(View.GONE);
        API.getInstance().asyncCallRequest(new CaloriesFoodDetailRequest("v2/food/", "POST", mapFood),
                new API.OnAPIAsyncResponse<FoodSearchData>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<FoodSearchData> request, FoodSearchData data) {

                        // If the activity is finishing, nothing happens and the progress bar stays
                        // visible.
                        if (ContextUtils.isNotFinishing(getActivity())) {
                            Intent intent = new Intent(getParent(), EditEntryActivity.class);
                            intent.putExtra("type", "food");
                            // The edit screen gets the id the server assigned in its response, not
                            // the local food's.
                            intent.putExtra("id", data.getId());
                            startActivityForResult(intent, RESULT_CODE);
                            progressBar.setVisibility(View.GONE);
                            btnSave.setVisibility(View.VISIBLE);
                            new CleverTapEventsLogger().logEvent("Calories - Meal Created");
                        }
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<FoodSearchData> request, APIException exception) {

                        if (ContextUtils.isNotFinishing(getActivity())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                            // The message is the error text resource followed by the exception
                            // text and ")."
                            builder
                                    .setTitle(getString(R.string.error))
                                    .setMessage(
                                            String.format(getString(R.string.error_message_text) + " %s).",
                                                    exception.toString())
                                    )
                                    .setPositiveButton(getString(R.string.action_ok), (dialog, which) -> dialog.cancel());
                            AlertDialog alert = builder.create();
                            alert.show();
                            progressBar.setVisibility(View.GONE);
                            btnSave.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to this fragment's own request with RESULT_OK are handled; anything else is
        // ignored.
        if (requestCode == RESULT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Intent result = new Intent();
                ObjectMapper mapper = new ObjectMapper();

                try {
                    // Without a "data" extra nothing is returned and the host activity stays open.
                    if (data.getStringExtra("data") != null) {
                        FoodSearchData foodDetailData = mapper.readValue(data.getStringExtra("data"), FoodSearchData.class);

                        // Serving options are applied only when a "unit" extra is present.
                        // Otherwise the fields keep their earlier values, null at first, and those
                        // are still copied into the result.
                        if (data.getStringExtra("unit") != null) {
                            servingUnit = data.getExtras().getString("unit");
                            servingWeight = data.getExtras().getString("servingWeight");
                            numberOfServings = data.getExtras().getString("numberOfServings");
                            ServingSizeData servingSizeData = new ServingSizeData();
                            servingSizeData.setUnit(servingUnit);
                            servingSizeData.setServingWeight(servingWeight);
                            foodDetailData.setServingSize(servingSizeData);
                            foodDetailData.setNumberOfServings(Double.parseDouble(numberOfServings));
                        }

                        // The possibly updated food is serialized back to JSON for the caller.
                        result.putExtra("data", mapper.writeValueAsString(foodDetailData));
                        result.putExtra("unit", servingUnit);
                        result.putExtra("servingWeight", servingWeight);
                        result.putExtra("numberOfServings", numberOfServings);
                        FragmentActivity fragmentActivity = requireActivity();
                        fragmentActivity.setResult(Activity.RESULT_OK, result);
                        // Finishes the host activity, so its caller receives the result.
                        fragmentActivity.finish();
                    }

                } catch (IOException e) {
                    // On a JSON read or write error the result is not set and the activity stays
                    // open.
                    Log.e(LOG_TAG, "Exception while handling onActivityResult: ",e);
                }
            }
        }

    }
}
