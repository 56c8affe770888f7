/*
 * Builds AddFoodActivity for a meal named by the food_type extra and adds food through its search
 * or quick-add path. It then taps Log and polls the new user's stored day until the meal holds the
 * entry. The stored day comes from FoodDiaryTest.storedDay on the service field, and
 * CaloriesManager groups it by meal type for the checks.
 */
package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static com.tellalio.android.host.Host.onScreen;
import static com.tellalio.android.host.Host.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CaloriesCheckInDataModel;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.host.HostJobScheduler;
import com.tellalio.android.host.HostRunner;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Add food to a meal by searching the server's foods or by quick add; the day's check-in holds them. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w400dp-h2000dp", shadows = HostJobScheduler.class)
public class AddFoodTest {
    private CheckInsSyncService service;

    @Before
    public void signIn() throws Exception {
        service = SignedIn.newUser().bindableSyncService();
    }

    private static Activity addFoodTo(String meal) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFoodActivity.class);
        intent.putExtra("food_type", meal);
        return Robolectric.buildActivity(AddFoodActivity.class, intent).setup().get();
    }

    private Map<String, CaloriesCheckInDataModel> storedMeals() {
        // Returns a map keyed by meal name, such as lunch or snack; the awaits check storedDay for
        // null first because no day is stored before Log.
        return CaloriesManager.logsGroupByMealType(FoodDiaryTest.storedDay(service));
    }

    /**
     * The method's qualifiers replace the class's w400dp-h2000dp ones for this test, while the
     * class's job scheduler shadow still applies.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aSearchedFoodIsPickedIntoLunch() {
        Activity screen = addFoodTo("lunch");
        ((SearchView) screen.findViewById(R.id.searchtext)).setQuery("banana", true);
        View bananaRow = (View) await(() -> viewWithText(screen, "Banana")).getParent();
        ((CheckBox) bananaRow.findViewById(R.id.cell_food_check)).performClick();
        // Ticking one row's checkbox counts one selected item before anything is logged.
        assertEquals("1 item", ((TextView) screen.findViewById(R.id.lblTotalItems)).getText().toString());

        onScreen(screen.getWindow().getDecorView(), "Log").performClick();
        await(() -> FoodDiaryTest.storedDay(service) != null && storedMeals().get("lunch").getData().size() == 1);
        FoodSearchData stored = storedMeals().get("lunch").getData().get(0);
        assertEquals("Banana", stored.getName());
        // Logging also finishes the add-food screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void quickAddedCaloriesAndMacrosGoIntoTheMeal() {
        Activity screen = addFoodTo("snack");
        onScreen(screen.getWindow().getDecorView(), "Quick add").performClick();
        // The quick add fields may not exist until the click takes effect, so the test waits for
        // their ids before using them.
        await(() -> screen.findViewById(R.id.cell_calories) != null);
        int[] fields = {R.id.cell_name, R.id.cell_calories, R.id.cell_carbohydrates, R.id.cell_protein, R.id.cell_fat};
        String[] hints = {"Name", "Calories", "Carbs", "Protein", "Fat"};
        for (int i = 0; i < fields.length; i++) {
            EditText field = screen.findViewById(fields[i]);
            assertEquals(hints[i], String.valueOf(field.getHint()));
            // At mdpi one pixel is one dp, so each field must be visible and wider than 240 dp on
            // the 480 dp wide screen.
            assertTrue(hints[i], field.isShown() && field.getWidth() > 240);
        }
        ((EditText) screen.findViewById(R.id.cell_calories)).setText("250");
        ((EditText) screen.findViewById(R.id.cell_carbohydrates)).setText("30");
        onScreen(screen.getWindow().getDecorView(), "Log").performClick();

        await(() -> FoodDiaryTest.storedDay(service) != null && storedMeals().get("snack").getData().size() == 1);
        // The total equals the 250 calories entered, so the 30 carbs are not added into it.
        assertEquals(Integer.valueOf(250), storedMeals().get("snack").getTotalCal());
        List<?> snack = storedMeals().get("snack").getData();
        // A quick-add entry is stored with the type "quick".
        assertEquals("quick", ((FoodSearchData) snack.get(0)).getType());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aQuickAddIsLoggedAfterTheScreenIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFoodActivity.class).putExtra("food_type", "snack");
        // recreate() destroys and rebuilds the activity before use, as a configuration change
        // would, so quick add must work on the rebuilt instance.
        Activity screen = Robolectric.buildActivity(AddFoodActivity.class, intent).setup().recreate().get();
        onScreen(screen.getWindow().getDecorView(), "Quick add").performClick();
        await(() -> screen.findViewById(R.id.cell_calories) != null);
        ((EditText) screen.findViewById(R.id.cell_calories)).setText("250");
        onScreen(screen.getWindow().getDecorView(), "Log").performClick();

        await(() -> FoodDiaryTest.storedDay(service) != null && storedMeals().get("snack").getData().size() == 1);
        assertEquals(Integer.valueOf(250), storedMeals().get("snack").getTotalCal());
    }
}
