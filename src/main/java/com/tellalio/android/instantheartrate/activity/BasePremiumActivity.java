package com.tellalio.android.instantheartrate.activity;

import android.app.Activity;

import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.utils.Log;

/**
 * Base of the premium offer screens: whether the user is premium, and the status refresh after a purchase.
 */
public abstract class BasePremiumActivity extends BaseCommonActivity {
    private static final String LOG_TAG = BasePremiumActivity.class.getSimpleName();

    protected boolean isPremium;

    /**
     * Asks the server for the premium status after a purchase; either way the post-premium screen opens and
     * {@code activity} finishes.
     */
    protected void refreshUserStatus(Activity activity) {
        disposeOnDestroy(new PremiumStatusHandler().checkAndSetUserStatus().subscribe((premiumStatus, throwable) -> {
            PostPremiumActivity.start(activity);
            activity.finish();
            if (throwable != null) {
                Log.e(LOG_TAG, throwable);
            }
        }));
    }
}
