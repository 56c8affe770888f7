/*
 * Shows a single alert dialog whose text comes from the starting intent. The activity only hosts
 * that dialog and closes itself when the user taps OK or cancels it.
 */
package com.tellalio.android.argus.tracking.steps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.tellalio.android.argus.R;

/** Tells the user of a known step-counter issue; the step counter service opens it with the message to show. */
public class StepCounterIssueDialogActivity extends AppCompatActivity {
    private static final String EXTRA_MESSAGE = "message";

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, such as a service,
     * since Android requires a new task to start an activity from there.
     */
    public static void start(Context context, String message) {
        context.startActivity(new Intent(context, StepCounterIssueDialogActivity.class)
                .putExtra(EXTRA_MESSAGE, message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing from both the OK button and the cancel listener keeps an empty activity from
        // staying on screen after the dialog closes.
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_step_counter_known_issue_title)
                .setMessage(getIntent().getStringExtra(EXTRA_MESSAGE))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
