/*
 * Collects a custom food from four text fields, checks them and hands the built FoodSearchData on
 * to a nutrition screen. onCreateView must run before save, because save reads the fields and the
 * dialog helper that onCreateView sets up. save stops with an alert at the first missing or
 * unreadable field. Otherwise it fills in the brand, the name, one serving size, the total
 * servings and the barcode, then pushes a NutritionCaloriesFragment onto the hosting
 * AddRecipeItemsActivity.
 */
package com.tellalio.android.argus.calories.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.calories.activity.AddRecipeItemsActivity;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class CaloriesFoodItemsFragment extends BaseFragment implements
		OnSaveListener {
	private final static String LOG_TAG = CaloriesFoodItemsFragment.class
			.getSimpleName();
	private EditText mCellItemBrand, mCellItemName, mCellItemServingSize,
			mCellItemServingCount;
	private DialogUtils dialogUtils;
	/**
	 * Copied into the food on save only when it is non-null and holds at least two characters, so
	 * the empty default leaves the barcode unset.
	 */
	private String mBarcode = "";

	public CaloriesFoodItemsFragment() {
	}

	public static CaloriesFoodItemsFragment newInstance() {
		return new CaloriesFoodItemsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_food_items, null);
		mCellItemBrand = (EditText) view.findViewById(R.id.cell_brand_name);
		mCellItemName = (EditText) view.findViewById(R.id.cell_item_name);
		mCellItemServingSize = (EditText) view
				.findViewById(R.id.cell_serving_size);
		mCellItemServingCount = (EditText) view
				.findViewById(R.id.cell_serving_count);

		// Built from the hosting activity once the view exists; save uses it for every validation
		// alert.
		dialogUtils = new DialogUtils(getActivity());

		return view;
	}

	@Override
	public void save(TextView lblSave, ProgressBar progressBar) {

		FoodSearchData data = new FoodSearchData();

		// Brand is optional: an empty field leaves it unset on the food.
		if (mCellItemBrand.getText().length() > 0)
			data.setBrand(mCellItemBrand.getText().toString());

		if (mCellItemName.getText().length() < 1) {
			dialogUtils.showAlertDialog(
					getString(R.string.enter_food_name), getParent());
			return;
		} else if (mCellItemName.getText().length() > 0)
			data.setName(mCellItemName.getText().toString());

		if (mCellItemServingSize.getText().length() < 1) {

			dialogUtils.showAlertDialog(
					getString(R.string.enter_servings_size), getParent());
			return;
		} else if (mCellItemServingSize.getText().length() > 0) {

			String txtServingValue = mCellItemServingSize.getText().toString();

			if (txtServingValue.length() < 1) {
				dialogUtils
						.showAlertDialog(
								getString(R.string.serving_size_format),
								getParent());
				return;
			}

			// The typed serving size becomes the unit text of one ServingSizeData, so "1 cup"
			// gives a one-element list whose unit is "1 cup"; no serving weight is set here.
			List<ServingSizeData> sizes = new ArrayList<ServingSizeData>();
			ServingSizeData servingData = new ServingSizeData();
			servingData.setUnit(String.format("%s", txtServingValue));
			sizes.add(servingData);
			data.setServingSizes(sizes);
		}

		// Servings per container is required and kept as the food's total servings; text that
		// is not a number shows the same alert.
		if (mCellItemServingCount.getText().length() <= 0) {
			dialogUtils.showAlertDialog(
					getString(R.string.servings_per_container), getParent());
			return;
		}
		try {
			// For example "2.5" stores 2.5 as the total servings.
			data.setTotalServings(Double.valueOf(mCellItemServingCount.getText().toString()));
		} catch (NumberFormatException e) {
			dialogUtils.showAlertDialog(
					getString(R.string.servings_per_container), getParent());
			return;
		}
		if (null != mBarcode && mBarcode.length() > 1)
			data.setBarCode(mBarcode);
		
		// The cast needs the host to be an AddRecipeItemsActivity, or a ClassCastException is
		// thrown; the filled food reaches the next fragment through its factory.
		AddRecipeItemsActivity activity = (AddRecipeItemsActivity) getActivity();
		activity.push(NutritionCaloriesFragment.newInstance(data), true);
	}
}
