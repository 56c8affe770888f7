/*
 * Drives the food diary for a signed-in user whose day already holds two servings of porridge at
 * breakfast. It checks both what the screen shows and what the sync service has stored. The
 * helpers food and storedDay are package-visible, so other test classes build foods and read
 * stored days the same way. Tests find list rows by their shown text, climb to the row that
 * belongs to the ExpandableListView, and drive it through the list's own click and long-click
 * listeners. Changes reach the stored check-in asynchronously, so storage checks run inside
 * SignedIn.await.
 */
package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static com.tellalio.android.host.Host.onScreen;
import static com.tellalio.android.host.Host.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.request.CaloriesRecipeRequest;
import com.tellalio.android.argus.calories.activity.AddRecipeItemsActivity;
import com.tellalio.android.argus.calories.activity.CopyMealActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.NutritionActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.host.HostJobScheduler;
import com.tellalio.android.host.HostRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The food diary (NutritionActivity) shows the day's foods by meal with budget, consumed and
 * remaining, moves by day, deletes an entry, copies a meal and saves one as a recipe (premium beyond five).
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = HostJobScheduler.class)
public class FoodDiaryTest {
    /**
     * Set in signIn, and read by storedDay to look up what the diary saved.
     */
    private CheckInsSyncService service;

    /**
     * Like the food helper in CaloriesManagerTest but typed "food"; calories are per serving, and
     * totals multiply them by the servings.
     */
    static FoodSearchData food(String name, double calories, double servings) {
        FoodSearchData food = new FoodSearchData();
        food.setName(name);
        food.setType("food");
        Map<String, Double> nutrition = new HashMap<>();
        nutrition.put(CaloriesManager.CALORIES, calories);
        food.setNutrition(nutrition);
        food.setNumberOfServings(servings);
        return food;
    }

    /** Today's calories check-in as the sync service holds it (null if none). */
    static CheckIn storedDay(CheckInsSyncService service) {
        return storedDay(service, System.currentTimeMillis());
    }

    /** The calories check-in of the day of the time as the sync service holds it (null if none). */
    static CheckIn storedDay(CheckInsSyncService service, long time) {
        // The day is found by its day number from countTimeStampInDays, so any time within the
        // same day finds the same check-in.
        CheckInsCursor cursor = service.queryCheckInsByType(CaloriesManager.CHECKIN_TYPE, null,
                CaloriesManager.countTimeStampInDays(time, null));
        try {
            // An empty cursor means nothing is stored for the day; otherwise only the first row is
            // read.
            if (cursor.getCount() == 0) return null;
            ICheckIn stored = cursor.getObjectAtPosition(0);
            // The row's primary and secondary values are wrapped in a new CheckIn, the type
            // CaloriesManager's readers take.
            return new CheckIn(stored.getPrimaryValues(), stored.getSecondaryValues());
        } finally {
            // Closing in finally releases the cursor on the early null return and on any
            // exception.
            cursor.close();
        }
    }

    @Before
    public void signIn() throws Exception {
        service = SignedIn.newUser().bindableSyncService();
        // A budget of 2000 and one breakfast entry of 150 × 2 = 300 kcal give the 1700 remaining
        // that the first test expects.
        CaloriesManager.setBudgetCalorie(2000);
        CheckIn today = CaloriesManager.createCheckinForFood(new Date());
        CaloriesManager.updateCheckin(today, Collections.singletonMap("breakfast",
                Collections.singletonList(food("Porridge", 150, 2))));
        // The day is put into the sync service before any diary opens, so NutritionActivity finds
        // it on load.
        service.putCheckIns(today, true);
    }

    private Activity openDiary() {
        Activity diary = Robolectric.buildActivity(NutritionActivity.class).setup().get();
        // Porridge appearing means the stored day has been read and drawn.
        await(() -> viewWithText(diary, "Porridge") != null);
        return diary;
    }

