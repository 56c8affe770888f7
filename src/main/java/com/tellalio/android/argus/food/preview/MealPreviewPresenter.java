/*
 * Runs the meal preview screen, showing the foods logged against one photo check-in.
 * onPreviewRequested binds to the check-in sync service, then loads two check-ins independently:
 * the calories check-in found by photo timestamp and the social check-in found by id. The calories
 * check-in's food entries are filtered to those tied to that id and shown with a calorie total and
 * a meal type, while the social check-in supplies the photo, the place and the remote id. Edits
 * and deletes are written into the calories check-in and queued with CheckInsSyncService, and
 * onDestroy relies on serviceHelper, which only onPreviewRequested sets.
 */
package com.tellalio.android.argus.food.preview;

import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.food.FoodUtils;
import com.tellalio.android.argus.food.classify.FoodPhotoActivity;
import com.tellalio.android.argus.utils.FileUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.workoutplan.common.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.picasso.Downloader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MealPreviewPresenter implements MealPreviewContract.Presenter {

    private static final String TAG = "MealPreviewPresenter";

    private MealPreviewContract.View view;
    private Context context;
    private CheckinsSyncServiceConnectionHelper serviceHelper;

    /**
     * Holds the disposables that onDestroy clears, so the service lookups, the food parsing and
     * the photo download stop delivering to the view.
     */
    private CompositeDisposable compositeSubscription = new CompositeDisposable();
    /**
     * Set once the timestamp lookup succeeds; its "foods" property is the raw list that food items
     * are parsed from and written back into.
     */
    private CheckIn caloriesCheckin;

    /**
     * Items currently on screen; replaced when parsing succeeds and changed in place by
     * onFoodEdited.
     */
    public List<FoodSearchData> foodData = new ArrayList<>();
    /**
     * Stays "snack" until a loaded list has at least one item, whose meal then replaces it.
     */
    private String currentMeal = "snack";
    /**
     * Null until the id lookup succeeds; onFoodEdited and onEditDetailsRequested check it before
     * reading the remote id, place or photo.
     */
    private CheckIn socialCheckin;

    public MealPreviewPresenter(MealPreviewContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * The two lookups run without ordering, so foods can appear before the photo and before
     * socialCheckin is set, or the reverse.
     */
    private void setupCaloriesCheckin(CheckInsSyncService service,
            String checkinId, long photoTimeStamp) {
        compositeSubscription.add(CheckinServiceHelper.getCaloriesCheckin(service, photoTimeStamp)
                                          .subscribe(checkin -> {
                                              caloriesCheckin = checkin;
                                              setupFoodItemsFromSocialCheckin(checkinId);
                                          }, throwable -> {
                                              Log.e(TAG, "Exception when loading calories checkin", throwable);
                                              // Only the calories failure hides progress, because
                                              // processFoundData, which normally hides it, never
                                              // runs in that case.
                                              view.hideProgress();
                                          }));
        compositeSubscription.add(CheckinServiceHelper.getCheckinById(service, checkinId)
                .subscribe(checkin -> {
                    socialCheckin = (CheckIn) checkin;
                    extractPhotoFromCheckin();
                }, throwable -> Log.e(TAG, "Exception when loading social checkin", throwable)));
    }

    private void extractPhotoFromCheckin() {
        if (socialCheckin != null) {
            view.showFoodPhoto(Uri.parse(APIObjectUtils.getPhotoUri(socialCheckin)));
        }
    }

    private void setupFoodItemsFromSocialCheckin(String checkinId) {
        List<HashMap<String, Object>> cals = (List<HashMap<String, Object>>) caloriesCheckin.getProperty("foods");
        ObjectMapper objectMapper = new ObjectMapper();

        // Entries without a statusId are dropped first, so the equals check sees no null; with
        // entries tagged "a", "b" and "b" and checkinId "b", two items are converted by Jackson
        // into FoodSearchData.
        Disposable subscribe = Observable.fromIterable(cals)
                .filter(item -> item.get("statusId") != null)
                .filter(item -> checkinId.equals(item.get("statusId")))
                .map(item -> objectMapper.convertValue(item, FoodSearchData.class))
                .toList()
                .subscribeWith(new DisposableSingleObserver<List<FoodSearchData>>() {
                    @Override
                    public void onSuccess(List<FoodSearchData> foodSearchData) {
                        foodData = foodSearchData;
                        processFoundData(foodSearchData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Falls back to the previous list, initially empty, so progress is still
                        // hidden and the screen still renders.
                        processFoundData(foodData);
                    }
                });
        compositeSubscription.add(subscribe);
    }

    private void processFoundData(List<FoodSearchData> foodSearchData) {
        view.showFoodItems(foodSearchData);
        view.hideProgress();

        sumCalories(foodSearchData);

        // Only the first item sets the meal type; an empty list leaves currentMeal and the shown
        // type unchanged.
        Observable.fromIterable(foodSearchData)
                .take(1)
                .subscribe(item -> {
                    currentMeal = item.getMeal();
                    view.setMealType(item.getMeal());
                });
    }

    private void sumCalories(List<FoodSearchData> foodSearchData) {
        CaloriesManager.sumCalories(foodSearchData)
                .subscribe(new DisposableSingleObserver<Double>() {
                    @Override
                    public void onSuccess(Double calories) {
                        // The double total is truncated rather than rounded, so 512.8 displays as
                        // 512.
                        view.showTotalCaloriesCount(calories.intValue());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("MealPresener", "Exception when calculating calories", e);
                    }
                });
    }

    @Override
    public void onPreviewRequested(final String checkinId, final long photoTimeStamp) {
        serviceHelper = new CheckinsSyncServiceConnectionHelper(context);
        serviceHelper.setOnServiceReadyListener(
                (service, serviceInterface) -> setupCaloriesCheckin(service, checkinId, photoTimeStamp));
        serviceHelper.bindService();
    }

    @Override
    public void onDestroy() {
        view = MealPreviewContract.View.NULL;
        context = null;
        serviceHelper.unbindService();
        compositeSubscription.clear();
    }

    @Override
    public void onFoodEdited(final FoodSearchData food) {
        // The match depends on FoodSearchData.equals. When the item is not found, or socialCheckin
        // has not loaded, the list is unchanged, but the view is still refreshed below.
        int i = foodData.indexOf(food);
        if (i > -1 && socialCheckin == null) {
            Log.e("Error", "", new RuntimeException("Food edited before checkin loaded or not found"));
        } else if (i > -1) {
            FoodSearchData oldFood = foodData.get(i);
            // copy old food and delete it to make space for updated food below
            FoodSearchData deleteFood = FoodUtils.deepCopy(oldFood);
            deleteFood.setDeleted(true);
            // The deleted copy marks the old entry inside the calories check-in without changing
            // the on-screen item before it is removed.
            CaloriesManager.editCheckin(caloriesCheckin, deleteFood);
            // replace with new food
            foodData.remove(oldFood);
            // The replacement takes the screen's current meal and goes to the end of the list, so
            // an edited item moves to the last position.
            food.setMeal(this.currentMeal);
            foodData.add(food);

            // The update is keyed by meal name with just the edited food, and is linked to the
            // social check-in's remote id before the whole calories check-in is queued for sync.
            Map<String, List<FoodSearchData>> params = new HashMap<>();
            params.put(currentMeal, Arrays.asList(food));
            CaloriesManager.updateCheckin(caloriesCheckin, params, socialCheckin.getRemoteId());
            CheckInsSyncService.createOrUpdateCheckin(context, caloriesCheckin);
        }
        processFoundData(foodData);
    }

    @Override
    public void onDeleteMeal() {
        // Each food is flagged and the check-in is queued once per food. foodData is not cleared
        // and the view is not refreshed here.
        for (FoodSearchData food : foodData) {
            food.setDeleted(true);
            CaloriesManager.editCheckin(caloriesCheckin, food);
            CheckInsSyncService.createOrUpdateCheckin(context, caloriesCheckin);
        }
    }

    @Override
    public void onEditDetailsRequested() {
        if (socialCheckin == null) {
            Log.e("Error", "", new RuntimeException("Edit pressed before checkin loaded or not found"));
            return;
        }
        // Read on the calling thread before the background download starts.
        Place place = socialCheckin.getPlace();
        // download the checkin photo into the cache directory before opening the photo screen
        Disposable subscribe = Observable.fromCallable(() -> {
            String photoUri = APIObjectUtils.getPhotoUri(socialCheckin);
            // A fixed cache name, opened without append, so every download overwrites the previous
            // one.
            File cacheFile = new File(context.getCacheDir(), "test");
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                okhttp3.Response r = Utils.getResponse(photoUri);
                fos = new FileOutputStream(cacheFile, false);
                is = r.body().byteStream();
                int downloadedByteLength = Utils.copyStream(is, fos);
                android.util.Log.d(TAG, "downloaded: " + downloadedByteLength + " fileSize: " + cacheFile.length());
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download removes any partial file, but the same File reference is still
                // returned below.
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            } finally {
                // Both streams are closed whether or not the copy succeeded; a null stream from an
                // early failure is passed through too.
                FileUtils.quietCloseStream(fos);
                FileUtils.quietCloseStream(is);
            }
            return cacheFile;
        })
                .observeOn(AndroidSchedulers.mainThread())
                .filter(file -> file != null)
                .subscribeOn(Schedulers.io())
                .subscribe(file -> FoodPhotoActivity.start(context, file, currentMeal,
                        foodData, place));
        compositeSubscription.add(subscribe);
    }
}
