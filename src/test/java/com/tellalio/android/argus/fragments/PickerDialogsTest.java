/*
 * Opens each reusable picker dialog on a bare AppCompatActivity, sets its inputs as a user would,
 * and checks the value that reaches the caller's listener. show commits the dialog and runs the
 * main looper so that its views exist. turn moves a NumberPicker and then fires its change
 * listener by hand, because setValue alone does not call it. tap draws a button into a bitmap to
 * check that it is filled and on one line before clicking it.
 */
package com.tellalio.android.argus.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.host.Host;
import com.tellalio.android.host.HostRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The reusable picker dialogs hand what the user picked to their caller: the edit-text dialog its
 * text and button, the number picker its value (or null on reset), the duration picker milliseconds.
 */
@RunWith(HostRunner.class)
public class PickerDialogsTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own activity.
     */
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private void show(androidx.fragment.app.DialogFragment dialog) {
        dialog.show(host.getSupportFragmentManager(), "picker");
        // DialogFragment.show only commits a fragment transaction; idling the main looper runs it,
        // so getDialog() is non-null afterwards.
        ShadowLooper.idleMainLooper();
    }

    private static void turn(NumberPicker picker, int value) {
        // The previous value is kept for the listener's old-value argument.
        int old = picker.getValue();
        picker.setValue(value);
        // The shadow exposes the listener the dialog registered, so the dialog's own update runs
        // as if the wheel had been turned.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /** Taps the dialog's button by its word, once it is seen filled (its ground not clear) on a single line. */
    private static void tap(androidx.fragment.app.DialogFragment dialog, String word) {
        View button = Host.viewWithText(dialog.getDialog().getWindow().getDecorView(), word);
        // The bitmap takes the button's laid-out size, so the button must already have been
        // measured and laid out.
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(drawn));
        // The pixel 8 px from the left edge at half height must be fully opaque (alpha 255), so
        // the button's background is drawn there.
        assertEquals(word + " has no fill", 255, Color.alpha(drawn.getPixel(8, button.getHeight() / 2)));
        // The label must fit on a single line.
        assertEquals(word, 1, ((TextView) button).getLineCount());
        button.performClick();
    }

    @Test
    public void theEditTextDialogGivesTheTypedTextOnOk() {
        EditTextDialogFragment dialog = EditTextDialogFragment.newInstance("", "Name", null,
                InputType.TYPE_CLASS_TEXT, "Your name", "OK", "Cancel");
        AtomicInteger button = new AtomicInteger();
        AtomicReference<CharSequence> text = new AtomicReference<>();
        dialog.setListener(new EditTextDialogFragment.Listener() {
            @Override public void onEditTextDialogFragmentButtonClick(EditTextDialogFragment d, int which) {
                button.set(which);
                text.set(d.getEditTextValue());
            }
            @Override public void onEditTextDialogFragmentCancel(EditTextDialogFragment d) {}
            @Override public void onEditTextDialogFragmentDismiss(EditTextDialogFragment d) {}
        });
        show(dialog);

        AlertDialog shown = (AlertDialog) dialog.getDialog();
        ((EditText) shown.findViewById(R.id.edit_text)).setText("Ada");
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click before the listener's results are read.
        ShadowLooper.idleMainLooper();

        assertEquals(DialogInterface.BUTTON_POSITIVE, button.get());
        assertEquals("Ada", text.get().toString());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNumberPickerGivesThePickedValueAndNullOnReset() {
        AtomicReference<Double> picked = new AtomicReference<>(-1.0);
        NumberPickerDialogFragment dialog = NumberPickerDialogFragment.newInstance((d, value) -> picked.set(value),
                true, 70.0, 20.0, 300.0, "kg", 10, ".");
        show(dialog);

        NumberPicker major = dialog.getDialog().findViewById(R.id.number_picker_major);
        // The major wheel counts whole units: 70 turned by two gives 72, handed on as 72.0 after
        // OK.
        turn(major, major.getValue() + 2);
        tap(dialog, "OK");
        assertEquals(72.0, picked.get(), 1e-9);

        // A new dialog, since OK dismissed the first; it sets the same reference, so null from
        // Delete replaces 72.0.
        NumberPickerDialogFragment again = NumberPickerDialogFragment.newInstance((d, value) -> picked.set(value),
                true, 70.0, 20.0, 300.0, "kg", 10, ".");
        show(again);
        tap(again, "Delete");
        // Delete gives null, not a number.
        assertNull(picked.get());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNumberPickerOpensWithoutBoundsAndGivesWhatItsWheelsShow() {
        AtomicReference<Double> picked = new AtomicReference<>();
        NumberPickerDialogFragment dialog = NumberPickerDialogFragment.newInstance((d, value) -> picked.set(value),
                false, -2.5, null, null, null, 10, ".");
        show(dialog);

        // The wheels hold no negative number: the value starts at the lowest they show.
        NumberPicker major = dialog.getDialog().findViewById(R.id.number_picker_major);
        NumberPicker minor = dialog.getDialog().findViewById(R.id.number_picker_minor);
        assertEquals(0, major.getValue());
        assertEquals(0, minor.getValue());
        // Major 3 and minor 5 read as 3.5, so the minor wheel counts tenths here.
        turn(major, 3);
        turn(minor, 5);
        tap(dialog, "OK");
        assertEquals(3.5, picked.get(), 1e-9);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDurationPickerGivesMilliseconds() {
        AtomicLong picked = new AtomicLong();
        // No starting duration is given.
        DurationPickerDialogFragment dialog = DurationPickerDialogFragment.newInstance((d, value) -> picked.set(value), null);
        show(dialog);

        // One hour and 45 minutes on the wheels.
        turn(dialog.getDialog().findViewById(R.id.number_picker_hours), 1);
        turn(dialog.getDialog().findViewById(R.id.number_picker_minutes), 45);
        tap(dialog, "OK");

        // (60 + 45) minutes × 60000 ms = 6,300,000 ms.
        assertEquals((60 + 45) * 60000L, picked.get());
    }
}
