/*
 * Runs the screen where foods are chosen for one meal. onCreate reads the meal, an optional
 * check-in and the picker flag from the intent, then wires a server search list, three pages
 * (recipes, quick add, barcode) and a bottom bar with the count and calorie total. Every way of
 * choosing food ends in addToSelectedList, which keeps one entry per id and refreshes the bar.
 * logSelectedFood then hands the picks back to the caller, writes them into the passed check-in,
 * or first loads the day's calories check-in through the sync service. Foods from the entry editor
 * or from another picker come back through onActivityResult.
 */
package com.tellalio.android.argus.calories.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesFoodSearchRequest;
import com.tellalio.android.argus.calories.common.BarcodeScanHelper;
import com.tellalio.android.argus.calories.common.BaseFragmentActivity;
import com.tellalio.android.argus.calories.common.CalorieFoodItemWrapper;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.fragment.SearchBarCodeFragment;
import com.tellalio.android.argus.calories.fragment.SearchQuickFragment;
import com.tellalio.android.argus.calories.fragment.SearchRecipeFragment;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.argus.view.ViewPagerTabView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Adds foods to a meal: search the server's foods, pick saved recipes, scan a barcode or quick add
 * calories and macros. Chosen foods gather at the bottom; "log" puts them into the day's calories
 * check-in under the meal ("food_type"), or, in picker mode ("modeReturnFood"), hands them back to
 * the caller as a {@link DataWrapper} under "data" (with the meal under "Selected_Meal_Type").
 */
public class AddFoodActivity extends BaseFragmentActivity {
    private static final String LOG_TAG = AddFoodActivity.class.getSimpleName();

    /**
     * The meal label arriving under EXTRA_MEAL is lowercased in onCreate before use.
     */
    public static final String EXTRA_MEAL = "food_type";
    public static final String EXTRA_CHECKIN = "checkin";
    public static final String EXTRA_RETURN_FOOD = "modeReturnFood";
    public static final String EXTRA_QUERY = "searchQuery";
    /**
     * REQUEST_FOOD is public so callers of startForFoodResult can match the result. Both codes are
     * handled the same way in onActivityResult.
     */
    public static final int REQUEST_FOOD = 1011;
    private static final int REQUEST_EDIT_FOUND = 1012;

    @BindView(R.id.searchtext)
    public SearchView searchView;
    @BindView(com.tellalio.android.argus.core.R.id.activity_with_fragment_toolbar_textview)
    protected TextView textView;
    @BindView(R.id.main_menu_toolbar)
    protected Toolbar toolbar;
    @BindView(R.id.main_menu_fillingview_toolbars)
    protected FillingView fillingView;
    @BindView(R.id.bottomLayout)
    protected RelativeLayout bottomLayout;
    @BindView(R.id.activity_log)
    protected TextView addLog;
    @BindView(R.id.loggedCount)
    protected TextView loggedCount;
    @BindView(R.id.lblTotalItems)
    protected TextView lblTotalItems;
    @BindView(R.id.activity_with_fragment_textview)
    protected TextView mTitle;
    @BindView(R.id.lblTotalCals)
    protected TextView lblTotalCals;
    @BindView(R.id.logItemsView)
    protected RelativeLayout logItemsView;
    @BindView(R.id.countView)
    protected RelativeLayout countView;
    @BindView(R.id.transparentLayout)
    protected RelativeLayout transparentView;
    @BindView(R.id.close_btn)
    protected ImageView closeBtn;
    @BindView(com.tellalio.android.caloriesbuddy.R.id.listview)
    protected ExpandableListView listView;
    @BindView(R.id.bottomView)
    protected LinearLayout bottomView;
    @BindView(R.id.view_pager)
    protected ViewPager viewPager;
    @BindView(R.id.view_pager_tab_view)
    protected ViewPagerTabView viewPagerTabView;

    /** The barcode scanning page, shown over the lists while a scan runs. */
    public Fragment fragment = new SearchBarCodeFragment();

