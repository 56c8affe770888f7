/*
 * Checks the logger's carbs and exercise tabs. Values typed into the form stage rows in the bottom
 * drawer. The search cell starts AddFoodActivity, and its result is fed back as a staged item.
 * Saving either starts EditFoodCheckinService with the staged foods under "new_food" or, for
 * exercise, stores an activity check-in that StoredCheckIns reads back. open() builds
 * LoggingActivity with a category in MODE and waits for its inputs. type() finds a label and
 * climbs to the row holding the value field. drawerRows() counts the drawer adapter's items.
 */
package com.tellalio.android.argus.v3logger;

import com.tellalio.android.host.Host;
import static com.tellalio.android.argus.v3logger.SignedIn.await;
import static com.tellalio.android.host.Host.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.api.model.UnitsType;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.TestProfileRepositoryImpl;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.glucose.service.EditFoodCheckinService;
import com.tellalio.android.argus.main_menu.SelectMovableActivity;
import com.tellalio.android.host.HostRunner;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The logger's carbs tab (quick add, food search) and exercise tab (activity, duration,
 * distance), each staged in the drawer and saved.
 */
@RunWith(HostRunner.class)
public class CarbsAndExerciseTabsTest {

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void quickAddAndASearchedFoodAreSavedIntoTheFoodCheckIn() throws Exception {
        SignedIn.newUser();
        LoggingActivity activity = open("Carbs");
        type(activity, "Calories", "250");
        type(activity, "Carbs", "30");
        // Calories and carbs together make one quick-add entry, so one row is staged.
        assertEquals(1, drawerRows(activity));

        // the search cell (its icon above its word) opens the food search; its answer is staged as its own item
        View cell = viewParentWithText(activity, "Search");
        Rect icon = new Rect();
        Rect word = new Rect();
        // getGlobalVisibleRect returns false when a view is not visible on screen, so both parts
        // must be shown.
        assertTrue(cell.findViewById(R.id.icon).getGlobalVisibleRect(icon) && viewWithText(cell, "Search").getGlobalVisibleRect(word));
        // The icon's bottom must be at or above the word's top.
        assertTrue("the icon is drawn over its word", icon.bottom <= word.top);
        cell.performClick();
        Intent search = await(Host::nextStarted);
        assertEquals(AddFoodActivity.class.getName(), search.getComponent().getClassName());
        FoodSearchData apple = new FoodSearchData();
        apple.setName("Apple");
        apple.setNutrition(Collections.singletonMap("calories", 95.0));
        // Delivers the food search's answer as if AddFoodActivity had returned it: one apple with
        // 95 calories wrapped in a DataWrapper under "data".
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK,
                new Intent().putExtra("data", new DataWrapper<>(Collections.singletonList(apple))));
        // Waits until the apple appears in the drawer, which makes two rows with the quick-add
        // entry.
        await(() -> viewWithText(activity.findViewById(R.id.drawerItems), "Apple"));
        assertEquals(2, drawerRows(activity));

