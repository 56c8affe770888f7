/*
 * Runs food detection from the main screen through FoodLensCameraActivity and checks where the
 * detected foods end up. A use case starts the camera for a result tagged with a meal. The camera
 * activity is built from that intent, and its result is fed back either into the main screen or
 * straight into the use case's handler. The stored day is read from the sync service with
 * FoodDiaryTest.storedDay.
 */
package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.foodDetection.NoCheckinUpdateFoodDetectionUseCase;
import com.tellalio.android.argus.main_menu.MainActivity;
import com.tellalio.android.foodlenslibrary.FoodLensCameraActivity;
import com.tellalio.android.host.HostJobScheduler;
import com.tellalio.android.host.HostRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Food detection through the FoodLens stand-in: the main screen's use case puts the detected foods
 * into the day's calories check-in; the no-check-in use case only hands them to its screen.
 */
@RunWith(HostRunner.class)
@Config(shadows = HostJobScheduler.class)
public class FoodDetectionTest {
    /**
     * The sync service of the signed-in user, kept so the tests can read the stored check-in back.
     */
    private CheckInsSyncService service;
    /**
     * The main screen, already set up, which owns the check-in-updating detection use case.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        service = SignedIn.newUser().bindableSyncService();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the FoodLens camera the app started and returns its answer to the screen that asked. */
    private void answerCamera(Activity asking) {
        // receiveResult hands the camera's result code and data to the asking screen's
        // onActivityResult, as the platform would once the camera finished.
        ShadowActivity shadow = shadowOf(asking);
        ShadowActivity.IntentForResult camera = await(shadow::getNextStartedActivityForResult);
        // Fails early if detection started anything other than the FoodLens camera.
        assertEquals(FoodLensCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        Activity lens = Robolectric.buildActivity(FoodLensCameraActivity.class, camera.intent).setup().get();
        shadow.receiveResult(camera.intent, shadowOf(lens).getResultCode(), shadowOf(lens).getResultIntent());
    }

    @Test
    public void detectedFoodGoesIntoTheDaysCaloriesCheckin() {
        main.getFoodDetectionUseCase().launchDetectionForResult(main, "lunch");
        answerCamera(main);

        // The save happens in the background, so the wait covers both the check-in not existing
        // yet and the lunch group still being empty.
        await(() -> FoodDiaryTest.storedDay(service) != null
                && CaloriesManager.logsGroupByMealType(FoodDiaryTest.storedDay(service)).get("lunch").getData().size() == 1);
    }

    @Test
    public void withoutCheckinTheDetectedFoodOnlyReachesTheScreen() {
        List<FoodSearchData> collected = new ArrayList<>();
        // Each food the use case reports is added to the list through the callback.
        NoCheckinUpdateFoodDetectionUseCase useCase = new NoCheckinUpdateFoodDetectionUseCase(collected::add);
        useCase.launchDetectionForResult(main, "snack");
        ShadowActivity.IntentForResult camera = await(shadowOf(main)::getNextStartedActivityForResult);
        Activity lens = Robolectric.buildActivity(FoodLensCameraActivity.class, camera.intent).setup().get();
        // The result goes straight to the use case with the request code it used, bypassing the
        // screen.
        useCase.handleDetectionResult(main, camera.requestCode, shadowOf(lens).getResultCode(), shadowOf(lens).getResultIntent());

        assertEquals(1, collected.size());
        // The detected food carries the meal it was launched for.
        assertEquals("snack", collected.get(0).getMeal());
        // Half a second lets any background save happen, so the check below would catch a write
        // that came late.
        SignedIn.runDelayed(500);
        // Either no check-in exists for today or its snack group is empty; both mean nothing was
        // stored.
        assertTrue(FoodDiaryTest.storedDay(service) == null
                || CaloriesManager.logsGroupByMealType(FoodDiaryTest.storedDay(service)).get("snack").getData().isEmpty());
    }
}
