/*
 * Shows a dialog that asks the user to type a food name and passes the result to a callback.
 */
package com.tellalio.android.argus.food;

import android.content.Context;
import android.content.DialogInterface;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Consumer;
import com.tellalio.android.argus.utils.viewpagerindicator.UiUtils;

public class DialogsUtils {
    /**
     * Back presses and outside taps cannot close the dialog. Done hands the text exactly as typed,
     * possibly blank, to onPositiveAction. Cancel only closes the dialog and never calls the
     * consumer.
     */
    public static void showFoodNameDialog(Context context, Consumer<String> onPositiveAction) {
        AppCompatEditText input = new AppCompatEditText(context);
        input.setHint(R.string.food_photos_food_item_hint);
        // 16 converted through UiUtils.px, used as padding on all four sides of the text field.
        int spacing = (int) UiUtils.px(context, 16f);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.food_name_this_meal))
                .setView(input, spacing, spacing, spacing, spacing)
                .setPositiveButton(R.string.action_done, (di, i) -> onPositiveAction.consume(input.getText().toString()))
                .setNegativeButton(R.string.action_cancel, (dialog, which) -> dialog.dismiss())
                .create();
        alertDialog.show();
    }
}
