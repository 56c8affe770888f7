/*
 * Runs the food photo screen. On creation it makes a resized square copy of the photo in the cache
 * directory, sends it for recognition, asks for nearby places when location is shown, and sets the
 * meal label. It then either seeds the selection (picker mode), works on the supplied calories
 * check-in, or binds the sync service to load today's check-in. Picking a recognised item moves it
 * from the shown group's list into selectedFood and records its group in foodGroup, so removing it
 * can put it back. Every selection change re-sums calories and pushes the list and count to the
 * view. Finishing either hands the foods back to the caller, or inserts a food check-in with the
 * photo and writes the foods, under the current meal, into the calories check-in linked by that
 * check-in's remote id.
 */
package com.tellalio.android.argus.food.classify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.CheckInSocialDataBundle;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodRecognitionResult;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.api.model.TaggablePlace;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.UploadFoodPhotoRequest;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.food.FoodUtils;
import com.tellalio.android.argus.permissions.Permission;
import com.tellalio.android.argus.permissions.PermissionsHandler;
import com.tellalio.android.argus.rate.CMRateUsController;
import com.tellalio.android.argus.rate.RateUsSharedPreferences;
import com.tellalio.android.argus.service.LocationService;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.ImageResizer;
import com.tellalio.android.argus.utils.LocationHelper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The food photo screen of the calories diary: the photo is recognised, the user picks foods, a
 * meal and a place, and the foods go into the calories check-in (the one given, or today's) linked
 * to a food check-in with the photo. In picker mode the chosen foods are only handed back to the
 * caller (as a DataWrapper under "data").
 */
public class FoodPhotoPresenter implements FoodPhotoContract.Presenter {
    private static final String TAG = "FoodPhotoPresenter";

    /**
     * Placeholder name used when the food name dialog returns an empty name.
     */
    private static final String DEFAULT_FOOD_NAME = "Food Item";
    private static final String FOOD_TYPE = "foodname";

    private FoodPhotoContract.View view;
    private Context context;

    /**
     * The full photo, later attached to the food check-in; the resized copy below is what is
     * uploaded, and it is reused by onRetryUpload.
     */
    private File originalFile;
    private File cachedClassifiedPhoto;
    private ImageResizer imageResizer = new ImageResizer();
    private TaggablePlace currentLocation;
    private LocationService locationService = new LocationService.Default();

    /**
     * Handlers build a new list and assign it rather than editing in place, so a list already
     * passed to the view is not changed by this class afterwards.
     */
    private List<FoodSearchData> selectedFood = new ArrayList<>();
    /**
     * Maps a picked recognition item to the group it came from, so onFoodItemRemoved can return it
     * to that group's list.
     */
    private Map<FoodSearchData, FoodRecognitionResult.RecognitionResultGroup> foodGroup = new HashMap<>();
    /**
     * Holds the group keys (group.group) the user expanded; those groups show all items instead of
     * the first MAX_FOOD_ELEMENTS.
     */
    private Set<String> expandedGroups = new HashSet<>();

    /**
     * Null until a group is selected; onFoodItemSelected reads it without a null check.
     */
    private FoodRecognitionResult.RecognitionResultGroup currentGroup;
    /**
     * Key under which the foods are stored in the calories check-in; onMealChanged lowercases it,
     * while setupMealLabel stores the label as given.
     */
    private String currentMeal;

    /**
     * Stays null in picker mode, and until the sync service delivers today's check-in; while null,
     * createCaloriesCheckin writes nothing.
     */
    private CheckIn checkin;

    private CompositeDisposable disposables = new CompositeDisposable();
    private CheckinsSyncServiceConnectionHelper serviceHelper;

    /**
     * Foods already in the calories check-in; emptied once they are merged into the selection.
     */
    private List<FoodSearchData> preselectedItems;

    /**
     * For example, a collapsed group with 5 items shows only its first 3.
     */
    private static final int MAX_FOOD_ELEMENTS = 3;

    private RateUsSharedPreferences prefs;

    private final boolean returnFood;
    private final boolean showLocation;
    private final boolean showMealPicker;

    public FoodPhotoPresenter(FoodPhotoContract.View view, Context context, boolean returnFood,
                              boolean showLocation, boolean showMealPicker) {
        this.view = view;
        this.context = context;
        this.returnFood = returnFood;
        this.showLocation = showLocation;
        this.showMealPicker = showMealPicker;
    }

    @Override
    public void onCreate(File originalFile, List<FoodSearchData> preselectedItems, Place prefiledLocation, String prefiledMeal, CheckIn caloriesCheckin) {
        // The same value is used for width and height, so the uploaded copy is a square crop.
        int size = AZB.getFoodRecognitionImageSize();

        this.originalFile= originalFile;
        File cacheDir = context.getCacheDir();
        // The cache copy takes the original file name plus a fixed suffix, so it never overwrites
        // the original.
        this.cachedClassifiedPhoto = new File(cacheDir, originalFile.getName()+"-r'");

        boolean success = this.imageResizer.resizeBitmapFile(originalFile, this.cachedClassifiedPhoto, size, size, ImageResizer.ScaleType.RESIZE_AND_CROP,  true);

        // When resizing fails no upload starts here, and the main progress is only hidden by
        // parseServerResponse.
        if(success) {
            classifyPhoto(Uri.fromFile(cachedClassifiedPhoto));
        }
        // Stored before the branch below because markPreselectedFoodItemsAsDeleted, including the
        // one run from the service callback, reads this list.
        this.preselectedItems = preselectedItems;

        if (prefiledLocation != null) {
            // The prefilled place is re-applied after the places list arrives.
            this.currentLocation = new TaggablePlace(null, prefiledLocation.getLocation(), null, prefiledLocation.getName());
        }
        if (showLocation) {
            onLocationRequested();
        } else {
            view.hideLocationView();
        }

        setupMealLabel(prefiledMeal);
        if (returnFood) {
            // Picker mode touches no check-in: the preselected foods are simply the selection.
            selectedFood = new ArrayList<>(preselectedItems != null ? preselectedItems : new ArrayList<>());
            this.preselectedItems = new ArrayList<>();
        } else if (caloriesCheckin != null) {
            checkin = caloriesCheckin;
            markPreselectedFoodItemsAsDeleted();
        } else {
            // Today's check-in arrives asynchronously; until then checkin is null and the
            // preselected items are not yet in the selection.
            setupServiceConnection();
        }
        // In the service case this count excludes the preselected items; refreshSelectedData
        // updates it once the check-in arrives.
        view.setTotalSelectedItems(selectedFood.size());

        // Read in the upload success callback and in onFtueClosed, both of which run after
        // onCreate returns.
        prefs = new RateUsSharedPreferences(context);
    }

    private void setupServiceConnection() {
        serviceHelper = new CheckinsSyncServiceConnectionHelper(context);
        // The ready listener is set before binding, so the service-ready event has a handler when
        // it fires.
        serviceHelper.setOnServiceReadyListener((service, serviceInterface) -> getTodayCheckin(service));
        serviceHelper.bindService();
    }

    /**
     * Requires preselectedItems to be non-null. Deleted flags go on deep copies, and the preselected
     * items are merged into the selection. Clearing the list makes a repeated service-ready
     * callback a no-op.
     */
    private void markPreselectedFoodItemsAsDeleted() {
        // Each preselected item is removed from the check-in by editing with a deleted copy; the
        // originals keep their state, so saving the selection later writes them back.
        for (FoodSearchData food : this.preselectedItems) {
            FoodSearchData copy = FoodUtils.deepCopy(food);
            copy.setDeleted(true);
            CaloriesManager.editCheckin(checkin, copy);
        }
        // Duplicates are dropped before appending: with selection [A, B] and preselected [B, C],
        // removeAll leaves [A] and addAll gives [A, B, C].
        List<FoodSearchData> merged = new ArrayList<>(selectedFood);
        merged.removeAll(preselectedItems);
        merged.addAll(preselectedItems);
        selectedFood = merged;
        preselectedItems = new ArrayList<>();
    }

    private void getTodayCheckin(CheckInsSyncService service) {
        // Errors are only logged; checkin then stays null and finishing saves only the food
        // check-in.
        disposables.add(CheckinServiceHelper.getCaloriesCheckin(service, System.currentTimeMillis())
                .subscribe(checkIn -> {
                    checkin = checkIn;
                    markPreselectedFoodItemsAsDeleted();
                    refreshSelectedData();
                }, throwable -> Log.e(throwable)));
    }

    private void setupMealLabel(String prefiledMeal) {
        String label = prefiledMeal;
        // With no prefilled meal, the label comes from the time of day, and it is stored even when
        // the meal picker is hidden.
        if (label == null) {
            label = calculateMealLabel();
        }
        if (showMealPicker) {
            view.showCurrentMealLabel(label);
        }
        currentMeal = label;
    }

    private String calculateMealLabel() {
        return MealTimeHelper.getMealLabelByTimeOfDay();
    }

    private void onLocationRequested() {
        // A refused permission hides the location view, as does a failed places request below.
        PermissionsHandler.withContextOf(context)
                .tryToObtain(Permission.ACCESS_FINE_LOCATION, () -> onLocationPermissionGranted(), () -> view.hideLocationView());
    }

    private void onLocationPermissionGranted() {
        LatLng coordinates = LocationHelper.getLatestLocation(context);
        locationService.getTaggablePlaces(coordinates, new API.OnAPIAsyncResponse<List<TaggablePlace>>() {
            @Override
            public void onAPIRequestSuccess(APIRequest<List<TaggablePlace>> request, List<TaggablePlace> response) {
                view.showLocations(response);
                // Re-applies a prefilled or already chosen place once the list is shown.
                if (currentLocation != null) {
                    view.markLocationSelected(currentLocation);
                }
            }

            @Override
            public void onAPIRequestFailure(APIRequest<List<TaggablePlace>> request, APIException exception) {
                view.hideLocationView();
                exception.printStackTrace();
            }

        });
    }

    private void classifyPhoto(Uri input) {
        // Upload runs asynchronously with the default session; a failure shows the offline dialog,
        // from which onRetryUpload sends the same cached file again.
        API.getInstance().asyncCallRequest(new UploadFoodPhotoRequest.Builder(input)
                .addSession(SessionController.getDefaultSession())
                .build(),new API.OnAPIAsyncResponse<FoodRecognitionResult>() {
                    @Override
                    public void onAPIRequestSuccess(APIRequest<FoodRecognitionResult> request, FoodRecognitionResult response) {
                        parseServerResponse(response);
                        // The first-use hint is shown only while the preference says it was not
                        // seen.
                        view.setFtueVisible(!prefs.wasFtueForFoodDetailsSeen());
                    }

                    @Override
                    public void onAPIRequestFailure(APIRequest<FoodRecognitionResult> request, APIException exception) {
                        exception.printStackTrace();
                        view.showOfflineDialog();
                    }
                });
    }

    /**
     * Shows the groups and current selection, enables Done and selects the first group; with no
     * results no group is selected and currentGroup stays null.
     */
    private void parseServerResponse(FoodRecognitionResult response) {
        this.view.hideMainProgress();
        this.view.showGroups(response);
        refreshSelectedData();
        this.view.setDoneButtonVisible(true);
        if (!response.results.isEmpty()) {
            onGroupSelected(response.results.get(0));
        }
    }

    private void refreshSelectedData() {
        view.updateSelectedFoodItems(this.selectedFood);
        countTotalCalories();
        view.setTotalSelectedItems(selectedFood.size());
    }

    @Override
    public void onDestroy() {
        // Later API or service callbacks go to the FoodPhotoContract.NULL view instead of the
        // destroyed one.
        this.view = FoodPhotoContract.NULL;
        this.context = null;
        this.foodGroup.clear();
        if (serviceHelper != null) {
            serviceHelper.unbindService();
        }
        disposables.dispose();
    }

    @Override
    public void onGroupSelected(FoodRecognitionResult.RecognitionResultGroup group) {
        currentGroup = group;
        this.view.selectGroup(group);
        showGroupItems(group);
    }

    private void showGroupItems(FoodRecognitionResult.RecognitionResultGroup group) {
        // An expanded group lists every item without a show-more entry; the manual search button
        // appears unless the group holds packaged goods.
        boolean expand = expandedGroups.contains(group.group);

        if (expand) {
            this.view.showRecognizedFood(group.items, false, group.packageGoods, group.group);
            this.view.showManualSearchButton(!group.packageGoods);
        } else {
            showShrunkList(group);
        }
    }

    /**
     * Worked cases: 5 plain items show 3 with show-more and no search button; 5 packaged items
     * show 3 with neither; 2 plain items show both with the search button.
     */
    private void showShrunkList(FoodRecognitionResult.RecognitionResultGroup group) {
        List<FoodSearchData> copy = new ArrayList<>(group.items);

        boolean shrinkList = copy.size() > MAX_FOOD_ELEMENTS;
        boolean showMore = !group.packageGoods && shrinkList;

        this.view.showRecognizedFood(copy.subList(0, shrinkList ? MAX_FOOD_ELEMENTS : copy.size()), showMore, group.packageGoods, group.group);
        this.view.showManualSearchButton(!(group.packageGoods || showMore));
    }

    @Override
    public void onLocationSelected(TaggablePlace place) {
        // Compared by identity: tapping the selected place again clears the choice.
        if(place == currentLocation) {
            currentLocation = null;
            view.deselectAllLocations();
        } else {
            currentLocation = place;
            view.markLocationSelected(place);
        }
    }

    @Override
    public void onFoodItemSelected(int index) {
        List<FoodSearchData> selectedFood = new ArrayList<>(this.selectedFood);
        // The index refers to the group's current list, from which earlier picks have already been
        // removed.
        List<FoodSearchData> currentGroupFood = new ArrayList<>(currentGroup.items);

        FoodSearchData item = currentGroupFood.get(index);

        this.foodGroup.put(item, this.currentGroup);

        selectedFood.add(item);
        // Removing the picked item from the group's list means it cannot be picked twice; the
        // group's list is replaced, not edited.
        currentGroupFood.remove(item);
        currentGroup.items = currentGroupFood;

        showGroupItems(currentGroup);

        this.selectedFood = selectedFood;

        countTotalCalories();
        this.view.updateSelectedFoodItems(this.selectedFood);
        view.setTotalSelectedItems(selectedFood.size());
    }

    private void countTotalCalories() {
        CaloriesManager.sumCalories(selectedFood)
                .subscribeWith(new DisposableSingleObserver<Double>() {
                    @Override
                    public void onSuccess(Double total) {
                        // The total is truncated to an int, so 412.8 shows as 412.
                        view.setTotalCaloriesCount(total.intValue());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("FoodPresenter", "Exception when calculating calories", e);
                    }
                });
    }

    @Override
    public void onFoodItemRemoved(int index) {
        List<FoodSearchData> selectedFood = new ArrayList<>(this.selectedFood);

        // The index refers to selectedFood, in the order shown by the view.
        FoodSearchData item = selectedFood.get(index);

        selectedFood.remove(item);

        view.setTotalSelectedItems(selectedFood.size());
        view.updateSelectedFoodItems(selectedFood);
        this.selectedFood = selectedFood;

        FoodRecognitionResult.RecognitionResultGroup group = this.foodGroup.get(item);

        // Copied from the shown group, so the insert below only takes effect through the check
        // that follows.
        List<FoodSearchData> currentGroupFood = currentGroup != null ? new ArrayList<>(currentGroup.items) : new ArrayList<>();

        if(group != null) {
            currentGroupFood.add(0, item);
        }

        // The item returns, at the front, only when its group is the one shown; items without a
        // foodGroup entry, such as preselected or externally added ones, just leave the selection.
        if(group != null && currentGroup == group) {
            currentGroup.items = currentGroupFood;
            showGroupItems(currentGroup);
        }
        countTotalCalories();
    }

    @Override
    public void onActionDone() {
        // Picker mode returns the selection even when it is empty.
        if (returnFood) {
            returnSelectedFood(selectedFood);
            return;
        }
        if (!selectedFood.isEmpty()) {
            // The food check-in is inserted first so its remote id can link the calories check-in.
            String socialRemoteid = publishPhotoCheckin();
            createCaloriesCheckin(socialRemoteid, selectedFood);
            view.dismissView(true);
        } else {
            // With nothing selected, the dialog asks for a name, answered through
            // onActionDone(String).
            view.showFoodNameDialog();
        }
    }

    private String publishPhotoCheckin() {
        String socialRemoteId = createSocialFoodCheckin();
        CMRateUsController controller=new CMRateUsController();
        // Each published photo also reports an upload event to the rate-us controller.
        controller.reportFoodPhotoUploadedEvent();
        return socialRemoteId;
    }

    @Override
    public void onActionDone(String fakeFoodName) {
        // A blank or null name falls back to DEFAULT_FOOD_NAME.
        FoodSearchData fakeItem = createFoodEntryForFakeFoodItem(TextUtils.isEmpty(fakeFoodName) ? DEFAULT_FOOD_NAME : fakeFoodName);
        if (returnFood) {
            returnSelectedFood(Arrays.asList(fakeItem));
            return;
        }
        String socialRemoteid = publishPhotoCheckin();
        createCaloriesCheckin(socialRemoteid, Arrays.asList(fakeItem));
        view.dismissView(true);
    }

    private FoodSearchData createFoodEntryForFakeFoodItem(String foodName) {
        FoodSearchData data = new FoodSearchData();
        // Id and remote id come from two separate generateNewRemoteId calls.
        data.setId(APIObjectUtils.generateNewRemoteId());
        data.setRemoteId(APIObjectUtils.generateNewRemoteId());
        data.setName(foodName);
        data.setType(FOOD_TYPE);
        return data;
    }

    private String createSocialFoodCheckin() {
        CheckIn foodSocialCheckin = new CheckIn("food", null);
        CheckInSocialDataBundle bundle = new CheckInSocialDataBundle();
        // The full-size original photo is attached, not the resized upload copy.
        bundle.setImageUri(Uri.fromFile(originalFile));
        // A place is attached only when one is selected; privacy always uses
        // Privacy.DEFAULT_VALUE.
        if (currentLocation != null) {
            bundle.setPlace(Place.fromTaggablePlace(currentLocation));
        }
        bundle.setPrivacy(Privacy.DEFAULT_VALUE.getIntValue());
        bundle.addCheckInSocialData(foodSocialCheckin);

        CheckInsSyncService.insertCheckin(context, foodSocialCheckin);

        return foodSocialCheckin.getRemoteId();
    }

    private void createCaloriesCheckin(String socialRemoteid, List<FoodSearchData> selectedFood) {
        if (checkin != null) {
            Map<String, List<FoodSearchData>> foods = new HashMap<>();
            // All foods go under the single current meal key.
            foods.put(currentMeal, selectedFood);
            CaloriesManager.updateCheckin(checkin, foods, socialRemoteid);
            CheckInsSyncService.createOrUpdateCheckin(context, checkin);
        }
    }

    @Override public void onMealChanged(String label) {
        // Lowercased here, unlike labels set in setupMealLabel; a null label throws.
        currentMeal = label.toLowerCase();
    }

    @Override
    public void onGroupExpanded(FoodRecognitionResult.RecognitionResultGroup group) {
        // The group key is recorded, so the group stays expanded whenever it is selected again.
        expandedGroups.add(group.group);
        onGroupSelected(group);
    }

    @Override
    public void onAddedFromOutsideClassifier(FoodSearchData... dataItem) {
        Log.d(TAG, "FoodItem edited");

        List<FoodSearchData> newItems = Arrays.asList(dataItem);

        List<FoodSearchData> selectedFood = new ArrayList<>(this.selectedFood);
        List<FoodSearchData> currentGroupFood = currentGroup != null ? new ArrayList<>(currentGroup.items) : new ArrayList<>();

        // Removing first makes an edited item replace its older entry instead of appearing twice;
        // the new items also leave the shown group's list.
        selectedFood.removeAll(newItems);
        currentGroupFood.removeAll(newItems);

        selectedFood.addAll(newItems);

        if (currentGroup != null) {
            currentGroup.items = currentGroupFood;
            showGroupItems(currentGroup);
        }
        this.selectedFood = selectedFood;

        countTotalCalories();
        this.view.updateSelectedFoodItems(this.selectedFood);
        view.setTotalSelectedItems(selectedFood.size());
    }

    @Override
    public void onExitScreen() {
        // Picker mode closes without setting a result.
        if (returnFood) {
            view.dismissView(false);
            return;
        }
        // Leaving with foods selected saves them as Done would; with none, nothing is saved and
        // the view is dismissed with false.
        if (!selectedFood.isEmpty()) {
            String socialRemoteid = publishPhotoCheckin();
            createCaloriesCheckin(socialRemoteid, selectedFood);
        }
        view.dismissView(!selectedFood.isEmpty());
    }

    /** Picker mode: hands the foods back to the calling screen and closes. */
    private void returnSelectedFood(List<FoodSearchData> foods) {
        // The result is set only when the context is an Activity; the view is dismissed either
        // way.
        if (context instanceof Activity) {
            Intent result = new Intent();
            result.putExtra("data", new DataWrapper<>(new ArrayList<>(foods)));
            ((Activity) context).setResult(Activity.RESULT_OK, result);
        }
        view.dismissView(false);
    }

    @Override
    public void onRetryUpload() {
        // Only null before onCreate; it is set even when resizing failed.
        if(cachedClassifiedPhoto != null) {
            classifyPhoto(Uri.fromFile(cachedClassifiedPhoto));
        }
    }

    @Override
    public void onFtueClosed() {
        // Stored so the hint is not shown after the next successful upload.
        prefs.setFtueForFoodDetailsSeen(true);
        view.setFtueVisible(false);
    }
}
