package com.tellalio.android.instantheartrate.activity;

import android.app.Activity;

import com.tellalio.android.argus.api.model.PremiumStatus;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.LooperAwareObservable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the premium offer screens: whether the user is premium, and the status refresh after a purchase.
 */
public abstract class BasePremiumActivity extends BaseCommonActivity implements PremiumStatusHandler.PremiumWatcher {
    private static final String LOG_TAG = BasePremiumActivity.class.getSimpleName();

    protected boolean isPremium;
    /** The products this screen offers (filled from {@link #getProducts()}). */
    protected ArrayList<String> products = new ArrayList<>();

    /** Follows the premium status the handler publishes (screens register themselves while shown). */
    @Override
    public void update(LooperAwareObservable<PremiumStatus> observable, PremiumStatus status) {
        isPremium = status != null && status.isPremium();
    }

    /** The subscription products offered: the app settings' comma-separated "productIds", else the default pair. */
    protected ArrayList<String> getProducts() {
        ArrayList<String> products = new ArrayList<>();
        HashMap<String, String> productIds = AZB.GetProductIds();
        String ids = productIds != null ? productIds.get("productIds") : null;
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (id.trim().length() > 0) {
                    products.add(id.trim());
                }
            }
        }
        if (products.isEmpty()) {
            products.add("com.fitnessbuddy.premium.caloriesbuddy.1m.10usd.int");
            products.add("com.fitnessbuddy.premium.caloriesbuddy.1y.40usd.int");
        }
        return products;
    }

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
