package com.tellalio.android.argus.deeplink;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.Log;

/**
 * Opened by the "emailfriendrequest" link: prepares an e-mail that invites a friend to the app and
 * hands it to the user's mail app, then closes.
 */
public class PrepareEMailFriendActivity extends Activity {
    private static final String LOG_TAG = PrepareEMailFriendActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_friend_subject));
        email.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_friend_text));
        try {
            startActivity(Intent.createChooser(email, getString(R.string.email_friend_chooser_title)));
        } catch (ActivityNotFoundException e) {
            Log.e(LOG_TAG, "No mail app", e);
            Toast.makeText(this, R.string.email_friend_no_app, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
