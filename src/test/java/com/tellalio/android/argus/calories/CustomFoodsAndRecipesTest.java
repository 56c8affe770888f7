/*
 * Drives the recipe and custom-food screen (AddRecipeItemsActivity) through its fields and Save
 * button for a signed-in user. Each result is then checked both on screen and by asking the API
 * directly. A custom food passes through two steps, details and then nutrition, and ends in the
 * entry editor. A recipe is built from the foods handed in, and is then listed, deleted and
 * limited on AddFoodActivity. Many steps finish asynchronously, so the tests wait with
 * SignedIn.await. The mdpi qualifier makes one dp one pixel for the width check in field.
 */
package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static com.tellalio.android.host.Host.onScreen;
import static com.tellalio.android.host.Host.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.CaloriesFoodSearchModel;
import com.tellalio.android.argus.api.model.DataWrapper;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.request.CaloriesFoodSearchRequest;
import com.tellalio.android.argus.api.request.CaloriesRecipeRequest;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.AddRecipeItemsActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.host.HostRunner;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Custom foods and recipes are created on the server and listed; a food opens for its amount, a recipe is deleted. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class CustomFoodsAndRecipesTest {

    /**
     * Runs before each test, so every test starts with a fresh signed-in user and a sync service
     * that can be bound.
     */
    @Before
    public void signIn() throws Exception {
        SignedIn.newUser().bindableSyncService();
    }

    /**
     * Depth-first search for the first EditText whose hint equals the text. String.valueOf keeps a
     * missing hint from throwing, and a view that is not a group ends the recursion.
     */
    private static EditText hinted(View root, String hint) {
        if (root instanceof EditText && hint.equals(String.valueOf(((EditText) root).getHint()))) return (EditText) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = hinted(((ViewGroup) root).getChildAt(i), hint);
            if (found != null) return found;
        }
        return null;
    }

    /** The field that shows this hint, on the screen at a usable width. */
    private static EditText field(Activity screen, String hint) {
        EditText found = hinted(screen.getWindow().getDecorView(), hint);
        assertNotNull(hint, found);
        // At mdpi on a 480dp-wide screen, 240 pixels is half the width; a field narrower than that
        // fails with its hint named in the message.
        assertTrue(hint + " is too narrow", found.getWidth() >= 240);
        return onScreen(found);
    }

    /** Creates a custom food "Granola bar" of brand Homemade up to its nutrition step. */
    private static Activity granolaBarAtItsNutrition() throws Exception {
        // The "food" extra set to true opens the screen as a custom-food form, not as a recipe
        // built from given foods.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRecipeItemsActivity.class).putExtra("food", true);
        Activity screen = Robolectric.buildActivity(AddRecipeItemsActivity.class, intent).setup().get();
        field(screen, "Brand").setText("Homemade");
        field(screen, "Name").setText("Granola bar");
        field(screen, "Serving size").setText("1 bar");
        field(screen, "Servings per container").setText("6");
        // This first Save moves the form on to the nutrition step, which the next line waits for.
        onScreen(viewWithText(screen, "Save")).performClick();

        // The step is ready once a view tagged "calories" exists. runDelayed then lets work posted
        // by the step change run before the caller types into it.
        await(() -> screen.getWindow().getDecorView().findViewWithTag("calories"));
        SignedIn.runDelayed(100);
        return screen;
    }

    @Test
    public void aCustomFoodIsStoredAndOpensInTheEntryEditor() throws Exception {
        Activity screen = granolaBarAtItsNutrition();
        field(screen, "Calories").setText("190");
        onScreen(viewWithText(screen, "Save")).performClick();

        // The second Save stores the food and then opens the entry editor; this can follow a
        // server round trip, hence the wait.
        Intent editor = await(shadowOf(screen)::getNextStartedActivity);
        assertEquals(EditEntryActivity.class.getName(), editor.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(EditEntryActivity.class, editor).setup().get();
        await(() -> viewWithText(edit, "Granola bar"));
        // The editor shows the 190 typed on the nutrition step, so the food was passed on with its
        // calories.
        assertEquals("190", ((TextView) edit.findViewById(R.id.edit_entry_calories)).getText().toString());

        // Searching the server for part of the name finds exactly the one stored food, carrying
        // the brand from the first step.
        CaloriesFoodSearchModel found = API.getInstance().callRequest(new CaloriesFoodSearchRequest("granola"));
        assertEquals(1, found.getData().size());
        assertEquals("Homemade", found.getData().get(0).getBrand());
    }

    @Test
    public void aCustomFoodKeepsItsServingsPerContainer() throws Exception {
        Activity screen = granolaBarAtItsNutrition();
        field(screen, "Calories").setText("190");
        onScreen(viewWithText(screen, "Save")).performClick();
        await(shadowOf(screen)::getNextStartedActivity);

        FoodSearchData stored = API.getInstance().callRequest(new CaloriesFoodSearchRequest("granola")).getData().get(0);
        // The "6" typed into Servings per container comes back as the food's total servings.
        assertEquals(Double.valueOf(6), stored.getTotalServings());
    }

    @Test
    public void aCaloriesValueThatIsNoNumberIsRefusedWithAnAlert() throws Exception {
        Activity screen = granolaBarAtItsNutrition();
        // A lone "." cannot be parsed as a number.
        field(screen, "Calories").setText(".");
        onScreen(viewWithText(screen, "Save")).performClick();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // No editor is started, so the refused value stops the save.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** Saves a recipe of the given foods on the recipe screen, as the chosen foods open it. */
    private static Activity recipeSaved(String name, String servings, FoodSearchData... foods) throws Exception {
        // The foods arrive in a DataWrapper under "data", with "recipe" set to false. Save is
        // pressed without waiting for its result.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRecipeItemsActivity.class)
                .putExtra("data", new DataWrapper<>(new ArrayList<>(Arrays.asList(foods)))).putExtra("recipe", false);
        Activity screen = Robolectric.buildActivity(AddRecipeItemsActivity.class, intent).setup().get();
        field(screen, "Name").setText(name);
        field(screen, "Servings").setText(servings);
        onScreen(viewWithText(screen, "Save")).performClick();
        return screen;
    }

    @Test
    public void aRecipeOfTheChosenFoodsIsSavedPerServingAndListedAmongTheRecipes() throws Exception {
        Activity screen = recipeSaved("Breakfast bowl", "2",
                FoodDiaryTest.food("Yogurt", 120, 1), FoodDiaryTest.food("Berries", 80, 1));
        // The screen finishing marks the save as done.
        await(screen::isFinishing);

        CaloriesFoodSearchModel recipes = API.getInstance().callRequest(new CaloriesRecipeRequest("", "GET"));
        assertEquals(1, recipes.getData().size());
        FoodSearchData recipe = recipes.getData().get(0);
        // Yogurt 120 plus berries 80 is 200 kcal over 2 servings, stored as 100 per serving.
        assertEquals(Double.valueOf(100), recipe.getNutrition().get("calories"));

        Intent addFood = new Intent(RuntimeEnvironment.getApplication(), AddFoodActivity.class).putExtra("food_type", "dinner");
        Activity add = Robolectric.buildActivity(AddFoodActivity.class, addFood).setup().get();
        // Stored recipes appear in AddFoodActivity's list, which is opened here for dinner.
        assertTrue(await(() -> viewWithText(add, "Breakfast bowl") != null));

        // A long press deletes the recipe.
        ExpandableListView list = add.findViewById(R.id.recent_list_view);
        // getPositionForView needs a direct child of the list, so the walk climbs from the text's
        // parent until its parent is the list itself.
        View row = (View) viewWithText(add, "Breakfast bowl").getParent();
        while (row.getParent() != list) row = (View) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        // Confirming the dialog removes the recipe from the screen and from the server, as the
        // next two lines check.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> viewWithText(add, "Breakfast bowl") == null);
        assertTrue(API.getInstance().callRequest(new CaloriesRecipeRequest("", "GET")).getData().isEmpty());

        // The list's one "Create a recipe" opens the recipe screen.
        onScreen(viewWithText(add, "Create a recipe")).performClick();
        assertEquals(AddRecipeItemsActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecipeOfZeroServingsIsRefused() throws Exception {
        // Zero servings is checked before saving; the per-serving values above come from dividing
        // by this count.
        Activity screen = recipeSaved("Yogurt cup", "0", FoodDiaryTest.food("Yogurt", 120, 1));

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The refusal arrives as a plain dialog whose message is the enter-number-of-servings
        // text, and the server still holds no recipe.
        assertEquals(screen.getString(R.string.enter_number_of_servings), message.getText().toString());
        assertTrue(API.getInstance().callRequest(new CaloriesRecipeRequest("", "GET")).getData().isEmpty());
    }

    @Test
    public void aLongPressBelowTheShownRecipesAsksToDeleteNone() throws Exception {
        for (int i = 1; i <= 6; i++) {
            // Six recipes are stored directly through the API, one more than the list shows, so a
            // footer row follows the shown ones.
            API.getInstance().callRequest(new CaloriesRecipeRequest("", "POST", FoodDiaryTest.food("Bowl " + i, 100, 1)));
        }
        Intent addFood = new Intent(RuntimeEnvironment.getApplication(), AddFoodActivity.class).putExtra("food_type", "dinner");
        Activity add = Robolectric.buildActivity(AddFoodActivity.class, addFood).setup().get();
        await(() -> viewWithText(add, "Bowl 1") != null);

        // The footer under the five rows a user without premium sees.
        ExpandableListView list = add.findViewById(R.id.recent_list_view);
        // The footer is the last position in the list, taken from getCount.
        int footer = list.getCount() - 1;
        // The row view is passed as null and only the position and id are given; a position
        // outside the shown recipes must map to no recipe, so no delete dialog appears.
        list.getOnItemLongClickListener().onItemLongClick(list, null, footer, list.getItemIdAtPosition(footer));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
