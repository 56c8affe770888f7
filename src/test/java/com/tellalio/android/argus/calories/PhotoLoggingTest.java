/*
 * Robolectric tests that drive food-photo logging from start to finish. A JPEG written to the app
 * cache goes to the food-photo screen, and the recognised "Apple" candidate is swiped into the
 * selection. "Done" must then yield a dinner entry in the day's calories check-in and also a
 * "food" check-in with a remote id. The preview opened by that id shows the food, and its delete
 * item empties the dinner again. A second test follows the camera screen's shutter to the
 * food-photo screen. Each step that depends on background or server work is polled with
 * SignedIn.await, which pumps the main looper for up to ten seconds.
 */
package com.tellalio.android.argus.calories;

import com.tellalio.android.host.Host;
import static com.tellalio.android.argus.calories.SignedIn.await;
import static com.tellalio.android.argus.calories.SignedIn.tap;
import static com.tellalio.android.host.Host.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.calories.camera.CameraActivity;
import com.tellalio.android.argus.calories.classify.FoodPhotoActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.preview.MealPreviewActivity;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.host.HostJobScheduler;
import com.tellalio.android.host.HostRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * A food photo is recognised by the server stand-in, the user picks a candidate (swipes it into the
 * selection) and is done: a food check-in with the photo, and the food in the day's calories check-in; the
 * meal's preview shows it and deletes it. A photo taken on the camera screen reaches the candidates too.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = HostJobScheduler.class)
public class PhotoLoggingTest {

    /**
     * Draws a 640x480 ARGB bitmap filled with one colour and saves it as a JPEG at quality 90 to
     * meal.jpg in the app cache. Each call overwrites the same path and returns that file.
     */
    static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meal.jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc8844);
        // try-with-resources closes the stream before the file is returned, so the JPEG is
        // completely on disk when the screen reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Swipes the first row of a list as ItemTouchHelper reports a finished swipe. */
    static void swipeFirstRow(RecyclerView list, int direction) throws Exception {
        // Looks through the list's item decorations, because an attached ItemTouchHelper is one of
        // them. It then calls the helper's callback onSwiped directly for adapter position 0,
        // without simulating a touch gesture. The callback sits in the private field mCallback,
        // hence the reflection. Row 0 must already be bound, or the view holder passed in is null.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(0), direction);
                return;
            }
        }
        // Reached only when no decoration is an ItemTouchHelper, meaning the list has no swipe
        // support attached.
        throw new AssertionError("no swipe on the list");
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aRecognisedFoodIsLoggedWithThePhotoIntoTheMeal() throws Exception {
        // A freshly signed-up user. The sync service stores the day here and is queried again
        // below to read what the screen logged.
        CheckInsSyncService service = SignedIn.newUser().bindableSyncService();
        CheckIn day = CaloriesManager.createCheckinForFood(new Date());
        // Today's calories check-in is stored before the screen opens. The same object is passed
        // to the screen as the day the meal joins.
        service.putCheckIns(day, true);

        // A bare activity serves only as the caller of start(). The intent it fired is taken from
        // its shadow and used to build the real screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FoodPhotoActivity.start(caller, photo(), day, "dinner");
        Intent started = shadowOf(caller).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(FoodPhotoActivity.class, started).setup().get();

        RecyclerView candidates = screen.findViewById(R.id.food_recycler_view);
        // Waits for the candidate text and for a bound view holder at position 0, which
        // swipeFirstRow needs.
        await(() -> viewWithText(screen, "Apple") != null && candidates.findViewHolderForAdapterPosition(0) != null);
        // Swiping to END moves the candidate into the selection. The total label must then read
        // the meal_total_calories_count string formatted with 52.
        swipeFirstRow(candidates, ItemTouchHelper.END);
        TextView total = screen.findViewById(R.id.total_meal_calories_count);
        await(() -> total.getText().toString().equals(screen.getString(R.string.meal_total_calories_count, 52)));

        // Done finishes the screen at once. The stored results are therefore polled below rather
        // than read right away.
        tap(viewWithText(screen, "Done"));
        assertTrue(screen.isFinishing());

        // storedDay can be null before the sync service holds the day, hence the null check. The
        // wait ends when the dinner group has exactly one entry.
        await(() -> {
            CheckIn stored = FoodDiaryTest.storedDay(service);
            return stored != null && CaloriesManager.logsGroupByMealType(stored).get("dinner").getData().size() == 1;
        });
        CaloriesCheckInDataModel dinner = CaloriesManager.logsGroupByMealType(FoodDiaryTest.storedDay(service)).get("dinner");
        assertEquals("Apple", dinner.getData().get(0).getName());

        // The photo's check-in is the first row of a query by type "food". Returning null keeps
        // the poll going. The cursor is closed in finally on every poll, including the polls that
        // find nothing.
        ICheckIn photo = await(() -> {
            CheckInsCursor cursor = service.queryCheckInsByType("food", null);
            try {
                return cursor.getCount() > 0 ? cursor.getObjectAtPosition(0) : null;
            } finally {
                cursor.close();
            }
        });
        // A remote id shows the food check-in reached the server. The preview below is opened by
        // that id.
        assertNotNull(photo.getRemoteId());

        // The meal's preview shows the logged food; deleting the meal takes it out of the day.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        MealPreviewActivity.start(caller, photo.getRemoteId(), System.currentTimeMillis());
        MealPreviewActivity preview = Robolectric.buildActivity(MealPreviewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        await(() -> viewWithText(preview, "Apple") != null);
        // The delete item is fed straight to the preview's menu-click handler. The screen
        // finishes, and the day's dinner group is then awaited until it is empty.
        preview.onMenuItemClick(new RoboMenuItem(R.id.menu_delete));
        assertTrue(preview.isFinishing());
        await(() -> CaloriesManager.logsGroupByMealType(FoodDiaryTest.storedDay(service)).get("dinner").getData().isEmpty());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aPhotoTakenWithTheCameraReachesTheRecognisedCandidates() throws Exception {
        SignedIn.newUser();
        // Camera permission is granted before the camera screen is built, so the screen starts
        // with it already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CameraActivity.start(caller, "dinner", CaloriesManager.createCheckinForFood(new Date()));
        Activity camera = Robolectric.buildActivity(CameraActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        tap(camera.findViewById(R.id.picture));
        // The shutter tap must start the food-photo screen. The start is polled through
        // Host::nextStarted rather than read once.
        Intent started = await(Host::nextStarted);
        assertEquals(FoodPhotoActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(FoodPhotoActivity.class, started).setup().get();
        // Seeing "Apple" shows the captured photo went through recognition to the candidate list.
        await(() -> viewWithText(screen, "Apple") != null);
    }
}