    /**
     * Foods chosen so far, in choice order; addToSelectedList keeps at most one entry for each
     * non-null id, compared without case.
     */
    private final List<FoodSearchData> selectedList = new ArrayList<>();
    /**
     * Ids of foods chosen from the lists. Being a LinkedHashSet, it lets a re-chosen id move to
     * the end, so the latest choice is always last.
     */
    private final Set<String> searchLog = new LinkedHashSet<>();
    /**
     * The hits of the last search, shown as the children of the one results group; a failed search
     * empties it.
     */
    private final List<FoodSearchData> searchResults = new ArrayList<>();
    /**
     * Unknown JSON properties are ignored, so food JSON with extra fields still maps to
     * FoodSearchData.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private String meal;
    private CheckIn checkin;
    /**
     * True in picker mode: the picks are handed back to the caller instead of being logged.
     */
    private boolean returnFood;
    private BarcodeScanHelper barcodeScanHelper;
    /**
     * Replaced in instantiateItem by the instance the pager actually attaches, so after a
     * recreation it points at the restored page.
     */
    private SearchQuickFragment quickFragment;

    /** Picks foods for the caller; they come back with request code {@link #REQUEST_FOOD}. */
    public static void startForFoodResult(Activity activity) {
        activity.startActivityForResult(pickerIntent(activity), REQUEST_FOOD);
    }

    public static void startForFoodResult(Fragment fragment) {
        // Started from a fragment, the result goes to that fragment's onActivityResult.
        fragment.startActivityForResult(pickerIntent(fragment.requireContext()), REQUEST_FOOD);
    }

    /** Adds foods to the given calories check-in, under the meal of the time of day. */
    public static void start(Fragment fragment, CheckIn checkin) {
        Intent intent = new Intent(fragment.requireContext(), AddFoodActivity.class);
        // The check-in travels as a Parcelable and is read back in onCreate with
        // getParcelableExtra.
        intent.putExtra(EXTRA_CHECKIN, (android.os.Parcelable) checkin);
        intent.putExtra(EXTRA_MEAL, MealTimeHelper.getMealLabelByTimeOfDay());
        fragment.startActivity(intent);
    }

    private static Intent pickerIntent(Context context) {
        Intent intent = new Intent(context, AddFoodActivity.class);
        // Picker intents carry no check-in, so in picker mode logging always ends in the result
        // branch of logSelectedFood.
        intent.putExtra(EXTRA_RETURN_FOOD, true);
        intent.putExtra(EXTRA_MEAL, MealTimeHelper.getMealLabelByTimeOfDay());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_food);
        ButterKnife.bind(this);

        // A missing meal falls back to the meal of the time of day. Lowercasing gives one spelling
        // for the title, the meal stamped on each pick and the key used in saveToCheckin, e.g.
        // "Lunch" becomes "lunch".
        meal = getIntent().getStringExtra(EXTRA_MEAL);
        if (meal == null) {
            meal = MealTimeHelper.getMealLabelByTimeOfDay();
        }
        meal = meal.toLowerCase(Locale.US);
        checkin = getIntent().getParcelableExtra(EXTRA_CHECKIN);
        returnFood = getIntent().getBooleanExtra(EXTRA_RETURN_FOOD, false);
        barcodeScanHelper = new BarcodeScanHelper(this);

        // Title-cases the meal for display, e.g. "lunch" becomes "Lunch"; an empty label is left
        // as it is, so charAt(0) is never called on it.
        String title = meal.isEmpty() ? meal : Character.toUpperCase(meal.charAt(0)) + meal.substring(1);
        textView.setText(title);
        mTitle.setText(title);
        transparentView.setVisibility(View.GONE);
        closeBtn.setOnClickListener(v -> finish());
        addLog.setOnClickListener(v -> logSelectedFood());

        // The quick-add fragment exists before the adapter, so getItem can return it for the quick
        // page.
        quickFragment = SearchQuickFragment.newInstance();
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
        viewPagerTabView.setViewPager(viewPager);

