/*
 * Opens AddFoodActivity for breakfast once per test and drives its barcode page. scan clicks
 * Barcode, answers the scanner activity with a result that carries the code, and returns the
 * intent the app started next for a result. A known code leads to EditEntryActivity, whose saved
 * result is fed back into the add-food screen; an unknown code leads to MatchBarCodeActivity.
 */
package com.tellalio.android.argus.calories;

import static com.tellalio.android.argus.calories.SignedIn.await;
import static com.tellalio.android.host.Host.onScreen;
import static com.tellalio.android.host.Host.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.google.zxing.client.android.Intents;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.calories.activity.AddFoodActivity;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.activity.MatchBarCodeActivity;
import com.tellalio.android.argus.calories.activity.ScanBarCodeActivity;
import com.tellalio.android.host.HostRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** A scanned barcode is looked up (v2/food?upc=); a match opens the entry editor, none the "no match" screen. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class BarcodeTest {
    /**
     * The add-food screen that every scan starts from and that every returned result is delivered
     * to.
     */
    private Activity addFood;

    @Before
    public void signIn() throws Exception {
        SignedIn.newUser().bindableSyncService();
        // Grants the camera permission to the application before the add-food screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFoodActivity.class);
        intent.putExtra("food_type", "breakfast");
        addFood = Robolectric.buildActivity(AddFoodActivity.class, intent).setup().get();
    }

    /** Opens the barcode page, lets the scanner "read" the code and returns what the app started next. */
    private Intent scan(String code) {
        onScreen(addFood.getWindow().getDecorView(), "Barcode").performClick();
        ShadowActivity shadow = shadowOf(addFood);
        // getNextStartedActivityForResult removes what it returns, so the await at the end of scan
        // sees only what the app started after the scanner answered.
        Intent scanner = await(shadow::getNextStartedActivityForResult).intent;
        assertEquals(ScanBarCodeActivity.class.getName(), scanner.getComponent().getClassName());
        // The reply uses the ZXing result keys, carrying the scanned text and its format the way
        // the scanner returns them.
        Intent read = new Intent().putExtra(Intents.Scan.RESULT, code).putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13");
        shadow.receiveResult(scanner, Activity.RESULT_OK, read);
        return await(shadow::getNextStartedActivityForResult).intent;
    }

    @Test
    public void aKnownCodeOpensTheFoodInTheEntryEditorAndComesBackSelected() {
        Intent editor = scan("0123");
        assertEquals(EditEntryActivity.class.getName(), editor.getComponent().getClassName());

        ActivityController<EditEntryActivity> edit = Robolectric.buildActivity(EditEntryActivity.class, editor).setup();
        await(() -> viewWithText(edit.get(), "Milk, 2%"));
        // The calories field holds the looked-up value of the matched food.
        assertEquals("50", ((TextView) edit.get().findViewById(R.id.edit_entry_calories)).getText().toString());
        edit.get().findViewById(R.id.edit_entry_save).performClick();

        // Hands the editor's result code and intent back to the add-food screen as though the
        // editor had returned, so the food counts as one selected item.
        shadowOf(addFood).receiveResult(editor, shadowOf(edit.get()).getResultCode(), shadowOf(edit.get()).getResultIntent());
        assertEquals("1 item", ((TextView) addFood.findViewById(R.id.lblTotalItems)).getText().toString());
    }

    @Test
    public void anUnknownCodeOpensTheNoMatchScreen() {
        Intent match = scan("999999");
        assertEquals(MatchBarCodeActivity.class.getName(), match.getComponent().getClassName());
        // The unknown code reaches the no-match screen in the barcode extra.
        assertEquals("999999", match.getStringExtra("barcode"));

        Activity screen = Robolectric.buildActivity(MatchBarCodeActivity.class, match).setup().get();
        TextView message = screen.findViewById(R.id.match_barcode_message);
        // Passes only when the message text contains the scanned code.
        assertNotNull(message.getText().toString().contains("999999") ? message : null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.match_barcode_search).getVisibility());
    }
}
