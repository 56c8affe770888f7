/*
 * Replaces food entries in calorie check-ins in the background. start packs the old and new food
 * lists, privacy, group id and two timestamps into an intent. onStartCommand unpacks them and
 * binds the check-ins sync service, and the edit runs only once that binding reports ready.
 * onServiceBound marks the old foods deleted in the check-in at the old time. It then adds the new
 * foods under the current meal label to the check-in at the new time, updating or inserting it.
 * Failures are only logged.
 */
package com.tellalio.android.argus.glucose.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.tellalio.android.argus.SchedulersHelper;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.Privacy;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EditFoodCheckinService requires a CheckinSyncService. This service performs removal of old food checkins
 * and adding newly edited checkins.
 */

public class EditFoodCheckinService extends Service {
    private final static String LOG_TAG = EditFoodCheckinService.class.getName();

    private static final String PROPERTY_OLD_TIMESTAMP = "oldTimestamp";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an intent there are no extras to work on; START_NOT_STICKY asks the system not
        // to recreate the service after it is killed.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        DataWrapper<FoodSearchData> oldFoodWrapper = (DataWrapper<FoodSearchData>) intent.getSerializableExtra("old_food");
        DataWrapper<FoodSearchData> newFoodWrapper = (DataWrapper<FoodSearchData>) intent.getSerializableExtra("new_food");
        Privacy privacy = (Privacy) intent.getSerializableExtra("privacy");
        String groupRemoteId = intent.getStringExtra("groupRemoteId");
        // The new time defaults to now, and the old time defaults to the new one, so with neither
        // extra the removal and the addition target the same check-in.
        long timestamp = intent.getLongExtra("timestamp", System.currentTimeMillis());
        long oldTimestamp = intent.getLongExtra(PROPERTY_OLD_TIMESTAMP, timestamp);
        CheckinsSyncServiceConnectionHelper checkinsSyncServiceConnectionHelper = new CheckinsSyncServiceConnectionHelper(this);
        // The edit cannot start until the sync service is bound, so onStartCommand returns before
        // anything is changed; the captured extras are handed to the listener.
        checkinsSyncServiceConnectionHelper.setOnServiceReadyListener((service, syncService) ->
                onServiceBound(service, oldFoodWrapper, newFoodWrapper, privacy, groupRemoteId, timestamp, oldTimestamp)
        );
        checkinsSyncServiceConnectionHelper.bindService();
        return START_NOT_STICKY;
    }

    private void onServiceBound(CheckInsSyncService checkInsSyncService, DataWrapper<FoodSearchData> oldFoodWrapper,
                                DataWrapper<FoodSearchData> newFoodWrapper, Privacy privacy, String groupRemoteId, long timestamp, long oldTimestamp) {
        // Each check-in lookup is awaited with blockingFirst inside the callable, so the steps run
        // strictly in order on the scheduler chosen by SchedulersHelper.computingObservable().
        Observable.fromCallable(() -> {
            CheckIn checkin = null;
            // The old check-in is loaded only when there are old foods to remove; otherwise
            // checkin stays null.
            if (!oldFoodWrapper.getList().isEmpty()) {
                checkin = CheckinServiceHelper.getCaloriesCheckin(checkInsSyncService, oldTimestamp).blockingFirst();
                removeOldFood(checkin, oldFoodWrapper);
                // When the times differ, the old and new entries live in different check-ins, so
                // the one holding the deletions is saved here. When they match, the same object
                // carries both and is saved once in addFoodToTodayCheckin.
                if (oldTimestamp != timestamp) {
                    checkInsSyncService.update(checkin, false);
                }
            }
            // For example, with old foods present and equal times, the loaded check-in is reused
            // so its deletions are kept. With no old foods or a changed time, the check-in at the
            // new time is loaded.
            if (checkin == null || oldTimestamp != timestamp) {
                checkin = CheckinServiceHelper.getCaloriesCheckin(checkInsSyncService, timestamp).blockingFirst();
            }
            for (FoodSearchData food : newFoodWrapper.getList()) {
                // Every new food is tagged with the group id from the intent, even when that id is
                // null.
                food.setGroupId(groupRemoteId);
            }
            addFoodToTodayCheckin(checkInsSyncService, checkin, newFoodWrapper, privacy);
            return true;
        })
                .compose(SchedulersHelper.computingObservable())
                .subscribe(aBoolean -> {
                }, throwable -> Log.e(LOG_TAG, throwable));
    }

    /**
     * Matches by remote id with TextUtils.equals, so two null ids count as equal. Each match is
     * flagged deleted and written back through CaloriesManager.editCheckin rather than removed
     * from the list.
     */
    private void removeOldFood(CheckIn checkin, DataWrapper<FoodSearchData> oldFoodWrapper) {
        List<FoodSearchData> todayFood = CaloriesManager.getFoodFromFoodCheckin(checkin);
        for (FoodSearchData oldFood : oldFoodWrapper.getList()) {
            for (FoodSearchData todayFoodEntry : todayFood) {
                if (TextUtils.equals(todayFoodEntry.getRemoteId(), oldFood.getRemoteId())) {
                    todayFoodEntry.setDeleted(true);
                    CaloriesManager.editCheckin(checkin, todayFoodEntry);
                }
            }
        }
    }

    /**
     * All new foods go under one meal label taken from the current time of day, not from the
     * check-in's timestamp. The check-in's privacy is overwritten with the given value.
     */
    private void addFoodToTodayCheckin(CheckInsSyncService checkInsSyncService, CheckIn todayChekin, DataWrapper<FoodSearchData> dataWrapper, Privacy privacy) {
        Map<String, List<FoodSearchData>> mealsFoodMap = new HashMap<>();
        List<FoodSearchData> addedList = dataWrapper.getList();
        String currentMealLabel = MealTimeHelper.getMealLabelByTimeOfDay();
        mealsFoodMap.put(currentMealLabel, addedList);
        todayChekin.setPrivacy(privacy.getIntValue());
        CaloriesManager.updateCheckin(todayChekin, mealsFoodMap);
        // A check-in that already has an "id" property is stored, so it is updated; otherwise it
        // is inserted as new.
        if (todayChekin.containsProperty("id")) {
            checkInsSyncService.update(todayChekin, false);
        } else {
            checkInsSyncService.insert(todayChekin);
        }
    }

    /**
     * Passes one time as both the new and old time, keeping the edit inside a single check-in.
     */
    public static void start(Context context, List<FoodSearchData> oldFoodList, List<FoodSearchData> newFoodList, Privacy privacy, String groupRemoteId, long oldFoodTime) {
        start(context, oldFoodList, newFoodList, privacy, groupRemoteId, oldFoodTime, oldFoodTime);
    }

    /**
     * The new time comes before the old time in this signature; the lists are wrapped in
     * DataWrapper so they can travel as serializable extras.
     */
    public static void start(Context context, List<FoodSearchData> oldFoodList, List<FoodSearchData> newFoodList, Privacy privacy, String groupRemoteId, long newFoodTime, long oldFoodTime) {
        Intent intent = new Intent(context, EditFoodCheckinService.class);
        intent.putExtra("old_food", new DataWrapper(oldFoodList));
        intent.putExtra("new_food", new DataWrapper(newFoodList));
        intent.putExtra("privacy", privacy);
        intent.putExtra("groupRemoteId", groupRemoteId);
        intent.putExtra("timestamp", newFoodTime);
        intent.putExtra(PROPERTY_OLD_TIMESTAMP, oldFoodTime);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound to, so no binder is offered.
        return null;
    }
}
