/*
 * Once opened, the screen shows a title from the premium status the app already holds. It then
 * asks PremiumStatusHandler to refresh the status and redraws the same title whatever the outcome.
 * The subscription is tied to the activity's lifetime through disposeOnDestroy. The continue
 * button hands over to UnlockPremiumActivity and closes this screen.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.utils.Log;

/**
 * Opened after a purchase reached the server. It reads the premium status from the server again and
 * thanks the user when it is active; "continue" opens the unlock screen.
 */
public class PostPremiumActivity extends BaseCommonActivity {
    private static final String LOG_TAG = PostPremiumActivity.class.getSimpleName();

    private TextView titleView;

    public static void start(Context context) {
        Intent starter = new Intent(context, PostPremiumActivity.class);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_premium);
        titleView = findViewById(R.id.post_premium_title);
        // The title reflects the held status right away, before the server answers.
        showStatus();
        findViewById(R.id.post_premium_continue).setOnClickListener(v -> {
            UnlockPremiumActivity.start(this);
            finish();
        });
        disposeOnDestroy(new PremiumStatusHandler().checkAndSetUserStatus()
                .subscribe((status, error) -> {
                    if (error != null) {
                        Log.e(LOG_TAG, error);
                    }
                    showStatus();
                }));
    }

    private void showStatus() {
        boolean isPremium = PremiumStatus.isPremium(UserProfile.Companion.getPremiumStatus());
        // A non-premium status shows the pending text instead of the thanks.
        titleView.setText(isPremium ? R.string.post_premium_title : R.string.post_premium_pending);
    }
}