    @Test
    public void todaysMealsWithBudgetConsumedAndRemainingThenThePreviousDay() {
        Activity diary = openDiary();

        assertEquals("2000", ((TextView) diary.findViewById(R.id.txtBudget)).getText().toString());
        assertEquals("300", ((TextView) diary.findViewById(R.id.txtConsumed)).getText().toString());
        assertEquals("1700", ((TextView) diary.findViewById(R.id.txtRemaining)).getText().toString());
        // No exercise is logged, so exercise shows 0 with its unit.
        assertEquals("0 kcal", ((TextView) diary.findViewById(R.id.txtExercise)).getText().toString());
        // the totals, every meal and its food are on screen; the macro pie is laid out on the pager's second page
        for (int id : new int[]{R.id.txtBudget, R.id.txtExercise, R.id.txtConsumed, R.id.txtRemaining}) {
            await(() -> diary.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        for (String shown : new String[]{"BREAKFAST", "Porridge", "LUNCH", "DINNER", "SNACK"}) {
            await(() -> viewWithText(diary, shown) != null && viewWithText(diary, shown).getGlobalVisibleRect(new Rect()));
        }
        // The check is on height above zero, not on visibility, because the graph is not on the
        // first page.
        await(() -> diary.findViewById(R.id.graph).getHeight() > 0);

        TextView date = diary.findViewById(R.id.txt_date);
        // The label is kept so the move to another day can be seen by its text changing.
        String todayLabel = date.getText().toString();
        diary.findViewById(R.id.left_button).performClick();
        // After the left button the date shows another day, and porridge, logged only today,
        // leaves the list.
        await(() -> !todayLabel.equals(date.getText().toString()) && viewWithText(diary, "Porridge") == null);
        // The right button is shown once the diary is on a past day, giving a way back.
        assertEquals(View.VISIBLE, diary.findViewById(R.id.right_button).getVisibility());
    }

    @Test
    public void aLongPressedEntryIsDeletedFromTheDay() {
        Activity diary = openDiary();
        ExpandableListView list = diary.findViewById(R.id.dairy_list_view);
        View row = rowOf(list, diary, "Porridge");
        int position = list.getPositionForView(row);
        // The listener is called directly with the row's position and id, as a long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        await(() -> viewWithText(diary, "Porridge") == null);
        // Once porridge is gone, consumed falls from 300 to 0 on screen; the stored day is awaited
        // because its save is asynchronous.
        assertEquals("0", ((TextView) diary.findViewById(R.id.txtConsumed)).getText().toString());
        await(() -> CaloriesManager.getFoodFromFoodCheckin(storedDay(service)).isEmpty());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aMealIsCopiedToLunch() {
        Activity diary = openDiary();
        ((View) onScreen(openMealMenu(diary), "Copy meal").getParent()).performClick();

        Intent copy = shadowOf(diary).getNextStartedActivity();
        assertEquals(CopyMealActivity.class.getName(), copy.getComponent().getClassName());
        Activity copyScreen = Robolectric.buildActivity(CopyMealActivity.class, copy).setup().get();
        // Choosing lunch sets the target meal, and the date picker then moves the target to
        // yesterday.
        viewWithText(copyScreen, "Lunch").performClick();
        // Yesterday is worked out before the copy, so the same day is queried afterwards.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        copyScreen.findViewById(R.id.action_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        onScreen(copyScreen.getWindow().getDecorView(), "Save").performClick();

        await(() -> {
            CheckIn day = storedDay(service, yesterday.getTimeInMillis());
            return day != null && CaloriesManager.logsGroupByMealType(day).get("lunch").getData().size() == 1;
        });
        Map<String, CaloriesCheckInDataModel> meals = CaloriesManager.logsGroupByMealType(storedDay(service, yesterday.getTimeInMillis()));
        // The copied lunch totals the same 300 kcal as the source breakfast. Yesterday's breakfast
        // stays empty and today's lunch is untouched, so the copy lands only at the chosen meal
        // and day.
        assertEquals(Integer.valueOf(300), meals.get("lunch").getTotalCal());
        assertEquals(0, meals.get("breakfast").getData().size());
        assertEquals(0, CaloriesManager.logsGroupByMealType(storedDay(service)).get("lunch").getData().size());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aCopiedMealLeavesNoBindingOfItsScreenBehind() {
        Activity diary = openDiary();
        ((View) onScreen(openMealMenu(diary), "Copy meal").getParent()).performClick();
        ActivityController<CopyMealActivity> copy = Robolectric.buildActivity(CopyMealActivity.class, shadowOf(diary).getNextStartedActivity()).setup();
        onScreen(copy.get().getWindow().getDecorView(), "Save").performClick();
        await(copy.get()::isFinishing);
        // Pausing, stopping and destroying the copy screen gives it the chance to unbind before
        // the bound connections are listed.
        copy.pause().stop().destroy();

        // A copy: background work may bind while the list is read.
        for (ServiceConnection bound : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())) {
            // Inner and anonymous classes of CopyMealActivity carry its name as a prefix, so this
            // catches any connection the screen or its parts left bound.
            assertFalse(bound.getClass().getName().startsWith(CopyMealActivity.class.getName()));
        }
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void savingAMealAsRecipeNeedsPremiumFromTheFifthRecipe() throws Exception {
        Activity diary = openDiary();
        ((View) onScreen(openMealMenu(diary), "Save as recipe").getParent()).performClick();
        // The first save-as-recipe, with no recipes yet, opens the recipe screen. Taking its
        // intent also clears it, so the later null check sees only the second attempt.
        Intent recipe = await(() -> shadowOf(diary).getNextStartedActivity());
        assertEquals(AddRecipeItemsActivity.class.getName(), recipe.getComponent().getClassName());

        for (int i = 0; i < 5; i++) {
            // Five recipes are stored through the API, reaching the limit for a user without
            // premium.
            API.getInstance().callRequest(new CaloriesRecipeRequest("", "POST", food("Recipe " + i, 100, 1)));
        }
        ((View) onScreen(openMealMenu(diary), "Save as recipe").getParent()).performClick();
        AlertDialog limit = await(ShadowAlertDialog::getLatestAlertDialog);
        // The title also serves as the failure message, so a mismatch shows what the dialog said.
        assertTrue(shadowOf(limit).getTitle().toString(), shadowOf(limit).getTitle().toString()
                .contains(RuntimeEnvironment.getApplication().getString(R.string.recipe_limit)));
        // No recipe screen is started once the limit is reached.
        assertEquals(null, shadowOf(diary).getNextStartedActivity());
    }

    /** An entry edited and then deleted stays deleted, also when the diary opens again. */
    @Test
    public void anEntryEditedThenDeletedStaysDeleted() {
        Activity diary = openDiary();
        ExpandableListView list = diary.findViewById(R.id.dairy_list_view);
        View row = rowOf(list, diary, "Porridge");
        int position = list.getPositionForView(row);
        // A plain click opens the entry editor for a result.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowActivity.IntentForResult edit = shadowOf(diary).getNextStartedActivityForResult();
        Activity editor = Robolectric.buildActivity(EditEntryActivity.class, edit.intent).setup().get();
        ((TextView) editor.findViewById(R.id.edit_entry_servings)).setText("3");
        editor.findViewById(R.id.edit_entry_save).performClick();
        // The editor's result is handed to the diary as the platform would once the editor
        // finished.
        shadowOf(diary).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Waiting for no pending check-ins means the delete starts from an edit that has already
        // synced.
        await(() -> CaloriesManager.getFoodFromFoodCheckin(storedDay(service)).get(0).getNumberOfServings() == 3
                && service.getPendingCheckInsCount() == 0);

        // The list is redrawn after the edit, so the row is found again instead of reusing the old
        // view.
        row = (View) viewWithText(diary, "Porridge").getParent();
        while (row.getParent() != list) row = (View) row.getParent();
        position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> CaloriesManager.getFoodFromFoodCheckin(storedDay(service)).isEmpty() && service.getPendingCheckInsCount() == 0);

        // A fresh diary reads the stored day again, so porridge missing here means the deletion
        // was stored, not just hidden.
        Activity again = Robolectric.buildActivity(NutritionActivity.class).setup().get();
        await(() -> viewWithText(again, "BREAKFAST") != null);
        assertEquals(null, viewWithText(again, "Porridge"));
    }

    /** The list's row that shows the food. */
    private static View rowOf(ExpandableListView list, Activity diary, String food) {
        // The shown text sits inside the row, so the walk climbs parents until it reaches the
        // list's direct child, which getPositionForView expects.
        View row = (View) viewWithText(diary, food).getParent();
        while (row.getParent() != list) row = (View) row.getParent();
        return row;
    }

    /** The copy/save menu of the breakfast group. */
    private static View openMealMenu(Activity diary) {
        // The group's label sits inside the meal row. Its import_cell opens a popup, whose content
        // view is returned so the menu items can be found in it.
        View mealRow = (View) viewWithText(diary, "BREAKFAST").getParent();
        mealRow.findViewById(R.id.import_cell).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }
}
