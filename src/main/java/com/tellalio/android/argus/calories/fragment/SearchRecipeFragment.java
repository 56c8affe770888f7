/*
 * Shows the user's saved recipes as the rows of a single always-expanded group in an expandable
 * list, whose header holds a button for creating a new recipe. Each time the fragment resumes it
 * fetches the recipes with a GET request, swaps in any matching item the host AddFoodActivity
 * already has selected, and filters the rows by the current search text. Tapping a row opens the
 * recipe for editing, and a long press asks to delete it through a PUT request. Results from the
 * create and edit screens are added to the activity's selected list. Users without premium see at
 * most five recipes and can create one only while fewer than five are listed.
 */
package com.tellalio.android.argus.calories.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.CaloriesRecipeRequest;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.AddRecipeItemsActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.common.CalorieFoodItemWrapper;
import com.tellalio.android.argus.events.CleverTapEventsLogger;
import com.tellalio.android.argus.premium.PremiumScreenActivity;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs inside AddFoodActivity, which it casts to throughout, and receives search-text, visibility,
 * removal and premium-status callbacks from it.
 */
public class SearchRecipeFragment extends PremiumOptionFragment implements OnSearchListener {

    static final String LOG_TAG = SearchRecipeFragment.class.getSimpleName();
    /**
     * Request code for the create-recipe screen; onActivityResult adds the returned recipe to the
     * list only for this code.
     */
    private static int RESULT_CODE = 1002;
    /**
     * Cap on visible rows and on creating recipes for users without premium, e.g. eight recipes
     * show as five rows.
     */
    private static int NON_PREMIUM_RECIPE_LIMIT = 5;
    /**
     * Request code for the edit screen started from a row tap; its result only updates the
     * activity's selected list.
     */
    private static int RESULT_CODE_EDITMODE = 1005;
    private ExpandableListView mMainView;
    private View mView;
    private SearchRecipeAdapter mAdapter;
    private String mSearchText = "";
    /**
     * Full unfiltered list from the server plus locally created recipes; null until the first
     * response or result arrives.
     */
    ArrayList<FoodSearchData> mRecipeDataList;
    private CleverTapEventsLogger cleverTapEventsHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_search_recent, null);

        // Retrieve the expandable list view
        mMainView = (ExpandableListView) mView.findViewById(R.id.recent_list_view);

        //Add footer
        LayoutInflater layoutInflater = (LayoutInflater) getParent().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Footer is added to the list view itself, so it stays when refreshData and
        // getSearchResult replace the adapter.
        View footerView = layoutInflater.inflate(R.layout.calories_footer_layout, null, false);
        mMainView.addFooterView(footerView);
        cleverTapEventsHelper = new CleverTapEventsLogger();

        // Starts with whatever the activity's search box already holds, so a filter typed before
        // this fragment was created still applies.
        if (((AddFoodActivity) getActivity()).searchView.getQuery().length() > 0) {
            mSearchText = ((AddFoodActivity) getActivity()).searchView.getQuery().toString();
        } else {
            mSearchText = "";
        }

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getSearchResult first installs an empty loading adapter; when an earlier list exists,
        // refreshData replaces it at once so the old rows stay visible until the new response
        // arrives.
        getSearchResult();
        if (mRecipeDataList != null && mRecipeDataList.size() > 0) {
            refreshData();
        }
    }

    public void getSearchResult() {
        // The loading adapter reports zero children, so nothing is drawn from a null list while
        // the request is in flight.
        mAdapter = new SearchRecipeAdapter(null, true);
        mMainView.setAdapter(mAdapter);
        API.getInstance().asyncCallRequest(new CaloriesRecipeRequest("", "GET"), new API.OnAPIAsyncResponse<CaloriesFoodSearchModel>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<CaloriesFoodSearchModel> request, CaloriesFoodSearchModel object) {
                try {
                    // The callback can arrive after the activity is closing, so views and the
                    // activity are not touched then.
                    if (!ContextUtils.isNotFinishing(getActivity())) {
                        return;
                    }
                    // A fresh copy is made so the loop below can replace entries without changing
                    // the response object's list.
                    mRecipeDataList = object.getData() != null ? new ArrayList(object.getData()) : new ArrayList();
                    if (object.getData() != null) {
                        for (int i = 0; i < mRecipeDataList.size(); i++) {
                            FoodSearchData searchItem = mRecipeDataList.get(i);
                            // The first serving size becomes the chosen one, e.g. sizes [cup,
                            // gram] gives cup; items without sizes keep whatever they had.
                            if (searchItem.getServingSizes() != null) {
                                searchItem.setServingSize(searchItem.getServingSizes().get(0));
                            }
                            // When the activity already holds this recipe as selected, that
                            // instance replaces the server one, so its chosen serving and checked
                            // state carry over into the row.
                            searchItem = checkInSelectedValues(searchItem);
                            mRecipeDataList.set(i, searchItem);
                        }
                    }


                    refreshData();
                } catch (Exception exc) {
                    Log.e(LOG_TAG, "Exception while handling success response: ", exc);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<CaloriesFoodSearchModel> request, APIException failure) {
                Log.e(LOG_TAG, "Exception in failure of CaloriesRecipeRequest : ", failure);
            }
        });
    }

    /**
     * Scans the activity's selected list in order and returns the first entry whose id matches
     * ignoring case; an item with a null id is never matched and comes back unchanged.
     */
    public FoodSearchData checkInSelectedValues(FoodSearchData foodItem) {
        for (FoodSearchData tempToCompare : ((AddFoodActivity) getActivity()).getSelectedList()) {
            if (foodItem.getId() != null && tempToCompare.getId().equalsIgnoreCase(foodItem.getId())) {
                return tempToCompare;
            }
        }
        return foodItem;
    }

    /**
     * Builds a new adapter over the filtered list and reattaches every listener, since each call
     * replaces the adapter that the click handlers read from.
     */
    final void refreshData() {
        mAdapter = new SearchRecipeAdapter(getFilteredRecentWithSearchText(), false);
        mMainView.setAdapter(mAdapter);

        mMainView.setOnChildClickListener((expandableListView, view, i, i1, l) -> {
            // Removes the activity's overlay fragment if it is showing before the edit screen
            // opens; state loss is allowed because this can run after state is saved.
            if(((AddFoodActivity)getParent()).fragment.isVisible()) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .remove(((AddFoodActivity)getParent()).fragment).commitAllowingStateLoss();
            }
            Intent myIntent = new Intent(getParent(), EditEntryActivity.class);
            myIntent.putExtra("type", "recipe");
            // The child position indexes the adapter's filtered list, not mRecipeDataList, so the
            // id matches the row the user sees.
            myIntent.putExtra("id", mAdapter.getData().get(i1).getId());
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                // The recipe travels to the edit screen as JSON; if serialization fails the screen
                // still opens with only the type and id extras.
                myIntent.putExtra("data", objectMapper.writeValueAsString(mAdapter.getData().get(i1)));
            } catch (JsonProcessingException e) {
                Log.e(LOG_TAG, "JsonProcessingException while listview click", e);
            }
            // Started from the fragment so the result comes back to this fragment's
            // onActivityResult under the edit request code.
            startActivityForResult(myIntent, RESULT_CODE_EDITMODE);
            return true;
        });
        // Long press asks to delete the recipe
        if (mAdapter != null) {
            mMainView.setOnItemLongClickListener((adapterView, view, position, id) -> {
                // Flat position 0 is the group header, so only positions 1 to the child count are
                // recipe rows; e.g. a long press at position 3 targets child index 2.
                if (getFilteredRecentWithSearchText() != null && position >= 1 && position <= mAdapter.getChildrenCount(0)) {
                    new AlertDialog.Builder(getActivity()).setMessage(R.string.delete_recipe).setNegativeButton(R.string.action_no, (paramDialogInterface, paramInt) -> paramDialogInterface.cancel()).setPositiveButton(R.string.action_yes, (paramDialogInterface, paramInt) -> {
                        final FoodSearchData foodItem = (FoodSearchData) mAdapter.getChild(0, position - 1);
                        // Deletion is sent as an update with the deleted flag set rather than a
                        // delete request.
                        foodItem.setDeleted(true);
                        API.getInstance().asyncCallRequest(new CaloriesRecipeRequest("", "PUT", foodItem, foodItem.getId()), new API.OnAPIAsyncResponse<CaloriesFoodSearchModel>() {
                            @Override
                            public void onAPIRequestSuccess(APIRequest<CaloriesFoodSearchModel> request, CaloriesFoodSearchModel object) {
                                try {
                                    if (!ContextUtils.isNotFinishing(getActivity())) {
                                        return;
                                    }
                                    // Drops local entries whose id matches, ignoring case, the
                                    // first item in the server's reply, then rebuilds the list.
                                    for (int i = 0; i < mRecipeDataList.size(); i++) {
                                        if (mRecipeDataList.get(i).getId().equalsIgnoreCase(object.getData().get(0).getId())) {
                                            mRecipeDataList.remove(mRecipeDataList.get(i));
                                        }
                                    }
                                    refreshData();

                                } catch (Exception exc) {
                                    Log.e(LOG_TAG, "Exception while handling success response: ", exc);
                                }
                            }

                            @Override
                            public void onAPIRequestFailure(APIRequest<CaloriesFoodSearchModel> request, APIException failure) {
                                Log.e(LOG_TAG, "Exception in failure of CaloriesRecipeRequest : ", failure);
                            }
                        });
                    }).show();
                }
                return true;
            });
        }
        if (mMainView == null) {
            mMainView = (ExpandableListView) mView.findViewById(R.id.recent_list_view);
        }
        mMainView.setAdapter(mAdapter);
        // The single group is expanded every time, because rows are only drawn inside an expanded
        // group.
        mMainView.expandGroup(0);

        // Set listeners
        mMainView.setOnGroupClickListener((expandableListView, view, i, l) -> true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles a recipe returned by the create screen: JSON in the "data" extra, with serving
        // details applied from the intent when a "unit" extra is present.
        if (requestCode == RESULT_CODE && resultCode == Activity.RESULT_OK) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                if (intent.getStringExtra("data") != null) {
                    FoodSearchData tempItem = objectMapper.readValue(intent.getStringExtra("data"), FoodSearchData.class);
                    if (intent.getStringExtra("unit") != null) {
                        FoodSearchData.updateFoodItemFromIntent(tempItem, intent);
                    }
                    if (mAdapter != null) {
                        // A new list is built and reassigned rather than appending to the current
                        // one, and only items of type "recipe" are added to it.
                        ArrayList newList = mRecipeDataList != null ? new ArrayList(mRecipeDataList) : new ArrayList();
                        if ("recipe".equals(tempItem.getType())) {
                            newList.add(tempItem);
                            mRecipeDataList = newList;
                            mAdapter.setData(getFilteredRecentWithSearchText());
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    ((AddFoodActivity) getActivity()).addToSelectedList(tempItem);
                    ((AddFoodActivity) getActivity()).addItemIDToSearchLog(tempItem.getId());
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Exception while handling onActivityResult: ", e);
            }
        }
        // An edited recipe only goes into the activity's selected list and search log; the
        // displayed rows are not changed here.
        if (requestCode == RESULT_CODE_EDITMODE && resultCode == Activity.RESULT_OK) {
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                if (intent.getStringExtra("data") != null) {
                    FoodSearchData tempItem = objectMapper.readValue(intent.getStringExtra("data"), FoodSearchData.class);
                    if (intent.getStringExtra("unit") != null) {
                        FoodSearchData.updateFoodItemFromIntent(tempItem, intent);
                    }
                    ((AddFoodActivity) getActivity()).addToSelectedList(tempItem);
                    ((AddFoodActivity) getActivity()).addItemIDToSearchLog(tempItem.getId());
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Exception while handling edit onActivityResult: ", e);
            }
        }
    }

    private void updateList(String searchText) {

        // Stored first because getFilteredRecentWithSearchText reads this field.
        mSearchText = searchText;
        // With an adapter present the list is filtered in place and the group re-expanded;
        // otherwise refreshData builds the adapter and its listeners.
        if (mAdapter != null) {
            mAdapter.setData(getFilteredRecentWithSearchText());
            mAdapter.notifyDataSetChanged();
            mMainView.expandGroup(0);
        } else {
            refreshData();
        }
    }

    @Override
    public void onSearchTextChange(String queryText) {
        updateList(queryText);
    }

    @Override
    public void onSearchTextDone(String queryText) {

    }

    /**
     * Returns a new list of recipes whose name contains the search text ignoring case, e.g. "pas"
     * matches "Pasta Salad"; a null name counts as empty and never matches a non-empty search.
     */
    private List<FoodSearchData> getFilteredRecentWithSearchText() {
        List<FoodSearchData> filteredList = new ArrayList();
        String title;
        if (mSearchText.length() > 0) {
            if (mRecipeDataList != null) {
                for (FoodSearchData item : mRecipeDataList) {
                    title = (item.getName() == null) ? "" : item.getName();
                    if (title.toUpperCase().contains(mSearchText.toUpperCase())) {
                        filteredList.add(item);
                    }
                }
            }
            return filteredList;
        }
        // With no search text the shared list itself is returned, not a copy, and it may be null
        // before any data arrives.
        return mRecipeDataList;
    }

    @Override
    public void onViewVisibility(boolean isVisible) {
        // Only the list view is hidden or shown; the fragment and its data stay in place.
        if (isVisible) {
            mMainView.setVisibility(View.VISIBLE);
        } else {
            mMainView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRemovedItem(FoodSearchData foodItem) {
        // Redraws rows so a recipe removed from the activity's selection loses its check mark.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMealTypeChanged(String mealType) {
    }

    @Override
    public void onRefreshPremiumStatus() {
        // Redraws so getChildrenCount applies the premium row limit again after the status
        // changes.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void clearSearch(String text) {
        updateList(text);
    }

    /****
     * Adapter class extends with BaseExpandableListAdapter and override its methods
     */
    public class SearchRecipeAdapter extends BaseExpandableListAdapter {

        /**
         * Filtered list shown as the group's children; its positions are the child positions used
         * by the click handlers.
         */
        List<FoodSearchData> mRecipeData;
        /**
         * True only for the placeholder adapter made while the GET request is in flight.
         */
        boolean fetchingData;



        SearchRecipeAdapter(List<FoodSearchData> data, boolean fetchingData) {
            this.mRecipeData = data;
            this.fetchingData = fetchingData;
        }

        void setData(List<FoodSearchData> data) {
            mRecipeData = data;
        }

        List<FoodSearchData> getData() {
            return mRecipeData;
        }

        /*************
         * Return child item
         *************/
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (fetchingData) {
                return null;
            }
            return mRecipeData.get(childPosition);
        }

        /*************
         * Return child row id
         *************/
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /*************
         * Return child item count
         *************/
        @Override
        public int getChildrenCount(int groupPosition) {
            if (fetchingData) {
                return 0;
            }
            // Premium users see every recipe; others see the first min(5, size), e.g. three
            // recipes show all three.
            return isPremium() ? mRecipeData.size() : Math.min(NON_PREMIUM_RECIPE_LIMIT, mRecipeData.size());
        }

        /*************
         * Return child row view
         *************/
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            if (fetchingData) {
                return null;
            }

            final CalorieFoodItemWrapper wrapper;
            // A new row gets a wrapper stored as its tag, and recycled rows reuse it; the check
            // listener is attached once, so it keeps working across recycling.
            if (convertView == null) {
                convertView = LayoutInflater.from(SearchRecipeFragment.this.getActivity()).inflate(R.layout.cell_child_recent_list, null);
                wrapper = new CalorieFoodItemWrapper(convertView, getActivity(), true);
                // Checking a row adds the recipe to the activity's selection and unchecking
                // removes it by id, which keeps the activity the single source of selection state.
                wrapper.setIItemCheckChangedListener((compoundButton, isChecked, foodItemObj) -> {
                    if (isChecked) {
                        ((AddFoodActivity)getActivity()).addToSelectedList(foodItemObj);
                    } else {
                        ((AddFoodActivity) getActivity()).removeFromSelectedList(foodItemObj.getId());
                    }
                });
                convertView.setTag(wrapper);
            } else {
                wrapper = (CalorieFoodItemWrapper) convertView.getTag();
            }

            // The check state is read from the activity on every bind, since recycled rows may
            // carry the check state of another recipe.
            boolean showAsSelected = (((AddFoodActivity) getActivity()).containsFoodItem(mRecipeData.get(childPosition), ((AddFoodActivity)getActivity()).getType()));

            // The check state is set before the row is filled with this recipe's data.
            wrapper.setChecked(showAsSelected);
            // Set row data
            wrapper.populateFrom(mRecipeData.get(childPosition));


            convertView.setBackgroundResource(R.drawable.ic_cell_gradient_middle);

            // Return row view
            return convertView;
        }

        /*************
         * Return group item
         *************/
        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        /*************
         * Return group count
         *************/
        @Override
        public int getGroupCount() {
            // Exactly one group exists, so the long-press handler and expandGroup can always use
            // group 0.
            return 1;
        }

        /*************
         * Return group identifier
         *************/
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /*************
         * Return group row view
         *************/
        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The header reuses its view but sets the click listener again on every bind, so the
            // button always reads the current list and premium status.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_search_recipe, null);
            }

            Button createRecipeButton = (Button) convertView.findViewById(R.id.add_recipe);

            createRecipeButton.setOnClickListener(view -> {
                    // Creation is allowed for premium users, when no list is loaded, or while the
                    // adapter's list holds fewer than five recipes; e.g. five recipes sends a free
                    // user to the premium screen instead.
                    if ((isPremium() || mRecipeData == null || mRecipeData.size() < NON_PREMIUM_RECIPE_LIMIT)) {
                        Intent myIntent = new Intent(getActivity(), AddRecipeItemsActivity.class);
                        startActivityForResult(myIntent, RESULT_CODE);
                    } else {
                        // Logs an analytics event for the premium page before opening it from this
                        // screen.
                        cleverTapEventsHelper.logPremiumPageEvents("Premium Page Viewed", "Calories Search Recipe");
                        PremiumScreenActivity.start(getActivity(), "Search-recipes");
                    }
                });

            return convertView;
        }

        /*************
         * Check if row items are selectable
         *************/
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /*************
         * Check if row has a stable identifier
         *************/
        @Override
        public boolean hasStableIds() {
            return true;
        }

    }
}
