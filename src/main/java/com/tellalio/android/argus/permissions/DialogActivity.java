package com.tellalio.android.argus.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.argus.utils.AppContextProvider;

/**
 * Shows a title and message in a dialog from anywhere (also without a screen at hand): it starts
 * itself as a translucent activity holding the dialog and finishes when the dialog closes.
 */
public class DialogActivity extends Activity {

    private static final String EXTRA_TITLE = "DialogActivity.title";
    private static final String EXTRA_MESSAGE = "DialogActivity.message";

    /** Shows the dialog with the title and message string resources and an OK button. */
    public static void show(int titleRes, int messageRes) {
        Context context = AppContextProvider.getContext();
        Intent intent = new Intent(context, DialogActivity.class)
                .putExtra(EXTRA_TITLE, titleRes)
                .putExtra(EXTRA_MESSAGE, messageRes)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int title = getIntent().getIntExtra(EXTRA_TITLE, 0);
        int message = getIntent().getIntExtra(EXTRA_MESSAGE, 0);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> finish());
        if (title != 0) {
            builder.setTitle(title);
        }
        if (message != 0) {
            builder.setMessage(message);
        }
        builder.show();
    }
}