        // The results list starts hidden; the pages show until a search answers.
        listView.setAdapter(new ResultsAdapter());
        listView.setVisibility(View.GONE);
        // There is only one group, so childPosition indexes searchResults directly. Returning true
        // marks the click as handled.
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            editFoundFood(searchResults.get(childPosition));
            return true;
        });
        // Submitting runs a search; clearing the text returns to the pages. Returning false from
        // onQueryTextChange leaves the view's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText == null || newText.trim().isEmpty()) {
                    showResults(false);
                }
                return false;
            }
        });
        // An initial query is submitted at once (second argument true), which runs search()
        // through the listener above.
        String query = getIntent().getStringExtra(EXTRA_QUERY);
        if (query != null && !query.isEmpty()) {
            searchView.setQuery(query, true);
        }
        // Sets the counters for the empty selection and hides the bottom bar.
        refreshSelection();
    }

    // ------------------------------------------------------------------ search

    private void search(String query) {
        // Blank queries send nothing; others are trimmed, so " apple " searches for "apple".
        if (query == null || query.trim().isEmpty()) {
            return;
        }
        API.getInstance().asyncCallRequest(new CaloriesFoodSearchRequest(query.trim()),
                new API.OnAPIAsyncResponse<CaloriesFoodSearchModel>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<CaloriesFoodSearchModel> request, CaloriesFoodSearchModel response) {
                        // The reply can come after the screen has closed; then the views are left
                        // alone.
                        if (!ContextUtils.isNotFinishing(AddFoodActivity.this)) {
                            return;
                        }
                        searchResults.clear();
                        if (response != null && response.getData() != null) {
                            // Items that are not FoodSearchData are skipped. A food without a
                            // chosen serving gets the first of its serving sizes, so a hit with
                            // sizes always has one set.
                            for (Object item : response.getData()) {
                                if (item instanceof FoodSearchData) {
                                    FoodSearchData food = (FoodSearchData) item;
                                    if (food.getServingSize() == null && food.getServingSizes() != null && !food.getServingSizes().isEmpty()) {
                                        food.setServingSize(food.getServingSizes().get(0));
                                    }
                                    searchResults.add(food);
                                }
                            }
                        }
                        showResults(true);
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<CaloriesFoodSearchModel> request, APIException exception) {
                        Log.e(LOG_TAG, "Food search failed", exception);
                        if (ContextUtils.isNotFinishing(AddFoodActivity.this)) {
                            searchResults.clear();
                            showResults(true);
                        }
                    }
                });
    }

    /**
     * Swaps between the results list and the pages with their tab bar. The adapter is told of new
     * data first, then the one group is expanded so the hits show without a tap.
     */
    private void showResults(boolean show) {
        listView.setVisibility(show ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(show ? View.GONE : View.VISIBLE);
        viewPagerTabView.setVisibility(show ? View.GONE : View.VISIBLE);
        ((BaseExpandableListAdapter) listView.getExpandableListAdapter()).notifyDataSetChanged();
        if (show) {
            listView.expandGroup(0);
        }
    }

    /** A found food opens in the entry editor to pick its amount. */
    private void editFoundFood(FoodSearchData food) {
        // The editor gets the food's type ("food" when missing), id, meal and the whole food as
        // JSON under "data"; its answer arrives with REQUEST_EDIT_FOUND. If the JSON cannot be
        // written the editor is still opened, without "data".
        Intent intent = new Intent(this, EditEntryActivity.class);
        intent.putExtra("type", food.getType() == null ? "food" : food.getType());
        intent.putExtra("id", food.getId());
        intent.putExtra(EXTRA_MEAL, meal);
        try {
            intent.putExtra("data", mapper.writeValueAsString(food));
        } catch (JsonProcessingException e) {
            Log.e(LOG_TAG, "Could not write the food", e);
        }
        startActivityForResult(intent, REQUEST_EDIT_FOUND);
    }

    // ------------------------------------------------------------------ selection

    public List<FoodSearchData> getSelectedList() {
        // Returns the live list, not a copy; changes made through it reach the bottom bar only at
        // the next refresh.
        return selectedList;
    }

    /** The meal the foods are added to. */
    public String getType() {
        return meal;
    }

    /**
     * An earlier pick with the same id is removed first, so picking a food again (with a new
     * amount, say) replaces it rather than adding a second row. Foods without an id are always
     * appended. Each pick is stamped with this screen's meal.
     */
    public void addToSelectedList(FoodSearchData food) {
        if (food == null) {
            return;
        }
        if (food.getId() != null) {
            removeFromSelectedList(food.getId());
        }
        food.setMeal(meal);
        selectedList.add(food);
        refreshSelection();
    }

    public void removeFromSelectedList(String id) {
        // Walks backwards so removing index i does not shift the items still to be checked. Ids
        // match without case; a null id removes nothing but still refreshes.
        for (int i = selectedList.size() - 1; i >= 0; i--) {
            if (id != null && id.equalsIgnoreCase(selectedList.get(i).getId())) {
                selectedList.remove(i);
            }
        }
        refreshSelection();
    }

    /** Remembers a food chosen from the lists (ids in choice order). */
    public void addItemIDToSearchLog(String id) {
        // Removing first moves a repeated id to the end, e.g. a log of [a, b] plus a gives [b, a].
        if (id != null) {
            searchLog.remove(id);
            searchLog.add(id);
        }
    }

    public List<String> getSearchLog() {
        // Returns a copy, so callers cannot change the log.
        return new ArrayList<>(searchLog);
    }

    /**
     * True when a pick with the same id (ignoring case) is held for mealType; a null mealType or a
     * pick without a meal matches any meal. Used to tick rows in the results list.
     */
    public boolean containsFoodItem(FoodSearchData food, String mealType) {
        if (food == null || food.getId() == null) {
            return false;
        }
        for (FoodSearchData selected : selectedList) {
            if (food.getId().equalsIgnoreCase(selected.getId())
                    && (mealType == null || selected.getMeal() == null || mealType.equalsIgnoreCase(selected.getMeal()))) {
                return true;
            }
        }
        return false;
    }

    private void refreshSelection() {
        int count = selectedList.size();
        loggedCount.setText(String.valueOf(count));
        lblTotalItems.setText(getResources().getQuantityString(R.plurals.food_items_count, count, count));
        // Calories are summed over all picks; a missing sum shows 0, otherwise the sum is rounded,
        // e.g. 349.6 shows as 350.
        Double calories = CaloriesManager.getNutritionSummation(selectedList).get(CaloriesManager.CALORIES);
        lblTotalCals.setText(getString(R.string.total_calories_count, calories == null ? 0 : Math.round(calories)));
        // The bottom bar with the log button is shown only while at least one food is chosen.
        bottomView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    // ------------------------------------------------------------------ logging

    private void logSelectedFood() {
        // The quick-add page logs what is typed there when nothing else was chosen.
        if (selectedList.isEmpty() && viewPager.getCurrentItem() == PagesAdapter.PAGE_QUICK && quickFragment.isAdded()) {
            // A null quick food stops the log here, with nothing added.
            FoodSearchData quick = quickFragment.buildQuickFood();
            if (quick == null) {
                return;
            }
            addToSelectedList(quick);
        }
        // With no picks the log button does nothing.
        if (selectedList.isEmpty()) {
            return;
        }
        if (returnFood) {
            Intent result = new Intent();
            // A copy of the list goes into the wrapper, so later changes here do not reach the
            // result; the caller finds the foods under "data" and the meal under
            // "Selected_Meal_Type".
            result.putExtra("data", new DataWrapper<>(new ArrayList<>(selectedList)));
            result.putExtra("Selected_Meal_Type", meal);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
        // A check-in handed in by start() is filled directly, without asking the sync service.
        if (checkin != null) {
            saveToCheckin(checkin);
            return;
        }
        // The day's check-in is loaded (or created) before the foods go in.
        CheckinsSyncServiceConnectionHelper helper = new CheckinsSyncServiceConnectionHelper(this);
        // Once the sync service is bound, the calories check-in for the current time is fetched.
        // The service is unbound on success and on failure (doFinally), and the subscription goes
        // to disposeOnDestroy. A failure is only logged, so the screen stays open.
        helper.setOnServiceReadyListener((service, serviceInterface) ->
                disposeOnDestroy(CheckinServiceHelper.getCaloriesCheckin(service, System.currentTimeMillis())
                        .doFinally(helper::unbindService)
                        .subscribe(this::saveToCheckin, throwable -> Log.e(LOG_TAG, "Could not load the calories check-in", throwable))));
        // Binding starts the chain above; nothing is saved until the ready listener runs.
        helper.bindService();
    }

    private void saveToCheckin(CheckIn caloriesCheckin) {
        // The map holds only this screen's meal, e.g. {"lunch": [picks]}. It goes to
        // CaloriesManager.updateCheckin, and then the check-in goes to the sync service to be
        // created or updated.
        Map<String, List<FoodSearchData>> foods = new HashMap<>();
        foods.put(meal, new ArrayList<>(selectedList));
        CaloriesManager.updateCheckin(caloriesCheckin, foods);
        CheckinSyncServiceAPI.createOrUpdateCheckin(getApplicationContext(), caloriesCheckin);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The barcode helper sees every result first, including those this screen ignores below.
        barcodeScanHelper.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one without data adds nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // A DataWrapper under "data" adds every food in it; otherwise "data" is read as one food
        // in JSON.
        if (requestCode == REQUEST_EDIT_FOUND || requestCode == REQUEST_FOOD) {
            Object extra = data.getSerializableExtra("data");
            if (extra instanceof DataWrapper) {
                for (Object item : ((DataWrapper<?>) extra).getList()) {
                    if (item instanceof FoodSearchData) {
                        addToSelectedList((FoodSearchData) item);
                    }
                }
                return;
            }
            String json = data.getStringExtra("data");
            if (json != null) {
                try {
                    FoodSearchData food = mapper.readValue(json, FoodSearchData.class);
                    // When a "unit" extra came back, the food is updated from the intent's extras
                    // before it is logged and added.
                    if (data.getStringExtra("unit") != null) {
                        FoodSearchData.updateFoodItemFromIntent(food, data);
                    }
                    addItemIDToSearchLog(food.getId());
                    addToSelectedList(food);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Could not read the chosen food", e);
                }
            }
        }
    }

    // ------------------------------------------------------------------ pages

    private class PagesAdapter extends FragmentPagerAdapter {
        /**
         * Page positions; logSelectedFood compares the pager's current item with PAGE_QUICK.
         * getItem and getPageTitle send every position past PAGE_QUICK to the barcode page.
         */
        static final int PAGE_RECIPES = 0;
        static final int PAGE_QUICK = 1;
        static final int PAGE_BARCODE = 2;

        PagesAdapter(FragmentManager fm) {
            // Only the visible page is resumed; the other pages are held at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // The recipes page is built anew whenever getItem is called, while the quick and
            // barcode pages reuse the activity's instances.
            switch (position) {
                case PAGE_RECIPES:
                    return new SearchRecipeFragment();
                case PAGE_QUICK:
                    return quickFragment;
                default:
                    return fragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a recreation the fragment manager can hand back a fragment it already holds
            // instead of calling getItem; keeping that one lets logSelectedFood read the quick
            // page the user sees.
            Object item = super.instantiateItem(container, position);
            if (position == PAGE_QUICK && item instanceof SearchQuickFragment) {
                quickFragment = (SearchQuickFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Matches the three page positions above.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case PAGE_RECIPES:
                    return getString(R.string.recipes);
                case PAGE_QUICK:
                    return getString(R.string.quick_add);
                default:
                    return getString(R.string.barcode);
            }
        }
    }

    /**
     * Shows the search hits as the children of one group; the group row reads as search results,
     * or no food found when the list is empty.
     */
    private class ResultsAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return 1;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return searchResults.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getString(R.string.search_results);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return searchResults.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are row positions, which change with every search, so they are not stable.
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled row is reused only when it is a TextView; otherwise the platform's
            // one-line row is inflated.
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(AddFoodActivity.this).inflate(android.R.layout.simple_list_item_1, parent, false);
            view.setText(searchResults.isEmpty() ? getString(R.string.no_food_found) : getString(R.string.search_results));
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CalorieFoodItemWrapper wrapper;
            // The wrapper and its check listener are made once per row view and kept in the view's
            // tag. The listener acts on the food passed to it, not on a position captured here.
            if (convertView == null) {
                convertView = LayoutInflater.from(AddFoodActivity.this).inflate(R.layout.cell_child_recent_list, parent, false);
                wrapper = new CalorieFoodItemWrapper(convertView, AddFoodActivity.this, true);
                wrapper.setIItemCheckChangedListener((button, isChecked, food) -> {
                    if (isChecked) {
                        addItemIDToSearchLog(food.getId());
                        addToSelectedList(food);
                    } else {
                        removeFromSelectedList(food.getId());
                    }
                });
                convertView.setTag(wrapper);
            } else {
                wrapper = (CalorieFoodItemWrapper) convertView.getTag();
            }
            FoodSearchData food = searchResults.get(childPosition);
            // The tick is set from the selection for this meal on every bind, so a recycled row
            // shows its own food's state.
            wrapper.setChecked(containsFoodItem(food, meal));
            wrapper.populateFrom(food);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children have to be selectable for the child click listener set in onCreate to fire.
            return true;
        }
    }
}
