/*
 * Robolectric tests for the multi check-in form. One test types glucose and carbs and picks a
 * medicine's dose, then checks that each is stored as a check-in and that the carbs are sent to
 * the food check-in service. The other checks where "add food" leads with and without a calorie
 * budget. The form helper opens the form for a check-in type, field finds a row's value input from
 * its label, and stored waits until a check-in of the type can be read back.
 */
package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static com.tellalio.android.host.Host.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity;
import com.tellalio.android.argus.addmulticheckin.medicine.MedicineListActivity;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.glucose.service.EditFoodCheckinService;
import com.tellalio.android.argus.medicines.MedicineService;
import com.tellalio.android.argus.medicines.model.Medicine;
import com.tellalio.android.host.HostJobScheduler;
import com.tellalio.android.host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The multi check-in form saves what is typed as check-ins; adding food opens the food picker, or the
 * calorie goal wizard while there is no calorie goal.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = HostJobScheduler.class)
public class MultiCheckinTest {
    /**
     * Bound for each test's new user; used to read stored check-ins back.
     */
    private CheckInsSyncService service;

    @Before
    public void signIn() throws Exception {
        service = SignedIn.newUser().bindableSyncService();
    }

    private static Activity form(String type) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start records the form's intent on the caller, and that intent is used to build the form
        // so it gets the given type.
        AddMultiCheckinActivity.start(caller, type);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AddMultiCheckinActivity.class, intent).setup().get();
        // The "Glucose" label appearing means the form's rows are in place.
        await(() -> viewWithText(screen, "Glucose") != null);
        return screen;
    }

    private static EditText field(Activity screen, String name) {
        // Climb from the label through its parents until reaching the ancestor that holds the
        // value input; that input belongs to this row.
        View row = (View) viewWithText(screen, name).getParent();
        while (row.findViewById(R.id.item_checkin_form_value) == null) row = (View) row.getParent();
        return row.findViewById(R.id.item_checkin_form_value);
    }

    /** The first stored check-in of the type, once there is one. */
    private ICheckIn stored(String type) {
        return await(() -> {
            // Each poll opens a new cursor and closes it in finally; a null result keeps the wait
            // going.
            CheckInsCursor cursor = service.queryCheckInsByType(type, null);
            try {
                return cursor.getCount() > 0 ? cursor.getObjectAtPosition(0) : null;
            } finally {
                cursor.close();
            }
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void typedGlucoseCarbsAndAPickedMedicinesDoseAreSavedAsCheckins() {
        // The medicine is added on the server first, so the picker lists exactly one item.
        Medicine metformin = MedicinesTest.get(new MedicineService.Default(RuntimeEnvironment.getApplication())
                .requestAddMedicine(MedicinesTest.metformin()));
        Activity screen = form("glucose");
        TextView unit = ((View) field(screen, "Glucose").getParent()).findViewById(R.id.item_unit_type);
        // The unit is checked through the hint, which is where the form shows mg/dL.
        assertEquals("mg/dL", unit.getHint().toString());
        field(screen, "Glucose").setText("112");
        field(screen, "Carbs").setText("45");
        screen.findViewById(R.id.add_med_view).performClick();
        // The picker is started for a result; its recorded request supplies the intent used to
        // build the picker.
        ShadowActivity.IntentForResult pick = await(shadowOf(screen)::getNextStartedActivityForResult);
        Activity picker = Robolectric.buildActivity(MedicineListActivity.class, pick.intent).setup().get();
        ListView list = picker.findViewById(R.id.medicine_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.setItemChecked(0, true);
        picker.findViewById(R.id.medicine_list_done).performClick();
        // The two activities are built separately, so the picker's result is handed back to the
        // form by hand, matched to the recorded request.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        await(() -> viewWithText(screen, "Metformin") != null);
        // The medicine's row appears only after the result is received; its typed 500 is the dose
        // to store.
        field(screen, "Metformin").setText("500");
        screen.findViewById(R.id.toolbar_accept_button).performClick();

        // Each stored value is looked up by type: glucose 112 and a medicine dose of 500.
        assertEquals(112.0, stored("glucose").getValue(), 0.001);
        assertEquals(500.0, stored("medicine").getValue(), 0.001);
        assertEquals(metformin.id, new CheckIn(stored("medicine").getPrimaryValues(), stored("medicine").getSecondaryValues())
                .getPropertyAsString("medicine_id"));
        // the carbs go to the day's foods as one quick food, through the food check-in service
        Intent edit = await(() -> {
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (EditFoodCheckinService.class.getName().equals(started.getComponent().getClassName())) return started;
            }
            return null;
        });
        // The carbs arrive in the "new_food" extra as the first entry of a wrapped list.
        FoodSearchData carbs = ((DataWrapper<FoodSearchData>) edit.getSerializableExtra("new_food")).getList().get(0);
        assertEquals("quick", carbs.getType());
        // The 45 typed for carbs is stored as totalCarbs 0.045, that is 45 divided by 1000.
        assertEquals(0.045, carbs.getNutrition().get("totalCarbs"), 0.0001);
    }

    @Test
    public void addingFoodWithoutACalorieGoalOpensTheGoalWizard() {
        Activity screen = form("glucose");
        // With no calorie budget set yet, adding food must start the goal wizard.
        screen.findViewById(R.id.add_food_view).performClick();
        Intent next = await(shadowOf(screen)::getNextStartedActivity);
        assertEquals(GoalWeightSetupActivity.class.getName(), next.getComponent().getClassName());

        // Once a budget of 1800 is set, a newly opened form leads to the food picker instead.
        CaloriesManager.setBudgetCalorie(1800);
        Activity again = form("glucose");
        again.findViewById(R.id.add_food_view).performClick();
        next = await(shadowOf(again)::getNextStartedActivity);
        assertEquals(AddFoodActivity.class.getName(), next.getComponent().getClassName());
    }
}
