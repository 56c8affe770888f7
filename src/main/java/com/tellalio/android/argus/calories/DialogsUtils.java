/*
 * Shows a modal dialog that cannot be cancelled by back or outside taps, holding a hinted text
 * field, and passes the entered text to the given consumer when the positive button is tapped.
 */
package com.tellalio.android.argus.calories;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Consumer;
import com.tellalio.android.argus.utils.UiUtils;

public class DialogsUtils {
    public static void showFoodNameDialog(Context context, Consumer<String> nameSetter) {
        AppCompatEditText input = new AppCompatEditText(context);
        input.setHint(R.string.food_photos_food_item_hint);
        // 16 converted to pixels through UiUtils.px, used as the space around the field on all
        // four sides inside the dialog.
        int margin = (int) UiUtils.px(context, 16);

        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(context.getString(R.string.food_name_this_meal))
                .setView(input, margin, margin, margin, margin)
                .setPositiveButton(R.string.action_done, (dialog, which) ->
                        nameSetter.consume(input.getText().toString()))
                .setNegativeButton(R.string.action_cancel, (dialog, which) ->
                        dialog.dismiss())
                .create()
                .show();
    }
}
