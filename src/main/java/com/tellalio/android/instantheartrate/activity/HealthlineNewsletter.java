/*
 * Shows the address from the "email" extra with yes and no buttons. Either answer loads the user
 * profile, sets its article flag to the answer, writes the profile back and finishes. If loading
 * fails, the error is logged and the screen finishes without storing anything.
 */
package com.tellalio.android.instantheartrate.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.authentication.UserProfileRepository;
import com.tellalio.android.argus.authentication.UserProfileRepositoryImpl;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.framework.DisposableActivity;

/**
 * Asks a newly signed-in user whether to get heart-health articles by email (the "email" extra); the answer is
 * stored in the profile, so the question is asked once.
 */
public class HealthlineNewsletter extends DisposableActivity {
    private static final String LOG_TAG = HealthlineNewsletter.class.getSimpleName();

    private final UserProfileRepository repository = new UserProfileRepositoryImpl();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthline_newsletter);
        String email = getIntent().getStringExtra("email");
        ((TextView) findViewById(R.id.newsletter_email)).setText(email);
        findViewById(R.id.newsletter_yes).setOnClickListener(v -> answer(true));
        findViewById(R.id.newsletter_no).setOnClickListener(v -> answer(false));
    }

    /**
     * The buttons stay enabled until the profile arrives, so each further tap before then starts
     * another load and update.
     */
    private void answer(boolean subscribe) {
        disposeOnDestroy(repository.getUser().subscribe(profile -> {
            profile.setHealthlineArticles(subscribe);
            repository.updateUser(profile, true);
            finish();
        }, e -> {
            // A failed load still closes the screen, so the user is not stuck on the question.
            Log.e(LOG_TAG, e);
            finish();
        }));
    }
}
