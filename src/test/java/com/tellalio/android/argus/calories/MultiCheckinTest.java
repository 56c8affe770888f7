package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static com.tellalio.android.host.Host.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.addmulticheckin.AddMultiCheckinActivity;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.GoalWeightSetupActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.host.HostJobScheduler;
import com.tellalio.android.host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * Job 9: the multi check-in form saves what is typed as check-ins; adding food opens the food picker, or the
 * calorie goal wizard while there is no calorie goal.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = HostJobScheduler.class)
public class MultiCheckinTest {
    private CheckInsSyncService service;

    @Before
    public void signIn() throws Exception {
        service = SignedIn.newUser().bindableSyncService();
    }

    private static Activity form(String type) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddMultiCheckinActivity.start(caller, type);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AddMultiCheckinActivity.class, intent).setup().get();
        await(() -> viewWithText(screen, "Glucose") != null);
        return screen;
    }

    private static EditText field(Activity screen, String name) {
        View row = (View) viewWithText(screen, name).getParent();
        while (row.findViewById(R.id.item_checkin_form_value) == null) row = (View) row.getParent();
        return row.findViewById(R.id.item_checkin_form_value);
    }

    @Test
    public void aTypedGlucoseValueIsSavedAsAGlucoseCheckin() {
        Activity screen = form("glucose");
        TextView unit = ((View) field(screen, "Glucose").getParent()).findViewById(R.id.item_unit_type);
        assertEquals("mg/dL", unit.getHint().toString());
        field(screen, "Glucose").setText("112");
        screen.findViewById(R.id.toolbar_accept_button).performClick();
        assertTrue(screen.isFinishing());

        ICheckIn glucose = await(() -> {
            CheckInsCursor cursor = service.queryCheckInsByType("glucose", null);
            try {
                return cursor.getCount() > 0 ? cursor.getObjectAtPosition(0) : null;
            } finally {
                cursor.close();
            }
        });
        assertEquals(112.0, glucose.getValue(), 0.001);
    }

    @Test
    public void addingFoodWithoutACalorieGoalOpensTheGoalWizard() {
        Activity screen = form("glucose");
        screen.findViewById(R.id.add_food_view).performClick();
        Intent next = await(shadowOf(screen)::getNextStartedActivity);
        assertEquals(GoalWeightSetupActivity.class.getName(), next.getComponent().getClassName());

        CaloriesManager.setBudgetCalorie(1800);
        Activity again = form("glucose");
        again.findViewById(R.id.add_food_view).performClick();
        next = await(shadowOf(again)::getNextStartedActivity);
        assertEquals(AddFoodActivity.class.getName(), next.getComponent().getClassName());
    }
}
