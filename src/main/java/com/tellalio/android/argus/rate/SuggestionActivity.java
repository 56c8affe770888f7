/*
 * Takes a suggestion typed in a text field and, on Send, offers it to a mail app through a chooser
 * addressed to the support address. Close, or a mail app that was started, ends the screen.
 */
package com.tellalio.android.argus.rate;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.SendEmailIntentBuilder;

/**
 * Lets the user write a suggestion and sends it to support by e-mail.
 */
public class SuggestionActivity extends BaseCommonActivity {
    private static final String LOG_TAG = SuggestionActivity.class.getSimpleName();

    private EditText suggestionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion);
        suggestionText = findViewById(R.id.suggestion_text);
        findViewById(R.id.suggestion_close).setOnClickListener(v -> finish());
        findViewById(R.id.suggestion_send).setOnClickListener(v -> send());
    }

    private void send() {
        // Trimming makes whitespace-only input count as empty, so a field holding only spaces
        // shows the error and nothing is sent.
        String text = suggestionText.getText().toString().trim();
        if (text.isEmpty()) {
            suggestionText.setError(getString(R.string.suggestion_empty));
            return;
        }
        Intent intent = new SendEmailIntentBuilder().build(getString(R.string.suggestion_subject), text,
                getString(R.string.technical_support_email));
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.suggestion_title)));
            // The screen finishes only after the chooser has started. When no app can take the
            // mail, the exception skips this step, a toast explains and the typed text stays in
            // the field.
            finish();
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "No mail app", e);
            Toast.makeText(this, R.string.email_friend_no_app, Toast.LENGTH_LONG).show();
        }
    }
}
