/*
 * Loads one meal for the preview screen and writes changes back to the checkin store. Loading
 * waits for the checkin sync service to bind, then runs two independent queries: the calories
 * checkin found by timestamp supplies the food list, filtered to entries whose statusId equals the
 * social checkin id, and the social checkin found by id supplies the photo and place. The food
 * list, the current meal name and both checkins are shared state read later by edit, delete and
 * edit-details calls, which can arrive from the UI before or after loading finishes. After
 * onDestroy the view is a no-op and the subscriptions collected in the composite are disposed.
 */
package com.tellalio.android.argus.calories.preview;

import android.content.Context;
import android.net.Uri;

import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.Place;
import com.tellalio.android.argus.food.FoodUtils;
import com.tellalio.android.argus.calories.classify.FoodPhotoActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinSyncServiceAPI;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.utils.ErrorHandlingKt;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MealPreviewPresenter implements MealPreviewContract.Presenter {

    private static final String TAG = "MealPreviewPresenter";
    /**
     * Food items of this meal; replaced wholesale when loading succeeds and then changed in place
     * by onFoodEdited. It starts empty, which is what a loading error displays.
     */
    public List<FoodSearchData> foodData = new ArrayList<>();
    private MealPreviewContract.View view;
    private CheckinsSyncServiceConnectionHelper serviceHelper;
    private Context context;
    private CheckIn caloriesCheckin;
    private ICheckIn socialCheckin;
    private CompositeDisposable compositeSubscription = new CompositeDisposable();
    /**
     * Meal name used for edits and the photo flow; stays "snack" until a displayed list has at
     * least one item.
     */
    private String currentMeal = "snack";

    public MealPreviewPresenter(MealPreviewContract.View view, Context context) {
        this.view = view;
        this.context = context;
    }

    private void setupCaloriesCheckin(CheckInsSyncService service, String checkinId, long timestamp) {
        // The two queries run independently, so the social checkin may arrive before or after the
        // food list; methods needing socialCheckin therefore check it for null.
        compositeSubscription.add(
            CheckinServiceHelper.getCaloriesCheckin(service, timestamp)
                .subscribe(caloriesCheckin1 -> {
                    caloriesCheckin = caloriesCheckin1;
                    setupFoodItemsFromSocialCheckin(checkinId);
                }, throwable -> {
                    Log.e(TAG, "Exception when loading calories checkin", throwable);
                    // Hiding progress on failure keeps the screen from staying on the spinner when
                    // the calories checkin cannot be loaded.
                    view.hideProgress();
                }));
        compositeSubscription.add(CheckinServiceHelper.getCheckinById(service, checkinId)
            .subscribe(socialCheckin1 -> {
                this.socialCheckin = socialCheckin1;
                extractPhotoFromCheckin();
            }, throwable -> Log.e(TAG, "Exception when loading social checkin", throwable)));
    }

    private void extractPhotoFromCheckin() {
        // No photo is shown when the checkin has no photo URI, and nothing already shown is
        // cleared.
        if (socialCheckin != null && APIObjectUtils.getPhotoUri(socialCheckin) != null) {
            view.showFoodPhoto(Uri.parse(APIObjectUtils.getPhotoUri(socialCheckin)));
        }
    }

    private void setupFoodItemsFromSocialCheckin(String checkinId) {
        // The calories checkin stores foods as generic maps under "foods"; each kept map is later
        // converted field by field into a FoodSearchData.
        List<Map<String, Object>> foods = (List<Map<String, Object>>) caloriesCheckin.getProperty("foods");
        ObjectMapper objectMapper = new ObjectMapper();
        // Entries without statusId are skipped, and the rest are kept only when statusId equals
        // checkinId as an equal String: for statusIds "a", "b" and none with checkinId "a", one
        // food survives. Jackson's convertValue then maps each kept entry onto FoodSearchData.
        Disposable dis = Observable.fromIterable(foods)
            .filter(foodObject -> foodObject.get("statusId") != null)
            .filter(food -> checkinId.equals((food.get("statusId"))))
            .map(foodObject -> objectMapper.convertValue(foodObject, FoodSearchData.class)).toList()
            .subscribeWith(new DisposableSingleObserver<List<FoodSearchData>>() {
                @Override
                public void onSuccess(List<FoodSearchData> foundData) {
                    foodData = foundData;
                    processFoundData(foundData);
                }

                @Override
                public void onError(Throwable e) {
                    // On failure the previous list, initially empty, is displayed, so the progress
                    // bar still goes away.
                    e.printStackTrace();
                    processFoundData(foodData);
                }
            });
        compositeSubscription.add(dis);
    }

    /**
     * Shared by loading and edits: shows the list, ends progress, recomputes the total, then takes
     * the meal name from the first item; an empty list emits nothing, so the meal label and
     * currentMeal keep their earlier values.
     */
    private void processFoundData(List<FoodSearchData> foundData) {
        view.showFoodItems(foundData);
        view.hideProgress();
        sumCalories(foundData);
        Observable.fromIterable(foundData)
            .take(1)
            .subscribe(foodData -> {
                this.currentMeal = foodData.getMeal();
                view.setMealType(foodData.getMeal());
            }, throwable -> ErrorHandlingKt.getLogOnError());
    }

    private void sumCalories(List<FoodSearchData> foundData) {
        CaloriesManager.sumCalories(foundData).subscribe(new DisposableSingleObserver<Double>() {
            @Override
            public void onSuccess(Double calories) {
                // The total is truncated, not rounded: 512.9 calories shows as 512.
                view.showTotalCaloriesCount(calories.intValue());
            }

            @Override
            public void onError(Throwable e) {
                Log.e("MealPresener", "Exception when calculating calories", e);
            }
        });
    }

    @Override
    public void onPreviewRequested(String checkinId, long timestamp) {
        // A new connection helper is created per request, and the load runs only once the service
        // reports it is ready.
        serviceHelper = new CheckinsSyncServiceConnectionHelper(context);
        serviceHelper.setOnServiceReadyListener((service, serviceName) -> {
            setupCaloriesCheckin(service, checkinId, timestamp);
        });
        serviceHelper.bindService();
    }

    @Override
    public void onDestroy() {
        // Callbacks that still complete after this, including ones not held in the composite, then
        // reach the no-op view instead of the destroyed activity.
        view = MealPreviewContract.View.NULL;
        context = null;
        // serviceHelper is set in onPreviewRequested, so that call must come before onDestroy.
        serviceHelper.unbindService();
        // clear() disposes everything added so far while leaving the composite usable.
        compositeSubscription.clear();
    }

    @Override
    public void onFoodEdited(FoodSearchData food) {
        // The social checkin loads asynchronously, so an edit can arrive before it is available.
        if (socialCheckin == null) {
            Log.e("Error", "", new RuntimeException("Food edited before checkin loaded or not found"));
            return;
        }
        //Replace that old food item
        int indexOf = foodData.indexOf(food);
        // indexOf relies on FoodSearchData.equals to find the entry being edited; with no match
        // nothing is written, yet the list is still redisplayed below.
        if (indexOf > -1) {
            FoodSearchData oldFood = foodData.get(indexOf);
            // A copy of the old entry with its deleted flag set is recorded on the calories
            // checkin, while the edited food is added as a separate entry below.
            FoodSearchData deletedFood = FoodUtils.deepCopy(oldFood);
            deletedFood.setDeleted(true);
            CaloriesManager.editCheckin(caloriesCheckin, deletedFood);

            // Removing then adding moves the edited food to the end of the list, so its position
            // changes on redisplay.
            foodData.remove(oldFood);

            // The edited food is filed under the meal currently shown, and the update map carries
            // only this one food under that meal name.
            food.setMeal(currentMeal);
            foodData.add(food);

            Map<String, List<FoodSearchData>> foodDataMap = new HashMap<>();
            foodDataMap.put(currentMeal, Collections.singletonList(food));

            // The update links the food to the social checkin's remote id, then the calories
            // checkin is sent for create-or-update syncing.
            CaloriesManager.updateCheckin(caloriesCheckin, foodDataMap, socialCheckin.getRemoteId());
            CheckinSyncServiceAPI.createOrUpdateCheckin(context, caloriesCheckin);
        }
        processFoundData(foodData);
    }

    @Override
    public void onDeleteMeal() {
        // Each food is flagged deleted and recorded on the calories checkin, with a sync request
        // after each one; an empty list sends nothing.
        for (FoodSearchData food : foodData) {
            food.setDeleted(true);
            CaloriesManager.editCheckin(caloriesCheckin, food);
            CheckinSyncServiceAPI.createOrUpdateCheckin(context, caloriesCheckin);
        }
    }

    @Override
    public void onEditDetailsRequested() {
        if (socialCheckin == null) {
            Log.e("Error", "", new RuntimeException("Edit pressed before checkin loaded or not found"));
            return;
        }

        // The place is read on the calling thread before the download starts and is passed along
        // with the photo.
        Place place = socialCheckin.getPlace();

        // Runs on an io thread: downloads the checkin photo into a fixed cache file, overwriting
        // any earlier one, then starts the photo activity on the main thread with the file,
        // checkin, meal, food list and place.
        Disposable dis = Observable.fromCallable(() -> {
            String photoUri = APIObjectUtils.getPhotoUri(socialCheckin);
            File file = new File(context.getCacheDir(), "test");
            okhttp3.Response responce = null;
            InputStream in = null;
            FileOutputStream fos = null;

            try {
                responce = Utils.getResponse(photoUri);
                // Passing false opens the file for overwrite rather than append.
                fos = new FileOutputStream(file, false);
                in = responce.body().byteStream();
                android.util.Log.d(TAG, "downloaded: " + Utils.copyStream(in, fos) + " fileSize: " + file.length());
            } catch (Exception e) {
                e.printStackTrace();
                // A failed download deletes any partial file, but the File is still returned, so
                // the photo activity may receive a path that does not exist.
                if (file.exists()) {
                    file.delete();
                }
            } finally {
                // Both streams are closed on every path, whether or not the download succeeded.
                FileUtils.quietCloseStream(fos);
                FileUtils.quietCloseStream(in);
            }
            return file;
        }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(file -> FoodPhotoActivity.Companion.start(context, file, caloriesCheckin, currentMeal, foodData, place),
                throwable -> ErrorHandlingKt.getLogOnError());
        compositeSubscription.add(dis);
    }
}
