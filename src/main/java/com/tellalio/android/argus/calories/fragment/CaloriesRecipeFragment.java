/*
 * Edits a recipe made of a name, a servings count and a list of ingredient foods, shows running
 * nutrition totals and saves the recipe to the server. Ingredients chosen in AddFoodActivity come
 * back as results and are appended to mDataRecipeItems. Tapping a row opens QuickAddActivity or
 * EditEntryActivity, and the result replaces the row at mSelectedRow; a long press removes the row
 * after a confirmation. Each change calls refreshData, which rebuilds the IngredientAdapter over
 * the list and recomputes the totals. save checks the form and divides the summed nutrition by the
 * servings. It then sends a PUT with mRecipeId in edit mode or a POST otherwise, and hands the
 * saved recipe back to the host activity as its result.
 */
package com.tellalio.android.argus.calories.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.CaloriesInfoData;
import com.tellalio.android.argus.api.model.CaloriesNutritionModel;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ServingSizeData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesRecipeRequest;
import com.tellalio.android.argus.api.request.CaloriesRecipeSaveRequest;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.QuickAddActivity;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.calories.common.CalorieFoodItemWrapper;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CaloriesRecipeFragment extends BaseFragment implements
		OnSaveListener {
	private final static String LOG_TAG = CaloriesRecipeFragment.class
			.getSimpleName();
	/**
	 * Intent extra key that tells EditEntryActivity which CaloriesManager state to open in;
	 * handleChildClick always passes SAVE.
	 */
	private static final String STATE_EXTRA_KEY = "state";
	/**
	 * Request code for editing an existing ingredient row; its result replaces the entry at
	 * mSelectedRow.
	 */
	private static int RESULT_CODE_EDITMODE = 10012;
	private IngredientAdapter mAdapter;
	/**
	 * Recipe body that save builds and sends in the PUT or POST request.
	 */
	private FoodSearchData mRecipeSave;

	/**
	 * Server id of the recipe being edited; it is sent, with the PUT request, only when mEditMode
	 * is true.
	 */
	private String mRecipeId;
	private boolean mEditMode;

	public boolean isEditMode() {
		return mEditMode;
	}

	public void setEditMode(boolean mEditMode) {
		this.mEditMode = mEditMode;
	}

	public String getRecipeId() {
		return mRecipeId;
	}

	public void setRecipeId(String mRecipeId) {
		this.mRecipeId = mRecipeId;
	}

	private ArrayList<FoodSearchData> mDataRecipeItems = new ArrayList<>();

	public ArrayList<FoodSearchData> getDataRecipeItems() {
		return mDataRecipeItems;
	}

	/**
	 * Stores the given list itself, not a copy; set it before onCreateView so the adapter and
	 * totals are built from it.
	 */
	public void setDataRecipeItems(ArrayList<FoodSearchData> mDataRecipeItems) {
		this.mDataRecipeItems = mDataRecipeItems;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Read only in onCreateView, so a name set after the view exists does not reach the name
	 * field; the same holds for setServings.
	 */
	public void setName(String mName) {
		this.mName = mName;
	}

	public String getServings() {
		return mServings;
	}

	public void setServings(String mServings) {
		this.mServings = mServings;
	}

	private String mName;

	private String mServings;
	/**
	 * Once an IngredientAdapter is built this is the same list object as mDataRecipeItems, so
	 * removing through it changes the recipe's ingredients.
	 */
	private List<FoodSearchData> mFoodSearchData;
	private ListView mListView;
	/**
	 * Adapter position of the row last opened for editing; onActivityResult writes the edited food
	 * back at this index.
	 */
	private int mSelectedRow;
	private DialogUtils dialogUtils;
	private EditText mRecipeName, mServingCount;
	private TextView mLblTotalCalories, mLblTotalCarbs, mLblTotalFats,
			mLblTotalProteins;

	private CaloriesNutritionModel mNutritionData;
	/**
	 * Latest nutrient totals, summed over the ingredients by CaloriesManager and shown in the
	 * total labels.
	 */
	HashMap<String, Double> mapNutrition;

	public CaloriesRecipeFragment() {
	}

	public static CaloriesRecipeFragment newInstance() {
		return new CaloriesRecipeFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recipes, null);

		dialogUtils = new DialogUtils(getActivity());

		mRecipeName = (EditText) view.findViewById(R.id.cell_recipe_name);
		mServingCount = (EditText) view.findViewById(R.id.cell_serving_count);
		mLblTotalCalories = (TextView) view.findViewById(R.id.lblTotalCalories);
		mLblTotalCarbs = (TextView) view.findViewById(R.id.lblTotalCarbs);
		mLblTotalFats = (TextView) view.findViewById(R.id.lblTotalFat);
		mLblTotalProteins = (TextView) view.findViewById(R.id.lblTotalProtien);

		Button addItem = (Button) view.findViewById(R.id.add_ingradient);

		addItem.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent addRecipeIntent = new Intent(getActivity(),
						AddFoodActivity.class);
				// The Ingredients flag opens AddFoodActivity for picking ingredients; the picked
				// foods return under RESULT_CODE in onActivityResult.
				addRecipeIntent.putExtra("Ingredients", true);
				startActivityForResult(addRecipeIntent, RESULT_CODE);
			}
		});

		mListView = (ListView) view.findViewById(com.tellalio.android.caloriesbuddy.R.id.listview);

		// mFoodSearchData is set only by IngredientAdapter, which refreshData creates below, so
		// the footer is added only when the view is recreated after an adapter over a non-empty
		// list already exists.
		if (null != mFoodSearchData && mFoodSearchData.size() > 0) {

			View footer = inflater.inflate(R.layout.calories_footer_layout,
					null, false);
			mListView.addFooterView(footer);
		}

		// Builds the adapter and totals from any items handed in before the view was created.
		if (null != mDataRecipeItems || mDataRecipeItems.size() > 0)
			refreshData();

		if (null != mName && mName.length() > 0)
			mRecipeName.setText(mName);

		if (null != mServings && mServings.length() > 0)
			mServingCount.setText(mServings);

		// long click to delete the ingredient
		if (null != mAdapter) {
			mListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							// Skips positions past the list, such as the footer row, before
							// offering to delete.
							if (null != mFoodSearchData
									&& position < mFoodSearchData.size()) {

								new AlertDialog.Builder(getActivity())
										.setMessage(R.string.delete_message)
										.setNegativeButton(
												R.string.action_no,
												new DialogInterface.OnClickListener() {
													@Override
											public void onClick(
											DialogInterface dialog, int which) {
									        dialog.cancel();
									}
									})
												.setPositiveButton(
												R.string.action_yes,
												new DialogInterface.OnClickListener() {
													@Override
											public void onClick(
											DialogInterface dialog, int which) {
									        // Removal goes through the list the adapter shares
									        // with mDataRecipeItems; refreshData then redraws the
									        // rows and recomputes the totals.
									        mFoodSearchData.remove(mFoodSearchData.get(position));
											refreshData();
									}
								}).show();
							}

							return true;
						}
					});
		}

		// Both listeners are attached only if refreshData has already built an adapter during this
		// call.
		if (null != mAdapter) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// The footer row sits at a position equal to the list size and is ignored.
					if (null == mFoodSearchData || position >= mFoodSearchData.size())
						return;

					handleChildClick(position);
				}
			});
		}

		return view;
	}

	/**
	 * Opens the editor for one ingredient. Quick-add entries go to QuickAddActivity and every
	 * other type goes to EditEntryActivity, both with the food as JSON under data and with
	 * RESULT_CODE_EDITMODE, so the result replaces this row.
	 */
	private void handleChildClick(int position) {
		mSelectedRow = position;
		FoodSearchData data = (FoodSearchData) mAdapter.getItem(position);

		// A missing type counts as food, so only the type quick, in any letter case, takes the
		// quick-add path.
		String type = data.getType() == null ? "food" : data
				.getType();
		if (type.equalsIgnoreCase("quick")) {
			Intent intentQuickAdd = new Intent(getActivity(),
					QuickAddActivity.class);

			ObjectMapper oMapper = new ObjectMapper();

			try {
				intentQuickAdd.putExtra("data",
						oMapper.writeValueAsString(data));
			} catch (JsonProcessingException e) {
				// If serialization fails the error is logged and the activity still starts,
				// without the data extra.
				Log.e(LOG_TAG, "JsonProcessingException while listview click",
						e);
			}
			startActivityForResult(intentQuickAdd, RESULT_CODE_EDITMODE);
			return;
		}

		Intent intentEdit = new Intent(getActivity(), EditEntryActivity.class);

		// Falls back to the parent id when the ingredient has no id of its own.
		intentEdit.putExtra("id",
				data.getId() == null ? data.getParentId() : data.getId());
		// Changes the type on the stored ingredient itself: null and the plural foods both become
		// food, so a non-null type is always sent.
		if (null == data.getType()) {
			data.setType("food");
		}
		if (data.getType().equalsIgnoreCase("foods")) {
			data.setType("food");
		}
		intentEdit.putExtra("type",
				data.getType() != null ? data.getType()
						: "food");

		intentEdit.putExtra(STATE_EXTRA_KEY, CaloriesManager.SAVE);
		ObjectMapper oMapper = new ObjectMapper();

		try {
			intentEdit.putExtra("data",
					oMapper.writeValueAsString(data));
		} catch (JsonProcessingException e) {
			Log.e(LOG_TAG,
					"JsonProcessingException while listview click ", e);
		}
		startActivityForResult(intentEdit, RESULT_CODE_EDITMODE);
	}

	/**
	 * Sums the nutrients over all ingredients and writes the formatted totals into the four
	 * labels; it needs the labels that onCreateView sets up.
	 */
	void reloadNutritionDic() {
		mapNutrition = CaloriesManager.getNutritionSummation(mDataRecipeItems);
		CaloriesManager.formatCaloriesLabel(mapNutrition, mLblTotalCalories,
				mLblTotalCarbs, mLblTotalFats, mLblTotalProteins);
	}

	private void refreshData() {
		// A new adapter is created on each call, which also points mFoodSearchData at the current
		// mDataRecipeItems.
		mAdapter = new IngredientAdapter(mDataRecipeItems);
		mListView.setAdapter(mAdapter);
		reloadNutritionDic();
	}

	/**
	 * Request code for adding ingredients from AddFoodActivity.
	 */
	static int RESULT_CODE = 1002;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(LOG_TAG, "onActivityREsult >> " + resultCode
				+ " requestCode > " + requestCode);
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == RESULT_CODE) {
				// Picked foods arrive as a Serializable DataWrapper; a null list adds nothing, but
				// the view is still refreshed.
				DataWrapper db = (DataWrapper) data
						.getSerializableExtra("data");
				if (db.getList() != null)
					mDataRecipeItems.addAll(db.getList());

				refreshData();

			}

			if (requestCode == RESULT_CODE_EDITMODE) {
				ObjectMapper oMapper = new ObjectMapper();

				try {
					// The edited food comes back as JSON; a unit extra decides whether
					// FoodSearchData.updateFoodItemFromIntent is also run on the parsed food with
					// this intent.
					if (null != data.getStringExtra("data")) {
						FoodSearchData mainData = oMapper.readValue(
										data.getStringExtra("data"),
										FoodSearchData.class);

						if (null != data.getStringExtra("unit")) {
							FoodSearchData.updateFoodItemFromIntent(mainData,
									data);
						}

						// Writes over the row chosen in handleChildClick; with no adapter, the
						// parsed result is dropped.
						if (null != mAdapter) {
							mDataRecipeItems.set(mSelectedRow, mainData);
							refreshData();
						}
					}
				} catch (IOException e) {
					Log.e(LOG_TAG, "Exception while handling onActivityResult",
							e);
				}
			}
		}
	}

	@Override
	public void save(TextView lblSave, ProgressBar progressBar) {
		// The recipe always carries one serving size, whose unit is CaloriesManager.CALORIES_UNIT.
		mRecipeSave = new FoodSearchData();
		mRecipeSave.setType("recipe");
		List<ServingSizeData> servingSizes = new ArrayList<ServingSizeData>();
		ServingSizeData servingSize = new ServingSizeData();
		servingSize.setUnit(CaloriesManager.CALORIES_UNIT);

		servingSizes.add(servingSize);
		mRecipeSave.setServingSizes(servingSizes);

		if (mRecipeName.getText().length() < 1) {
			dialogUtils.showAlertDialog(getString(R.string.set_recipe_name),
					getParent());
			return;
		} else if (mRecipeName.getText().length() > 0)
			mRecipeSave.setName(mRecipeName.getText().toString());

		// The count is parsed with Double.valueOf, and a value of 0 is rejected below because the
		// per-serving values divide by it.
		if (mServingCount.getText().length() < 1) {
			dialogUtils.showAlertDialog(
					getString(R.string.enter_number_of_servings), getParent());
			return;
		} else if (mServingCount.getText().length() > 0)
			mRecipeSave.setTotalServings(Double.valueOf(mServingCount.getText()
					.toString()));

		if (mRecipeSave.getTotalServings() == 0) {
			dialogUtils.showAlertDialog(
					getString(R.string.enter_number_of_servings), getParent());
			return;
		}

		// An empty ingredient list stops the save; otherwise the list itself is set as the
		// recipe's foods.
		if (mDataRecipeItems.size() < 1) {
			dialogUtils.showAlertDialog(
					getString(R.string.add_ingradients), getParent());
			return;
		} else {
			mRecipeSave.setFoods(mDataRecipeItems);
		}

		// Each summed nutrient with a positive total and an entry in the stored nutrition info is
		// converted by getCaloriesInfoData and divided by the total servings; a converted 600 over
		// 4 servings stores 150. All other nutrients are left out.
		HashMap<String, Double> dicNutritionSumation = CaloriesManager
				.getNutritionSummation(mDataRecipeItems);

		// Nutrition info is read through the host activity; its info map supplies the
		// CaloriesInfoData for each nutrient key.
		mNutritionData = CaloriesManager.readNutritionData(getParent());

		Map<String, CaloriesInfoData> dicMainNutrition = mNutritionData
				.getInfo();
		HashMap<String, Double> dicCalculateNutrition = new HashMap<String, Double>();
		Iterator<Map.Entry<String, Double>> it = dicNutritionSumation.entrySet()
				.iterator();
		while (it.hasNext()) {

			Map.Entry<String, Double> pairs = it.next();
			String key = pairs.getKey();

			Double valueSumation = dicNutritionSumation.get(key);
			CaloriesInfoData objInfo = dicMainNutrition.get(key);
			if (valueSumation > 0 && objInfo != null) {
				double nutritionPerServing = CaloriesManager.getCaloriesInfoData(valueSumation,
						objInfo)
						/ mRecipeSave.getTotalServings();

				dicCalculateNutrition.put(key, nutritionPerServing);
			}
		}

		mRecipeSave.setNutrition(dicCalculateNutrition);
		// Report CleverTap event
		new CleverTapEventsLogger().logEvent("Calories - Recipe Created"); 
		// Edit mode updates the existing recipe by id with PUT; otherwise a new recipe is created
		// with POST.
		if (mEditMode) {
			API api = API.getInstance();

			api.asyncCallRequest(new CaloriesRecipeRequest("", "PUT",
					mRecipeSave, mRecipeId),
					new API.OnAPIAsyncResponse<CaloriesFoodSearchModel>() {

						@Override
						public void onAPIRequestSuccess(
								APIRequest<CaloriesFoodSearchModel> request,
								CaloriesFoodSearchModel model) {

							try {
								FragmentActivity  parent =  CaloriesRecipeFragment.this.getActivity();
								ObjectMapper oMapper = new ObjectMapper();
								// Stops when ContextUtils reports that the host activity is
								// finishing, so no result is set on an activity that is closing.
								if(!ContextUtils.isNotFinishing(parent)){return;}
								Intent returnIntent = new Intent();
								// Returns the first recipe in the response as JSON, plus its first
								// serving size's unit, its serving weight and its total servings
								// as strings. A missing weight falls back to
								// CaloriesManager.SERVING_WEIGHT.
								returnIntent.putExtra("data", oMapper
										.writeValueAsString(model.getData()
												.get(0)));
								returnIntent.putExtra("unit",
										model.getData().get(0)
												.getServingSizes().get(0)
												.getUnit());

								if (model.getData().get(0).getServingSizes()
										.get(0).getServingWeight() != null)
									returnIntent
											.putExtra("servingWeight", String
													.valueOf(model.getData()
															.get(0)
															.getServingSizes()
															.get(0)
															.getServingWeight()));
								else {
									returnIntent.putExtra("servingWeight",
											CaloriesManager.SERVING_WEIGHT.toString());
								}

								returnIntent.putExtra("numberOfServings",
										String.valueOf(model.getData().get(0)
												.getTotalServings()));
								getParent().setResult(Activity.RESULT_OK,
										returnIntent);
								getParent().finish();

							} catch (Exception ex){
								// Any failure while reading the response, such as an empty data
								// list, is logged and the activity stays open.
								Log.e(LOG_TAG, "Error while executing CaloriesRecipeRequest success response. ",
										ex);
							}

						}

						@Override
						public void onAPIRequestFailure(
								APIRequest<CaloriesFoodSearchModel> request,
								APIException e) {
							// A failed request is only logged; no alert is shown and the screen
							// stays as it was.
							Log.e(LOG_TAG, "Error while CaloriesRecipeRequest failure. ", e);
						}
					});

		} else {

			API api = API.getInstance();

			api.asyncCallRequest(new CaloriesRecipeSaveRequest("", "POST",
					mRecipeSave), new API.OnAPIAsyncResponse<FoodSearchData>() {

				@Override
				public void onAPIRequestSuccess(
						APIRequest<FoodSearchData> request,
						FoodSearchData data) {

					try{
						FragmentActivity  parent =  CaloriesRecipeFragment.this.getActivity();
						if(!ContextUtils.isNotFinishing(parent)){return;}
						ObjectMapper oMapper = new ObjectMapper();
						
						Intent returnIntent = new Intent();
						// Puts the same result extras as the PUT path, built from the single
						// recipe the POST returns.
						returnIntent.putExtra("data", oMapper
								.writeValueAsString(data));
						returnIntent.putExtra("unit",
								data.getServingSizes().get(0).getUnit());

						if (data.getServingSizes().get(0).getServingWeight() != null)
							returnIntent
									.putExtra("servingWeight", String
											.valueOf(data.getServingSizes()
													.get(0).getServingWeight()));
						else {
							returnIntent.putExtra("servingWeight",
									CaloriesManager.SERVING_WEIGHT.toString());
						}

						returnIntent.putExtra("numberOfServings",
								String.valueOf(data.getTotalServings()));
						getParent().setResult(Activity.RESULT_OK,
								returnIntent);
						getActivity().finish();
				    } catch (Exception ex){
						Log.e(LOG_TAG, "Error while executing CaloriesRecipeRequest POST success response. ", ex);
					}
				}

				@Override
				public void onAPIRequestFailure(
						APIRequest<FoodSearchData> request, APIException e) {
					Log.e(LOG_TAG, "Error while CaloriesRecipeRequest failure. ", e);
				}
			});
		}
	}

	/**
	 * Adapter over the ingredient list; constructing it points mFoodSearchData at the given list,
	 * and every read here goes through that field.
	 */
	class IngredientAdapter extends BaseAdapter {

		IngredientAdapter(List<FoodSearchData> datalist) {

			mFoodSearchData = datalist;

		}

		@Override
		public int getCount() {

			return mFoodSearchData.size();
		}

		@Override
		public Object getItem(int position) {

			return mFoodSearchData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as row ids.
			return position;
		}

		@Override
		public View getView(final int position, View output, ViewGroup viewgroup) {

			CalorieFoodItemWrapper wrapper;

			// Row views are recycled through the CalorieFoodItemWrapper kept in their tag, so
			// inflation and wrapper setup happen once for each row view.
			if (output == null) {
				LayoutInflater inflater = LayoutInflater
						.from(getActivity());
				output = inflater.inflate(R.layout.cell_child_recent_list, null);
				wrapper = new CalorieFoodItemWrapper(output, getActivity(), false);
				output.setTag(wrapper);
			} else {
				wrapper = (CalorieFoodItemWrapper) output.getTag();
			}

			CenteredCustomFontView next = (CenteredCustomFontView) output.findViewById(com.tellalio.android.caloriesbuddy.R.id.next);
			// The next arrow is hidden, though its icon text is still set.
			next.setVisibility(View.GONE);
			next.setText(ArgusIconMap.getInstance().get("next").toString());

			wrapper.populateFrom(mFoodSearchData.get(position));

			output.setBackgroundResource(R.drawable.ic_cell_gradient_middle);

			return output;
		}
	}
}