        activity.findViewById(R.id.nextbtn).performClick();
        // Reads through the started services until it finds EditFoodCheckinService; other services
        // found on the way are consumed and skipped, and null lets await try again.
        Intent edit = await(() -> {
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (EditFoodCheckinService.class.getName().equals(service.getComponent().getClassName())) return service;
            }
            return null;
        });
        @SuppressWarnings("unchecked")
        List<FoodSearchData> foods = ((DataWrapper<FoodSearchData>) edit.getSerializableExtra("new_food")).getList();
        assertEquals(2, foods.size());
        // The order of the two foods is not relied on; the quick-add item is the one typed
        // "quick".
        FoodSearchData quick = "quick".equals(foods.get(0).getType()) ? foods.get(0) : foods.get(1);
        // The quick-add item carries the 250 calories typed into the form.
        assertEquals(250.0, quick.getNutrition().get("calories"), 1e-6);
    }

    @Test
    public void anExerciseWithDurationAndDistanceIsSavedAsAnActivityCheckIn() throws Exception {
        SignedIn user = SignedIn.newUser();
        UserProfile profile = user.profile;
        profile.setHeight(1.75);
        profile.setWeight(70.0);
        profile.setUnits(UnitsType.METRIC);
        // With metric units, the distance typed as 5 is expected back as 5000 (within 1) in the
        // stored check-in.
        TestProfileRepositoryImpl.INSTANCE.updateUser(profile, false, true);
        StoredCheckIns.bindable();
        LoggingActivity activity = open("Exercise");

        // "Add" is searched for in the whole window, not just the form.
        viewWithTextOrFail(activity, "Add").performClick();
        Intent select = await(Host::nextStarted);
        assertEquals(SelectMovableActivity.class.getName(), select.getComponent().getClassName());
        ActivityDefinition running = ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "running");
        // The cast picks the Parcelable putExtra overload for the running definition.
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK,
                new Intent().putExtra(SelectMovableActivity.ACTIVITY_DEFINITION, (android.os.Parcelable) running));
        SignedIn.settle(50);
        type(activity, "Duration", "30");
        // Running with a duration but no distance stages nothing.
        assertEquals("running needs its distance", 0, drawerRows(activity));
        type(activity, "Distance", "5");
        assertEquals(1, drawerRows(activity));
        // The drawer row's text must match "30 min " exactly, trailing space included.
        assertNotNull("the drawer shows the minutes", viewWithText(activity.findViewById(R.id.drawerItems), "30 min "));

        activity.findViewById(R.id.nextbtn).performClick();
        ICheckIn run = await(() -> first(StoredCheckIns.ofType("activity")));
        assertEquals("running", run.getSubtype());
        // The 30 minutes typed are stored as 1800 seconds.
        assertEquals(1800, ((Number) run.getProperty("duration")).intValue());
        assertEquals(5000.0, ((Number) run.getProperty("distance")).doubleValue(), 1.0);
    }

    private static LoggingActivity open(String category) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoggingActivity.class)
                .putExtra(LoggingActivity.MODE, category);
        LoggingActivity activity = Robolectric.buildActivity(LoggingActivity.class, intent).setup().get();
        // The form is filled in after setup, so this waits until the inputs container has
        // children.
        await(() -> ((ViewGroup) activity.findViewById(R.id.inputsContainer)).getChildCount() > 0);
        return activity;
    }

    static void type(Activity activity, String label, String value) {
        // The label is searched for only inside the form.
        View name = viewWithTextOrFail(activity.findViewById(R.id.inputContainer), label);
        View row = (View) name.getParent();
        while (row.findViewById(R.id.item_checkin_form_value) == null) row = (View) row.getParent();
        ((EditText) row.findViewById(R.id.item_checkin_form_value)).setText(value);
        // Lets the form react to the new text before the caller checks the drawer.
        SignedIn.settle(50);
    }

    private static View viewParentWithText(Activity activity, String text) {
        // Climbs from the label to its first ancestor with a click listener, which is the whole
        // cell.
        View cell = viewWithTextOrFail(activity.findViewById(R.id.inputContainer), text);
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        return cell;
    }

    private static View viewWithTextOrFail(Activity activity, String text) {
        return viewWithTextOrFail(activity.getWindow().getDecorView(), text);
    }

    private static View viewWithTextOrFail(View root, String text) {
        View view = viewWithText(root, text);
        assertNotNull("nothing shows " + text, view);
        return view;
    }

    static int drawerRows(Activity activity) {
        RecyclerView drawer = activity.findViewById(R.id.drawerItems);
        // No adapter yet means nothing has been staged, so 0.
        return drawer.getAdapter() == null ? 0 : drawer.getAdapter().getItemCount();
    }

    private static <T> T first(List<T> list) {
        // A null list gives null, so await keeps waiting until check-ins are stored.
        return list == null ? null : list.get(0);
    }
}
