/*
 * Robolectric tests that store a day's food check-in containing sodium, then read the
 * micronutrient screen's sodium row as "consumed / goal / left". They then change the sodium goal
 * on the edit screen, once with the toolbar back arrow and once with the system back, and check
 * that a newly opened screen shows the new goal. The row helper finds a nutrient's row from its
 * label; screenView searches only the top level of the screen, because ids repeat inside the rows.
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
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.activity.EditNutritionActivity;
import com.tellalio.android.argus.calories.activity.MicroNutritionActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.view.FillingView;
import com.tellalio.android.host.HostRunner;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The day's micronutrient totals against their goals, and editing the goals. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MicronutrientsTest {

    /** The row of a nutrient: consumed, goal and what is left. */
    private static String row(Activity screen, String nutrient) {
        // The label's parent is the row. The result joins its three cells; for example, 500 eaten
        // against a 2300 goal reads "500 / 2300 / 1800 mg", with the unit carried by the left
        // cell.
        View row = (View) viewWithText(screen, nutrient).getParent();
        return ((TextView) row.findViewById(R.id.cell_text_value)).getText() + " / "
                + ((TextView) row.findViewById(R.id.goalValue)).getText() + " / "
                + ((TextView) row.findViewById(R.id.leftValue)).getText();
    }

    /** The screen's own view of that id (its rows reuse some ids). */
    private static View screenView(Activity screen, int id) {
        // The first child of the content view is the layout root. Only its direct children are
        // searched, so a view with the same id inside a row is skipped.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == id) return root.getChildAt(i);
        }
        throw new AssertionError("no such view");
    }

    @Test
    public void theDaysSodiumAgainstItsGoalThenAnEditedGoal() throws Exception {
        CheckInsSyncService service = SignedIn.newUser().bindableSyncService();
        // The soup gets 500 of sodium in its nutrition, which becomes the day's consumed value.
        FoodSearchData soup = FoodDiaryTest.food("Soup", 200, 1);
        soup.getNutrition().put("sodium", 500.0);
        CheckIn today = CaloriesManager.createCheckinForFood(new Date());
        CaloriesManager.updateCheckin(today, Collections.singletonMap("lunch", Collections.singletonList(soup)));
        // The check-in dated today is stored with lunch holding only the soup, so the screen has
        // exactly one source of sodium.
        service.putCheckIns(today, true);

        Activity screen = Robolectric.buildActivity(MicroNutritionActivity.class).setup().get();
        // Waiting until the row starts with 500 makes sure the stored food has been counted before
        // the exact text is checked.
        await(() -> viewWithText(screen, "Sodium") != null && row(screen, "Sodium").startsWith("500"));
        // Default goal 2300 minus 500 consumed leaves 1800.
        assertEquals("500 / 2300 / 1800 mg", row(screen, "Sodium"));

        FillingView toolbar = screen.findViewById(R.id.main_menu_toolbars);
        // The edit action is fired through the toolbar's menu, as tapping the menu item would.
        toolbar.getMenu().performIdentifierAction(R.id.action_edit_nutrition, 0);
        Intent edit = await(shadowOf(screen)::getNextStartedActivity);
        assertEquals(EditNutritionActivity.class.getName(), edit.getComponent().getClassName());

        Activity goals = Robolectric.buildActivity(EditNutritionActivity.class, edit).setup().get();
        View sodiumGoal = (View) await(() -> viewWithText(goals, "Sodium")).getParent();
        ((EditText) sodiumGoal.findViewById(R.id.goalValue)).setText("1500");
        // The back arrow id belongs to the caloriesbuddy resources; screenView finds the screen's
        // own arrow, not a row view with the same id.
        screenView(goals, com.tellalio.android.caloriesbuddy.R.id.toolbar_back_arrow).performClick();

        // A new screen shows whatever goal was kept: 1500 minus 500 leaves 1000.
        Activity again = Robolectric.buildActivity(MicroNutritionActivity.class).setup().get();
        await(() -> viewWithText(again, "Sodium") != null && row(again, "Sodium").startsWith("500"));
        assertEquals("500 / 1500 / 1000 mg", row(again, "Sodium"));
    }

    @Test
    public void aGoalEditedThenLeftWithTheSystemBackIsKept() throws Exception {
        // A new user with no food; only the goal is checked here.
        SignedIn.newUser().bindableSyncService();
        Activity screen = Robolectric.buildActivity(MicroNutritionActivity.class).setup().get();
        await(() -> viewWithText(screen, "Sodium"));
        ((FillingView) screen.findViewById(R.id.main_menu_toolbars)).getMenu().performIdentifierAction(R.id.action_edit_nutrition, 0);
        Intent edit = await(shadowOf(screen)::getNextStartedActivity);
        ActivityController<EditNutritionActivity> goals = Robolectric.buildActivity(EditNutritionActivity.class, edit).setup();
        View sodiumGoal = (View) await(() -> viewWithText(goals.get(), "Sodium")).getParent();
        ((EditText) sodiumGoal.findViewById(R.id.goalValue)).setText("1500");
        // The system back is pressed and then the screen is fully destroyed, so the goal is kept
        // by this way of leaving alone, without the back arrow.
        goals.get().onBackPressed();
        goals.pause().stop().destroy();

        Activity again = Robolectric.buildActivity(MicroNutritionActivity.class).setup().get();
        // Matching " / 1500 / " checks only the goal cell, whatever the consumed and left values
        // are.
        await(() -> viewWithText(again, "Sodium") != null && row(again, "Sodium").contains(" / 1500 / "));
    }
}
